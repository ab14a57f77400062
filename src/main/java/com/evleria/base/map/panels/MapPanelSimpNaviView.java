/*
 * Shows a compact navigation screen built from an inflated layout, filling its text and icon views
 * from a navigation info object fetched once from the navigation interface. Its title bar hides
 * itself: setTimer schedules a TimerTask that posts message 0 to the handler every 3 seconds, and
 * the handler hides the title and cancels the timer on the UI thread. Tapping the panel brings the
 * title back and restarts the timer. show forces portrait, and the back button restores the
 * orientation captured at construction. The mirror button toggles HUD mirroring on the mirror
 * view.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapIconTable;
import com.evleria.navi.pub.NaviInfo;

import java.util.Timer;
import java.util.TimerTask;

//面板 - 简洁导航界面
public class MapPanelSimpNaviView extends LinearLayout {
	private TextView nextNameText = null; // 下一个结点描述
	private ImageView naviIconView = null; // 下一结点icon
	private TextView nextDisText = null; // 下一结点距离前描述
	private TextView curNameText = null; // 当前道路名称
	private TextView timeText = null; // 剩余时间
	private TextView disText = null; // 剩余距离
	private LinearLayout titleBackLayout = null; // 返回按钮
	private LinearLayout titleHudLayout = null; // 镜像按钮
	View rootView = null; // 视图
	private RelativeLayout titleLayout = null; // 标题栏视图
	private ENaviHudMirroImage hudMirrorView = null; // 镜像界面

	private boolean hudMirror = false; // 是否镜像的标识
	private Context context; // 传入的上下文
	private NaviInfo naviInfo; // 诱导信息

	Timer timer = null;
	TimerTask timerTask = null;
	final int orientation;

	/**
	 * The context must be an Activity because it is cast for the orientation and the back button.
	 * The views are looked up before refreshNaviInfo and setClickListeners run, since both use
	 * them.
	 */
	public MapPanelSimpNaviView(Context context) {
		super(context);
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.simplemode, null);
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.simple_title);
		hudMirrorView = (ENaviHudMirroImage) rootView
				.findViewById(R.id.simple_buttom_top);
		nextNameText = (TextView) rootView.findViewById(R.id.simple_next_name);
		naviIconView = (ImageView) rootView.findViewById(R.id.simple_naviicon);
		nextDisText = (TextView) rootView.findViewById(R.id.simple_next_dis);
		curNameText = (TextView) rootView.findViewById(R.id.simple_curname);
		timeText = (TextView) rootView.findViewById(R.id.simple_time);
		disText = (TextView) rootView.findViewById(R.id.simple_dis);
		titleBackLayout = (LinearLayout) rootView
				.findViewById(R.id.simple_title_back);
		titleHudLayout = (LinearLayout) rootView
				.findViewById(R.id.simple_title_hud);
		// The mirror view is sized from the map activity's display metrics, with 50 pixels taken
		// off the height.
		hudMirrorView.viewWidth = NaviManager.getInstance().getMapActivity()
				.getResources().getDisplayMetrics().widthPixels;
		hudMirrorView.viewHeight = NaviManager.getInstance().getMapActivity()
				.getResources().getDisplayMetrics().heightPixels - 50;
		// This captures the orientation in effect before show forces portrait, so the back button
		// can put it back.
		orientation = ((Activity) context).getRequestedOrientation();
		int width = EnaviAplication.getInstance().getResources()
				.getDisplayMetrics().widthPixels;
		
		addView(rootView);
		refreshNaviInfo();
		setClickListeners();
		setTimer();
	}

	/**
	 * cancelTimer runs first and nulls both fields, so each call builds a new Timer and a new
	 * TimerTask. A TimerTask that has been cancelled cannot be scheduled again.
	 */
	public void setTimer() {
		cancelTimer();
		if(timer == null)
			timer = new Timer();
		if(timerTask == null){
			timerTask = new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
		}
		// The first run comes after 3000 ms and then every 3000 ms until it is cancelled.
		timer.schedule(timerTask, 3000, 3000);
	}

	public void cancelTimer() {
		if(timerTask != null)
			timerTask.cancel();
		if(timer != null)
			timer.cancel();
		timerTask = null;
		timer = null;
	}

	// 定时隐藏标题栏
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (NaviManager.getInstance().getMapActivity() == null)
				return;

			if (NaviManager.getInstance().getMapActivity().isFinishing())
				return;
			// Hiding the title cancels the timer, so each setTimer leads to at most one hide.
			if (titleLayout.getVisibility() == View.VISIBLE) {
				titleLayout.setVisibility(View.GONE);
				cancelTimer();
			}

		}
	};

	public void setClickListeners() {
		rootView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Taps on the panel body only matter while the title is hidden. They show it and
				// restart the 3-second countdown.
				if (titleLayout.getVisibility() != View.VISIBLE) {
					titleLayout.setVisibility(View.VISIBLE);
					setTimer();
				}
				
			}
		});
		titleBackLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((Activity) context).setRequestedOrientation(orientation);
				((Activity) context).removeDialog(312);
				// The orientation is restored and dialog 312 removed before the panel is made
				// invisible.
				hide((Activity) context);
			}
		});
		titleHudLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// hudMirror holds the current state. Turning mirroring off also calls resetMirror
				// before clearing the flag.
				if (!hudMirror) {
					hudMirrorView.setIsHudMirror(true);
				} else {
					hudMirrorView.resetMirror();
					hudMirrorView.setIsHudMirror(false);
				}
				hudMirrorView.invalidate();
				hudMirrorView.postInvalidate();
				// Restarting the timer keeps the title visible for another 3 seconds after a
				// toggle.
				setTimer();
				hudMirror = !hudMirror;
			}
		});
	}

	/**
	 * naviInfo is fetched only while it is null. Later calls reuse the same reference instead of
	 * calling VNInterfaceGetNaviInfo again.
	 */
	public void refreshNaviInfo() {
		if (naviInfo == null)
			naviInfo = NaviManager.getInstance().getNaviInterface()
					.VNInterfaceGetNaviInfo();

		if (naviInfo != null) {
			nextNameText.setText(naviInfo.m_paestrInfo1);
			int id = MapIconTable.getBackupIcon(naviInfo.m_nID);
			naviIconView.setBackgroundResource(id);
			nextDisText.setText(naviInfo.m_paestrInfo2);
			curNameText.setText(naviInfo.m_paestrCurRName);
			timeText.setText(naviInfo.m_NaviTime);
			disText.setText(naviInfo.m_paestrDisLeft);

			String pathString = naviInfo.m_paestrDisLeft;
			if (pathString != null) {
				Float value = 0.0F;
				// "km" is checked before "m" because "km" also contains "m". For example, "1.5km"
				// gives 1.5 × 1000 = 1500 and "800m" gives 800. If the text before the unit is not
				// a number, parseFloat throws NumberFormatException.
				if (pathString.contains("km")) {
					value = Float.parseFloat(pathString.substring(0,
							pathString.lastIndexOf("km")));
					value *= 1000;
				} else if (pathString.contains("m")) {
					value = Float.parseFloat(pathString.substring(0,
							pathString.lastIndexOf("m")));

				}
				hudMirrorView.invalidate();
				hudMirrorView.postInvalidate();
				invalidate();
			}
		}
	}

	/**
	 * 简洁界面模式
	 * 
	 * @param activity
	 *            当前Activity
	 */
	public void show(Activity activity) {
		// This acts only when the panel is not visible. It restarts the title timer and locks the
		// screen to portrait.
		if (activity != null && getVisibility() != VISIBLE) {
			setTimer();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setVisibility(VISIBLE);
		}
	}

	/**
	 * 隐藏面板
	 * 
	 * @param activity
	 *            当前Activity
	 */
	public void hide(Activity activity) {
		if (activity != null && getVisibility() == VISIBLE) {
			// INVISIBLE keeps the panel's layout space, unlike GONE.
			setVisibility(INVISIBLE);
		}
	}

	/**
	 * Returning true consumes every key event delivered to this view.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

}
