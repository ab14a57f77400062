package com.evleria.base;

import android.app.Application;

import com.evleria.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.RequestQueue;

/**
 * The application: the shared request queue, the settings and the mode the map screen is in.
 * The settings are held in memory here; reading and writing them through the program's database
 * (AppDataCache, NaviDbHelper) needs NaviManager, which enters the build together with the rest
 * of its cycle.
 */
public class EnaviAplication extends Application {

	private static EnaviAplication instance = null;
	private static int currentMode = 0;

	private RequestQueue requestQueue = null;
	private boolean appDataReady = false;
	private DataInitListener dataInitListener = null;
	private Map<Integer, Integer> settingValues = new HashMap<Integer, Integer>();
	private Map<Integer, String> settingTexts = new HashMap<Integer, String>();

	/** Told once when the application's data has been read. */
	public interface DataInitListener {
		public void onDataInitFinish();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		requestQueue = Volley.newRequestQueue(this);
		appDataReady = true;
	}

	public static EnaviAplication getInstance() {
		return instance;
	}

	public static EnaviAplication I() {
		return instance;
	}

	public static int getCurrentMode() {
		return currentMode;
	}

	public static void setCurrentMode(int mode) {
		currentMode = mode;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public boolean isAppDataReady() {
		return appDataReady;
	}

	/** A listener set after the data is ready is told at once. */
	public void setDataInitListener(DataInitListener listener) {
		dataInitListener = listener;
		if (appDataReady && listener != null) {
			listener.onDataInitFinish();
		}
	}

	public Map<Integer, Integer> getIntSettings() {
		return settingValues;
	}

	public Map<Integer, String> getTextSettings() {
		return settingTexts;
	}

	public void saveIntSetting(int opt, int val) {
		settingValues.put(opt, val);
	}

	public void saveTextSetting(int opt, String val) {
		settingTexts.put(opt, val);
	}

	/** Runs a command and returns what it printed (output and errors), or null if it can't run. */
	public String runCommand(String[] command) {
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			InputStream in = process.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			process.waitFor();
			return out.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
