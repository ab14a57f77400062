/*
 * Runs the info strip shown over the map, which cycles between two texts held in
 * AppState.mapController and opens a web page for the shown text when tapped. The constructor
 * builds a background container with a text view left of a delete button, sets the strip to GONE,
 * and starts an AreaCodeFetcher for the first chosen city with the panel's handler. Messages to
 * that handler pick which text to show. A 10 second refresh timer flips alternateMode and asks the
 * handler to redraw, and show adds a 60 second timer that sends message 13 to the map panels'
 * handler. onDestroy stops the fetcher and both timers.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mellerex.network.stat.NetStat;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.enavi.Act.WebViewAct;
import com.evleria.enavi.Act.WebViewNotForThirdParty;
import com.evleria.pubobj.RegionNode;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppState;
import unnamed.AreaCodeFetcher;
import unnamed.RequestParams;
import unnamed.ReportExecutor;
import unnamed.ZoneKey;

/**
 *  描述：该VIEW，当出现天气信息和限行信息时，出现在地图上的信息条
 */


public class MapPanelAutoInfo extends RelativeLayout{
	public static final int MSG_REFRESH = 3877;
	
	private AutoTextView textView = null;
	private ImageView deleteButton = null;
	private AreaCodeFetcher weatherLoader = null;
	private Intent intent=null;

	//容器
	private RelativeLayout container = null;
	private RelativeLayout.LayoutParams containerParams = null;
	//应用对象
	private EnaviAplication app =((EnaviAplication)NaviManager.getInstance().getContext()
		.getApplicationContext());
	
	
	//定时器
	private Timer refreshTimer = null;
	public TimerTask refreshTask = null;

	private Timer hideTimer = null;
	public TimerTask hideTask = null;

	/**
	 * True means the strip shows mainText and a tap opens the page at url; false means it shows
	 * alternateText and a tap opens the page at weatherUrl. It is written from the refresh timer
	 * thread and read on the UI thread.
	 */
	public boolean alternateMode = false;
	
	private Context context;
	public MapPanelAutoInfo(Context context) {
		super(context);
		this.context = context;
		float marginInPixel = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				(float) 10, context.getResources().getDisplayMetrics());

		ViewGroup.MarginLayoutParams params;
		params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(new LayoutParams(params));

		container = new RelativeLayout(context);
		container.setBackgroundResource(R.drawable.ui_map_menu_panel_autoinfo);
		containerParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(containerParams);

		deleteButton = new ImageView(context);
		deleteButton.setImageResource(R.drawable.ui_map_autoinfo_delete);
		// The id lets the text view's LEFT_OF rule place the text to the left of the button.
		deleteButton.setId(100);
		ViewGroup.MarginLayoutParams deleteButtonParams = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		deleteButtonParams.rightMargin = 10;
		LayoutParams deleteButtonLayoutParams = new LayoutParams(
				deleteButtonParams);
		deleteButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		deleteButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		container.addView(deleteButton, deleteButtonLayoutParams);

