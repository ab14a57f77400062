/*
 * A full-screen panel that runs a GPS self-test and logs each step as text. Its messageHandler is
 * the single handler given to GpsSearchManager, so every step reports back here and the switch
 * chooses the next one: relisten, fix check, GPS provider check, network provider check, then a
 * location timeout raced against a fix. Each branch appends a log line; terminal results clear
 * detecting and call updateButtons, which cancels pending step messages and speaks the end. The
 * toggle button stops or restarts a round, the back button stops it and closes the dialog, and the
 * constructor builds the layout and starts the first round.
 */
package com.evleria.gpstest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.tts.TtsManager;
import com.evleria.widget.PaddingFixer;

public class GpsTestView extends RelativeLayout{

	private Context context;
	private ScrollView logScroll;
	private ProgressBar progressBar;
	private TextView logView;                                 //日至文本
	private Button toggleButton;  //停止/重新
	private Button backButton;
	/**
	 * True while a round is in progress; it selects the toggle label and whether a click stops or
	 * restarts.
	 */
	private boolean detecting = true;  //是否正在检测
	private boolean finished = false;
	private GpsTestPositionView positionView;
	
	private GpsSearchManager gpsManager;
		
	//gps定位相关的消息
	public static final int MSG_RESTART_CHECK = 0x0300 | 0x0001;
	public static final int MSG_GPS_LISTEN_OK =  0x0300 | 0x0002;
	public static final int MSG_GPS_LISTEN_FAILED = 0x0300 | 0x0003;
	public static final int MSG_GPS_RELISTEN = 0x0300 | 0x0004;
	public static final int MSG_GPS_DISABLED = 0x0300 | 0x0005;
	public static final int MSG_SATELLITES_RECEIVING = 0x0300 | 0x0006;
	public static final int MSG_NETWORK_ASSIST_TRY = 0x0300 | 0x0007;
	public static final int MSG_NETWORK_ASSIST_OFF = 0x0300 | 0x0008;
	public static final int MSG_SATELLITE_COUNT = 0x0300 | 0x0009;
	public static final int MSG_SATELLITE_POLL_END = 0x0300 | 0x000A;
	public static final int MSG_LOCATE_TIMEOUT = 0x0300 | 0x000B;
    private static final int MSG_BASE = 0x0300; //base
	/**
	 * Bound to the looper of the thread that builds this view, so messages from worker threads and
	 * timers are handled there.
	 */
	private Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by GpsLocationReceiver on the first accepted location; it ends the round as a
			// success.
			case GpsSearchManager.MSG_LOCATION_FIXED:   //定位成功 通知至此
				if (logView != null) {
					logView.append("\n定位成功，检测完毕，您可以使用与定位相关的所有功能");
				}
				if (positionView != null) {
					positionView.stopTimer();
				}
				detecting = false;
				updateButtons();
				break;
			case MSG_GPS_LISTEN_OK: //主线程开始监听星历数据
				try {
					// Blocks the handler's thread for one second before moving on to the provider
					// check.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (logView != null) {
					logView.append("\nGPS监听成功");
				}
				gpsManager.reportGpsAvailable();
				
				break;
			case MSG_GPS_LISTEN_FAILED:
				if (logView != null) {
					logView.append("\n监听GPS失败，可能已经监听GPS。建议重新检测");
				}
				// Releases the threads, timers and receiver before ending the round.
				gpsManager.stopListening();
				if (positionView != null) {
					positionView.stopTimer();
				}
				detecting = false;
				updateButtons();
				
				break;
			case MSG_GPS_RELISTEN: 
				if (logView != null) {
					logView.append("\n正在重新监听GPS");
				}
				// Starts GpsFixChecker, which answers with MSG_GPS_LISTEN_OK or
				// MSG_GPS_LISTEN_FAILED about two seconds later.
				gpsManager.setListening(true);
				
