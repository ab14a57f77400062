package com.evleria.chat.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;

import unnamed.NamedList;

/**
 * Unread chat items: per conversation (or "INVIATE" / "ADNOTICE") a NamedList of unread entries,
 * kept in the file ChatHelper.FILE_NOTREAD.
 */
public class UnreadManager {
	private static UnreadManager instance;
	private HashMap<String, Object> unreadMap;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable saveTask = new Runnable() {
		public void run() {
			save();
		}
	};
	private final Runnable refreshTask = new Runnable() {
		public void run() {
			ChatHelper.syncing = getUnreadCount() > 0;
			save();
		}
	};

	public static synchronized UnreadManager getInstance() {
		if (instance == null) {
			instance = new UnreadManager();
		}
		return instance;
	}

	public synchronized HashMap<String, Object> getUnreadMap() {
		if (unreadMap == null) {
			unreadMap = ChatHelper.loadMapFromFile(ChatHelper.FILE_NOTREAD);
			if (unreadMap == null) {
				unreadMap = new HashMap<String, Object>();
			}
		}
		return unreadMap;
	}

	/** Number of unread entries over all conversations. */
	public int getUnreadCount() {
		int count = 0;
		for (Object list : getUnreadMap().values()) {
			count += ((NamedList) list).getItems().size();
		}
		return count;
	}

	public void clearUnread() {
		for (Object list : getUnreadMap().values()) {
			((NamedList) list).getItems().clear();
		}
		scheduleSave(0);
	}

	/** Saves after delayMs; a later call replaces a save still waiting. */
	public void scheduleSave(long delayMs) {
		handler.removeCallbacks(saveTask);
		handler.postDelayed(saveTask, delayMs);
	}

	/** After delayMs, sets the unread flag (ChatHelper.syncing) from the count and saves. */
	public void refresh(long delayMs) {
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, delayMs);
	}

	/** Saves now, off the calling thread. */
	public void flushSoon() {
		new Thread() {
			public void run() {
				save();
			}
		}.start();
	}

	private synchronized void save() {
		try {
			ChatHelper.saveMapToFile(getUnreadMap(), ChatHelper.FILE_NOTREAD);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
