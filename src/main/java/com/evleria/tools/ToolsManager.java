package com.evleria.tools;

import android.content.Context;

import com.evleria.NaviManager;

/**
 * Readies the tools for a screen (BaseActivity.onCreate): the tools read the program's context
 * through NaviManager, so a screen started before the application bound it hands it over here.
 */
public class ToolsManager {

	private static ToolsManager instance = null;

	public static ToolsManager getInstance() {
		if (instance == null) {
			instance = new ToolsManager();
		}
		return instance;
	}

	public void init(Context context) {
		if (NaviManager.getInstance().getContext() == null) {
			NaviManager.getInstance().initContext(context);
		}
	}
}
