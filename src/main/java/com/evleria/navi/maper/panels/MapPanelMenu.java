/*
 * Builds a bottom bar of four buttons (options menu, zoom out, zoom in, browse) placed in three
 * nested layouts, with SetPos centring the bar from the summed widths of its images. Zoom handlers
 * work through the shared map's controller and switch each zoom button between normal and disabled
 * images by whether further zooming is possible. The browse button toggles the low state bits 1
 * and 2 of the panel manager and applies the result synchronously through exChangeState. ReSet
 * brings all images back in line with that state and with the current zoom limits; ShowPanel and
 * HidePanel only change the browse image and never the panel's visibility.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;

public class MapPanelMenu extends LinearLayout {

	private Button menu = null;
	private Button browser = null;
	private Button zoom_up = null;
	private Button zoom_down = null;
	private LinearLayout layout = null;
	private LinearLayout layout1 = null;
	private LinearLayout layout2 = null;
	private LinearLayout layout3 = null;

	/**
	 * Sum of the four button images' intrinsic widths, fixed in the constructor and used by SetPos
	 * to centre the bar.
	 */
	private int m_nWidth = 0; // 菜单长度

	public MapPanelMenu(Context context) {
		super(context);

		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// The outer row holds three sub-rows, which SetPos sizes to a quarter, a half and a
		// quarter of the bar width: menu on the left, both zoom buttons centred, browse on the
		// right.
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		layout1 = new LinearLayout(context);
		layout1.setGravity(Gravity.LEFT);
		layout1.setOrientation(LinearLayout.HORIZONTAL);

		layout2 = new LinearLayout(context);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		layout2.setGravity(Gravity.CENTER);

		layout3 = new LinearLayout(context);
		layout3.setGravity(Gravity.RIGHT);
		layout3.setOrientation(LinearLayout.HORIZONTAL);

		// 按钮
		menu = new Button(context);
		menu.setBackgroundResource(R.drawable.ui_panel_menu_1);
		zoom_down = new Button(context);
		zoom_down.setBackgroundResource(R.drawable.ui_panel_menu_2);
		zoom_up = new Button(context);
		zoom_up.setBackgroundResource(R.drawable.ui_panel_menu_3);
		browser = new Button(context);
		// Browse starts with its selected image.
		browser.setBackgroundResource(R.drawable.ui_panel_menu_4_s);

		// 排版
		layout1.addView(menu);
		layout2.addView(zoom_down);
		layout2.addView(zoom_up);
		layout3.addView(browser);

		layout.addView(layout1);
		layout.addView(layout2);
		layout.addView(layout3);
		addView(layout);

		// 获取控件总体长度
		m_nWidth += getResources().getDrawable(R.drawable.ui_panel_menu_1)
				.getIntrinsicWidth();
		// The browse width is measured from ui_panel_menu_4, not the selected image set above.
		m_nWidth += getResources().getDrawable(R.drawable.ui_panel_menu_2)
				.getIntrinsicWidth();
		m_nWidth += getResources().getDrawable(R.drawable.ui_panel_menu_3)
				.getIntrinsicWidth();
		m_nWidth += getResources().getDrawable(R.drawable.ui_panel_menu_4)
				.getIntrinsicWidth();
	}

	/*******************************************************
	 * 函数名称：SetPos 函数功能：设置面板位置
	 */
	public void SetPos() {
		DisplayMetrics dp = this.getResources().getDisplayMetrics();
		// Top padding puts the bar one menu-button height plus Constant.TIPHEIGHT above the bottom
		// of the screen.
		int nHeigh = dp.heightPixels
				- getResources().getDrawable(R.drawable.ui_panel_menu_2)
						.getIntrinsicHeight() - Constant.TIPHEIGHT;
		int nWidth1 = m_nWidth;
		// Left padding centres the bar: an 800 px screen and a 400 px bar give 200, with sub-rows
		// of 100, 200 and 100 px; integer division drops any odd pixel.
		int nWidth = (dp.widthPixels - m_nWidth) / 2;
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout1.setLayoutParams(new LinearLayout.LayoutParams(nWidth1 / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout2.setLayoutParams(new LinearLayout.LayoutParams(nWidth1 / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout3.setLayoutParams(new LinearLayout.LayoutParams(nWidth1 / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setPadding(nWidth, nHeigh, 0, 0);
	}

	/*******************************************************
	 * 函数名称：setOnClickListener 函数功能：为各按钮设置触摸监听
	 */
	public void setOnClickListener(final Activity act) {
		// Handlers act only on ACTION_DOWN and ACTION_UP and return true, so the buttons' own
		// click handling is bypassed.
		zoom_up.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The pressed image appears only when zooming in is possible, so a disabled
					// button shows no press.
					if (MainInfo.GetInstance().GetMap().getController().canZoomIn()) {
						zoom_up
								.setBackgroundResource(R.drawable.ui_panel_menu_3_p);
					}
					// Pressing zoom in also gives zoom out its normal image, since one step in
					// makes a step out possible.
					zoom_down
							.setBackgroundResource(R.drawable.ui_panel_menu_2);
					break;
				case MotionEvent.ACTION_UP:
					// The map info panel is reset only when it exists and the bus panel is absent
					// or not visible.
					if (null != MainInfo.GetInstance().getNaviControler()
							.getMPManager().getM_MapInfo()
							&& (null == MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MPBus() || View.VISIBLE != MainInfo
									.GetInstance().getNaviControler()
									.getMPManager().getM_MPBus()
									.getVisibility())) {
						MainInfo.GetInstance().getNaviControler().getMPManager().getM_MapInfo().ReSet();
					}
					// Zooming is checked again on release, so a press that began at the limit does
					// nothing.
					if (MainInfo.GetInstance().GetMap().getController().canZoomIn()) {
						MainInfo.GetInstance().GetMap().getController().zoomIn();
						MainInfo.GetInstance().GetMap().refresh();
					}
					// The image after release shows whether another step in is possible, switching
					// to the disabled image at the limit.
					if (MainInfo.GetInstance().GetMap().getController().canZoomIn())
						zoom_up
								.setBackgroundResource(R.drawable.ui_panel_menu_3);
					else
						zoom_up
								.setBackgroundResource(R.drawable.ui_panel_menu_3_dis);
					break;
				}
				return true;
			}
		});
		// Mirror of the zoom-in handler for zooming out, with the roles of the two buttons
		// swapped.
		zoom_down.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (MainInfo.GetInstance().GetMap().getController().canZoomOut())
						zoom_down
								.setBackgroundResource(R.drawable.ui_panel_menu_2_p);
					zoom_up
							.setBackgroundResource(R.drawable.ui_panel_menu_3);
					break;
				case MotionEvent.ACTION_UP:
					if (null != MainInfo.GetInstance().getNaviControler()
							.getMPManager().getM_MapInfo()
							&& (null == MainInfo.GetInstance()
									.getNaviControler().getMPManager()
									.getM_MPBus() || View.VISIBLE != MainInfo
									.GetInstance().getNaviControler()
									.getMPManager().getM_MPBus()
									.getVisibility())) {
						MainInfo.GetInstance().getNaviControler().getMPManager().getM_MapInfo().ReSet();
					}
					if (MainInfo.GetInstance().GetMap().getController().canZoomOut()) {
						MainInfo.GetInstance().GetMap().getController().zoomOut();
						MainInfo.GetInstance().GetMap().refresh();
					}
					if (MainInfo.GetInstance().GetMap().getController().canZoomOut())
						zoom_down
								.setBackgroundResource(R.drawable.ui_panel_menu_2);
					else
						zoom_down
								.setBackgroundResource(R.drawable.ui_panel_menu_2_dis);
					break;
				}
				return true;
			}
		});
		menu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					menu.setBackgroundResource(R.drawable.ui_panel_menu_1_p);
					break;
				case MotionEvent.ACTION_UP:
					menu.setBackgroundResource(R.drawable.ui_panel_menu_1);
					// Opens the options menu through the navi controller, not through the activity
					// passed in.
					MainInfo.GetInstance().getNaviControler()
							.openOptionsMenu();
					break;
				}
				return true;
			}
		});
		browser.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					browser.setBackgroundResource(R.drawable.ui_panel_menu_4_p);
					break;
				case MotionEvent.ACTION_UP:
					// Turns browse mode off or on in the manager state's two low bits.
					MapPanelManager mpManager = MainInfo.GetInstance()
							.getNaviControler().getMPManager();
					int nState = mpManager.GetState();
					int nSSBTNState = 0;
					// If bit 1 or 2 is set, each set bit is subtracted, clearing both and keeping
					// the rest: 0x03 becomes 0x00, 0x22 becomes 0x20.
					if ((nState & 1) > 0
							|| (nState & 2) > 0) {
						if ((nState & 1) > 0)
							nState -= 1;
						if ((nState & 2) > 0)
							nState -= 2;
						browser.setBackgroundResource(R.drawable.ui_panel_menu_4);
					} else {
						// Here bits 1 and 2 are both clear, so adding equals setting: with 0x200
						// or 0x400 present only bit 2 is added (0x200 becomes 0x202); otherwise
						// both are (0x00 becomes 0x03).
						if ((nState & 0x400) > 0
								|| (nState & 0x200) > 0) {
							nState += 2;
						} else {
							nState += 3;
						}
						browser.setBackgroundResource(R.drawable.ui_panel_menu_4_s);
					}
					nSSBTNState = nState;
					// Applied synchronously through exChangeState, unlike the Handler message used
					// by the auto-hide task.
					mpManager.exChangeState(nSSBTNState);
					break;
				}
				return true;
			}
		});
	}

	/*******************************************************
	 * 函数名称：ReSet 函数功能：重置面板
	 */
	public void ReSet() {
		// The browse image follows bit 2 only; a state with just bit 1 set shows the normal image.
		int nState = MainInfo.GetInstance().getNaviControler().getMPManager()
				.GetState();
		// 重置浏览按钮
		if ((nState & 2) == 0) {
			browser.setBackgroundResource(R.drawable.ui_panel_menu_4);
		} else if ((nState & 2) > 0) {
			browser.setBackgroundResource(R.drawable.ui_panel_menu_4_s);
		}

		// 重置放大缩小按钮
		if (MainInfo.GetInstance().GetMap().getController().canZoomOut())
			zoom_down.setBackgroundResource(R.drawable.ui_panel_menu_2);
		else
			zoom_down.setBackgroundResource(R.drawable.ui_panel_menu_2_dis);
		// Zoom images show the disabled variant whenever the controller reports that limit
		// reached.
		if (MainInfo.GetInstance().GetMap().getController().canZoomIn())
			zoom_up.setBackgroundResource(R.drawable.ui_panel_menu_3);
		else
			zoom_up.setBackgroundResource(R.drawable.ui_panel_menu_3_dis);
	}

	/*******************************************************
	 * 函数名称：ShowPanel 函数功能：显示面板
	 */
	public void ShowPanel(Activity act) {
		// Only the browse button's image changes; the panel's visibility is not touched.
		if (null == act)
			return;
		browser.setBackgroundResource(R.drawable.ui_panel_menu_4_s);
	}

	/*******************************************************
	 * 函数名称：HidePanel 函数功能：隐藏面板
	 */
	public void HidePanel(Activity act) {
		if (null == act)
			return;
		browser.setBackgroundResource(R.drawable.ui_panel_menu_4);
	}

}
