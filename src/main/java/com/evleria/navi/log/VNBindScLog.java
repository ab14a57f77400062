/*
 * Writes navigation debug logs to text and binary files under NaviManager's base path, and hands
 * them to UploadLonLatThread for upload. Each writing method first checks NaviConfigInterface log
 * flags (UPLOAD, plus CESHI, YANFA, ZHENGSHI or LINE, and for the text logs a debug setting), so
 * nothing is written while UPLOAD is off. startNaviLog registers an orientation listener and, with
 * CESHI or YANFA, a battery receiver, then clears NaviRecorder.txt and writes a route-settings
 * line and a device-info line; stopNaviLog unregisters the listener and uploads the recorder file.
 * Static state is shared by all instances: the latest heading, which is a column in every text
 * line, and one open RandomAccessFile for NaviGps.dat.
 */
package com.evleria.navi.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.navi.config.NaviConfigInterface;
import com.evleria.navi.pub.GemoPoint;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.List;

import unnamed.DeviceInfo;

/**
 * 绑定数据日志类
 *
 */
public class VNBindScLog {

	/**
	 * Sum of the sensor azimuth and the map rotation, set by setnAngle; written as the second
	 * column of each NaviLog.txt and NaviRecorder.txt line.
	 */
	private static float nAngle = 0f;// 方向
	private static int m_nGpsX = 0; // Gps经度
	private static int m_nGpsY = 0; // Gps纬度
	private static int m_num=0;
	public static int getNaviNum(){
		return m_num;
	}
	public static void setNaviNum(int num){
		m_num = num;
	}

	private SensorManager mSensorManager;
	/** 应用上下文环境 */
	private Context m_oContext;

