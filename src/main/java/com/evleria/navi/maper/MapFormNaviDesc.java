/*
 * Shows route guidance points one at a time, moving the navigation text to the focused point and
 * letting the menu step back and forth through them. The constructor sends state 4096 to the panel
 * handler, and Clear takes that 0x1000 bit off again while showing the start and end markers.
 */
package com.evleria.navi.maper;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.evleria.navi.MainInfo;

public class MapFormNaviDesc extends MapForm {

	/**
	 * Set from the route info's m_nRouteNum; it stays 0, with the index at -1, when there is no
	 * route info.
	 */
	private int m_nPointCount = 0;
	private int m_nCurPoint = -1;
	private final static int MENU_EXIT = 0x01;
	private final static int MENU_PREV = 0x02;
	private final static int MENU_NEXT = 0x03;

	public MapFormNaviDesc(NaviControler controler, int modecode, int nFocusID) {
		super(controler, modecode);
		if (null != m_NaviEngine.VNInterfaceGetNaviRouteInfo()) {
			m_nPointCount = m_NaviEngine.VNInterfaceGetNaviRouteInfo().m_nRouteNum;
			m_nCurPoint = nFocusID;
		} else {
			m_nPointCount = 0;
			m_nCurPoint = -1;
		}

		// NaviTextMove is called with nFocusID even when no route info exists.
		MainInfo.GetInstance().GetMapAddons().NaviTextMove(nFocusID);

		Handler handler = m_Controler.getMPManager().GetHandler();
		handler.sendMessage(handler.obtainMessage(4096));

	}

	@Override
	public void handleNaviCallback(int type, int param) {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(Menu.NONE, MENU_PREV, Menu.NONE, "上一点");
		menu.add(Menu.NONE, MENU_NEXT, Menu.NONE, "下一点");
		menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, "退出");
		return true;
	}

	/**
	 * Adds only the exit item; onPrepareOptionsMenu clears the menu and adds all three items
	 * before each showing.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, "退出");
		return true;

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isAtCenter()) {
				backToCenter();
				m_Map.setShowCar(false, 1.0f);
			}

			m_Controler.getMPManager().ReSet();
			return true;
		} else
			return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EXIT:
			m_Controler.finish();
			return true;
		case MENU_PREV:
			ShowPrevPoint();
			return true;
		case MENU_NEXT:
			ShowNextPoint();
			return true;
		}
		return false;
	}

	public void update() {

	}

	/**
	 * Steps backwards circularly: with 5 points, going back from 0 gives 4.
	 */
	private void ShowPrevPoint() {

		m_nCurPoint--;
		if (m_nCurPoint < 0) {
			m_nCurPoint = m_nPointCount - 1;
		}
		MainInfo.GetInstance().GetMapAddons().NaviTextMove(m_nCurPoint);
		m_Map.invalidate();
	}

	/**
	 * Steps forwards circularly: with 5 points, going on from 4 gives 0.
	 */
	private void ShowNextPoint() {
		m_nCurPoint++;
		if (m_nCurPoint >= m_nPointCount) {
			m_nCurPoint = 0;
		}
		MainInfo.GetInstance().GetMapAddons().NaviTextMove(m_nCurPoint);
		m_Map.invalidate();
	}

	@Override
	public void Clear() {
		// 显示起点和终点
		MainInfo.GetInstance().GetMapAddons().ShowEndPoint();
		MainInfo.GetInstance().GetMapAddons().ShowStartPoint();
		int nState = m_Controler.getMPManager().GetState();
		// 4096 equals 0x1000, so the subtraction removes exactly that bit when it is set.
		if ((nState & 0x1000) > 0) {
			m_Controler.getMPManager().SetState(
					nState - 4096);
		}

	}

	@Override
	public void keyBackGPSView() {
		m_Controler.exchangView(false);

	}

	/**
	 * The back handling already resets the panel manager, so ReSet runs twice on this path.
	 */
	@Override
	public void BTChewei() {
		// 返回
		onKeyDown(KeyEvent.KEYCODE_BACK, null);
		m_Controler.getMPManager().ReSet();
	}

}
