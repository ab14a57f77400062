/*
 * Shows an electric-fence screen over the map: a title bar with a back button, and a rule area
 * whose margins keep it clear of the map's bottom controls. Back, from the button or from
 * onKeyDown, clears state bit 0x80000000 in MapNaviState and forwards a back key to the map
 * activity, but only while that bit is set. updateMargins runs once from the constructor, and
 * showPanel and hidePanel only switch visibility.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapNaviState;

public class MapPanelElectricFence extends FrameLayout {
	
	private ImageButton backButton = null;
	private View ruleLayout;
	
	private DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
	
	@SuppressWarnings("deprecation")
	public MapPanelElectricFence(Context context) {
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		// Inflated with this panel as parent but not attached, so the root keeps the layout params
		// from the XML; it is then added explicitly.
		View p = li.inflate(R.layout.mappanel_electricfance, this, false);
		ruleLayout = p.findViewById(R.id.rule_layout);
		TextView titleTxt =(TextView) p.findViewById(R.id.title);
		titleTxt.setText("电子围栏");
		backButton =(ImageButton) p.findViewById(R.id.title_left);
		backButton.setImageResource(R.drawable.ui_title_btn_back);
        addView(p);
        updateMargins();
        backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ((MapNaviState.getState() & 0x80000000L) > 0L) {
					// 2147483648L is 0x80000000L, the same bit tested above; it is cleared before
					// the back key is sent, and the key event passed along is null.
					MapNaviState.clearState(2147483648L);
					NaviManager.getInstance().getMapActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			}
		});
	}
	
	
	
	/**
	 * ruleLayout's params are cast to RelativeLayout.LayoutParams, so its parent in the inflated
	 * layout must be a RelativeLayout or this throws ClassCastException.
	 */
	public void updateMargins(){
		
		int m = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_zoomin).getIntrinsicWidth();
		int autoinfoBarHeight = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_zoomin).getIntrinsicHeight();
		int btnBottomHeight = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_position_panel).getIntrinsicHeight();// 定位按钮＋回车位按钮背景
		int menuHeight = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_bg).getIntrinsicHeight();// 菜单背景图
		int topHeight = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_topsearch_bg).getIntrinsicHeight();
		int startNaviPx= EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_routebook_navistart).getIntrinsicHeight();
		int rightRig = 0;
		if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
			rightRig = displayMetrics.widthPixels;
		} else {
			rightRig = displayMetrics.heightPixels;
		}
		float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		// Taken before margin can shrink below, so the left and right margins always use the full
		// 10 dp plus the zoom icon width.
		int iMargin = (int) margin;
		
		getResources().getDisplayMetrics();
		// rightRig holds the smaller screen side here. At 480 px or less, leftover space under one
		// margin cuts margin to a quarter of that space, or to 0; for example 12 px left against a
		// 20 px margin gives 3.
		if(rightRig <= 480){
			int temp = rightRig - topHeight  - menuHeight  - btnBottomHeight*2;
			if(temp < margin )
				margin = temp/4 > 0 ? temp/4 : 0;
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) ruleLayout.getLayoutParams();
			l.leftMargin = 2*iMargin+m;
			l.rightMargin = 2*iMargin+m;
			l.bottomMargin = (int) (menuHeight  + btnBottomHeight + 2*margin+autoinfoBarHeight*2);
			ruleLayout.setLayoutParams(l);
		}else{
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) ruleLayout.getLayoutParams();
			l.leftMargin = 2*iMargin+m;
			l.rightMargin = 2*iMargin+m;
			// Larger screens use four margins below the rule area instead of two.
			l.bottomMargin = (int) (menuHeight  + btnBottomHeight + 4*margin+autoinfoBarHeight*2);
			ruleLayout.setLayoutParams(l);
		}
	}
	public void showPanel(Activity activity){
		if(getVisibility() != View.VISIBLE){
			setVisibility(View.VISIBLE);
		}
	}
	public void hidePanel(Activity activity){
		if(getVisibility() == View.VISIBLE){
			// GONE takes the panel out of layout, not just out of sight.
			setVisibility(View.GONE);
		}
	}
	
	private void resetMapState() {
		NaviManager.getInstance().getMap();
	}

	/**
	 * Back is always consumed and turned into a back-button click, even when the fence state bit
	 * is clear and the click does nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			result = true;
			backButton.performClick();
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
