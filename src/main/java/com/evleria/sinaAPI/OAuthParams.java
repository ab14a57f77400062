/*
 * Keeps string key/value pairs in the order their keys were first added. The list holds that order
 * and the Bundle holds the values, so keyAt, getValueAt and putAll walk the list and look each
 * value up in the Bundle. Every mutator changes both stores together so that they stay in step.
 */
package com.evleria.sinaAPI;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class OAuthParams {

	private Bundle values;
	private List<String> keys;

	public OAuthParams() {
		values = new Bundle();
		keys = new ArrayList<String>();
	}

	public void put(String key, String value) {
		// Putting a key that is already present replaces its value but keeps its original
		// position.
		if (keys.contains(key)) {
			values.putString(key, value);
		} else {
			keys.add(key);
			values.putString(key, value);			
		}
	}
	
	public void remove (String key) {
		keys.remove(key);
		values.remove(key);
	}
	
	public void removeAt(int index) {
		String key = keys.get(index);
		values.remove(key);
		keys.remove(key);
	}
	
	public int indexOfKey(String key) {
		if (keys.contains(key)) {
			return keys.indexOf(key);
		}
		return -1;
	}
	
	public String keyAt(int index) {
		// An out-of-range index gives an empty string rather than throwing, unlike removeAt and
		// getValueAt.
		if (index >= 0 && index < keys.size()) {
			return keys.get(index);
		}
		return "";
	}

	public String get(String key) {
		return values.getString(key);
	}
	
	public String getValueAt(int index) {
		String key = keys.get(index);
		return values.getString(key);
	}

	public int size() {
		return keys.size();
	}

	public void putAll(OAuthParams params) {
		int n = params.size();
		for (int i = 0; i < n; i++) {
			put(params.keyAt(i), params.getValueAt(i));
		}
	}
	
	public void clear() {
		keys.clear();
		values.clear();
	}
}
