/*
 * Builds a bottom-left map overlay that holds one car-wash image button and places it with a
 * bottom padding that depends on navigation state, screen orientation and the smaller screen side.
 * Tapping the button either starts a UserInfoTask on a new thread pool or posts message 589834
 * straight to the panel's handler. The handler turns these messages into toasts, a switch to a
 * registration or login screen, or a web page opened from the map activity. Button visibility is
 * kept in a static flag, so every instance shares it. showPanel recomputes the padding before it
 * shows the panel, and updatePadding reads the map activity on every path.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapNaviState;
import com.evleria.enavi.Act.LoadActivity;
import com.evleria.enavi.Act.RegisterByPhoneNumber;
import com.evleria.enavi.Act.WebViewForThirdParty;
import com.evleria.maplet.Point2;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.RequestParams;
import unnamed.ReportExecutor;
import unnamed.UserInfoTask;
import unnamed.ZoneKey;

public class MapPanelCarSistant extends LinearLayout {
	private Handler handler;
	/**
	 * Static, so a value set through setVisible on one panel also decides the button state of
	 * panels built later.
	 */
	private static boolean visible = true;
	private ImageButton carWashButton;
	private DisplayMetrics displayMetrics = this.getResources()
			.getDisplayMetrics();
	private int screenMinSize = displayMetrics.heightPixels < displayMetrics.widthPixels ? displayMetrics.heightPixels
			: displayMetrics.widthPixels;
	public final static int MODE_ZERO = 0;
	public final static int MODE_ONE = 1;
	public MapPanelCarSistant(Context context) {
		super(context);
		RequestParams builder=new RequestParams();
		builder.append("");
		// An event is reported through NaviManager as soon as the panel is built, before any view
		// exists.
		NaviManager.getInstance().reportEvent(2200006, builder);
		// The no-argument Handler binds to the Looper of the thread that builds the panel, so the
		// panel must be built on a thread with a Looper, normally the UI thread; messages from the
		// click listener and the UserInfoTask are handled there.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every branch uses the map activity, so messages that arrive after it is gone or
				// finishing are dropped instead of acting on a dead activity.
				if(NaviManager.getInstance().getMapActivity() == null  ||  NaviManager.getInstance().getMapActivity().isFinishing()){
					return;
				}
				switch (msg.what) {
				// Codes 589825 and 589828 show the same network-failure toast; 589826 shows the
				// timeout toast.
				case 589825:
				case 589828:
					CustomToast.makeToast(NaviManager.getInstance().getMapActivity(),"网络访问失败，请稍后再试！", 0).show();
					break;
				case 589826:
					CustomToast.makeToast(NaviManager.getInstance().getMapActivity(),"网络访问超时，请稍后再试！", 0).show();
					break;
				case 589829:
					Intent intent = new Intent();
					// When HttpHelper.cxcc is exactly "0" the registration-by-phone screen opens;
					// any other value opens LoadActivity.
					if(HttpHelper.cxcc.equals("0")){
						intent.setClass(NaviManager.getInstance().getMapActivity(),RegisterByPhoneNumber.class);
					}else{
						intent.setClass(NaviManager.getInstance().getMapActivity(),LoadActivity.class);
					}
					NaviManager.getInstance().getMapActivity().startActivity(intent);
					break;
				// Reached from the click listener when HttpHelper.mdn is non-empty, or from any
				// other sender of this code that holds the handler. It submits a report and opens
				// the third-party web view with the server's car-assistant URL and the title 车小秘.
				case 589834:
				ZoneKey key=new ZoneKey  (1, 15);
					ReportExecutor.getInstance().submit(key);
					PoiBase po = new PoiBase();
					Location lastLocation = null;
					EnaviAplication aplication = EnaviAplication.getInstance();
					if (aplication != null) {
						lastLocation = aplication.getRecentLocation();
					}
					// The application's most recent location is preferred; with no location, or no
					// application instance, the map center is used.
					if(lastLocation != null){
						po.x = (int) lastLocation.getLongitude();
						po.y = (int) lastLocation.getLatitude();
					}else{
						Point2 pt=new Point2();
						NaviManager.getInstance().getMap().getCenter(pt);
						po.x=pt.x;
						po.y=pt.y;
					}
					Intent i=new Intent(NaviManager.getInstance().getMapActivity(),WebViewForThirdParty.class);
					i.putExtra("url", ServerUrls.getInstance().getCarsistantUrl());
					i.putExtra("topTitle", "车小秘");
					NaviManager.getInstance().getMapActivity().startActivity(i, true);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		// The view tree is a root FrameLayout, then a vertical LinearLayout that centers its
		// children horizontally, then the button; the panel's left-bottom gravity plus the padding
		// from updatePadding decide where it sits.
		FrameLayout root = new FrameLayout(context);
		LinearLayout layout = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		carWashButton = new ImageButton(context);
		carWashButton.setBackgroundResource(R.drawable.ui_map_panel_carwash_selector);
		layout.addView(carWashButton, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		root.addView(layout);

		setGravity(Gravity.LEFT | Gravity.BOTTOM);
		addView(root);
		// Padding is computed before the first layout, so the map activity must already be
		// available when the panel is built.
		updatePadding();
		if(visible){
			carWashButton.setVisibility(VISIBLE);
		}else{
			carWashButton.setVisibility(INVISIBLE);
		}
	}
	
	public void setVisible(boolean isVisible){
		visible = isVisible;
		if(visible){
			carWashButton.setVisibility(VISIBLE);
		}else{
			carWashButton.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * Sets only the left and bottom padding; the bottom value lifts the button above whatever
	 * fills the lower edge in the current mode. The branches are tested in order and the first
	 * match wins.
	 */
	public void updatePadding(){
		int m = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_zoomin).getIntrinsicWidth();
		// Example: a zoom-in icon 60 px wide gives q = 90 and rightRig = 120, the base clearance
		// most branches below start from.
		int q = m * 3 / 2;
		int bottomRig = 30;
		int rightRig = q + bottomRig;			//计算正常状态下与下面按钮的距离

		int minSize;
		if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
			minSize = displayMetrics.widthPixels;
		} else {
			minSize = displayMetrics.heightPixels;
		}
		
		// 10 dp in pixels, for example 20 at density 2.
		float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());

		// With navigation active and its info panel shown, landscape uses rightRig plus 1.5
		// margins (120 + 30 = 150 with the numbers above), and portrait uses the settings drawable
		// height plus three margins.
		if (MapNaviState.isNaviActive() && NaviManager.getInstance().getMapActivity().mapPanels.isNaviInfoVisible() ) {
			int temp=EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_panel_naviingo_setting).getIntrinsicHeight();;
			if(EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏空白
				setPadding((int)margin, 0, 0, (int) (rightRig + margin * 1.5));
			}else{
				setPadding((int)margin, 0, 0, (int) (temp+ margin * 3));
			}
		} else {
			// The state bits are tested in this order, so when several are set only the first
			// match decides the padding; in landscape this branch also moves the button right by
			// the zoom icon width plus three margins.
			if ((MapNaviState.getState() & 0x200L) > 0L) {
				if(EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					setPadding((int)(m + margin * 3), 0, 0, (int) (rightRig + margin * 2));
				}else{
					setPadding((int)margin, 0, 0, (int) (rightRig + margin * 2));
				}
			} else if ((MapNaviState.getState() & 0x20L) > 0L) {
				if(EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏空白
					setPadding((int)margin, 0, 0, (rightRig+(int)margin + EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_routebook_navistart).getIntrinsicHeight()));
				}else{
					setPadding((int)margin, 0, 0, (rightRig+(int)(EnaviAplication.getInstance().getResources().getDrawable(R.drawable.btn_submit).getIntrinsicHeight()+3*margin))+EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_routebook_navistart).getIntrinsicHeight()*2);
				}
			} else if ((MapNaviState.getState() & 0x1000000L) > 0L) {
				if(EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					// The cast binds before the multiply, so margin is cut to whole pixels and
					// then scaled by 8.
					setPadding((int) margin, 0, 0, rightRig+(int)margin*8);
				}else{
					setPadding((int) margin, 0, 0, rightRig+(int)(EnaviAplication.getInstance().getResources().getDrawable(R.drawable.btn_submit).getIntrinsicHeight()+4*margin));
				}
			} else if ((MapNaviState.getState() & 0x800000L) > 0L) {
				if(EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					setPadding((int) margin, 0, 0, rightRig+(int)margin);
				}else{
					setPadding((int) margin, 0, 0, rightRig+(int)(EnaviAplication.getInstance().getResources().getDrawable(R.drawable.btn_submit).getIntrinsicHeight()+3*margin));
				}
			} else {
				int menu = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_bg).getIntrinsicHeight();
				// When the smaller screen side is at most 480 px, the gap shrinks to fit: temp is
				// what is left after the search bar, the menu and two position panels. Example:
				// 480 - 100 - 120 - 2*125 = 10, which is below a 20 px margin, so gap = 10/4 = 2
				// by integer division; zero or negative space gives 0.
				if(minSize <= 480){
					int canPadding = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_position_panel).getIntrinsicHeight();
					int topSearch = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_topsearch_bg).getIntrinsicHeight();
					int temp = minSize - topSearch - menu - canPadding*2;
					float gap = temp < margin ? (temp/4 > 0 ? temp/4 : 0) : margin;
					setPadding((int)margin, 0, 0, (int) (rightRig+menu + gap));
				}else{
					setPadding((int)margin, 0, 0, (int) (rightRig+menu + margin * 2));
				}
			}
			
			// When flag bit 0x20000 of mapPanels is set, this replaces the padding chosen above.
			// The bottom becomes the menu height, counted only if the main menu is visible, plus
			// the same gap rule, without rightRig.
			if(NaviManager.getInstance().getMapActivity().mapPanels!=null&&(NaviManager.getInstance().getMapActivity().mapPanels.getFlags()&0x20000L)>0L)
			{
				int temp=0;
				if(NaviManager.getInstance().getMapActivity().mapPanels.getMenuMain().getVisibility()== View.VISIBLE){
					temp=EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_menu_panel_bg).getIntrinsicHeight();
				}else{
					temp=0;
				}
				if(minSize <= 480){
					int canPadding = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_position_panel).getIntrinsicHeight();
					int topSearch = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_map_topsearch_bg).getIntrinsicHeight();
					int temp_ = minSize - topSearch - temp - canPadding*2;
					float gap = temp_ < margin ? (temp_/4 > 0 ? temp_/4 : 0) : margin;
					setPadding((int)margin, 0, 0, (int) (temp + gap));
				}else{
					setPadding((int)margin, 0, 0, (int) (temp + margin * 2));
				}
			}
		}
	}
	
	/**
	 * Recomputes the padding first so the button matches the current state; a null activity makes
	 * the call a no-op.
	 */
	public void showPanel(Activity activity){
		if(activity != null){
			updatePadding();
			if(getVisibility() != View.VISIBLE){
				setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * INVISIBLE keeps the panel's layout space; a null activity leaves it unchanged.
	 */
	public void hidePanel(Activity activity){
		if(activity != null){
			if(getVisibility() == View.VISIBLE){
				setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Overloads View.setOnClickListener rather than overriding it: the listener goes on the inner
	 * button, not the panel, and taps do nothing until this is called.
	 */
	public void setOnClickListener(final Activity activity){
		carWashButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no stored mdn, a UserInfoTask runs on a new cached thread pool and gets
				// this panel's handler; otherwise message 589834 takes the web-page path at once.
				if (TextUtils.isEmpty(HttpHelper.mdn)) {
					ExecutorService executor = Executors.newCachedThreadPool();
					new UserInfoTask(NaviManager.getInstance().getMapActivity(), handler,
							0).executeOnExecutor(executor);
	            }else{
	            	handler.sendEmptyMessage(589834);
	            }
			}
			
		});
	}
}