				break;
			case MSG_GPS_DISABLED:
				if (logView != null) {
					logView.append("\n接收星历数据失败，请重启GPS");
				}
				detecting = false;
				updateButtons();
				
				break; 
			case MSG_SATELLITES_RECEIVING:
				if (logView != null) {
					logView.append("\n正在接收星历数据...");
				}
				// Chains to the network provider check; both of its answers start the location
				// timeout.
				gpsManager.reportNetworkAvailable();
				
				break;
			case MSG_NETWORK_ASSIST_TRY:
				if (logView != null) {
					logView.append("\n正在尝试使用网络辅助功能下载星历数据...");
					logView.append("\n正在定位...");
				}
				// Arms the fix timeout and registers the location receiver; the round now ends
				// with MSG_LOCATION_FIXED or MSG_LOCATE_TIMEOUT.
				gpsManager.startLocationTimeout();
				if (positionView != null) {
					positionView.startTimer();
				}
				break;
			case MSG_NETWORK_ASSIST_OFF:
				if (logView != null) {
					logView.append("\n未开启网络辅助定位功能，正在尝试使用GPS下载星历数据...");
					logView.append("\n正在定位...");
				}
				gpsManager.startLocationTimeout();
				if (positionView != null) {
					positionView.startTimer();
				}
				break;
			case MSG_LOCATE_TIMEOUT:
				if (logView != null) {
					logView.append("\n定位超时");
				}
				detecting = false;
				updateButtons();
				break;
			// MSG_RESTART_CHECK, MSG_SATELLITE_COUNT and MSG_SATELLITE_POLL_END land here and only
			// trigger the scroll below.
			default:
				break;
			}
			// Posted so the scroll runs after the appended text has been laid out; scrolling at
			// once could stop short of the new last line.
			logScroll.post(new Runnable() {

				@Override
				public void run() {
					logScroll.fullScroll(FOCUS_DOWN);
				}
			});
		}
		
	};
	
	public GpsTestView(Context context) {
		super(context);
		this.context = context;
		
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		// An alpha of 100 out of 255 makes the grey backdrop partly transparent.
		this.setBackgroundColor(Color.argb(100, 60, 60, 60));
		
		//标题栏
		RelativeLayout titleLayout = new RelativeLayout(this.context);
		titleLayout.setBackgroundColor(Color.BLACK);
		// Fixed ids let the text area be placed BELOW the title (200) and ABOVE the buttons (100)
		// further down; 300 anchors the title against the progress bar.
		titleLayout.setId(200);
		
		progressBar = new ProgressBar(this.context);
		progressBar.setId(300);
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleLayout.addView(progressBar, params);

		TextView title = new TextView(this.context);
		title.setSingleLine(true);
		title.setTextColor(Color.WHITE);
		title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		SpannableString str = new SpannableString("GPS检测工具");
		StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD);
		str.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		title.setText(str);  //显示GPS检测工具
		
		RelativeLayout.LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL, progressBar.getId());
		titleLayout.addView(title, params1);
		RelativeLayout.LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

	    this.addView(titleLayout, params2);
		
		toggleButton = new Button(this.context);
		// Runs before logView exists; this works only because detecting starts true, since the
		// false branch appends to logView.
		updateButtons();
		backButton = new Button(this.context);
		backButton.setText("返回");
		
		gpsManager = new GpsSearchManager(this.context, messageHandler);
		
		toggleButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stopping releases everything through stopListening; restarting begins a fresh
				// round with the relisten thread, as the constructor does.
				if (detecting) {  //正在检测   变为结束
					detecting = false;
					gpsManager.stopListening();
					if (positionView != null) {
						positionView.stopTimer();
					}
				} else {  //正在结束  可以检测
					detecting = true;
					gpsManager.startNetworkThread();
				}
				updateButtons();
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gpsManager.stopListening();
				if (positionView != null) {
					positionView.stopTimer();
				}
				((Activity)GpsTestView.this.context).removeDialog(103);				
			}
		});
		
		
