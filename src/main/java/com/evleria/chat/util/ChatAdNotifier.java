package com.evleria.chat.util;

import android.os.Handler;
import android.os.Message;

import com.evleria.ad.AdInfo;
import com.evleria.chat.view.Chat_MessageListview;

import java.util.ArrayList;

/**
 * Passes the ad loader's states to the chat side: a loaded list (2) becomes ChatHelper.adList,
 * which the message list shows on its next loadAdItems, and a reset (5) empties it. The handler
 * given here, if any, is told to refresh its list.
 */
public class ChatAdNotifier {
	private final Handler target;

	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2 && msg.obj != null) {
				ChatHelper.adList = (ArrayList<AdInfo>) msg.obj;
			} else if (msg.what == 5) {
				ChatHelper.adList = new ArrayList<AdInfo>();
			}
			if (target != null) {
				target.sendEmptyMessage(Chat_MessageListview.MSG_REFRESH_LIST);
			}
		}
	};

	public ChatAdNotifier(Handler target) {
		this.target = target;
	}

	public Handler getHandler() {
		return handler;
	}
}
