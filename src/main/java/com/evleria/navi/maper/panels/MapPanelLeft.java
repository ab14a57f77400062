/*
 * Builds a vertical column of four image buttons (navigate, end point, start point, search) that
 * reflects and edits route state held in the shared MainInfo singleton. ReSet reads the map
 * addons' start and end points, the panel manager's state bits and the bus browser panel's
 * visibility to choose each button's visibility or image; the constructor calls it, so MainInfo's
 * map addons and navi controller must already exist when the panel is built. setOnClickListener
 * must be called separately to attach touch handlers, which edit the same shared state and either
 * refresh the map directly or post a new state to the panel manager's Handler.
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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.navi.MainInfo;

public class MapPanelLeft extends LinearLayout {

	private Button btnNavi = null;
	private Button btnSearch = null;
	private Button btnStart = null;
	private Button btnEnd = null;
	/**
	 * Opaque ARGB colour applied as text colour to the start and end buttons once they are
	 * pressed.
	 */
	private int m_nColorSelected = 0xFF008000;

	public MapPanelLeft(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// 按钮
		btnNavi = new Button(context);
		btnNavi.setBackgroundResource(R.drawable.ui_panel_left_1);
		btnEnd = new Button(context);
		btnEnd.setBackgroundResource(R.drawable.ui_panel_left_2);
		btnStart = new Button(context);
		btnStart.setBackgroundResource(R.drawable.ui_panel_left_3);
		btnSearch = new Button(context);
		btnSearch.setBackgroundResource(R.drawable.ui_panel_left_4);

		// 排版
		addView(btnNavi);
		addView(btnEnd);
		addView(btnStart);
		addView(btnSearch);

		// Runs last so the new buttons start out matching the current route and panel state
		// instead of the plain images set above.
		ReSet();
	}

	/*******************************************************
	 * 函数名称：ShowPanel 函数功能：显示面板
	 */
	public void ShowPanel(Activity act) {
		// With no activity there is nothing to load the animation from, so the call does nothing.
		if (null == act)
			return;
		// Returning early when already visible keeps a repeated call from replaying the slide-in
		// animation.
		if (View.VISIBLE == getVisibility())
			return;
		this.setVisibility(View.VISIBLE);
		this.setAnimation(AnimationUtils.loadAnimation(act, R.anim.slide_left_in));
	}

	/*******************************************************
	 * 函数名称：HidePanel 函数功能：隐藏面板
	 */
	public void HidePanel(Activity act) {
		if (null == act)
			return;
		if (View.INVISIBLE == getVisibility())
			return;
		this.setVisibility(View.INVISIBLE);
		this.setAnimation(AnimationUtils
				.loadAnimation(act, R.anim.slide_right_out));
	}

	/**
	 * Reports every event as consumed without looking at it.
	 */
	public boolean handleTouchEvent(MotionEvent e) {
		return true;
	}

	/*******************************************************
	 * 函数名称：SetPos 函数功能：设置面板位置
	 */
	public void SetPos() {
		DisplayMetrics dp = this.getResources().getDisplayMetrics();
		int nWidth = 10;
		int nHeigh;
		Configuration config = getResources().getConfiguration();
		// Top padding pushes the column down so its four buttons sit at the bottom edge with a 35
		// px margin; portrait also leaves room for one menu-bar button's height, e.g. 800 high, 80
		// px buttons and a 60 px menu button give 800 - 320 - 60 - 35 = 385.
		if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
			nHeigh = dp.heightPixels
					- getResources().getDrawable(R.drawable.ui_panel_left_1)
							.getIntrinsicHeight() * 4 - 35;
		} else {
			nHeigh = dp.heightPixels
					- getResources().getDrawable(R.drawable.ui_panel_left_1)
							.getIntrinsicHeight()
					* 4
					- getResources().getDrawable(R.drawable.ui_panel_menu_2)
							.getIntrinsicHeight() - 35;
		}
		// Left padding is a fixed 10 px; the top padding is not clamped, so a short screen can
		// give a negative value.
		setPadding(nWidth, nHeigh, 0, 0);
	}

	/*******************************************************
	 * 函数名称：ReSet 函数功能：重置面板
	 */
	public void ReSet() {

		// 设置导航按钮
		if (null != MainInfo.GetInstance().GetMapAddons().GetEndPoint()) {
			// 公交浏览面板显示时不显示导航按钮
			if ( null == MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBusBrowser() 
					||View.VISIBLE != MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPBusBrowser().getVisibility()) {
				// The navigate button appears only when an end point exists and the bus browser
				// panel is either absent or not visible.
				btnNavi.setVisibility(View.VISIBLE);
			}else{
				btnNavi.setVisibility(View.INVISIBLE);
			}
		} else {
			btnNavi.setVisibility(View.INVISIBLE);
		}

		// 设置搜索按钮
		int nState = MainInfo.GetInstance().getNaviControler().getMPManager().GetState();
		// Bit value 4 of the manager state selects the highlighted search image; ReSet only reads
		// it, the search handler below is what toggles it.
		if ((nState & 4) > 0) {
			btnSearch.setBackgroundResource(R.drawable.ui_panel_left_4_s);
		} else {
			btnSearch.setBackgroundResource(R.drawable.ui_panel_left_4);
		}

		// 设置开始按钮
		if (null != MainInfo.GetInstance().GetMapAddons().GetStartPoint()) {
			// Start and end images show their selected variant exactly when the matching point is
			// non-null.
			btnStart.setBackgroundResource(R.drawable.ui_panel_left_3_s);
		} else {
			btnStart.setBackgroundResource(R.drawable.ui_panel_left_3);
		}

		// 设置结束按钮
		if (null != MainInfo.GetInstance().GetMapAddons().GetEndPoint()) {
			btnEnd.setBackgroundResource(R.drawable.ui_panel_left_2_s);
		} else {
			btnEnd.setBackgroundResource(R.drawable.ui_panel_left_2);
		}
	}

	/*******************************************************
	 * 函数名称：setOnClickListener 函数功能：为各按钮设置触摸监听
	 */
	public void setOnClickListener(final Activity act) {
		// Each handler treats only ACTION_DOWN and ACTION_UP: down shows the pressed image and
		// vibrates for 20, up performs the action; other actions leave the image as it is.
		btnNavi.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnNavi.setBackgroundResource(R.drawable.ui_panel_left_1_p);
					MainInfo.GetInstance().Vibrate(20);
					break;
				case MotionEvent.ACTION_UP:
					btnNavi.setBackgroundResource(R.drawable.ui_panel_left_1);
					// Asks the hosting activity for its managed dialog with id 282.
					act.showDialog(282); // 开始导航
					break;
				}
				// Returning true consumes every event, so the button's own click handling never
				// runs.
				return true;
			}
		});

		btnSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSearch
							.setBackgroundResource(R.drawable.ui_panel_left_4_p);
					MainInfo.GetInstance().Vibrate(20);
					break;
				case MotionEvent.ACTION_UP:
					// Toggles bits 0x14 as a pair: a state with bit 4 set has both cleared (0x17
					// becomes 0x03); otherwise both are set.
					int nState = MainInfo.GetInstance().getNaviControler().getMPManager().GetState();
					if ((nState & 4) > 0) {
						nState &= ~0x14;
						btnSearch.setBackgroundResource(R.drawable.ui_panel_left_4);
					} else {
						// When bit 1 or 2 is set the state is first reduced to exactly 3, dropping
						// any other bits, so 0x23 becomes 0x17; a state like 0x200 with neither
						// becomes 0x214.
						if ((nState & 3) > 0) {
							nState = 3;
						}
						nState |= 0x14;
						btnSearch.setBackgroundResource(R.drawable.ui_panel_left_4_s);
					}
					// The new state goes as the message's what value to the manager's Handler, so
					// it is applied when the Handler processes it, while the button image changes
					// at once.
					Handler hander = MainInfo.GetInstance().getNaviControler().getMPManager().GetHandler();
					Message msg = hander.obtainMessage(nState);
					hander.sendMessage(msg);
					break;
				}
				return true;
			}
		});

		btnStart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnStart
							.setBackgroundResource(R.drawable.ui_panel_left_3_p);
					MainInfo.GetInstance().Vibrate(20);
					break;
				case MotionEvent.ACTION_UP:
					btnStart
							.setBackgroundResource(R.drawable.ui_panel_left_3_s);
					// Turns on route display, passes null to SetStartPoint and redraws the map;
					// the selected image is shown without checking the point.
					btnStart.setTextColor(m_nColorSelected);
					// 设置显示路径
					MainInfo.GetInstance().GetMapAddons().SetShowRoute(true);
					// 设置起始点
					MainInfo.GetInstance().GetMapAddons().SetStartPoint(null);
					// 重画地图
					MainInfo.GetInstance().GetMap().refresh();
					break;
				}
				return true;
			}
		});

		btnEnd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnEnd.setBackgroundResource(R.drawable.ui_panel_left_2_p);
					MainInfo.GetInstance().Vibrate(20);
					break;
				case MotionEvent.ACTION_UP:
					btnEnd.setBackgroundResource(R.drawable.ui_panel_left_2_s);
					// Setting the end point makes the navigate button visible here directly,
					// without ReSet's bus browser check.
					if (View.VISIBLE != btnNavi.getVisibility())
						btnNavi.setVisibility(View.VISIBLE);
					btnEnd.setTextColor(m_nColorSelected);
					// 设置显示路径
					MainInfo.GetInstance().GetMapAddons().SetShowRoute(true);
					// 设置终止点
					MainInfo.GetInstance().GetMapAddons().SetEndPoint(null);
					// 重画地图
					MainInfo.GetInstance().GetMap().refresh();
					break;
				}
				return true;
			}
		});
	}

}
