/*
 * Runs one HTTP upload on a background thread and reports the result to a Handler. The constructor
 * you pick sets the payload: a String goes through postText, and a byte array goes through
 * postBytes, as flagged by binary. run() posts the payload and keeps the server's reply in
 * response. It then sends an empty message whose what is 1 when the reply equals "true" ignoring
 * case, and 2 otherwise. Both post methods set the same device and app identification headers
 * before writing the body, then read the whole reply.
 */
package com.evleria.trfReport;

import android.os.Handler;
import android.os.Message;

import com.evleria.tools.HttpHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import unnamed.DeviceInfo;

public class UploadTask extends Thread {

	private Handler handler;

	private String url;

	private String text;

	private byte[] bytes;

	/**
	 * Only the byte-array constructor sets this, and it makes run() call postBytes instead of
	 * postText.
	 */
	private boolean binary = false;

	/**
	 * Holds the reply lines joined together; it stays empty when the request throws before any
	 * reply is read.
	 */
	private String response; // 服务器返回的数据

	public UploadTask(Handler handler, String url, String text) {
		this.handler = handler;
		this.url = url;
		this.text = text;
	}

	public UploadTask(Handler handler, String url, byte[] bytes) {
		this.handler = handler;
		this.url = url;
		this.bytes = bytes;
		binary = true;
	}

	/**
	 * Call start() rather than run() so the network work leaves the caller's thread; the Handler
	 * then delivers 1 or 2 on its own looper.
	 */
	@Override
	public void run() {
		Message message = new Message();
		if (binary)
			response = postBytes(url, bytes);
		else
			response = postText(url, text);

		// 1: server accepted the upload, 2: failure
		if (response != null && response.equalsIgnoreCase("true"))
			handler.sendEmptyMessage(1);
		else
			handler.sendEmptyMessage(2);

	}

	/**
	 * Sends text as the raw request body and returns the reply decoded as UTF-8. readLine drops
	 * line terminators, so a reply of "true\n" becomes "true", which run() treats as success. Any
	 * caught exception is printed, and the text read so far is returned, or "" if the failure came
	 * before reading.
	 */
	public String postText(String url, String text) {
		String result = "";
		try {
			URL mURL = new URL(url);
			URLConnection mURLConnection = mURL.openConnection();
			OutputStream mOutputStream;
			mURLConnection.setDoInput(true);
			mURLConnection.setDoOutput(true);
			mURLConnection.setRequestProperty("x_ipaddress", DeviceInfo.getLocalIpAddress());
			mURLConnection.setRequestProperty("x_up_imsi", HttpHelper.imsi);
			mURLConnection.setRequestProperty("x_up_mdn", HttpHelper.mdn);
			mURLConnection.setRequestProperty("x_soft_from", HttpHelper.userAgent);
			// The app info is URL-encoded twice, so a space becomes "+" and then "%2B", and every
			// "%" from the first pass becomes "%25".
			mURLConnection.setRequestProperty("x_soft_version", URLEncoder.encode(URLEncoder.encode(HttpHelper.appInfo, "UTF-8")));
			mURLConnection.setRequestProperty("x_cell_code", DeviceInfo.model);
			mURLConnection.setRequestProperty("x_android_version", DeviceInfo.sdkVersion + "");
			mURLConnection.setRequestProperty("x_up_deviceid", HttpHelper.imsi);
			// Opening the output stream connects, so every request property has to be set before
			// this point.
			mOutputStream = mURLConnection.getOutputStream();
			DataOutputStream dos = new DataOutputStream(mOutputStream);
			dos.write(text.getBytes());
			dos.flush();
			dos.close();
			mOutputStream.close();

			// Reading the response finishes the exchange; for HTTP, an error status shows up here
			// as an IOException.
			InputStream is = mURLConnection.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String l = null;
			result = "";
			while ((l = in.readLine()) != null) {
				result += l;
			}
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Sends the same headers and request as postText, with b as the body, but decodes the reply
	 * with the platform default charset instead of UTF-8.
	 */
	public String postBytes(String u, byte[] b) {
		String result = "";
		try {
			URL mURL = new URL(u);
			URLConnection mURLConnection = mURL.openConnection();
			OutputStream mOutputStream;

			mURLConnection.setDoInput(true);
			mURLConnection.setDoOutput(true);

			mURLConnection.setRequestProperty("x_ipaddress", DeviceInfo.getLocalIpAddress());
			mURLConnection.setRequestProperty("x_up_imsi", HttpHelper.imsi);
			mURLConnection.setRequestProperty("x_up_mdn", HttpHelper.mdn);
			mURLConnection.setRequestProperty("x_soft_from", HttpHelper.userAgent);
			mURLConnection.setRequestProperty("x_soft_version", URLEncoder.encode(URLEncoder.encode(HttpHelper.appInfo, "UTF-8")));
			mURLConnection.setRequestProperty("x_cell_code", DeviceInfo.model);
			mURLConnection.setRequestProperty("x_android_version", DeviceInfo.sdkVersion + "");
			mURLConnection.setRequestProperty("x_up_deviceid", HttpHelper.imsi);

			// 打开写入流，用于写入post数据
			mOutputStream = mURLConnection.getOutputStream();
			DataOutputStream dos = new DataOutputStream(mOutputStream);
			dos.write(b);
			dos.flush();
			dos.close();
			mOutputStream.close();

			// 获取响应输入流
			InputStream is = mURLConnection.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String l = null;
			result = "";
			// 读取内容
			while ((l = in.readLine()) != null)
				result += l;
			is.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}
}