		ViewGroup.MarginLayoutParams textViewParams = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutParams textViewLayoutParams = new LayoutParams(textViewParams);
		// 处理边距
		textViewLayoutParams.leftMargin = (int) marginInPixel;
		textViewLayoutParams.rightMargin = (int) marginInPixel;
		textViewLayoutParams.addRule(RelativeLayout.LEFT_OF, 100);
		textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		textView = new AutoTextView(context);
		textView.setText("尊敬的用户您好，欢迎使用星途地图！");
		textView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		textView.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					// Only a release over a real info text acts; while the welcome text is shown,
					// the tap is ignored. Each handled tap submits a ZoneKey(1, 16) report, then a
					// stat event and an event report whose codes differ between the two modes.
					if(!textView.getText().equals("尊敬的用户您好，欢迎使用星途地图！")){
						ZoneKey zkey = new ZoneKey(1, 16);
						ReportExecutor.getInstance().submit(zkey);
						
						if (alternateMode) {
							if (FeatureFlags.getStatEnabled()) {
								NetStat.onEvent(
										"0070021020",
										"限行",
										null);
							}
							 RequestParams data4 = new RequestParams();
					            data4.append("");
					            NaviManager.getInstance().reportEvent(2020035,data4);
								int adcode = 0;
								if (app.getCityChoices().get(0) != null){
									adcode = ((RegionNode) app.getCityChoices().get(0)).AC;
								}
								intent = new Intent(NaviManager.getInstance().getMapActivity(),
										WebViewNotForThirdParty.class);
								intent.putExtra("isHideBottom", true);
								intent.putExtra("back_close_act", true);
								intent.putExtra("url", AppState.mapController.url);
								NaviManager.getInstance().getMapActivity()
										.startActivity(intent);
							
						} else {
							
							if (FeatureFlags.getStatEnabled()) {
								NetStat.onEvent(
										"0070021020",
										"天气预报",
										null);
							}
							 RequestParams data3 = new RequestParams();
					            data3.append("");
					            NaviManager.getInstance().reportEvent(2020034,data3);
								int adcode = 0;
								if (app.getCityChoices().get(0) != null){
									adcode = ((RegionNode) app.getCityChoices().get(0)).AC;
								}
								Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), WebViewAct.class);
								intent.putExtra("url", AppState.mapController.weatherUrl);
								intent.putExtra("topTitle", "天气");
								NaviManager.getInstance().getMapActivity().startActivity(intent, true);						}
					}
					break;
				}
				// Returning false leaves the touch unconsumed, so the view's own handling still
				// runs.
				return false;
			}
		});
		container.addView(textView, textViewLayoutParams);

		addView(container);

		this.setVisibility(View.GONE);

		// When no city is chosen, the fetch uses 110000 as the area code.
		setWeather((app.getCityChoices().get(Integer.valueOf(0)) != null) ? ((RegionNode) app
				.getCityChoices().get(Integer.valueOf(0))).AC : 110000);
	}

	/** The scrolling text of the panel; the chat service pauses it while chat notifications show. */
	public AutoTextView getTextView() {
		return textView;
	}

	public void cancelHideTimer() {
		if (hideTask != null)
			hideTask.cancel();
		if (hideTimer != null)
			hideTimer.cancel();
		hideTask = null;
		hideTimer = null;
	}

	/**
	 * After 60 seconds on a Timer thread, the task stops the text refresh, sends message 13 to the
	 * map panels' handler and clears both hide fields, so a later cancelHideTimer finds nothing to
	 * cancel.
	 */
	public void scheduleHide() {
		hideTimer = new Timer();
		hideTask = new TimerTask() {
			public void run() {
				cancelRefresh();
				NaviManager.getInstance().getMapActivity().mapPanels.getHandler().sendEmptyMessage(13);
				cancelHideTimer();
			}
		};
		hideTimer.schedule(hideTask, 1000 * 60);
	}

	public void cancelRefresh() {
		if (refreshTask != null)
			refreshTask.cancel();
		if (refreshTimer != null)
			refreshTimer.cancel();
		refreshTask = null;
		refreshTimer = null;
	}

	public void startRefresh() {
		cancelRefresh();

		// With neither text present, no timer runs and the welcome text is shown instead.
		if (AppState.mapController != null
				&& ((AppState.mapController.alternateText != null && !AppState.mapController.alternateText
						.equals("")) || (AppState.mapController.mainText != null && !AppState.mapController.mainText
						.equals("")))) {
			refreshTimer = new Timer();
			refreshTask = new TimerTask() {
				public void run() {
					if (AppState.mapController != null) {

						// When both texts are present, each tick flips the mode. When only one is
						// present, the mode settles on that text and stays there.
						if (alternateMode) {
							if (AppState.mapController.alternateText != null
									&& !AppState.mapController.alternateText
											.equals("")) {
								alternateMode = false;
							} else {
								if (AppState.mapController.mainText != null
										&& !AppState.mapController.mainText
												.equals("")) {
									alternateMode = true;
								} else if (AppState.mapController.alternateText != null
										&& !AppState.mapController.alternateText
												.equals("")) {
									alternateMode = false;
								}
							}
						} else {
							if (AppState.mapController.mainText != null
									&& !AppState.mapController.mainText
											.equals("")) {
								alternateMode = true;
							} else if (AppState.mapController.alternateText != null
									&& !AppState.mapController.alternateText
											.equals("")) {
								alternateMode = false;
							}
						}
						// The text view is only touched from the handler, so the timer thread just
						// posts MSG_REFRESH.
						handler.sendEmptyMessage(MSG_REFRESH);
					}
				}
			};
			// The first tick comes after 10 seconds, then one every 10 seconds.
			refreshTimer.schedule(refreshTask, 1000 * 10, 1000 * 10);
		} else {
			textView.setText("尊敬的用户您好，欢迎使用星途地图！");
		}
	}

	public void setWeather(int adcode) {
		weatherLoader = new AreaCodeFetcher(handler, adcode);
		weatherLoader.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages arriving after the map activity is gone or finishing are dropped.
			if(NaviManager.getInstance().getMapActivity()==null || NaviManager.getInstance().getMapActivity().isFinishing())
				return;
			switch (msg.what) {
			
			// Before showing, the mode is moved off a side whose text is empty. In alternate mode
			// with an empty mainText it switches to false; otherwise, with an empty alternateText,
			// it switches to true. The refresh timer is then restarted from zero.
			case 3876:     
				if (AppState.mapController != null
						&& ((AppState.mapController.alternateText != null && !AppState.mapController.alternateText
								.equals("")) || (AppState.mapController.mainText != null && !AppState.mapController.mainText
								.equals("")))) {

					if (alternateMode) {
						if ((AppState.mapController.mainText == null || AppState.mapController.mainText
								.equals(""))) {
							alternateMode = false;
						}
					} else {
						if ((AppState.mapController.alternateText == null || AppState.mapController.alternateText
								.equals(""))) {
							alternateMode = true;
						}
					}

					updateText(alternateMode);
					startRefresh();
				} else {
					cancelRefresh();
					textView.setText("尊敬的用户您好，欢迎使用星途地图！");
				}
				break;
			
			case MSG_REFRESH:
				updateText(alternateMode);
				break;

			}
		}
	};

	/**
	 * The parent argument is not used. The delete button stops the refresh and sends message 13 to
	 * the map panels' handler, the same message the hide timer sends.
	 */
	public void setOnClickListener(Activity parent) {
		deleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cancelRefresh();
				NaviManager.getInstance().getMapActivity().mapPanels.getHandler().sendEmptyMessage(13);
			}
		});
	}

	public void setPos() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float marginInPixel = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				(float) 10,
				context.getResources().getDisplayMetrics());

		// The strip sits below the top search bar: its top margin is that background's height plus
		// 10dp, for example 80 + 20 = 100 pixels at a density of 2.
		int top = EnaviAplication.getInstance().getResources().getDrawable(
				R.drawable.ui_map_topsearch_bg).getIntrinsicHeight();

		// In landscape the right margin leaves room for two position panels: with 20 pixel margins
		// and a 60 pixel panel it is 20 * 3 + 60 * 2 = 180 pixels. The margin is cast to int
		// before being multiplied.
		if (dm.widthPixels > dm.heightPixels) {
			int left = EnaviAplication
					.getInstance()
					.getResources()
					.getDrawable(R.drawable.ui_map_position_panel)
					.getIntrinsicWidth();
			containerParams.setMargins((int) marginInPixel, (int) (top
					+ marginInPixel), (int) marginInPixel * 3 + left * 2, 0);
		} else {
			containerParams.setMargins((int) marginInPixel, (int) (top
					+ marginInPixel), (int) marginInPixel, 0);
		}

		container.setLayoutParams(containerParams);
	}

	public void show(Activity parent) {
		if(parent != null){
			// Timers start only on the change to visible, so repeated calls while the strip is
			// shown don't stack refresh timers.
			if (this.getVisibility() != View.VISIBLE) {
				this.setVisibility(View.VISIBLE);
				startRefresh();
				scheduleHide();
			}
		}
	}

	public void hide(Activity parent) {
		if(parent != null){
			if (this.getVisibility() == View.VISIBLE) {
				this.setVisibility(View.INVISIBLE);
			}
			// Only the refresh timer is cancelled here, even when the strip was already hidden.
			cancelRefresh();
		}
	}

	public void onResume() {

	}

	private void updateText(boolean alternateMode) {
		if (AppState.mapController != null) {
			if (!alternateMode) {
				// Runs of two or more commas, each with any trailing spaces, collapse to one
				// comma, so "a, ,b" shows as "a,b". The text is reset only when it differs, which
				// leaves an unchanged scrolling text as it is.
				if (AppState.mapController.alternateText != null && !this.textView.getText().equals(
						AppState.mapController.alternateText.replaceAll(
								"(,[ ]*){2,}+", ",")))
					this.textView.setText(AppState.mapController.alternateText
							.replaceAll("(,[ ]*){2,}+", ","));
			} else {
				if (!this.textView.getText().equals(
						AppState.mapController.mainText))
					this.textView.setText(AppState.mapController.mainText);
			}
		}
	}

	public void onDestroy() {
		// weatherLoader is set in the constructor, so it is non-null here.
		weatherLoader.cancel();
		cancelRefresh();
		cancelHideTimer();
	}
}
