/*
 * Each call to startNetRequestor starts a new thread, which reads the requestor, responsor and
 * callback fields when it runs. So all three must be set first and left alone until
 * onNetDataFinished arrives.
 */
package com.evleria.specialtopic.protocol;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a Requestor's address on its own thread (HTTP GET) into the Responsor and tells the
 * MNNetDataCallBack: progress while reading, then the answer (HTTP 200) or an error, then the end.
 */
public class MNImageDataProvider {
	private Requestor requestor;
	private Responsor responsor;
	private MNNetDataCallBack callBack;

	public MNImageDataProvider(Context context) {
	}

	public void setRequestor(Requestor requestor) {
		this.requestor = requestor;
	}

	public void setResponseor(Responsor responsor) {
		this.responsor = responsor;
	}

	public void setNetDataCallBack(MNNetDataCallBack callBack) {
		this.callBack = callBack;
	}

	public void startNetRequestor() {
		new Thread("MNImageDataProvider") {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(requestor.getURL()).openConnection();
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						connection.disconnect();
						callBack.onNetDataError(requestor, responsor);
					} else {
						// This is -1 when the server sends no length, so totalNum in onNetProcess
						// can be -1.
						int total = connection.getContentLength();
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
							// Called on this worker thread after each chunk, with the running
							// count of bytes read.
							callBack.onNetProcess(requestor, responsor, out.size(), total);
						}
						in.close();
						connection.disconnect();
						responsor.setData(out.toByteArray());
						callBack.onNetDataReceived(requestor, responsor);
					}
				} catch (Exception e) {
					callBack.onNetDataError(requestor, responsor);
				}
				// Reached on every path, after either the answer or the error.
				callBack.onNetDataFinished(requestor);
			}
		}.start();
	}
}
