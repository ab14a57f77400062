/*
 * Builds the GPS test screen in code: a title bar at the top, a two-button bar at the bottom, and
 * a scroll view between them holding a help image, a loading spinner and an error text. The
 * constructor starts a GpsHelpImageLoader, whose result messages reach uiHandler, which hides the
 * spinner and shows either the bitmap or the error text. The detect button opens the GPS test
 * dialog only when the GPS provider is enabled and otherwise speaks a prompt. The reset button
 * opens the system location settings. The loader is cancelled when the view is detached.
 */
package com.evleria.gpstest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.dlg.DialogManager;
import com.evleria.tts.TtsManager;
import com.evleria.widget.PaddingFixer;

/**
 * 主界面类
 *
 */
public class GpsTestMainView extends RelativeLayout
{
	private Context context;
	private LinearLayout statusLayout;
	private ImageView mapImage;
	private GpsHelpImageLoader imageLoader = null;
	private TextView errorText;
	/**
	 * Created with the no-arg constructor, so messages are handled on the looper of the thread
	 * that builds the view, where it may touch the widgets.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every result hides the spinner first, whether the load succeeded or not.
			statusLayout.setVisibility(View.GONE);
	        switch (msg.what) { 
            case GpsHelpImageLoader.MSG_HELP_IMAGE_LOADED: 
            	// A loaded message whose obj is not a Bitmap, including a null obj, is shown as a
            	// failure.
            	if( msg.obj instanceof Bitmap )
            	{
	            	mapImage.setImageBitmap((Bitmap)msg.obj);
	            	mapImage.setVisibility(View.VISIBLE);
            	}
            	else
            	{
            		errorText.setVisibility(View.VISIBLE);
            	}
                break; 
            case GpsHelpImageLoader.MSG_HELP_IMAGE_FAILED: 
            	errorText.setVisibility(View.VISIBLE);
                break; 
	        }
	    }
	 };

	public GpsTestMainView(Context context)
	{
		super(context);

		this.context = context;
		this.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
		// Alpha 100 of 255 gives a translucent dark grey behind the child layouts.
		this.setBackgroundColor(Color.argb(100,0x3c,0x3c,0x3c));
		
		/**
		 * 主界面功能区域
		 */
		RelativeLayout mainlayout = new RelativeLayout(this.context);
		mainlayout.setBackgroundColor(Color.BLACK);
		// Id 200 is the anchor for the scroll view's BELOW rule, so it must stay unique among this
		// layout's children.
		mainlayout.setId(200);
		{
			ProgressBar titleProgress = new ProgressBar(this.context);
			titleProgress.setVisibility(View.INVISIBLE);  
			// Id 300 is passed to the title's CENTER_VERTICAL rule.
			titleProgress.setId(300);
			
			RelativeLayout.LayoutParams progressLP =  new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mainlayout.addView(titleProgress, progressLP);
			
			//	文字标题
			TextView title=new TextView(this.context);
			title.setSingleLine(true);
			title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			
			SpannableString boldStr =new SpannableString("GPS检测工具");
			title.setTextColor(Color.WHITE);
			// The bold span covers the whole title string, from index 0 to its length.
			boldStr.setSpan(new StyleSpan(Typeface.BOLD), 0, boldStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			title.setText(boldStr);  
			RelativeLayout.LayoutParams titleLP =  new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			// For CENTER_VERTICAL, RelativeLayout only checks that the value is non-zero, so 300
			// centres the title vertically rather than naming an anchor view.
			titleLP.addRule(RelativeLayout.CENTER_VERTICAL,300);
			mainlayout.addView(title, titleLP);
	
			RelativeLayout.LayoutParams mainlayoutLP=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mainlayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			this.addView(mainlayout,mainlayoutLP);
		}
		
		// 滚动面板
		ScrollView scrollView = new ScrollView(this.context);
		PaddingFixer.getInstance().fixScrollViewPadding(scrollView);
		// This must run before the loader starts, because it assigns mapImage, statusLayout and
		// errorText, which uiHandler dereferences when a result arrives.
		View contentView = createContentView(this.context);
				
		imageLoader = new GpsHelpImageLoader(this.context, uiHandler);
				
		// Loading starts as soon as the view is built, and onDetachedFromWindow stops it.
		imageLoader.start();
		scrollView.addView(contentView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		//	开始检测、重启GPS按钮	
		Button detectButton = new Button(context);
		detectButton.setText("开始检测");
		Button resetButton = new Button(context);
		resetButton.setText("重启GPS");
		detectButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(final View v) {
				LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				// The check runs on each click, so turning GPS on in the settings screen takes
				// effect without rebuilding the view.
				boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				
				if (isGPSEnabled)
				{
					((Activity)context).removeDialog(DialogManager.DIALOG_GPS_TEST);
					((Activity)context).showDialog(DialogManager.DIALOG_GPS_TEST);
				}
				else
				{
					TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1, 
							"GPS未开启，请使用\"重启GPS\"开启后再检测", 0L, false);
				}
			}
		});
		resetButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(final View v) {
				try
				{
					// Opening the settings page can fail, for example when no activity handles the
					// intent; the catch below speaks instructions instead.
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					((Activity)context).startActivityForResult(intent, 0);
				}
				catch(Exception e)
				{
					TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1,
							"无法打开GPS设置页面，请手动在系统设置页面进入后采取关闭、开启操作", 0L, false);
				}
			}
		});
		// 	开始检测、重启GPS按钮的容器
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Each button has weight 1, so the two split the bar's width equally.
		buttonLayout.addView(detectButton, new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttonLayout.addView(resetButton, new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		
		RelativeLayout.LayoutParams buttonLP =  new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Id 100 is the anchor for the scroll view's ABOVE rule.
		buttonLayout.setId(100);
		this.addView(buttonLayout, buttonLP);
		
		RelativeLayout.LayoutParams scrollLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The scroll view is pinned between the button bar (id 100) and the title bar (id 200) and
		// fills the space left between them.
		scrollLP.addRule(RelativeLayout.ABOVE, 100);
		scrollLP.addRule(RelativeLayout.BELOW, 200);
		this.addView(scrollView, scrollLP);
	}

	
	
	/**
	 * 创建内容
	 */
	private View createContentView(Context context) {
		FrameLayout frameLayout = new FrameLayout(context);
		// create image
		mapImage = new ImageView(context);
		// The image stays hidden until uiHandler receives a Bitmap.
		mapImage.setVisibility(View.GONE);
		mapImage.setScaleType(ImageView.ScaleType.FIT_START);
		
		RelativeLayout.LayoutParams imageLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		imageLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		frameLayout.addView(mapImage);
		
		// create progress bar
		statusLayout = new LinearLayout(context);
		statusLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		statusLayout.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		progress.setPadding(0, 0, 0, 0);
		progress.setVisibility(View.VISIBLE);
		
		statusLayout.addView(progress);
		frameLayout.addView(statusLayout);
		
		// create error text
		errorText = new TextView(context, null, android.R.attr.textAppearanceMedium);
		errorText.setText("图片加载失败，请检查网络后，重新加载！");
		// Shown by uiHandler on a failure message or on a loaded message without a Bitmap.
		errorText.setVisibility(View.GONE);
		
		frameLayout.addView(errorText);
		return frameLayout;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if( imageLoader != null )
		{
			// Stops the loader started in the constructor once the view leaves its window.
			imageLoader.cancel();
		}
	}
	
}
