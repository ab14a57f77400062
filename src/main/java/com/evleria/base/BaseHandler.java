/*
 * Dispatches messages for an Activity. Each message goes to the subclass's handleMsg first, and
 * the base acts only when that returns false: it shows or removes dialog 85 for codes 513 and 514.
 */
package com.evleria.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public abstract class BaseHandler extends Handler {

	private static final int MSG_BASE = 0x100;

	public static final int MSG_SET_CITY = MSG_BASE + 0x01;

	public static final int MSG_CREATE_BY_TYPE = MSG_BASE + 0x02;

	public static final int MSG_SEARCH_BY_TYPE = MSG_BASE + 0x03;
	
	public static final int MSG_UPD_BY_TYPE = MSG_BASE + 0x04;
	
	public static final int MSG_SET_NAVI = MSG_BASE + 0x05;
	
	public static final int MSG_SET_MAP = MSG_BASE + 0x06;
	
	protected Activity m_oAct = null;

	@Override
	public void handleMessage(Message msg) {
		if (!handleMsg(msg)) {
			switch (msg.what) {
			// show the network progress dialog
			case 513:
				// Removing the dialog before showing it makes the Activity create it again rather
				// than reuse its cached instance.
				m_oAct.removeDialog(85);
				m_oAct.showDialog(85);
				break;
			// hide the network progress dialog
			case 514:
				m_oAct.removeDialog(85);
				break;
			default:
				handleMsg(msg);
			}
		}
	}

	public abstract boolean handleMsg(Message msg);
}
