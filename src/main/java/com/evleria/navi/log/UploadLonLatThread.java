/*
 * Uploads one local file to a URL on its own thread, sending a generated file name and then the
 * file's raw bytes in a single request body. The name embeds uniName, a static shared by every
 * instance. The six-argument constructor sets it; otherwise run fills it once from the subscriber
 * ID, or "uploadlonlat" when that is empty, and later threads reuse the value. When the
 * NeedFlowCount config flag is on, run brackets the upload with addRecord and finishRecord on the
 * manager's flow counter.
 */
package com.evleria.navi.log;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.evleria.NaviManager;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.config.NaviConfigInterface.SQL;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadLonLatThread extends Thread {
	private Context mContext;
	private String m_nUrl;
	private Handler mHandler;
	private String fileName;
	/**
	 * Because this is static, a value set by one instance, or filled in by run, is seen by every
	 * later upload, including direct calls to upload.
	 */
	private static String uniName = null;
	public static final int MESSAGE_FILE_NOT_EXIST = 0;
	public static final int MESSAGE_SUCCESS = 1;
	public static final int MESSAGE_FAIL = 2;

	private int m_nfileType = 0;

	public UploadLonLatThread(Context context, String url, Handler handler,
			String fileName, int type) {
		super();
		this.mContext = context;
		m_nUrl = url;
		this.mHandler = handler;
		this.fileName = fileName;
		m_nfileType = type;
	}

	public UploadLonLatThread(Context context, String url, String fileName,
			int type) {
		super();
		this.mContext = context;
		m_nUrl = url;
		this.fileName = fileName;
		m_nfileType = type;
	}

	public UploadLonLatThread(Context context, String url, Handler handler,
			String fileName, String uniPath, int type) {
		super();
		this.mContext = context;
		m_nUrl = url;
		this.mHandler = handler;
		this.fileName = fileName;
		uniName = uniPath;
		m_nfileType = type;
	}

	@Override
	public void run() {
		File logFile = new File(fileName);
		// Nothing is sent when the path is missing or is a directory.
		if (logFile.exists() && logFile.isFile()) {
			if (uniName == null || uniName.trim().equals("")) {
				uniName = ((TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getSubscriberId();
				if (uniName == null || uniName.trim().equals("")) {
					uniName = "uploadlonlat";
				}
			}
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount()
						.addRecord(m_nUrl, false, true);
			}
			// The boolean result is not checked, so finishRecord runs whether or not the upload
			// succeeded.
			upload(m_nUrl, logFile, m_nfileType);
			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					SQL.NeedFlowCount)) {
				NaviManager.getInstance().getFlowCount().finishRecord(m_nUrl);
			}
		}
		super.run();
	}

	public static boolean upload(String url, File file, int type) {
		try {
			URL urlName = new URL(url);
			URLConnection con = urlName.openConnection();
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setDoInput(true);
			OutputStream outStream = con.getOutputStream();

			DataOutputStream dos = new DataOutputStream(outStream);
			FileInputStream fis = new FileInputStream(file);

			byte[] b = new byte[1024];
			int numRead = 0;
			Date currentDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

			// writeUTF sends a two-byte length and then the name; for example, type 1 yields
			// "<yyyyMMdd>_<uniName>_<yyyy-MM-dd-HH-mm-ss>_NaviGPS.dat". Types outside 0 to 3 send
			// no name, so the body starts directly with file bytes. If uniName is still null, the
			// name contains "null".
			if (type == 0) {
				dos.writeUTF(sdf.format(System.currentTimeMillis()) + "_"
						+ uniName
						+ "_"
						+ new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
								.format(System.currentTimeMillis()) + ".txt");
			} else if (type == 1) {
				dos.writeUTF(sdf.format(System.currentTimeMillis()) + "_"
						+ uniName
						+ "_"
						+ new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
								.format(System.currentTimeMillis())
						+ "_NaviGPS" + ".dat");
			} else if (type == 2) {
				dos.writeUTF(sdf.format(System.currentTimeMillis()) + "_"
						+ uniName
						+ "_"
						+ new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
								.format(System.currentTimeMillis())
						+ "_NaviLinkRoute" + ".dat");
			} else if (type == 3) {
				dos.writeUTF(sdf.format(System.currentTimeMillis()) + "_"
						+ uniName
						+ "_"
						+ new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
								.format(System.currentTimeMillis())
						+ "_NaviRecorder" + ".txt");
			}
			// File bytes go to the raw stream, and DataOutputStream does not buffer, so they still
			// follow the name in order.
			while ((numRead = fis.read(b)) != -1) {
				outStream.write(b, 0, numRead);
			}
			dos.flush();
			dos.close();
			fis.close();
			outStream.close();
			// Opening the response stream makes the connection complete the exchange, and the
			// reply is closed without being read. Any IOException between connecting and this
			// point gives false.
			DataInputStream inputStream = new DataInputStream(
					con.getInputStream());
			inputStream.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