	/**
	 * Shared static receiver, registered by batteryLevel and removed by StopBatteryLevel; it logs
	 * the level as a percentage, e.g. level 45 of scale 50 gives 90, and -1 when either extra is
	 * missing.
	 */
	static BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			if (level >= 0 && scale > 0) {
				level = level * 100 / scale;
			} else {
				level = -1;
			}
			VNBindScLog.LogAddSDLog("当前电量：" + level + " -- 总电量：" + scale);
		}
	};

	/**
	 * 删除临时更新文件
	 *
	 * @return boolean
	 */
	public static boolean RemoveAllTempFile(String savefile) {
		// Result is false when UPLOAD is off, true when the file does not exist, otherwise the
		// result of delete().
		boolean bUpdate = false;

		if (NaviConfigInterface.getInterface().GetLOG(
				NaviConfigInterface.LOG.UPLOAD)) {

			bUpdate = true;
			File update = new File(savefile);
			if (update.exists()) {
				bUpdate = true & update.delete();
			}
		}

		return bUpdate;
	}

	// 传感器监听回调函数
	SensorEventListener mListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// values[0] of the orientation sensor is the azimuth; it is combined with the map
			// rotation before being stored.
			float angle = event.values[0];
			setnAngle(angle);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * 开始导航记录
	 *
	 * @param gpsCurrentPoint
	 */
	public void startNaviLog(GemoPoint gpsCurrentPoint, GemoPoint gpsDestPoint) {

		// 起点和终点有效时才创建日志
		if (NaviConfigInterface.getInterface().GetLOG(
				NaviConfigInterface.LOG.UPLOAD)
				&& gpsCurrentPoint != null
				&& gpsDestPoint != null
				&& NaviConfigInterface.getInterface().GetSQL_boolean(
						NaviConfigInterface.SQL.FunctionWork_Debug) == true) {

			// Context and sensor manager are kept in fields so that stopNaviLog, batteryLevel and
			// StopBatteryLevel can use them later; if this branch never runs, they stay null and
			// those methods skip their work.
			m_oContext = NaviManager.getInstance().getContext();
			mSensorManager = (SensorManager) m_oContext
					.getSystemService(Context.SENSOR_SERVICE);
			// 方向传感器
			mSensorManager.registerListener(mListener, mSensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION), 3);

			// 开启电量日志记录
			if (NaviConfigInterface.getInterface().GetLOG(
					NaviConfigInterface.LOG.CESHI)
					|| NaviConfigInterface.getInterface().GetLOG(
							NaviConfigInterface.LOG.YANFA)) {
				batteryLevel();
			}

			// Clearing the recorder file before the first LogAddNavi call makes NaviRecorder.txt
			// hold only this navigation, which stopNaviLog then uploads.
			RemoveAllTempFile(NaviManager.getInstance().getBasePath()
					+ "NaviRecorder.txt");

			EnaviAplication enavi = (EnaviAplication) m_oContext
					.getApplicationContext();

			NaviManager.getInstance().getNaviInterface();

			int carmode = enavi.getIntSettings().get(15);

			int carstyle = enavi.getIntSettings().get(16);

			// The values at settings indexes 9, 10 and 11 are logged only when the matching
			// entries at 21, 22 and 23 are non-zero; otherwise the column is 0.
			int nCresult = 0;
			int nRemachine = 0;
			int nEtmer = 0;

			if (0 != enavi.getIntSettings().get(21)) {
				nCresult = enavi.getIntSettings().get(9);
			}

			if (0 != enavi.getIntSettings().get(22)) {
				nRemachine = enavi.getIntSettings().get(10);
			}

			if (0 != enavi.getIntSettings().get(23)) {
				nEtmer = enavi.getIntSettings().get(11);
			}

			int carlimit = enavi.getIntSettings().get(17);

			int routeMode = enavi.getIntSettings().get(14);

			int destination = 0;

			// routeMode 0 or 2 gives 1, and every other value, 1 included, leaves 0.
			if (routeMode == 0 || 2 == routeMode) {
				destination = 1;
			}

			if (1 == routeMode) {
				destination = 0;
			}

			// 路途偏好
			int userFav = 0;
			// Bit flags: setting 4 adds 4 and setting 5 adds 2, so both set gives 6.
			if (enavi.getIntSettings().get(4) == 1)
				userFav |= 4;
			if (enavi.getIntSettings().get(5) == 1)
				userFav |= 2;

			String msglog = "";

			// Coordinates are divided by 3600000.0 to give decimals, e.g. an x of 417600000
			// becomes 116.0.
			msglog += (gpsCurrentPoint.x / 3600000.0);
			msglog += ",";
			msglog += (gpsCurrentPoint.y / 3600000.0);
			msglog += ",";
			msglog += (gpsDestPoint.x / 3600000.0);
			msglog += ",";
			msglog += (gpsDestPoint.y / 3600000.0);
			msglog += ",";
			msglog += destination;
			msglog += ",";
			msglog += userFav;
			msglog += ",";
			msglog += carmode;
			msglog += ",";
			msglog += carstyle;
			msglog += ",";
			msglog += nCresult;
			msglog += ",";
			msglog += nRemachine;
			msglog += ",";
			msglog += nEtmer;
			msglog += ",";
			msglog += carlimit;
			// Comma-separated line of twelve values, tagged LuXian in the last column.
			msglog += ",LuXian";

			// 当前定位和终点
			LogAddNavi(msglog);

			// LogAddNavi already passes the line to LogAddSDLog, so with CESHI set, NaviLog.txt
			// receives this line twice.
			LogAddSDLog(msglog);

			TelephonyManager mTelephonyMgr = (TelephonyManager) NaviManager
					.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String mIMSI;
			String imei;

			mIMSI = mTelephonyMgr.getSubscriberId();
			imei = mTelephonyMgr.getDeviceId();
			DeviceInfo deviceInfo = new DeviceInfo(NaviManager.getInstance()
					.getContext());
			// The same device-info line is built for each enabled flag and sent to a different
			// place: YANFA to the recorder via LogAddNavi, CESHI to NaviLog.txt, and ZHENGSHI to
			// NaviGps.dat as a text record at point (0,0).
			if (NaviConfigInterface.getInterface().GetLOG(
					NaviConfigInterface.LOG.YANFA)) {
				msglog = "";
				msglog += (gpsCurrentPoint.x / 3600000.0) + ",";
				msglog += (gpsCurrentPoint.y / 3600000.0) + ",";
				msglog += (gpsDestPoint.x / 3600000.0) + ",";
				msglog += (gpsDestPoint.y / 3600000.0) + ",";
				msglog += mIMSI + ",";// IMSI
				msglog += imei + ",";// imei
				msglog += DeviceInfo.model + ",";
				msglog += DeviceInfo.brandModel + ",";
				msglog += DeviceInfo.sdkVersion + ",";
				msglog += DeviceInfo.buildTime + ",";
				msglog += DeviceInfo.buildId + ",";
				msglog += DeviceInfo.cpuAbi + ",";
				msglog += deviceInfo.getApnName() + ",";
				msglog += deviceInfo.getSimSerial() + ",";
				msglog += deviceInfo.getPhoneTypeName() + ",";
				msglog += deviceInfo.getPhoneNumber() + ",";
				msglog += "XinXI";
				LogAddNavi(msglog);
			}

			if (NaviConfigInterface.getInterface().GetLOG(
					NaviConfigInterface.LOG.CESHI)) {
				msglog = "";
				msglog += (gpsCurrentPoint.x / 3600000.0) + ",";
				msglog += (gpsCurrentPoint.y / 3600000.0) + ",";
				msglog += (gpsDestPoint.x / 3600000.0) + ",";
				msglog += (gpsDestPoint.y / 3600000.0) + ",";
				msglog += mIMSI + ",";// IMSI
				msglog += imei + ",";// imei
				msglog += DeviceInfo.model + ",";
				msglog += DeviceInfo.brandModel + ",";
				msglog += DeviceInfo.sdkVersion + ",";
				msglog += DeviceInfo.buildTime + ",";
				msglog += DeviceInfo.buildId + ",";
				msglog += DeviceInfo.cpuAbi + ",";
				msglog += deviceInfo.getApnName() + ",";
				msglog += deviceInfo.getSimSerial() + ",";
				msglog += deviceInfo.getPhoneTypeName() + ",";
				msglog += deviceInfo.getPhoneNumber() + ",";
				msglog += "XinXI";
				LogAddSDLog(msglog);
			}

			if (NaviConfigInterface.getInterface().GetLOG(
					NaviConfigInterface.LOG.ZHENGSHI)) {
				msglog = "";
				msglog += (gpsCurrentPoint.x / 3600000.0) + ",";
				msglog += (gpsCurrentPoint.y / 3600000.0) + ",";
				msglog += (gpsDestPoint.x / 3600000.0) + ",";
				msglog += (gpsDestPoint.y / 3600000.0) + ",";
				msglog += mIMSI + ",";// IMSI
				msglog += imei + ",";// imei
				msglog += DeviceInfo.model + ",";
				msglog += DeviceInfo.brandModel + ",";
				msglog += DeviceInfo.sdkVersion + ",";
				msglog += DeviceInfo.buildTime + ",";
				msglog += DeviceInfo.buildId + ",";
				msglog += DeviceInfo.cpuAbi + ",";
				msglog += deviceInfo.getApnName() + ",";
				msglog += deviceInfo.getSimSerial() + ",";
				msglog += deviceInfo.getPhoneTypeName() + ",";
				msglog += deviceInfo.getPhoneNumber() + ",";
				msglog += "XinXI";
				LogAddNaviGps(0, 0, msglog);
			}
		}

	}

	/**
	 * 执行上传日志
	 */
	public static void UpdataLoad() {

		// With ZHENGSHI set, NaviGps.dat is uploaded as type 1, and with LINE also set,
		// NaviLinkData.dat is uploaded as type 2; each upload runs on its own thread.
		if (NaviConfigInterface.getInterface().GetLOG(
				NaviConfigInterface.LOG.ZHENGSHI)) {
			// 上传Gps日志
			new UploadLonLatThread(NaviManager.getInstance().getContext(),
					NaviConfigInterface.getInterface().GetURL(
							NaviConfigInterface.URLConfig.LogUploadURL),
					NaviManager.getInstance().getBasePath() + "NaviGps.dat",
					1).start();

			// 整形日志发送
			if (NaviConfigInterface.getInterface().GetLOG(NaviConfigInterface.LOG.LINE)) {
				new UploadLonLatThread(NaviManager.getInstance().getContext(),
						NaviConfigInterface.getInterface().GetURL(
								NaviConfigInterface.URLConfig.LogUploadURL),
						NaviManager.getInstance().getBasePath()
								+ "NaviLinkData.dat",
						2).start();
			}

		}

	}

	/**
	 * 结束记录
	 */
	public void stopNaviLog() {
		// Upload type 3 sends the recorder text file filled by LogAddNavi since startNaviLog.
		if (NaviConfigInterface.getInterface().GetLOG(NaviConfigInterface.LOG.UPLOAD)) {

			if (mSensorManager != null) {
				mSensorManager.unregisterListener(mListener);
			}

			if (NaviConfigInterface.getInterface().GetSQL_boolean(
					NaviConfigInterface.SQL.FunctionWork_Debug) == true) {
				// 上传导航记录文本
				new UploadLonLatThread(NaviManager.getInstance().getContext(),
						NaviConfigInterface.getInterface().GetURL(
								NaviConfigInterface.URLConfig.LogUploadURL),
						NaviManager.getInstance().getBasePath()
								+ "NaviRecorder.txt", 3).start();
			}
		}
	}

	/**
	 * 方向信息
	 */
	private void setnAngle(float nAngle) {
		if (NaviConfigInterface.getInterface().GetLOG(NaviConfigInterface.LOG.UPLOAD)) {
			// Works only after NaviManager has a map, because each sensor event reads its current
			// rotation.
			VNBindScLog.nAngle = NaviManager.getInstance().getMap()
					.getController().getMapRotation() + nAngle;
		}
	}

	/**
	 * 电量时时监听执行
	 */
	private void batteryLevel() {
		// Registering on the context saved by startNaviLog; BATTERY_CHANGED is a sticky broadcast,
		// so the receiver logs the current level right away.
		IntentFilter batteryLevelFilter = new IntentFilter(
				"android.intent.action.BATTERY_CHANGED");
		if (m_oContext != null)
			m_oContext.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
	}

	/**
	 * 关闭电量监听
	 */
	public void StopBatteryLevel() {

		// Guarded by the same flags as the registration, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		if (NaviConfigInterface.getInterface().GetLOG(NaviConfigInterface.LOG.CESHI)
				|| NaviConfigInterface.getInterface().GetLOG(NaviConfigInterface.LOG.YANFA)) {
			if (m_oContext != null && batteryLevelReceiver != null)
				m_oContext.unregisterReceiver(batteryLevelReceiver);
		}
	}

	/**
	 * 记录导航日志
	 *
	 * @param msg
	 *            日志信息
	 */
	public static void LogAddSDLog(String msg) {
		// Requires UPLOAD, CESHI, a non-null message and the debug setting.
		if (NaviConfigInterface.getInterface().GetLOG(
				NaviConfigInterface.LOG.UPLOAD)
				&& NaviConfigInterface.getInterface().GetLOG(
						NaviConfigInterface.LOG.CESHI) && msg != null
				&& NaviConfigInterface.getInterface().GetSQL_boolean(
						NaviConfigInterface.SQL.FunctionWork_Debug) == true) {
			FileWriter file;
			try {
				Date tt = new Date();

				// Opened in append mode and closed on every call, so each line reaches the file
				// before the method returns.
				file = new FileWriter(NaviManager.getInstance().getBasePath()
						+ "NaviLog.txt", true);

				// The timestamp has no zero padding, so 9 seconds prints as 9, not 09; getYear and
				// getMonth are offset by 1900 and 1 as Date defines them.
				file.write(tt.getYear() + 1900 + "-" + (tt.getMonth() + 1)
						+ "-" + tt.getDate() + " " + tt.getHours() + ":"
						+ tt.getMinutes() + ":" + tt.getSeconds() + ","
						+ nAngle + "," + msg + "\r\n");
				file.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 记录导航日志
	 *
	 * @param msg
	 *            日志信息
	 */
	public static void LogAddNavi(String msg) {
		if (NaviConfigInterface.getInterface().GetLOG(
				NaviConfigInterface.LOG.UPLOAD)) {
			// Each message goes to the SD log first, under that method's own checks, then with
			// YANFA and the debug setting also to NaviRecorder.txt in the same line format.
			LogAddSDLog(msg);

			if (NaviConfigInterface.getInterface().GetLOG(
					NaviConfigInterface.LOG.YANFA)
					&& msg != null
					&& NaviConfigInterface.getInterface().GetSQL_boolean(
							NaviConfigInterface.SQL.FunctionWork_Debug) == true) {
				FileWriter file;
				try {
					Date tt = new Date();

					file = new FileWriter(NaviManager.getInstance().getBasePath()
							+ "NaviRecorder.txt", true);

					file.write(tt.getYear() + 1900 + "-" + (tt.getMonth() + 1)
							+ "-" + tt.getDate() + " " + tt.getHours() + ":"
							+ tt.getMinutes() + ":" + tt.getSeconds() + ","
							+ nAngle + "," + msg + "\r\n");
					file.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reset by the GPS start and stop methods.
	 */
	static int m_nLogIndexNumber = 0;

	/**
	 * One shared handle to NaviGps.dat, opened lazily by Write and closed and nulled by
	 * startNaviGpsLog and StopNaviGpsLog.
	 */
	static RandomAccessFile file = null;

	/**
	 * 开始记录Gps日志
	 */
	public static void startNaviGpsLog() {
		if (NaviConfigInterface.getInterface().GetLOG(
				NaviConfigInterface.LOG.UPLOAD)) {

			m_nGpsX = 0; // Gps经度
			m_nGpsY = 0; // Gps纬度
			m_nLogIndexNumber = 0;

			// 清理记录数据文件
			RemoveAllTempFile(NaviManager.getInstance().getBasePath()
					+ "NaviGps.dat");

			RemoveAllTempFile(NaviManager.getInstance().getBasePath()
					+ "NaviLinkData.dat");

			// Closing and nulling the handle makes the next Write open a new NaviGps.dat instead
			// of appending through a handle to the file that was just deleted.
			try {
				if (file != null) {
					file.close();
				}
				file = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 结束记录Gps日志
	 */
	public void StopNaviGpsLog() {
		if (NaviConfigInterface.getInterface().GetLOG(
				NaviConfigInterface.LOG.UPLOAD)) {
			try {
				m_nLogIndexNumber = 0;
				if (file != null) {
					file.close();
					file = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 记录Gps日志
	 *
	 * @param x
	 *            经度
	 * @param y
	 *            纬度
	 * @param msg
	 *            记录数据
	 */
	public static void LogAddNaviGps(int x, int y, String msg) {

		boolean bTXT = true;
		// Flag byte 1 marks a record followed by text; a null message writes 0 and no text part.
		int log = (byte) 1;
		if (msg == null) {
			bTXT = false;
			log = 0;
		}
		if (NaviConfigInterface.getInterface().GetLOG(
				NaviConfigInterface.LOG.UPLOAD)) {
			Write(x, y, log, msg, bTXT);
		}
	}

	private static void Write(int x, int y, int log, String msg, boolean btxt) {
		if (NaviConfigInterface.getInterface().GetLOG(
				NaviConfigInterface.LOG.UPLOAD)) {
			try {

				// Every record is int x, int y and a flag byte (9 bytes); a text record adds an
				// 8-byte millisecond time, a length byte and the bytes, so "abc" gives 21 bytes.
				if (file == null) {
					file = new RandomAccessFile(NaviManager.getInstance()
							.getBasePath() + "NaviGps.dat", "rw");
				}
				// "rw" mode opens with the position at 0, so the seek to the end is needed to
				// append instead of overwriting earlier records.
				file.seek(file.length());
				file.writeInt(x);// 当前点
				file.writeInt(y); // 当前点
				file.writeByte(log);

				if (btxt) {
					file.writeLong(System.currentTimeMillis());
					// The length field is one byte, so text longer than 255 bytes is cut to
					// 255 bytes to keep the stored length equal to the bytes written.
					byte[] data = msg.getBytes();
					int len = Math.min(data.length, 255);
					// writeByte keeps the low 8 bits, so a reader has to treat the length as
					// unsigned 0 to 255.
					file.writeByte(len);
					file.write(data, 0, len);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 记录路线信息
	 *
	 * @param path
	 *            路径
	 * @param nPathCount
	 *            点个数
	 */
	public static void LogAddNaviRouteInfoTXT(GemoPoint path[], int nPathCount) {
		if (NaviConfigInterface.getInterface().GetLOG(
				NaviConfigInterface.LOG.UPLOAD)
				&& NaviConfigInterface.getInterface().GetLOG(
						NaviConfigInterface.LOG.CESHI) && path != null) {
			LogAddSDLog("记录路线信息");
			// nPathCount must not exceed path.length, and each entry up to it must be non-null, or
			// the loop throws.
			for (int i = 0; i < nPathCount; i++) {

				LogAddSDLog("(" + path[i].x + "," + path[i].y + ")");
			}
			LogAddSDLog("路线信息记录完毕");
		}
	}

	/**
	 * 记录路线点数据
	 *
	 * @param m_ptList
	 *            路径点
	 */
	public static void LogAddNaviRouteInfo(List<GemoPoint> m_ptList) {
		if (NaviConfigInterface.getInterface().GetLOG(
				NaviConfigInterface.LOG.UPLOAD)
				&& NaviConfigInterface.getInterface().GetLOG(
						NaviConfigInterface.LOG.LINE) && m_ptList != null) {
			try {

				// Local handle, separate from the static field; it is opened and closed on each
				// call, so route data never shares the GPS file handle.
				RandomAccessFile file = new RandomAccessFile(NaviManager
						.getInstance().getBasePath()
						+ "NaviLinkData.dat", "rw");

				file.seek(file.length());

				int Pos_X = 0;
				int Pos_Y = 0;
				for (int i = 0; i < m_ptList.size(); i++) {

					if (m_ptList.get(i) == null)
						continue;

					// Null points and points with x or y of 1 or less are skipped and leave Pos_X
					// and Pos_Y unchanged.
					if (m_ptList.get(i).x <= 1 || m_ptList.get(i).y <= 1)
						continue;

					// Only index 0 writes a raw point; if it is skipped, the next valid point
					// writes its coordinate minus 0.
					if (i == 0) {
						Pos_X = m_ptList.get(i).x;
						Pos_Y = m_ptList.get(i).y;
					} else {
						// Each later point writes its coordinate minus the value written just
						// before it, not minus the previous point; e.g. x of 100, 110, 125 writes
						// 100, 10, 115.
						Pos_X = m_ptList.get(i).x - Pos_X;
						Pos_Y = m_ptList.get(i).y - Pos_Y;
					}

					file.writeInt(Pos_X);// 当前点
					file.writeInt(Pos_Y); // 当前点
				}

				file.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
