/*
 * Side drawer that polls the GPS status and lists the satellites passing a sanity filter, their
 * PRN numbers and signal strengths, and the elapsed test time. startTimer schedules a one-second
 * TimerTask that counts up to a duration taken from the settings and reloads satellites on a
 * worker thread on every second tick. Each tick posts to timerHandler, so updateTexts runs on the
 * handler's thread. Message 778 stops the timer once the duration is reached. The drawer listeners
 * swap the handle between the plain image and one rotated 180 degrees.
 */
package com.evleria.gpstest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.widget.PaddingFixer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定位侧边栏类
 *
 */
public class GpsTestPositionView extends LinearLayout {
	private ImageButton handleButton;
	private TextView countText;
	private TextView prnText;
	private TextView snrText;
	private TextView timeText;
	private HorizontalScrollView contentScroll;
	private TextView divider;
	private SlidingDrawer drawer;
	/**
	 * Records what openDrawer and closeDrawer last requested; the drawer's own listeners do not
	 * update it, so a drag by the user leaves it unchanged.
	 */
	private boolean opened = false;
	private Context context;

	private Timer timer;
	private TimerTask timerTask;
	private Bitmap handleBitmap;
	private List<Integer> prnList;
	/**
	 * Both lists are replaced by loadSatellites on a worker thread and read by updateTexts.
	 */
	private List<Float> snrList = null;
	private int defaultMode = 2;
	/**
	 * elapsed counts one-second ticks since startTimer; duration is the chosen limit in seconds.
	 */
	private int elapsed, duration;
	
