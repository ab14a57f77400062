package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.map.MapActivity;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.util.UnreadManager;
import com.evleria.enavi.Act.AroundActivity;
import com.evleria.enavi.Act.NaviSearch;
import com.evleria.traffic.act.TrafficRuteActivity;

import unnamed.AppState;

/**
 * 首页功能选择菜单: the map screen's bar of main functions (places around, route, traffic, group
 * navigation), in a portrait and a landscape layout. It shows while panel flag 1 is set.
 */
public class MapPanelMenuMain extends LinearLayout {
	private View portMenu;
	private View landMenu;

	public MapPanelMenuMain(Context context) {
		super(context);
		setGravity(Gravity.BOTTOM);
		portMenu = LayoutInflater.from(context).inflate(R.layout.ui_map_panel_menu_portrait, null);
		landMenu = LayoutInflater.from(context).inflate(R.layout.ui_map_panel_menu_landscape, null);
		bind(portMenu);
		bind(landMenu);
		addView(portMenu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(landMenu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		showLayout(getResources().getConfiguration().orientation);
	}

	private void bind(View menu) {
		menu.findViewById(R.id.ly_nearby).setOnClickListener(new Opener(AroundActivity.class) {
			@Override
			public void onClick(View v) {
				// The centre is set first, as the map's own openers set it: here my position (none),
				// so the screen locates anew instead of keeping the centre an earlier screen left.
				AppState.companyPoi = null;
				super.onClick(v);
			}
		});
		menu.findViewById(R.id.ly_route).setOnClickListener(new Opener(NaviSearch.class));
		menu.findViewById(R.id.ly_traffic).setOnClickListener(new Opener(TrafficRuteActivity.class));
		menu.findViewById(R.id.ly_gnavi).setOnClickListener(new Opener(Chat_MainActivity.class));
	}

	/** Any orientation but landscape shows the portrait layout. */
	private void showLayout(int orientation) {
		boolean land = orientation == Configuration.ORIENTATION_LANDSCAPE;
		portMenu.setVisibility(land ? View.GONE : View.VISIBLE);
		landMenu.setVisibility(land ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onConfigurationChanged(Configuration config) {
		showLayout(config.orientation);
	}

	/**
	 * The group-navigation entry shows its dot while chat messages are unread. Callable from any
	 * thread: the dot is set on the UI thread.
	 */
	public void updateChatBadge() {
		post(new Runnable() {
			@Override
			public void run() {
				int visibility = UnreadManager.getInstance().getUnreadCount() > 0 ? View.VISIBLE : View.GONE;
				portMenu.findViewById(R.id.gnavi_dot).setVisibility(visibility);
				landMenu.findViewById(R.id.gnavi_dot).setVisibility(visibility);
			}
		});
	}

	public void onResume(Activity activity) {
		if (activity != null) {
			setVisibility(View.VISIBLE);
		}
	}

	public void onPause(Activity activity) {
		if (activity != null) {
			setVisibility(View.GONE);
		}
	}

	/** Starts a screen from the map screen, the way the map screen starts it. */
	private static class Opener implements OnClickListener {
		private final Class<?> screen;

		Opener(Class<?> screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			MapActivity map = NaviManager.getInstance().getMapActivity();
			map.startActivityForResult(new Intent(map, screen), 0);
		}
	}
}
