/*
 * Shows a flipping bubble naming the points of interest found at the map centre, and lets a tap on
 * it open the map menu for that point. A map focus change calls ReSet, which hands off through a
 * worker thread to mapHandler. mapHandler looks up the POIs at the centre, removes duplicates and
 * rebuilds the ViewFlipper of TextMapView labels. It then sizes and positions the button that
 * overlays them and, when there are several labels, starts a Timer that posts MSG_FLIP to the
 * second handler to restart flipping. The isTimeOut flag, the centre point, the flipper and the
 * timer are shared between these steps.
 */
package com.evleria.navi.maper.panels;

import com.evleria.maplet.Point2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapPointInfo;
import com.evleria.maplet.mapex.MapControler;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.bubble.PicMapButton;
import com.evleria.navi.bubble.TextMapView;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MapInfoPanel extends LinearLayout implements MapControler.MapStatusListener {
	PicMapButton btn = null;
	ViewFlipper vf = null;
	FrameLayout fl = null;
	LinearLayout ll = null;
	Timer timer = null;
	/**
	 * True while no lookup is pending; ReSet only starts one when this is set, and mapHandler sets
	 * it back once its lookup has run.
	 */
	private boolean isTimeOut = true;
	/**
	 * Centre point of the latest lookup, kept so the click listener can compare it with the
	 * current POI and build a new one from it.
	 */
	private Point2 point; //储存当前点的坐标位置
	
	private final int MSG_FLIP = 1;
	/**
	 * Created without a Looper, so it runs on the thread that built the panel; the Timer thread
	 * cannot touch views itself and posts MSG_FLIP here instead.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FLIP:
					vf.showNext();
					// Each label is held for 3000 ms and slides upward out and in, and flipping
					// restarts from the next child on every tick.
					vf.setFlipInterval(3000);
					vf.setOutAnimation(AnimationUtils.loadAnimation(
							vf.getContext(), R.anim.push_up_out));
					vf.setInAnimation(AnimationUtils.loadAnimation(
							vf.getContext(), R.anim.push_up_in));
					vf.startFlipping();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	
	public MapInfoPanel(Context context) {
		super(context);
		
		fl = new FrameLayout(context);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		btn = new PicMapButton(context);
		fl.addView(btn);
		// The button stays hidden until mapHandler has sized it to a label and placed it.
		btn.setVisibility(View.INVISIBLE);

		ll = new LinearLayout(context);
		ll.setOrientation(VERTICAL);
		fl.addView(ll);
		addView(fl);
	}
	
	public synchronized void ReSet() {
		// Lookups happen only when the controller status is neither 1 nor 2, the map is not
		// switching to the GPS view, and no lookup is already pending.
		if (MainInfo.GetInstance().getNaviControler().getM_iCurStatus()!=1 
				&& MainInfo.GetInstance().getNaviControler().getM_iCurStatus()!=2
				&& !MainInfo.GetInstance().getNaviControler().isMbToGpsView() 
				&& isTimeOut) {
			// The worker thread only clears the flag and posts to mapHandler, so the lookup and
			// all view changes run on mapHandler's thread.
			Thread thrd = new Thread(){
				@Override
				public void run() {
					isTimeOut = false;
					mapHandler.sendEmptyMessage(0);
				}
			};
			thrd.start();
		}
	}
	
	/**
	 * Rebuilds the whole bubble from the POIs at the map centre; an empty or missing result hides
	 * the panel and leaves the old flipper in place.
	 */
	Handler mapHandler =  new Handler() {       
		 
        @Override  
		public void handleMessage(Message msg) {
        	point = new Point2();
        	HelloMap map = MainInfo.GetInstance().GetMap();
			map.getCenter(point); //得到中心点的坐标位置
			MapPointInfo mappInfo = map.MapGetMapPointInfo(point.x,
					point.y); //根据中心点的经纬度，抓取其中的POI信息
			isTimeOut = true;
			
			if (mappInfo == null||mappInfo.getPointList()==null
					||mappInfo.getPointList().size()==0) {
				MapInfoPanel.this.setVisibility(View.INVISIBLE);
				return;
			}
			MapInfoPanel.this.setVisibility(View.VISIBLE);
			ArrayList<MapPointEx> poiArry = mappInfo.getPointList();
			if (poiArry.size()==0) {
				MapInfoPanel.this.setVisibility(View.INVISIBLE);
				return;
			}

			Vector<Object> vec = new Vector<Object>();
			Vector<MapPointEx> poiVec = new Vector<MapPointEx>();
			int poiArrySize = poiArry.size();
			int i = 0;
			PoiBase poi = MainInfo.GetInstance().getPoi();
			// Entries that are null, unnamed or already seen by name are skipped. If an entry
			// matches the current POI by both id and name, the list is reduced to that single
			// entry and the scan stops.
			for (i=0; i<poiArrySize; i++) {
				if (poiArry.get(i)==null || poiArry.get(i).m_pName.equals("")) {
					continue;
				}
				if (vec.contains(poiArry.get(i).m_pName)) {
					continue;
				} else if (poi!=null && poi.id==poiArry.get(i).m_ID
							&&poi.name!=null && poi.name.equals(poiArry.get(i).m_pName)){
					poiVec.removeAllElements();
					poiVec.add(poiArry.get(i));
					break;
				}
				else {
					poiVec.add(poiArry.get(i));
					vec.add(poiArry.get(i).m_pName);
				}
			}
			if (poiVec.size()==0) {
				MapInfoPanel.this.setVisibility(View.INVISIBLE);
				return;
			}
			// Drops the old flipper and its labels before a new one is built, so labels from
			// earlier lookups never stack up.
			if (vf != null) {
				vf.removeAllViews();
				vf = null;
				ll.removeAllViews();
			}
			if (timer != null) {
				timer.cancel();
				timer = null; // 作为flag,不为null 代表 timer还在继续计时
			}	
			
			// With several labels, maxWidth takes the widest title but is capped at getMaxWidth_2.
			// For example, titles of 300 and 180 px with a cap of 250 give 250, and maxWidthNum
			// records the widest label.
			float maxWidth = 0f, maxHeight = 0f;
			int maxWidthNum = 0;
			final int arry_size = poiVec.size();
			TextMapView text = null;
			if (arry_size > 1) {
				text = new TextMapView(MainInfo.m_oContext);
				TextPaint m_TextPaint = text.getTitlePaint();
				for (i = 0; i < arry_size; i++) {
					if (m_TextPaint.measureText(poiVec.get(i).m_pName) > maxWidth) {
						maxWidth = m_TextPaint.measureText(poiVec.get(i).m_pName);
						maxWidthNum = i;
					}
				}
				if (!(text.getMaxWidth_2() > maxWidth)) {
					maxWidth = text.getMaxWidth_2();
				}
			}

			int num = 0;
			vf = new ViewFlipper(MainInfo.m_oContext);
			{
				String strInfo = null;
				for (i = 0; i < arry_size; i++) {
					text = new TextMapView(MainInfo.m_oContext);
					if (maxWidth > 0) {
						text.setMinWidth((int) maxWidth);
					}
					if (arry_size> 1) {
						// Reads "item i+1 of n" for each label; with a single label strInfo stays
						// null.
						strInfo = "第" + (i + 1) + "项，共"
								+ arry_size + "项";
					}
					text.setText(poiVec.get(i).m_pName, strInfo);
					// With one label, maxWidth is still 0 here, so it takes that label's
					// background width.
					if (i == arry_size - 1) {
						if (text.getBackground().getIntrinsicWidth() > maxWidth) {
							maxWidth = text.getBackground().getIntrinsicWidth();
						}
					}
					text.setVisibility(View.VISIBLE);
					if (i == maxWidthNum) {
						maxHeight = text.getBackground().getIntrinsicHeight();
					}
					vf.addView(text,num++);
				}
			}
			if (vf.getChildCount() > 1) {
				TextMapView textMap = (TextMapView)( vf.getChildAt(maxWidthNum));
				int tmp = textMap.getBackground().getIntrinsicWidth();
				if (tmp > maxWidth) {
					maxWidth = tmp;
				}
				btn.set((int) maxWidth, (int) maxHeight);
				timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(MSG_FLIP);
					}
				};
				// First flip comes after 3000 ms; the period grows with the label count, so 3
				// labels give 3×3500+3000+1000 = 14500 ms.
				timer.scheduleAtFixedRate(task, 3000,
						vf.getChildCount() * (3000 + 500) + 3000 + 1000);

			} else {
				//仅有一项时，根据当前项View设定btn的大小
				text = (TextMapView)vf.getChildAt(0);
				btn.set((int) maxWidth, text.getBackground()
						.getIntrinsicHeight());
			}
			ll.addView(vf);
			final Vector<MapPointEx> poiVec_ = poiVec;
			if (poiVec.get(0).m_pName!=null) {
				btn.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// Matches the shown label's title against the list. It reuses the current
						// POI when its coordinates equal the centre point, or else creates and
						// stores a new one. The map menu dialog is then removed and shown again,
						// so it is built fresh.
						TextMapView text = (TextMapView)vf.getCurrentView();
						String strName = text.getTitle().toString();
						final int arry_size = poiVec_.size();
						for (int i=0;i<arry_size; i++) {
							if (strName.equals(poiVec_.get(i).m_pName)) {
								PoiBase poi = null;
								if (MainInfo.GetInstance().getPoi() != null
										&& MainInfo.GetInstance().getPoi().x==point.x
										&& MainInfo.GetInstance().getPoi().y==point.y){
									poi = MainInfo.GetInstance().getPoi();
								} else {
									poi = new PoiBase(strName, null, null,
											point.x,point.y);
									MainInfo.GetInstance().setPoiBase(poi);

								}
								MainInfo.GetInstance().getNaviControler()
										.removeDialog(DialogManager.DIALOG_MAP_MENU);
								MainInfo.GetInstance().getNaviControler()
										.showDialog(DialogManager.DIALOG_MAP_MENU);

								if (null != poi) {
									new OpDB(v.getContext()).addCol(poi, false);
								}
								break;
							}
						}
					}
				});

				SetPos();
				btn.setVisibility(View.VISIBLE);
				MapInfoPanel.this.setVisibility(View.VISIBLE);
			} else {
				MapInfoPanel.this.setVisibility(View.INVISIBLE);
			}
        }
	};
	
	public void SetPos() {	
		int width = btn.getBackground().getIntrinsicWidth();
		int height = btn.getBackground().getIntrinsicHeight();
		DisplayMetrics dp = getResources().getDisplayMetrics();
		// Centres the button horizontally with its bottom 10 px above the screen middle. For
		// example, an 800 px tall screen and a 60 px button give top = 400−60−10 = 330.
		int top = dp.heightPixels / 2 - height - 10;
		int left = dp.widthPixels / 2 - width / 2;

		setPadding(left, top, 0, 0);
	}
	
	/*
	 * MapControler.MapStatusListener Method
	 */

	public void onFocusChanged(MapCoordinate curFocus) {
		MapPanelManager mpManger = MainInfo.GetInstance().getNaviControler()
				.getMPManager();
		// Refreshes only when the info panel is registered and the bus browser panel is absent or
		// not visible.
		if (mpManger.getM_MapInfo() != null
				&& (mpManger.getM_MPBus()==null
						||mpManger.getM_MPBus().getVisibility()!=View.VISIBLE)) {
			ReSet();
		}
	}

	public void onRotationAngleChanged(int curAngle) {

	}

	
	
}
