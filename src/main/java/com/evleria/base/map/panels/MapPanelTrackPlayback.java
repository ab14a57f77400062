/*
 * Lets the user pick a day on a calendar, loads that day's car tracks in the background, draws
 * them on the shared map and replays one track by moving a marker from fix to fix. A date change
 * starts TrackLoader, whose result replaces trackList and is drawn by drawTrack. Playback is a
 * chain of Handler messages, each calling advancePlayback, which moves the marker and posts the
 * next message after the real time gap between fixes. trackIndex picks the track and pointIndex
 * the fix, and gpsPositions, lonXs and lonYs hold the current track's data that both indexes read.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.cheways.CheWaysRemoteApi;
import com.evleria.maplet.GeoPoint;
import com.evleria.maplet.HelloMap;
import com.evleria.tools.TrackSettings;
import com.evleria.widget.CalendarView;
import com.evleria.widget.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.GpsPosInfo;
import unnamed.TrackOverlay;

public class MapPanelTrackPlayback extends FrameLayout {

	private ImageButton backButton = null;
	private View controlLayout = null;
	private ImageButton prevButton = null;
	private ImageButton startButton = null;
	private ImageButton nextButton = null;
	/**
	 * True while a playback chain runs; setStartTime reads it to choose between pause and play and
	 * swaps the button icon to match.
	 */
	private boolean isPlaying = false;
	private Activity activity;
	/**
	 * Tracks from the last load, each a map with keys gpsposinfos, m_pLonLatx and m_pLonLaty; null
	 * until a load finishes or when the query returned null.
	 */
	public List<Map<String, Object>> trackList;
	/**
	 * Index into trackList of the track being replayed; reset to 0 by every applied load.
	 */
	private int trackIndex = 0;
	/**
	 * Fixes and matching coordinate arrays of the current track, where index i in each describes
	 * the same fix; drawTrack, nextTrack and previousTrack replace all three together.
	 */
	private ArrayList<GpsPosInfo> gpsPositions;
	private int[] lonXs;
	private  int[] lonYs;
	/**
	 * Query window last requested, as "yyyy-MM-dd 00:00:00" strings running from the picked day to
	 * the next midnight; empty until a date is first picked.
	 */
	public String startDate;
	public String endDate;
	private CalendarView calendarView;
	private CalendarView.OnDateChangeListener dateChangeListener = new CalendarView.OnDateChangeListener() {

		@Override
		public void onDateChanged(int year, int month, int day) {
			// Month arrives 1-based; for month 12, day 31 the end rolls to month 01, day 01 of the
			// next year through formatNextDay.
			String startTime = String.format("%d-%02d-%02d 00:00:00", year, month, day);
			String endTime = String.format("%s 00:00:00", formatNextDay(year,month, day ));
			// First pick: no window is stored yet, so store it and load.
			if(TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)){
				startDate = startTime;
				endDate = endTime;
				// Without an account key the window is still stored, but no load starts.
				if (!TextUtils.isEmpty(TrackSettings.accountKey)) {
					// The loader runs on a new cached pool; its arguments are account, start, end
					// and a numeric string that loadTrackData parses for queryTracks.
					ExecutorService executorService = Executors
							.newCachedThreadPool();
					new TrackLoader(activity).executeOnExecutor(executorService,
							EnaviAplication.getInstance().formatAccount(TrackSettings.accountKey), startDate,
							endDate, "0");
				}
			}else if(!startDate.equals(startTime) && !endDate.equals(endTime)){
				startDate = startTime;
				endDate = endTime;
				if (!TextUtils.isEmpty(TrackSettings.accountKey)) {
					ExecutorService executorService = Executors
							.newCachedThreadPool();
					new TrackLoader(activity).executeOnExecutor(executorService,
							EnaviAplication.getInstance().formatAccount(TrackSettings.accountKey), startDate,
							endDate, "0");
				}
			}

			calendarView.refresh();
		}
	};

	private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	public boolean panelShown = false;
	private TrackOverlay trackOverlay = null;
	private int pointIndex = 0;

	// 创建Handler来等待下条消息提示
	Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			advancePlayback(false);
		}
	};

	public MapPanelTrackPlayback(Activity context) {
		super(context);
		this.activity = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View trackLayout = inflater.inflate(R.layout.mappanel_trackplayback, this, false);
		
		backButton = (ImageButton) trackLayout.findViewById(R.id.title_left);
		calendarView = (CalendarView) trackLayout.findViewById(R.id.calendarview);
		calendarView.setOnDateChangeListener(dateChangeListener);
		
		// 控制部分
		controlLayout = trackLayout.findViewById(R.id.control_layout);
		prevButton = (ImageButton) trackLayout.findViewById(R.id.pre_icon);
		startButton = (ImageButton) trackLayout.findViewById(R.id.starticon);
		nextButton = (ImageButton) trackLayout.findViewById(R.id.next_icon);
		
		addView(trackLayout);
		
		// Must follow the lookups above, since it edits controlLayout's layout params.
		layoutControls();
		setOnClickListener();
	}

	/**
	 * Takes no argument, so it overloads View's setter rather than overriding it.
	 */
	public void setOnClickListener() {
		prevButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bounds are checked here first so previousTrack and nextTrack only run when a
				// neighbouring track exists; otherwise a short toast is shown.
				if (hasPreviousTrack()) {
					previousTrack();
				} else {
					Toast.makeText(activity, "当前路线为第一条", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		startButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setStartTime();
			}
		});
		
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasNextTrack()) {
					nextTrack();
				} else {
					Toast.makeText(activity, "当前路线为最后一条", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends back through the map activity's key handler with a null event.
				NaviManager.getInstance().getMapActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		
	}

	public void layoutControls() {
		// Sizes come from the intrinsic dimensions of the map's tool drawables, so the control row
		// clears the zoom button at the sides and the tool and position panels below.
		int wpzoom = EnaviAplication.getInstance().getResources()
				.getDrawable(R.drawable.ui_map_menu_panel_zoomin).getIntrinsicWidth();

		int wppos = EnaviAplication.getInstance().getResources()
				.getDrawable(R.drawable.ui_map_position_panel)
				.getIntrinsicHeight();
		int mpZoomInSize = EnaviAplication.getInstance().getResources()
				.getDrawable(R.drawable.ui_map_menu_panel_bg)
				.getIntrinsicHeight();// 获取工具页的高度
		int _mpTopRilHeight =  EnaviAplication.getInstance().getResources()
		.getDrawable(R.drawable.ui_map_topsearch_bg).getIntrinsicHeight();

		int screenMinLen;// 屏幕边长
		if (displayMetrics.widthPixels < displayMetrics.heightPixels)
			screenMinLen = displayMetrics.widthPixels;
		else
			screenMinLen = displayMetrics.heightPixels;

		// 10dp in pixels; the float feeds the bottom margin, while pxInterval truncates it for the
		// side margins.
		float dpInterval = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());
		int pxInterval = (int) dpInterval;
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// On short sides of at most 480 px the gap can shrink. With density 1.5, 10dp is 15; if
		// the leftover space is 12, then 12 < 15, so the gap becomes 12/4 = 3 and the bottom
		// margin gains 6 instead of 30. A leftover below 4 gives a gap of 0.
		if (screenMinLen <= 480) {
			boolean doubleInternal = false;
			int spareSpace = screenMinLen - _mpTopRilHeight
					- mpZoomInSize - wppos * 2;

			if (spareSpace < dpInterval) {
				doubleInternal = false;
			} else {
				doubleInternal = true;
			}

			if (!doubleInternal) {
				if (spareSpace / 4 > 0)
					dpInterval = spareSpace / 4;
				else
					dpInterval = 0;
			}
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) controlLayout
					.getLayoutParams();
			// Side margins use pxInterval, which keeps the unshrunk 10dp.
			lp.leftMargin = wpzoom + pxInterval * 2;
			lp.rightMargin = wpzoom + pxInterval * 3;
			lp.bottomMargin = (int) (mpZoomInSize + wppos + dpInterval * 2);
			controlLayout.setLayoutParams(lp);
		} else {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) controlLayout
					.getLayoutParams();
			// Larger screens keep the full gap and use four of them below the row.
			lp.leftMargin = wpzoom + (int) dpInterval * 2;
			lp.rightMargin = wpzoom + (int) dpInterval * 3;
			lp.bottomMargin = (int) (mpZoomInSize + wppos + dpInterval * 4);
			controlLayout.setLayoutParams(lp);
		}
		
	}
	
	/**
	 * 显示轨迹面板
	 */
	public void showPanel(Activity context) {
		if (this.getVisibility() != View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
		}

		// panelShown tells a finishing TrackLoader whether to apply its result.
		if (!this.panelShown) {
			this.panelShown = true;
		}
	}

	/**
	 * 隐藏轨迹面板
	 */
	public void hidePanel(Activity context) {
		if (this.getVisibility() == View.VISIBLE) {
			this.setVisibility(View.GONE);
		}

		// Clearing the flag makes any load still running drop its result.
		this.panelShown = false;
	}

	/**
	 * 绘制轨迹
	 * @param trackRsp
	 */
	public void drawTrack(Map<String, Object> trackRsp ) {
		// Draws every track in trackList, not just trackRsp: each gets a line plus start and end
		// icons, and the map centres on each start in turn, ending at the last track's start.
		// trackRsp only supplies the fixes and arrays that playback then reads.
		if(trackList != null){
		gpsPositions = (ArrayList<GpsPosInfo>) trackRsp.get("gpsposinfos");
		lonXs = (int[]) trackRsp.get("m_pLonLatx");
		lonYs = (int[]) trackRsp.get("m_pLonLaty");
		HelloMap mapView = NaviManager.getInstance().getMap();
		int leg = 0;
		for (Map<String, Object> rsp : trackList) {
			int[] x = (int[]) rsp.get("m_pLonLatx");
			int[] y = (int[]) rsp.get("m_pLonLaty");
			// Coordinates are passed y first, the same order used for the icons, moveTo and the
			// marker.
			mapView.addLine(y,
					x, new short[lonYs.length], "", Color.argb(255, 210, 240, 255),
					13, Color.argb(255, 101, 167, 206), 2, leg, 0, false);
			//首尾点
			NaviManager.getInstance().getMap().addIcon(y[0], x[0], "", R.drawable.icon211, 0.0f, -1, -1);
			NaviManager.getInstance().getMap().addIcon(y[y.length-1], x[x.length-1], "", R.drawable.icon212, 0.0f, -1, -1);
			mapView.refresh();
			GeoPoint loc = new GeoPoint(y[0], x[0]);	
			NaviManager.getInstance().getMap().moveTo(loc.latitude, loc.longitude);
		}

		//画轨迹移动点
		if(trackOverlay == null){
			trackOverlay = new TrackOverlay(NaviManager.getInstance().getMap());
			trackOverlay.setActive(true, 0.28f);
			trackOverlay.setPosition(lonYs[0], lonXs[0], 0, -gpsPositions.get(0).getDirection());
		}
		}
	}

	/**
	 * 清空轨迹
	 */
	public void clearTrack() {
		// Clears every line and icon on the shared map; dropping the marker makes the next draw or
		// track switch create a fresh one.
		NaviManager.getInstance().getMap().clearLines();
		NaviManager.getInstance().getMap().clearIcons();
		if (trackOverlay != null) {
			trackOverlay.setActive(false, 1.0f);
			trackOverlay = null;
		}
	}

	/**
	 * 定时移动轨迹显示
	 * @param isFirst
	 */
	public void advancePlayback(boolean isFirst) {
		// Moves the marker to pointIndex, then schedules the next step. With isFirst the index
		// moves on, wrapping from the last fix to 0 so play after the end restarts, and the next
		// step is sent at once. Otherwise the delay is the gap between the current and next fix:
		// fixes at :00 and :05 post the next step after 5000 ms.
		if(trackOverlay != null){
			trackOverlay.setPosition(lonYs[pointIndex], lonXs[pointIndex], 0, -gpsPositions.get(pointIndex).getDirection());
		}
		if(isFirst) {
			if(pointIndex >= gpsPositions.size() -1) {
				pointIndex = 0;
			} else {
				pointIndex ++;
			}
			playHandler.sendEmptyMessage(1);
		}else{
			// Reaching the last index ends the chain; pointIndex stays there until play is
			// pressed again or tracks are switched, which reset it to 0.
			if(pointIndex >= gpsPositions.size() -1){
				stopPlayback();
			} else {
				//获取2个点时间差
				GpsPosInfo prevGps = gpsPositions.get(pointIndex);
				pointIndex ++;
				GpsPosInfo nextGps = gpsPositions.get(pointIndex);
				Log.e("mills","时间间隔:"+timeDifference(nextGps.getTime(), prevGps.getTime()));
				playHandler.sendEmptyMessageDelayed(1,timeDifference(nextGps.getTime(), prevGps.getTime()));
			}
		}
	}
	
	
	/**
	 * 
	 *开始时间 结束时间 时间差的毫秒数 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public  long timeDifference(String startTime,
	                                     String endTime) {
	// Returns startTime minus endTime in milliseconds, so callers pass the later time first;
	// advancePlayback passes the next fix, then the previous one.
	long ms = 0;
	// Parses the "yyyy/MM/dd HH:mm:ss" strings from GpsPosInfo.getTime(); a string that fails to
	// parse yields 0, so the next frame is posted with no delay.
	SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	try {
		Date date = ft.parse(startTime);
		Date date1 = ft.parse(endTime);
		ms = date.getTime() - date1.getTime();
		
	} catch (ParseException e) {
		e.printStackTrace();
	}
	return ms;
	}
	
	public void setStartTime(){
		// nextTrack and previousTrack also call this, so switching tracks pauses a running
		// playback and starts a paused one.
		if(isPlaying){
			stopPlayback();
			startButton.setImageResource(R.drawable.cheways_trackplayback_play_selector);
		}else{
			startPlayback();
			startButton.setImageResource(R.drawable.cheways_trackplayback_pause_selector);
		}
	}

	/**
	 * 下一条轨迹
	 */
	public void nextTrack(){
		// Switches to the following track's data and moves the marker to its first fix; its line
		// and icons were already drawn by drawTrack.
		if(trackList == null){
			Toast.makeText(activity, "当前路线为最后一条", 0).show();
			return;
		}
		else if(trackIndex >= trackList.size()){
			Toast.makeText(activity, "当前路线为最后一条", 0).show();
			return;
		}
		
		trackIndex ++;
		Map<String, Object> trackRsp = trackList.get(trackIndex);
		gpsPositions = (ArrayList<GpsPosInfo>) trackRsp.get("gpsposinfos");
		lonXs = (int[]) trackRsp.get("m_pLonLatx");
		lonYs = (int[]) trackRsp.get("m_pLonLaty");
		pointIndex = 0;
		// Toggled after the arrays and pointIndex are replaced, so any playback it starts reads
		// the new track from fix 0.
		setStartTime();
		if(trackOverlay == null){
			trackOverlay = new TrackOverlay(NaviManager.getInstance().getMap());
			trackOverlay.setActive(true, 0.28f);
		}
			trackOverlay.setPosition(lonYs[0], lonXs[0], 0, -gpsPositions.get(0).getDirection());
	}
	
	private boolean hasNextTrack() {
		// With two tracks this holds only at index 0.
		return trackList!=null && trackIndex < trackList.size() -1;
	}
	
	private boolean hasPreviousTrack() {
		return trackList!=null && trackIndex > 0;
	}
	
	/**
	 * 上一条轨迹
	 */
	public void previousTrack(){
		if(trackList == null){
			Toast.makeText(activity, "当前路线为第一条", 0).show();
			return;
		}
		else if(trackIndex <= 0){
			Toast.makeText(activity, "当前路线为第一条", 0).show();
			return;
		}
		// Mirrors nextTrack one step back.
		trackIndex --;
		Map<String, Object> trackRsp = trackList.get(trackIndex);
		gpsPositions = (ArrayList<GpsPosInfo>) trackRsp.get("gpsposinfos");
		lonXs = (int[]) trackRsp.get("m_pLonLatx");
		lonYs = (int[]) trackRsp.get("m_pLonLaty");
		pointIndex = 0;
		setStartTime();
		if(trackOverlay == null){
			trackOverlay = new TrackOverlay(NaviManager.getInstance().getMap());
			trackOverlay.setActive(true, 0.28f);
		}
			trackOverlay.setPosition(lonYs[0], lonXs[0], 0, -gpsPositions.get(0).getDirection());
	}
	
	/**
	 * 开始运动
	 */
	public void startPlayback() {
		isPlaying = true;
		// isFirst shows the current fix and posts the first step with no delay.
		advancePlayback(true);
	}
	
	/**
	 * 结束运动
	 */
	public void stopPlayback() {
		isPlaying = false;
		// pointIndex is kept, so pressing play again resumes from the stopped fix.
		playHandler.removeMessages(1);
	}
	

	/**
	 * Queries the tracks for one account and window off the main thread and shows a loading dialog
	 * until the result arrives.
	 */
	private class TrackLoader extends AsyncTask<String, Void, List<Map<String, Object>>> {

		private Activity activity;
		private LoadingDialog progressDialog;

		public TrackLoader(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new LoadingDialog(activity);
			progressDialog.setTitleText("请稍候");
			progressDialog.setMessageText("正在获取爱车轨迹……");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}

			});
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			if (!isCancelled()) {
				super.onProgressUpdate(progress);
			}
		}

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			return loadTrackData(params);
		}

		protected List<Map<String, Object>> loadTrackData(String... params) {
			if (isCancelled())
				return null;

			// Integer.parseInt throws on a fourth value that is not numeric.
			return CheWaysRemoteApi.queryTracks(params[0], params[1],
					params[2], Integer.parseInt(params[3]));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			onTrackResult(result);
		}

		protected void onTrackResult(List<Map<String, Object>> result) {
			// The dialog is closed before the panelShown check, so it does not stay up when the
			// panel was hidden during the load.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// A hidden panel drops the result: nothing is cleared or drawn, and trackList keeps
			// its old value.
			if (!panelShown) {
				this.cancel(true);
				return;
			}

			// Old drawing and marker go first, and both indexes reset, so playback of the new list
			// starts at track 0, fix 0.
			clearTrack();
			trackIndex = 0;
			pointIndex = 0;
			trackList = result;

			if (trackList != null) {
				// drawTrack draws the whole list and takes the first track for playback.
				drawTrack(result.get(0));
			} else {
				Toast.makeText(activity, "当前没有轨迹记录", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 获取到选中日期的下一天
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static String formatNextDay(int year,int month,int day){
		Calendar calenday = Calendar.getInstance();
		// clear() zeroes the time fields, so only the date set below counts.
		calenday.clear();
		calenday.set(Calendar.YEAR, year);
		// Calendar months are 0-based; add rolls across month and year ends, so month 2, day 28 of
		// a non-leap year gives "03-01".
		calenday.set(Calendar.MONTH, month - 1);
		calenday.set(Calendar.DAY_OF_MONTH, day);
		calenday.add(Calendar.DAY_OF_MONTH,1);
		
		int nextDay = calenday.get(Calendar.DAY_OF_MONTH);
		int nextYear = calenday.get(Calendar.YEAR);
		int nextMonth = calenday.get(Calendar.MONTH) +1;
		

		return String.format("%d-%02d-%02d", nextYear,nextMonth,nextDay);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key clears the map drawing; returning false leaves the key unconsumed, so others
		// still handle it.
		clearTrack();
		return false;
	}
}
