/*
 * Shows a three-button bar for stepping through bus POIs from the map addons. Prev and next move a
 * clamped index that is passed to BusTextMove, and the middle button opens the BusList activity
 * with the bus routes. The POI array is read once at construction and reloaded by ReSetResult.
 * SetPos centres the bar horizontally near the bottom of the screen, using the summed widths of
 * the three button images.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.obj.BusPoi;

public class MapPanelBusBrowser extends LinearLayout {
	private Button prev;
	private Button btnList = null;
	private Button next;
	/**
	 * Sum of the three buttons' drawable widths, used by SetPos to centre the bar.
	 */
	private int m_w = 0;
	private int m_nSize = 15;
	private BusPoi m_pois[];
	private int m_nIndex;

	public MapPanelBusBrowser(Context context) {
		super(context);

		this.setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		m_pois = MainInfo.GetInstance().GetMapAddons().GetBusPois();
		m_nIndex = 0;

		prev = new Button(context);
		prev.setBackgroundResource(R.drawable.ui_panel_poibrowser_1);
		next = new Button(context);
		next.setBackgroundResource(R.drawable.ui_panel_poibrowser_3);

		btnList = new Button(context);
		btnList.setBackgroundResource(R.drawable.ui_panel_poibrowser_2);
		btnList.setTextSize(m_nSize);

		addView(prev);
		addView(btnList);
		addView(next);

		if (m_pois == null || m_pois.length == 0)
			setVisibility(View.INVISIBLE);

		m_w += getResources().getDrawable(R.drawable.ui_panel_poibrowser_1)
				.getIntrinsicWidth();
		m_w += getResources().getDrawable(R.drawable.ui_panel_poibrowser_2)
				.getIntrinsicWidth();
		m_w += getResources().getDrawable(R.drawable.ui_panel_poibrowser_3)
				.getIntrinsicWidth();
	}

	public void ReSet() {
		if (MainInfo.GetInstance().getNaviControler().getM_iCurStatus()!=1
				&& MainInfo.GetInstance().getNaviControler().getM_iCurStatus()!=2
				&& !MainInfo.GetInstance().getNaviControler().isMbToGpsView()) {
			// Shows the bar only when there are POIs, then reapplies the current index so the map
			// text is moved to it again.
			if (m_pois == null || m_pois.length == 0)
				setVisibility(View.INVISIBLE);
			else
				setVisibility(View.VISIBLE);
			SelectSet(m_nIndex);
		}
	}

	/**
	 * Reloads the POIs and goes back to the first one without moving the map text; ReSet or a
	 * button press then applies it.
	 */
	void ReSetResult() {
		m_nIndex = 0;
		m_pois = MainInfo.GetInstance().GetMapAddons().GetBusPois();
	}

	void SelectSet(int index) {
		if (m_pois == null || m_pois.length == 0) {
			m_nIndex = 0;
		} else {
			// Clamps the index into the array, so with 5 POIs a request for 7 gives 4 and −1 gives
			// 0, before the map text is moved.
			m_nIndex = index;
			if (m_nIndex < 0)
				m_nIndex = 0;
			else if (m_nIndex >= m_pois.length)
				m_nIndex = m_pois.length - 1;

			MainInfo.GetInstance().GetMapAddons().BusTextMove(m_nIndex);
		}
	}

	public void SetPos() {
		setGravity(Gravity.CENTER_HORIZONTAL);
		DisplayMetrics dp = getResources().getDisplayMetrics();
		int top;
		// Keeps the bar 200 px from the bottom on WVGA screens and 120 px on others; left is half
		// the leftover width, so 480 px of screen with a 300 px bar gives 90.
		if (Constant.SCR_TYPE==Constant.SCR_TYPE_WVGA) {
			top = dp.heightPixels - 200;
		} else {
			top = dp.heightPixels - 120;
		}				
		int left = (dp.widthPixels - m_w) / 2;

		setPadding(left, top, 0, 0);
	}

	public void setOnClickListener(android.app.Activity act) {

		prev.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Swaps in the pressed image on touch down and restores it on release; only the
				// release steps the index.
				case MotionEvent.ACTION_DOWN: {
					prev.setBackgroundResource(R.drawable.ui_panel_poibrowser_1_p);
					break;
				}
				case MotionEvent.ACTION_UP: {
					prev.setBackgroundResource(R.drawable.ui_panel_poibrowser_1);
					SelectSet(m_nIndex - 1);
					break;
				}
				default:
					break;
				}
				// Returning false lets the button's own touch handling run, which is what fires
				// the long-click listeners below.
				return false;
			}

		});

		btnList.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					btnList.setBackgroundResource(R.drawable.ui_panel_poibrowser_2_p);
					break;
				}
				case MotionEvent.ACTION_UP: {
					btnList.setBackgroundResource(R.drawable.ui_panel_poibrowser_2);

					Intent intent = new Intent();
					intent.setClass(MainInfo.m_oContext, BusList.class);

					Bundle bundle = new Bundle();
					// Passes the route text under the key "resultValue" for BusList to read.
					bundle.putString("resultValue", MainInfo.GetInstance()
							.GetMapAddons().GetBusWays());
					intent.putExtras(bundle);
					MainInfo.GetInstance().getNaviControler()
							.startActivity(intent);

					break;
				}
				default:
					break;
				}
				return false;
			}
		});

		next.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					next.setBackgroundResource(R.drawable.ui_panel_poibrowser_3_p);
					break;
				}
				case MotionEvent.ACTION_UP: {
					next.setBackgroundResource(R.drawable.ui_panel_poibrowser_3);
					SelectSet(m_nIndex + 1);
					break;
				}
				default:
					break;
				}
				return false;
			}
		});

		prev.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				SelectSet(0);
				return true;
			}
		});

		next.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				// A long press on next jumps to the last POI, and a long press on prev jumps to
				// the first.
				SelectSet(m_pois.length - 1);
				return true;
			}
		});

	}

	public void ShowPanel(android.app.Activity act) {
		// Does nothing without an activity, and changes visibility only when it differs.
		if (null == act)
			return;
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
	}

	public void HidePanel(android.app.Activity act) {
		if (null == act)
			return;
		if (View.INVISIBLE != getVisibility()) {
			setVisibility(View.INVISIBLE);
		}
	}

}
