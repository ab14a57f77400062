/*
 * Base Handler bound to one activity, m_oAct. Messages are dropped while m_oAct is unset or
 * finishing. The rest go first to the subclass's handleMsg, and only unclaimed codes 3841 and 3842
 * are handled here.
 */
package com.evleria.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public abstract class ActivityHandler extends Handler
{
	protected Activity m_oAct = null;
	private static final int MSG_BASE = 0x900;
	public static final int MSG_SET_CITY = MSG_BASE + 1;
	public static final int MSG_SET_COUNTRY = MSG_BASE + 2;
	public static final int MSG_CREATE_BY_TYPE = MSG_BASE + 3;
	public static final int MSG_SEARCH_BY_TYPE = MSG_BASE + 4;
	public static final int MSG_UPD_BY_TYPE = MSG_BASE + 5;
	public static final int MSG_SET_NAVI = MSG_BASE + 6;
	public static final int MSG_SET_MAP = MSG_BASE + 7;
	@Override
	public void handleMessage(Message msg)
	{
		if (m_oAct != null && (m_oAct == null || !m_oAct.isFinishing()))
		{
			if (handleMsg(msg))
				return;
			// 子类未处理的消息：显示或关闭85号对话框
			switch (msg.what)
			{
				case 3841:
					// Removing first makes showDialog call onCreateDialog again instead of reusing
					// the cached dialog.
					m_oAct.removeDialog(85);
					m_oAct.showDialog(85);
					break;
				case 3842:
					m_oAct.removeDialog(85);
					break;
			}
		}
	}
	
	public abstract boolean handleMsg(Message msg);
}
