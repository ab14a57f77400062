/*
 * Shows a row of four zoom-level buttons (country, province, city, street) that hides itself after
 * a few seconds of no new show request. The panel starts GONE; ShowPanel makes it visible and
 * restarts a four-second Timer whose task, if state bit 0x20 is still set, posts the state without
 * that bit to the panel manager's Handler. A button press sets the map's zoom grade, refreshes the
 * map, resets the panel manager, then clears bit 0x20 at once through exChangeState. The buttons
 * are taken from a GridAdapter by position 0 to 3, so that order fixes which button means which
 * grade.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;

import java.util.Timer;
import java.util.TimerTask;

public class MapPanelMapRule extends LinearLayout {

	private Button level_country = null;
	private Button level_province = null;
	private Button level_city = null;
	private Button level_street = null;
	/**
	 * Drawable ids for the idle and pressed looks; ShowPanel restores the idle one because
	 * releasing a button does not.
	 */
	private int m_btBG_normal = R.drawable.ui_panel_maprule;
	private int m_btBG_pressed = R.drawable.ui_panel_maprule_p;
	/**
	 * Holds at most one pending auto-hide; ResetTimer replaces it on each show request.
	 */
	private Timer m_TimerAutoHide = null;

	public MapPanelMapRule(Context context) {
		super(context);

		GridView gd = new GridView(context);

		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// Stays GONE until the first ShowPanel.
		setVisibility(View.GONE);

		// 按钮
		final GridAdapter adapter = new GridAdapter(context);
		// WVGA screens get a 350 px wide grid with 10 px spacing, others 250 px with 2 px.
		if (Constant.SCR_TYPE == Constant.SCR_TYPE_WVGA) {
			AbsListView.LayoutParams mp = new AbsListView.LayoutParams(350,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			gd.setLayoutParams(mp);
			gd.setHorizontalSpacing(10);
		} else {
			AbsListView.LayoutParams mp = new AbsListView.LayoutParams(250,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			gd.setLayoutParams(mp);
			gd.setHorizontalSpacing(2);
		}
		// Four columns keep all four buttons on a single row.
		gd.setNumColumns(4);
		gd.setAdapter(adapter);

		addView(gd);

		// The adapter is expected to hold Button views at positions 0 to 3; a different item type
		// would fail these casts.
		level_country = (Button) adapter.getItem(0);
		level_province = (Button) adapter.getItem(1);
		level_city = (Button) adapter.getItem(2);
		level_street = (Button) adapter.getItem(3);

		level_country.setBackgroundResource(m_btBG_normal);
		level_province.setBackgroundResource(m_btBG_normal);
		level_city.setBackgroundResource(m_btBG_normal);
		level_street.setBackgroundResource(m_btBG_normal);
	}

	/*******************************************************
	 * 函数名称：Exit 函数功能：退出比例尺面板状态
	 */
	private void Exit() {
		// Leaves the scale-panel state by subtracting 32 only when bit 0x20 is set, which clears
		// that one bit: 0x23 becomes 0x03, while a state without the bit is left alone and no
		// exChangeState call is made.
		MapPanelManager mpManager = MainInfo.GetInstance().getNaviControler()
				.getMPManager();
		int nState = mpManager.GetState();
		if ((nState & 0x20) > 0) {
			int nSSBTNState = nState - 32;
			mpManager.exChangeState(nSSBTNState);
		}
	}

	/*******************************************************
	 * 函数名称：setOnClickListener 函数功能：为各比例尺按钮设置触摸监听
	 */
	public void setOnClickListener(final Activity act) {
		level_country.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					level_country.setBackgroundResource(m_btBG_pressed);
					break;
				case MotionEvent.ACTION_UP:
				// Only the country button also applies its zoom on ACTION_CANCEL; the other three
				// act on ACTION_UP alone.
				case MotionEvent.ACTION_CANCEL:
					MainInfo.GetInstance().GetMap()
							.setZoom(HelloMap.MapGrade.COUNTRY);

					MainInfo.GetInstance().GetMap().refresh();
					MainInfo.GetInstance().getNaviControler().getMPManager()
							.ReSet();
					// Exit runs after the manager's ReSet, so that reset still sees bit 0x20 set
					// and the bit is cleared afterwards.
					Exit();
					break;
				}
				return true;
			}
		});

		level_province.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					level_province.setBackgroundResource(m_btBG_pressed);
					break;
				case MotionEvent.ACTION_UP:
					MainInfo.GetInstance().GetMap()
							.setZoom(HelloMap.MapGrade.PROVIENCE);
					MainInfo.GetInstance().GetMap().refresh();
					MainInfo.GetInstance().getNaviControler().getMPManager()
							.ReSet();
					Exit();
					break;
				}
				return true;
			}
		});

		level_city.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					level_city.setBackgroundResource(m_btBG_pressed);
					break;
				case MotionEvent.ACTION_UP:
					MainInfo.GetInstance().GetMap()
							.setZoom(HelloMap.MapGrade.CITY);
					MainInfo.GetInstance().GetMap().refresh();
					MainInfo.GetInstance().getNaviControler().getMPManager()
							.ReSet();
					Exit();
					break;
				}
				return true;
			}
		});

		level_street.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					level_street.setBackgroundResource(m_btBG_pressed);
					break;
				case MotionEvent.ACTION_UP:
					MainInfo.GetInstance().GetMap()
							.setZoom(HelloMap.MapGrade.STREET);
					MainInfo.GetInstance().GetMap().refresh();
					MainInfo.GetInstance().getNaviControler().getMPManager()
							.ReSet();
					Exit();
					break;
				}
				return true;
			}
		});
	}

	/*******************************************************
	 * 函数名称：ResetTimer 函数功能：重置计时器
	 */
	private void ResetTimer() {
		// A cancelled java.util.Timer cannot schedule again, so a fresh one is made each time;
		// cancelling the old one drops its pending hide.
		if (null != m_TimerAutoHide)
			m_TimerAutoHide.cancel();
		m_TimerAutoHide = new Timer();
		// Hide fires 4000 ms after the latest show request.
		m_TimerAutoHide.schedule(new TimerTaskAutoHide(), 4 * 1000);
	}

	/*******************************************************
	 * 函数名称：ShowPanel 函数功能：显示面板
	 */
	public void ShowPanel(Activity act) {
		if (null == act)
			return;
		// The timer restarts even when the panel is already visible, so repeated show requests
		// keep postponing the hide.
		ResetTimer();
		if (View.VISIBLE == getVisibility())
			return;
		// Buttons are set back to the idle image because a release leaves the pressed image in
		// place.
		level_country.setBackgroundResource(m_btBG_normal);
		level_province.setBackgroundResource(m_btBG_normal);
		level_city.setBackgroundResource(m_btBG_normal);
		level_street.setBackgroundResource(m_btBG_normal);
		this.setVisibility(View.VISIBLE);
	}

	/*******************************************************
	 * 函数名称：HidePanel 函数功能：隐藏面板
	 */
	public void HidePanel(Activity act) {
		if (null == act)
			return;
		// Only an INVISIBLE panel returns early; a GONE panel is switched to INVISIBLE.
		if (View.INVISIBLE == getVisibility())
			return;
		this.setVisibility(View.INVISIBLE);
	}

	/*******************************************************
	 * 函数名称：SetPos 函数功能：设置面板位置
	 */
	public void SetPos() {
		DisplayMetrics dp = this.getResources().getDisplayMetrics();
		// Top padding is the screen width divided by 2.82, truncated: a 480 px width gives 170.
		int nHeigh = (int) (Constant.SCR_W / 2.82);
		int nWidth;
		Configuration config = getResources().getConfiguration();
		// Left padding right-aligns the row beside the north icon, keeping a 30 px landscape or 28
		// px portrait margin; e.g. 800 wide, 80 px buttons and a 60 px icon give 800 - 30 - 320 -
		// 60 = 390.
		if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
			nWidth = dp.widthPixels
					- 30
					- (GridAdapter.BUTTON_WIDTH * 4)
					- getResources().getDrawable(R.drawable.ui_panel_north_1)
							.getIntrinsicWidth();
		} else {
			nWidth = dp.widthPixels
					- 28
					- (GridAdapter.BUTTON_WIDTH * 4)
					- getResources().getDrawable(R.drawable.ui_panel_north_1)
							.getIntrinsicWidth();
		}
		// Clamped to zero so a narrow screen cannot produce a negative left padding.
		if (nWidth < 0)
			nWidth = 0;
		setPadding(nWidth, nHeigh, 0, 0);
	}

	/**********************************************************
	 * TimerTask类 自动隐藏比例尺
	 */
	class TimerTaskAutoHide extends TimerTask {
		/**
		 * Runs on the Timer's own thread, so it hands the state change to the manager's Handler
		 * rather than changing views here.
		 */
		public void run() {
			// A null navi controller makes the task do nothing.
			if (null != MainInfo.GetInstance().getNaviControler()) {
				MapPanelManager mpManger = MainInfo.GetInstance()
						.getNaviControler().getMPManager();
				int nState = mpManger.GetState();
				if ((nState & 0x20) > 0) {
					// Same bit clearing as Exit (state minus 32 when bit 0x20 is set), but
					// delivered as a message instead of a direct exChangeState call.
					Handler hander = mpManger.GetHandler();
					Message msg = hander
							.obtainMessage(nState - 32);
					hander.sendMessage(msg);
				}
			}
		}
	}
}
