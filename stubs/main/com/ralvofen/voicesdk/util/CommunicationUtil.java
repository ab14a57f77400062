// Stand-in for the voice-recognition SDK (com.ralvofen.voicesdk): its link to the voice-grammar
// server. Each raw message is POSTed to http://server:port/ on a worker thread; a non-empty answer
// goes to the listener as a grammar result (type 2, ViaVoiceRecognizer.VRG). Only the members that
// ViaVoiceRecognizer uses.
package com.ralvofen.voicesdk.util;

import android.content.Context;
import android.os.Handler;

import com.ralvofen.voicesdk.interfaces.IViaVoiceRecognizerListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommunicationUtil {
	private IViaVoiceRecognizerListener listener;
	private String server;
	private int port;
	private String clientId;
	private String user;
	private String session;

	public void setCallbackHandler(Handler handler) {
	}

	public void setListener(IViaVoiceRecognizerListener listener) {
		this.listener = listener;
	}

	public void init(Context context, String clientId) {
		this.clientId = clientId;
	}

	public void setServer(String server, int port) {
		this.server = server;
		this.port = port;
	}

	public void startCommunication() {
	}

	public void startNewSession(String user, String session) {
		this.user = user;
		this.session = session;
	}

	public void sendRawMessage(final byte[] data, boolean isEncrypt) {
		if (server == null) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					URL url = new URL("http", server, port > 0 ? port : 80, "/?client=" + clientId + "&user=" + user + "&session=" + session);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					OutputStream out = conn.getOutputStream();
					out.write(data);
					out.close();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					for (int n; (n = in.read(buf)) > 0;) {
						answer.write(buf, 0, n);
					}
					in.close();
					if (answer.size() > 0 && listener != null) {
						listener.onResult(answer.toString("UTF-8"), 2);
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onError(-1);
					}
				}
			}
		}.start();
	}
}
