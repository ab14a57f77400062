package com.evleria.chat.util;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.chat.service.Chat_IMService;

import unnamed.ChatRoomManager;

/**
 * Fetches a room's member counts from the chat server off the UI thread.
 */
public class ImageFetcher {
	private static ImageFetcher instance;

	public static synchronized ImageFetcher getInstance() {
		if (instance == null) {
			instance = new ImageFetcher();
		}
		return instance;
	}

	/**
	 * Shows the room's "online/all" members (with info after it) in the view and keeps the text in
	 * ChatRoomManager.textCache. Nothing happens without the chat service.
	 */
	public void loadMemberCount(final String roomJid, final TextView view, final String info) {
		final Chat_IMService service = NaviManager.getInstance().getChatController().getImService();
		if (service == null || roomJid == null) {
			return;
		}
		new Thread() {
			public void run() {
				final SpannableString text = service.getImClient().getUnreadLabel(roomJid, info);
				ChatRoomManager.textCache.put(roomJid, text);
				view.post(new Runnable() {
					public void run() {
						view.setText(text);
					}
				});
			}
		}.start();
	}

	/** Sends the room's online member count to the handler as arg1 of message what. */
	public void fetch(final String roomJid, final Handler handler, final int what) {
		final Chat_IMService service = NaviManager.getInstance().getChatController().getImService();
		if (service == null || roomJid == null) {
			return;
		}
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(what);
				msg.arg1 = service.getImClient().getUnreadCount(roomJid);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
