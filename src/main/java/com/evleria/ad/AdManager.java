/*
 * Holds the app's single ad state, shared through getInstance by the dialogs, the list adapter and
 * the map banner: the load state code, the ad list, the current ad and the banner bitmaps. load
 * starts an AdFetchTask on a new cached thread pool and hands it the handler. The handler stores
 * each message code as the state; on code 2 it builds the list from AppState.mapController.items,
 * reopens the list dialog if the load asked for that, and starts an AdImageManager. Every code is
 * forwarded to ChatAdNotifier. Read marks are stored by ad title, both in this class's preferences
 * and in the chat controller's preferences.
 */
package com.evleria.ad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.chat.util.ChatAdNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppState;
import unnamed.AdResponse;

public class AdManager {

	private static final String PREFS_NAME = "AD_Preferences";

	private static AdManager instance = null;

	private Activity activity = null;
	private AdFetchTask loader = null;
	private AdImageManager adTask = null;
	private boolean loading = false;

	/**
	 * Load state code: reset sets it to 1, and the handler otherwise sets it to the what of each
	 * message it accepts.
	 */
	private int state = 1;
	private ArrayList<AdInfo> ads = null;
	private AdInfo currentAd = null;
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	ChatAdNotifier chatHandler;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity is gone or finishing are dropped without
			// changing the state, since the handling below shows dialogs on that activity.
			if (activity == null || activity.isFinishing()) {
				return;
			}

