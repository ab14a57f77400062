package com.evleria.chat.util;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.evleria.NaviManager;

import java.util.HashMap;

/**
 * The phone book's numbers and names, read once, for matching chat accounts (phone numbers) with
 * contacts.
 */
public class ContactLookup {
	private static ContactLookup instance;
	private HashMap<String, String> phoneNameMap;

	public static synchronized ContactLookup getInstance() {
		if (instance == null) {
			instance = new ContactLookup();
		}
		return instance;
	}

	/** number -> name; null until the phone book was read. */
	public HashMap<String, String> getPhoneNameMap() {
		return phoneNameMap;
	}

	/**
	 * Reads the phone book if not yet read, then (with a handler) sends message what whose data
	 * holds contact_phone and contact_name: the contact's name, "NOCONTACT" when the phone book
	 * gave nothing, "NOFIND" when the number is not in it.
	 */
	public void lookupContactName(final String phone, final int what, final Handler handler) {
		new Thread() {
			public void run() {
				HashMap<String, String> map = loadPhoneBook();
				if (handler == null) {
					return;
				}
				Bundle data = new Bundle();
				data.putString("contact_phone", phone);
				data.putString("contact_name", map.isEmpty() ? "NOCONTACT"
						: map.containsKey(phone) ? map.get(phone) : "NOFIND");
				Message msg = handler.obtainMessage(what);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private synchronized HashMap<String, String> loadPhoneBook() {
		if (phoneNameMap == null) {
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				Cursor cursor = NaviManager.getInstance().getContext().getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String number = cursor.getString(0);
						if (number != null) {
							// stored as the chat accounts are: digits only, no +86
							map.put(number.replaceAll("\\D", "").replaceFirst("^86(?=1\\d{10}$)", ""),
									cursor.getString(1));
						}
					}
					cursor.close();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			phoneNameMap = map;
		}
		return phoneNameMap;
	}
}