	private static final int MAX_SATELLITES = 12;
	private int usedCount, visibleCount;
	/**
	 * The "00" pattern pads to at least two digits with no decimals, so PRN 5 prints as 05 and SNR
	 * 23.6 rounds to 24.
	 */
	private DecimalFormat prnFormat = new DecimalFormat("00");
	private DecimalFormat snrFormat = new DecimalFormat("00");
	/**
	 * Message 778 ends the run, and every other code, including the 0 sent on each tick, refreshes
	 * the texts.
	 */
	private Handler timerHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 778:
				stopTimer();
				break;
			default:
				updateTexts();
				break;
			}
		}
	};
	
	public GpsTestPositionView(Context context) {
		super(context);
		this.context = context;
		
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		LinearLayout wholeLayout = new LinearLayout(this.context);
		wholeLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(this.context); 
		LinearLayout wholeLayout2 = (LinearLayout) inflater.inflate(R.layout.slidingdrawer, null);
		handleButton = (ImageButton)wholeLayout2.findViewById(R.id.handle);
		drawer = (SlidingDrawer)wholeLayout2.findViewById(R.id.sliding);
		drawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {				
			public void onDrawerClosed() {
				// The old bitmap is recycled before it is replaced, so each drawer flip holds only
				// one handle bitmap; a closed drawer gets the unrotated image.
				if (handleBitmap != null) {
					handleBitmap.recycle();
					handleBitmap = null;
				}
				handleBitmap = createHandleBitmap(true);
				handleButton.setImageBitmap(handleBitmap);
			}
		});
		drawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			public void onDrawerOpened() {
				if (handleBitmap != null) {
					handleBitmap.recycle();
					handleBitmap = null;
				}
				// An open drawer gets the handle rotated by 180 degrees.
				handleBitmap = createHandleBitmap(false);
				handleButton.setImageBitmap(handleBitmap);
			}
		});
		
		// The initial handle matches the closed state.
		handleBitmap = createHandleBitmap(true);
		handleButton.setImageBitmap(handleBitmap);
		handleButton.setBackgroundResource(R.drawable.btn_gpscheck_selector);
		
		countText = new TextView(this.context);
		countText.setSingleLine(true);
		countText.setTextColor(Color.BLACK);
		prnText = new TextView(this.context);
		prnText.setSingleLine(true);
		prnText.setPadding(0, 20, 0, 0);
		prnText.setTextColor(Color.BLACK);
		snrText = new TextView(this.context);
		snrText.setSingleLine(true);
		snrText.setPadding(0, 20, 0, 0);
		snrText.setTextColor(Color.BLACK);
		timeText = new TextView(this.context);
		timeText.setSingleLine(true);
		timeText.setPadding(0, 20, 0, 0);
		timeText.setTextColor(Color.BLACK);

		wholeLayout.addView(countText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		wholeLayout.addView(prnText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		wholeLayout.addView(snrText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		wholeLayout.addView(timeText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		ScrollView contentView = new ScrollView(this.context);
		PaddingFixer.getInstance().fixScrollViewPadding(contentView);
		contentView.setVerticalScrollBarEnabled(true);

		contentView.addView(wholeLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		contentScroll =(HorizontalScrollView)wholeLayout2.findViewById(R.id.content);
		contentScroll.setHorizontalScrollBarEnabled(true);
		contentScroll.setFillViewport(true);
		contentScroll.addView(contentView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		contentScroll.setBackgroundResource(R.color.background);
		
		// 分割线
		divider = new TextView(this.context);
		{
			divider.setBackgroundColor(Color.argb(255, 0x42, 0x97, 0xff));
			divider.setWidth(2);
		}
		
		
		addView(wholeLayout2, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		contentScroll.setVisibility(GONE); 
		
		
		// The first fill shows a count of 0, empty lists and 0/0 seconds, because no timer has run
		// yet.
		updateTexts();
	}

	private void updateTexts() {
		countText.setText("可用卫星数：" + visibleCount);

		prnText.setText("卫星编号：");
		if (prnList != null)
		{
			// setText above clears the old line, then each entry is appended with two spaces on
			// each side.
			for (int prn : prnList) {
				prnText.append("  " + prnFormat.format(prn) + "  ");
			}
		}
        
		snrText.setText("信号强度：");
		if (snrList != null)
		{
			for (float snr : snrList) {
				snrText.append("  " + snrFormat.format(snr) + "  ");
			}
		}

		timeText.setText("时间：" + elapsed + "/" + duration + "(秒)");
	}
	
	public void startTimer()
    {	
		int []times = {0x1e,0x3c,0x78,0xb4}; //30秒、60秒、120秒、180秒
		// Settings key 26 holds an index into times; when the key is absent the index is 0, giving
		// 30 seconds, and a stored value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		duration = times[(NaviManager.getInstance().getMapActivity().m_App.getIntSettings().containsKey(26) ? ((Integer) NaviManager.getInstance().getMapActivity().m_App.getIntSettings().get(26)).intValue() : 0)];
		elapsed = 0;
		// An earlier run is torn down first, so calling startTimer twice does not leave two tasks
		// ticking.
		if (timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;	
		}
		if (timer != null)
		{
			timer.purge();
			timer.cancel();
			timer = null;
		}
		timerTask = new TimerTask() {
			public void run() {
				// With a duration of 30, the first run happens at once; ticks 1 to 30 increment
				// elapsed, ticks 2, 4 and so on up to 30 reload satellites (15 loads), and the
				// 31st tick sends 778.
				if (elapsed < duration)
				{
					++elapsed;
					if (elapsed % 2 == 0)
					{
						// The load runs off the Timer thread, and the refresh message is sent only
						// after it returns, so that tick's texts show the new lists.
						new Thread(){
							public void run(){
								loadSatellites();
								timerHandler.sendEmptyMessage(0);
							}
						}.start();
					}
					else
					{
						timerHandler.sendEmptyMessage(0);
					}
				}
				else
				{
					timerHandler.sendEmptyMessage(778);
				}
			}
		};
		
		timer = new Timer();
		timer.schedule(timerTask, 0, 1000);
	}

	public void stopTimer() {
		// Cancelling the task ends the ticks, and the fields are nulled so the next startTimer
		// builds fresh ones.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.purge();
			timer = null;
		}
	}

	@SuppressWarnings("unchecked") 
    private void loadSatellites() 
    {
      GpsStatus status = null; 
      // Without a location service, status stays null and the previous lists and counts are kept.
      if(((EnaviAplication)context.getApplicationContext()).getLocationService() != null)
      {
          status = ((EnaviAplication)context.getApplicationContext()).getLocationService().getGpsStatus();
      }
      if (status != null) 
      { 
          Iterator satellites = status.getSatellites().iterator(); 
          int maxSatellites = status.getMaxSatellites(); 
          // When getMaxSatellites reports 0 or less, the previous scan's results stay in place.
          if (maxSatellites > 0)
          { 
              // New lists on each load mean entries from an earlier scan never carry over.
              prnList = new ArrayList<Integer>();
              snrList = new ArrayList<Float>();
            
              usedCount = 0;
              visibleCount = 0;
              while (satellites.hasNext()) 
              { 
                  GpsSatellite satellite = (GpsSatellite) satellites.next(); 
                  int prn = satellite.getPrn();
                  float snr = satellite.getSnr(); 
                  float mElevationAngle = satellite.getElevation();
                  float mAzimuthAngle = satellite.getAzimuth();
                  // A satellite counts only with elevation below 90, azimuth of 0 or more, a PRN
                  // of 1 or more and an SNR of 0 or more, so a PRN of 0 is skipped.
                  if(!((mElevationAngle >= 90)||(mAzimuthAngle < 0)||(prn < 1)||(snr < 0)))
                  {
                    prnList.add(prn);
                    snrList.add(snr);
                    if (satellite.usedInFix())
                        ++usedCount;
                    ++visibleCount;
                  }
              }
          } 
      } 
    }

	
	public void openDrawer() {
		if (!opened) {
			// The animation runs only on a state change, but the flag is set either way.
			drawer.animateOpen();
		}
		opened = true;
	}
	
	public void closeDrawer() {
		if (opened) {
			drawer.animateClose();
		}
		opened = false;
	}

	private Bitmap createHandleBitmap(boolean isInit) {
		Bitmap result = BitmapFactory.decodeResource(getResources(), R.drawable.ui_gps_btn);
		// false produces a copy rotated by 180 degrees and recycles the decoded original, so the
		// caller holds just one bitmap.
		if (!isInit) {
			Matrix m = new Matrix();
		    m.postRotate(180);
			Bitmap bitmap2 = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, false);
			result.recycle();
			result = bitmap2;
		}
		return result;
	}
	
}
