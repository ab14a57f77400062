/*
 * Parses the server's reply to an upgrade check and forwards the result as a Handler message for
 * UpgradeInterface.handleMessageVCheck, closing or showing upgrade dialogs on the Activity. The
 * reply is a ";"-separated list of key=value pairs. RES selects a new version (0), up to date (1)
 * or an error (anything else).
 */
package com.evleria.update;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.evleria.fee.AppFeeAuthInterface;

import java.util.HashMap;

public class WebViewInterface {
	private Activity m_act;
	private Handler m_WebHandler;

	public WebViewInterface(Activity act, Handler handler) {
		m_act = act;
		m_WebHandler = handler;
	}

	/**
	 * 解析服务器返回信息，并发送相应消息
	 * 
	 * @param msg
	 *            服务器返回给客户端的信息
	 */
	public void load(String msg) {
		// 确认信息是否为空
		if (msg == null || msg.equals("null")) {
			// 检测新版本出错
			if (UpgradeInterface.bIsUpdate) {
				// An empty reply during a forced upgrade shows the force-cancel dialog. Otherwise
				// it is reported as up to date.
				m_act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_CONTAIN);
				m_act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_FORCE_ISCANCEL);
				m_act.showDialog(UpgradeDialog.DIALOG_UPGRADE_FORCE_ISCANCEL);
			} else {
				m_WebHandler.sendMessage(m_WebHandler
						.obtainMessage(UpgradeInterface.MSG_UPGRADE_NOW_IS_NEW));
			}
			m_act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_CONTAIN);
			return;
		}
		if (!UpgradeDialog.prepareDownload(m_act)) {
			return;
		}
		String sRes = msg;
		String[] pstrRes = sRes.split(";");
		HashMap<String, String> hMap = new HashMap<String, String>();
		for (int i = 0; i < pstrRes.length; i++) {
			String[] pstrT;
			if (pstrRes[i] != null) {
				pstrT = pstrRes[i].split("=");
				if (pstrT != null && pstrT.length == 2) {
					hMap.put(pstrT[0], pstrT[1]);
				} else if (pstrT != null && pstrT.length == 3) {
					// A value containing one "=" is rejoined: "FILENAME=a?b=c" stores "a?b=c".
					// Pairs that split into more parts are dropped.
					hMap.put(pstrT[0], String.valueOf(pstrT[1]) + "=" + pstrT[2]);
				}
			}
		}
		// Stored even when absent, in which case it becomes null.
		AppFeeAuthInterface.serverTimeStamp = (String) hMap.get("TIMESTAMP");

		String strTemp = (String) hMap.get("RES");
		if (strTemp == null) {
			// 检测新版本出错
			m_WebHandler.sendMessage(m_WebHandler
					.obtainMessage(UpgradeInterface.MSG_UPGRADE_NET_ERROR));
			m_act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_CONTAIN);
			return;
		}
		int nRes = Integer.parseInt(strTemp);
		if (nRes == 0) {
			// 有新版本
			Bundle mBundle = new Bundle();
			// Server keys are renamed to the bundle keys that handleMessageVCheck reads for
			// MSG_UPGRADE_START_DOWNLOAD.
			mBundle.putString("apk", hMap.get("FILENAME"));
			mBundle.putString("version", hMap.get("VER"));
			mBundle.putString("key", hMap.get("KEY"));
			mBundle.putString("pack", hMap.get("PACK"));
			mBundle.putString("all_size", hMap.get("FILESIZE"));
			m_WebHandler.sendMessage(m_WebHandler
					.obtainMessage(UpgradeInterface.MSG_UPGRADE_START_DOWNLOAD,
							mBundle));
		} else if (nRes == 1) {
			// 无新版本
			m_WebHandler.sendMessage(m_WebHandler
					.obtainMessage(UpgradeInterface.MSG_UPGRADE_NOW_IS_NEW));
		} else {
			// 检测新版本出错
			m_WebHandler.sendMessage(m_WebHandler
					.obtainMessage(UpgradeInterface.MSG_UPGRADE_NET_ERROR));
		}
		// The check dialog is closed on every path that gets past prepareDownload.
		m_act.removeDialog(UpgradeDialog.DIALOG_UPGRADE_CONTAIN);
	}
}