			setState(msg.what);
			if (chatHandler == null) {
				chatHandler = new ChatAdNotifier(null);
			}
			// the load state is forwarded to the chat side as the same code
			switch (msg.what) {
			case 2:
				ArrayList<AdInfo> list = buildAdList();
				setAds(list);
				trimReadRecords(activity);
				chatHandler.getHandler().sendMessage(
						chatHandler.getHandler().obtainMessage(
								2, list));
				// loading is the flag passed to load. Only then is the list dialog removed and
				// shown again, so it is rebuilt around the new list and state.
				if (loading) {
					activity.removeDialog(AdDialogs.DIALOG_LIST);
					activity.showDialog(AdDialogs.DIALOG_LIST);
				}
				// Any earlier image manager is released before a new one loads images for the new
				// list.
				if (adTask != null) {
					adTask.release();
				}
				adTask = new AdImageManager(activity);
				adTask.loadAdList();
				break;

			case 3:
				chatHandler.getHandler().sendEmptyMessage(3);

				break;

			case 4:
				chatHandler.getHandler().sendEmptyMessage(4);
				break;

			case 5:
				// Code 5 wipes this class's read records before telling the chat side.
				clearPrefs(activity);
				chatHandler.getHandler().sendEmptyMessage(5);
				break;
			}
		}
	};

	private SharedPreferences prefs = null;

	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}

		return instance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ArrayList<AdInfo> getAds() {
		return ads;
	}

	public void setAds(ArrayList<AdInfo> ads) {
		this.ads = ads;
	}

	public AdInfo getCurrentAd() {
		return currentAd;
	}

	public void setCurrentAd(AdInfo currentAd) {
		this.currentAd = currentAd;
	}

	public List<Bitmap> getBitmaps() {
		return bitmaps;
	}

	public void setBitmaps(List<Bitmap> bitmaps) {
		this.bitmaps = bitmaps;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * reset runs first, so a previous task is cancelled and its queued result messages are
	 * removed. Each call creates a new thread pool for the new task.
	 */
	public void load(Activity activity, boolean loading) {
		this.activity = activity;
		reset();
		ExecutorService exec = Executors.newCachedThreadPool();
		loader = new AdFetchTask(
				activity, handler, loading);
		loader.execute(exec);
		this.loading = loading;
	}

	/**
	 * Puts the state back to 1 and removes pending messages for codes 2 to 5, so results from a
	 * cancelled load cannot still update the list. It also releases the image manager.
	 */
	public void reset() {
		setState(1);
		loading = false;
		if (loader != null) {
			loader.cancel(true);
		}
		loader = null;

		if (handler != null) {
			handler.removeMessages(2);
			handler.removeMessages(3);
			handler.removeMessages(4);
			handler.removeMessages(5);
		}

		if (adTask != null) {
			adTask.release();
		}
		adTask = null;
	}

	/**
	 * Copies each entry of AppState.mapController.items field by field into a new AdInfo, keeping
	 * the order; an empty items list gives an empty list.
	 */
	private ArrayList<AdInfo> buildAdList() {
		ArrayList<AdInfo> list = new ArrayList<AdInfo>();

		List<AdResponse.AdItem> items = AppState.mapController.items;
		for (int i = 0; i < items.size(); i++) {
			AdInfo ad = new AdInfo();
			ad.setTitle(items.get(i).title);
			ad.setCity(items.get(i).city);
			ad.setDate(items.get(i).date);
			ad.setUrl(items.get(i).url);
			ad.setId(items.get(i).id);
			ad.setPriority(items.get(i).priority);
			list.add(ad);
		}

		return list;
	}

	/**
	 * Does nothing for a null activity, a null ad or an empty title. Otherwise it marks the title
	 * true in both preference files and adds one to ReadSum, which counts calls rather than
	 * distinct titles: marking the same ad twice gives 2.
	 */
	public void markRead(Activity activity, AdInfo ad) {
		if (activity == null || ad == null) {
			return;
		}

		// The preferences object is fetched once and then cached across all calls, from whichever
		// activity comes first.
		if (prefs == null) {
			prefs = activity.getSharedPreferences(PREFS_NAME, 0);
		}

		if (prefs == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) {
			return;
		}

		if (TextUtils.isEmpty(ad.getTitle())) {
			return;
		}

		int readSum = prefs.getInt("ReadSum", 0) + 1;
		editor.putInt("ReadSum", readSum);
		editor.putBoolean(ad.getTitle(), true);
		editor.commit();

		SharedPreferences.Editor chat = NaviManager.getInstance().getChatController()
				.getPreferences().edit();
		chat.putBoolean(ad.getTitle(), true);
		chat.commit();
	}

	public void clearPrefs(Activity activity) {
		if (activity == null) {
			return;
		}

		if (prefs == null) {
			prefs = activity.getSharedPreferences(PREFS_NAME, 0);
		}

		if (prefs != null) {
			prefs.edit().clear().commit();
		}
		
		SharedPreferences sp = NaviManager.getInstance().getChatController()
				.getPreferences();

		if (sp != null) {
			sp.edit().clear();
		}
	}

	/**
	 * True when the title is marked in either preference file. Null input or an empty title gives
	 * false, so an untitled ad always counts as unread.
	 */
	public boolean isRead(Activity activity, AdInfo ad) {
		if (activity == null || ad == null) {
			return false;
		}

		if (prefs == null) {
			prefs = activity.getSharedPreferences(PREFS_NAME, 0);
		}

		if (prefs == null) {
			return false;
		}

		if (TextUtils.isEmpty(ad.getTitle())) {
			return false;
		}

		boolean result = prefs.getBoolean(ad.getTitle(), false);
		if (NaviManager.getInstance().getChatController()
				.getPreferences().getBoolean(ad.getTitle(), false)) {
			result = true;
		}
		return result;
	}

	public void trimReadRecords(Activity activity) {
		if (activity == null) {
			return;
		}

		if (prefs == null) {
			prefs = activity.getSharedPreferences(PREFS_NAME, 0);
		}

		if (prefs == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		int readSum = prefs.getInt("ReadSum", 0);
		// The clear is reached only with a non-empty list that has fewer ads than ReadSum: with 3
		// ads, a ReadSum of 5 reaches it and a ReadSum of 3 does not.
		if (ads != null && ads.size() > 0 && ads.size() < readSum) {
			editor.clear();
		}
	}

	/**
	 * A null or empty list counts as nothing unread; otherwise the loop stops at the first ad that
	 * isRead rejects.
	 */
	public boolean hasUnread(Activity activity) {
		boolean hasUnread = false;

		if (ads == null || ads.size() <= 0) {
			return false;
		} else {
			for (AdInfo ad : ads) {
				if (!isRead(activity, ad)) {
					hasUnread = true;
					break;
				}
			}
		}

		return hasUnread;
	}

	private int sequence = 0;

	/**
	 * Post-increment hands out the old value, so successive calls return 0, 1, 2 and so on.
	 */
	public int nextSequence() {
		return sequence++;
	}
}