//-------------------------------------------------------	
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The SDK level flag sets the button order: back then toggle when it is set, toggle then
		// back otherwise.
		if (MapConstants.sdkAtLeast14) {
			buttonLayout.addView(backButton, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
			buttonLayout.addView(toggleButton, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		}else {
			buttonLayout.addView(toggleButton, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
			buttonLayout.addView(backButton, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		}
		LayoutParams params3 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonLayout.setId(100);
		this.addView(buttonLayout, params3);
		
		
		FrameLayout textArea = new FrameLayout(this.context);
		logScroll = new ScrollView(this.context);
		PaddingFixer.getInstance().fixScrollViewPadding(logScroll);
		
		logView = new TextView(this.context);
		//为文本串流显示留足空间
		Drawable drawable = getResources().getDrawable(R.drawable.ui_gps_btn);
		// Right padding equals the drawable's width plus 5 pixels, e.g. a 48-pixel image gives 53,
		// so log lines wrap short of that edge.
		int drawableOffset = drawable.getIntrinsicWidth() + 5;
		logView.setPadding(0, 0, drawableOffset, 0);
		logScroll.addView(logView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		textArea.addView(logScroll, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		positionView = new GpsTestPositionView(this.context);
		// Added after the scroll view, so it is stacked above the log inside the FrameLayout.
		textArea.addView(positionView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		LayoutParams params4 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params4.addRule(RelativeLayout.ABOVE, buttonLayout.getId());
		params4.addRule(RelativeLayout.BELOW, titleLayout.getId());
		this.addView(textArea, params4);
		
		// Starts the first round as soon as the panel is built.
		gpsManager.startNetworkThread();
	}
	
	private void updateButtons() {
		if (detecting) {
			toggleButton.setText("检测终止");
			progressBar.setVisibility(View.VISIBLE);
		} else {
			toggleButton.setText("重新检测");
			logView.append("\n检测终止");
			// Drops step messages already queued at this moment; it does not stop threads or
			// timers, which callers that need it do through stopListening.
			cancelPendingMessages();
			TtsManager tts = TtsManager.getInstance();
			Handler ttsHandler = NaviManager.getInstance().getUiHandler();
			// Speaks the end-of-test phrase through the TTS manager, using the app's UI handler
			// for its callback.
			tts.playWithCallback(ttsHandler, 1, 
					"检测终止", 0 , false);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/*
	 * 移除所有待处理的检测消息
	 */
	private void cancelPendingMessages() {
		messageHandler.removeMessages(MSG_RESTART_CHECK);
		messageHandler.removeMessages(MSG_GPS_LISTEN_OK);
		messageHandler.removeMessages(MSG_GPS_LISTEN_FAILED);
		messageHandler.removeMessages(MSG_GPS_RELISTEN);
		messageHandler.removeMessages(MSG_GPS_DISABLED);
		messageHandler.removeMessages(MSG_SATELLITES_RECEIVING);
		messageHandler.removeMessages(MSG_NETWORK_ASSIST_TRY);
		messageHandler.removeMessages(MSG_NETWORK_ASSIST_OFF);
		messageHandler.removeMessages(MSG_SATELLITE_COUNT);
		messageHandler.removeMessages(MSG_SATELLITE_POLL_END);
		messageHandler.removeMessages(MSG_LOCATE_TIMEOUT);
		messageHandler.removeMessages(GpsSearchManager.MSG_LOCATION_FIXED);
	}
	
	/*
	 * 停止检测并释放监听
	 */
	public void stopDetection() {
		// Same teardown as the back button without closing the dialog, plus clearing queued step
		// messages; it does not change detecting or the buttons.
		gpsManager.stopListening();
		if (positionView != null) {
			positionView.stopTimer();
		}
		cancelPendingMessages();
	}
}
