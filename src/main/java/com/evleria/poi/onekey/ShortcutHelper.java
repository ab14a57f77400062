/*
 * Creates, finds and replaces launcher shortcuts by sending the launcher's install and uninstall
 * broadcasts. It reads the launcher's favourites providers to see which shortcuts already exist.
 * Home and company shortcuts take the saved place's coordinates and name as extras, and open the
 * APIMain activity.
 */
package com.evleria.poi.onekey;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.pubobj.PoiBase;

import unnamed.NaviIntentHandler;

/**
 * 桌面快捷方式: installs, finds and refreshes launcher shortcuts that open a navigation target.
 */
public class ShortcutHelper {
	private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	/**
	 * The three favourites providers are tried in order and the first match wins. A provider that
	 * is absent or refuses the query is skipped.
	 */
	private static final String[] FAVORITES = {
			"content://com.android.launcher.settings/favorites?notify=true",
			"content://com.android.launcher2.settings/favorites?notify=true",
			"content://com.android.launcher3.settings/favorites?notify=true" };
	/**
	 * Shortcuts built by addDestinationShortcut open this activity in this program's own package.
	 */
	private static final String API_MAIN = "com.evleria.enavi.Act.APIMain";

	private static Intent targetIntent(String pkg, String cls, Bundle extras) {
		Intent target = new Intent(Intent.ACTION_MAIN);
		target.setClassName(pkg, cls);
		if (extras != null) {
			target.putExtras(extras);
		}
		return target;
	}

	/** icon null: the program's default shortcut icon. */
	public static void createShortcut(Context context, String pkg, String cls, String name, Bitmap icon,
			boolean duplicate, Bundle extras) {
		Intent install = new Intent(ACTION_INSTALL);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// The "duplicate" flag tells the launcher whether a second shortcut with the same name may
		// be added.
		install.putExtra("duplicate", duplicate);
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent(pkg, cls, extras));
		if (icon != null) {
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		} else {
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_shortcut_sys));
		}
		// The broadcast returns no result, so nothing here confirms that the launcher installed
		// the shortcut.
		context.sendBroadcast(install);
	}

	/** Asks the launcher's favourites for a shortcut with this title. */
	public static boolean hasShortcut(Context context, String name) {
		for (String uri : FAVORITES) {
			Cursor c = null;
			try {
				c = context.getContentResolver().query(Uri.parse(uri), new String[] { "title" },
						"title=?", new String[] { name }, null);
				// A single row with this title is enough; false comes only after every provider
				// has failed or matched nothing.
				if (c != null && c.getCount() > 0) {
					return true;
				}
			} catch (Exception e) {
				// launcher without this provider or without permission
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return false;
	}

	/** The intent stored in the launcher's favourites for the shortcut with this title, or null. */
	private static Intent storedIntent(Context context, String name) {
		for (String uri : FAVORITES) {
			Cursor c = null;
			try {
				c = context.getContentResolver().query(Uri.parse(uri), new String[] { "intent" },
						"title=?", new String[] { name }, null);
				if (c != null && c.moveToFirst() && c.getString(0) != null) {
					// The stored text is parsed back into an Intent with flags 0. A parse error is
					// caught below, and the next provider is then tried.
					return Intent.parseUri(c.getString(0), 0);
				}
			} catch (Exception e) {
				// launcher without this provider or without permission
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return null;
	}

	/** Replaces the shortcut named name by one with new extras. */
	public static void updateShortcut(Context context, String pkg, String cls, String name, Bundle extras) {
		Intent uninstall = new Intent(ACTION_UNINSTALL);
		uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// The uninstall carries the intent the launcher stored, when one is found, so that it
		// matches the installed shortcut. Otherwise it falls back to an intent rebuilt from the
		// new extras.
		Intent old = storedIntent(context, name);
		uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, old != null ? old : targetIntent(pkg, cls, extras));
		context.sendBroadcast(uninstall);
		// The new shortcut gets the default icon and duplicate false, so a custom home or company
		// icon is replaced by the default one.
		createShortcut(context, pkg, cls, name, null, false, extras);
	}

	public static void addHomeShortcut(Context context) {
		addDestinationShortcut(context, "回家", R.drawable.ic_shortcut_home,
				NaviManager.getInstance().getDataManager(context).queryHome());
	}

	public static void addCompanyShortcut(Context context) {
		addDestinationShortcut(context, "上班", R.drawable.ic_shortcut_company,
				NaviManager.getInstance().getDataManager(context).queryCompany());
	}

	private static void addDestinationShortcut(Context context, String name, int icon, PoiBase poi) {
		// Without a saved place, no shortcut is made and no broadcast is sent.
		if (poi == null) {
			return;
		}
		Bundle b = new Bundle();
		// The coordinates are divided by 3.6E06 and narrowed to float; for example, 419040000
		// becomes 116.4.
		b.putFloat("lon", (float) (poi.x / 3.6E06));
		b.putFloat("lat", (float) (poi.y / 3.6E06));
		// Name and address are added only when non-empty, so the receiver must handle their
		// absence.
		if (poi.name != null && poi.name.length() > 0) {
			b.putString("name", poi.name);
		}
		if (poi.address != null && poi.address.length() > 0) {
			b.putString("address", poi.address);
		}
		b.putInt("code", 3);
		b.putInt("navi_set", 0);
		b.putString("navi_type", NaviIntentHandler.NAVI_ONEKEY_TYPE);
		// The icon bitmap is decoded from resources on every call and handed to the install
		// broadcast.
		createShortcut(context, context.getPackageName(), API_MAIN, name,
				BitmapFactory.decodeResource(context.getResources(), icon), false, b);
	}
}
