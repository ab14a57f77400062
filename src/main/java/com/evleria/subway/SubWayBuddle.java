/*
 * Draws the station info bubble: a fixed-width panel filled with the station name and one row per
 * line, each row listing its stop entries. It sits inside a full-height container and is placed
 * over the map by changing that container's padding. setStationInfo fills the content and
 * setPosition moves it, while show and hide only toggle visibility and ignore a null activity.
 */
package com.evleria.subway;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;

public class SubWayBuddle extends LinearLayout{
	private Context context;
	private TextView pointText;
	private LinearLayout lineLayout;
	private LinearLayout bubbleLayout;
	private int pointX = 0;
	private int pointY = 0;
	/**
	 * Four fifths of the shorter screen side plus 10 px; for example, 480x800 gives 384+10 = 394.
	 */
	private int bubbleWidth = 0;
	
	public SubWayBuddle(Context context){
		super(context);
		this.context = context;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		this.setLayoutParams(params);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		bubbleLayout = (LinearLayout) inflater.inflate(R.layout.subway, null);
		if(context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels)
			bubbleWidth = context.getResources().getDisplayMetrics().heightPixels*4/5;
		else
			bubbleWidth = context.getResources().getDisplayMetrics().widthPixels*4/5;
		bubbleWidth+=10;
		LayoutParams bubbleParams = new LayoutParams(bubbleWidth, LayoutParams.WRAP_CONTENT);
		bubbleLayout.setLayoutParams(bubbleParams);
		pointText = (TextView) bubbleLayout.findViewById(R.id.subpoint);
	    lineLayout = (LinearLayout) bubbleLayout.findViewById(R.id.sublayout);
	    this.addView(bubbleLayout);
	    this.setGravity(Gravity.BOTTOM);
	    Rect frame = new Rect();
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top padding starts at the status bar height; setPosition later overwrites all
		// padding.
		setPadding(0, frame.top, 0, 0);
	}
	
	/**
	 * A null station is ignored. The line rows are rebuilt, and the bubble made visible, only when
	 * the station has a line list.
	 */
	public void setStationInfo(Station s){
		if(s == null)
			return;
		pointX = s.x;
		pointY = s.y;
		pointText.setText(s.name);
		if(s.lines != null){
			if(lineLayout != null)
				lineLayout.removeAllViews();
			if(this.getVisibility()!=View.VISIBLE){
				this.setVisibility(View.VISIBLE);
			}
			for(int i = 0; i < s.lines.size(); i++){
				SubwayLine line = s.lines.get(i);
				if(line != null){
					LinearLayout linebubble = createLineView(line);
					if(linebubble != null)
						lineLayout.addView(linebubble);
				}
			}
			
		}		
	}
	/**
	 * With bottom gravity, the padding moves the panel. Left padding is x minus half the width
	 * minus 3 dp, and bottom padding is screen height minus y minus 3 dp. For example, x 300, y
	 * 500, width 394, height 800 and 3 dp = 6 px give left 97 and bottom 294. A null point keeps
	 * the previous coordinates.
	 */
	public void setPosition(TouchPoint p){
		if(p != null ){
			pointX = p.offsetX;
			pointY = p.offsetY;
		}
		int bottom = context.getResources().getDisplayMetrics().heightPixels;
		int top = 0 - context.getResources().getDisplayMetrics().heightPixels;
		int width = bubbleWidth;
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		int bottom1 = bottom - pointY - (int) px;
		setPadding(pointX - width/2- (int)px, top, 0, bottom1);
	}
		
	/**
	 * Builds one line row, with the name and a colour made from the line's stationCount, direction
	 * and status fields. Each entry in its stations list adds a time row, and a null line returns
	 * null.
	 */
	public LinearLayout createLineView(SubwayLine linfo){
		LinearLayout llayout = null;
		if(linfo != null ){
			LayoutInflater inflater = LayoutInflater.from(context);
			llayout = (LinearLayout) inflater.inflate(R.layout.subway_line, null);
			TextView lineLeft = (TextView) llayout.findViewById(R.id.lineLeft);
			ImageView lineRight = (ImageView) llayout.findViewById(R.id.lineRight);
			LinearLayout line_details = (LinearLayout)llayout.findViewById(R.id.linetimedetails);
			lineLeft.setText(linfo.name);
			lineLeft.setBackgroundColor(Color.rgb(linfo.stationCount,linfo.direction,linfo.status));
			lineRight.setBackgroundColor(Color.rgb(linfo.stationCount,linfo.direction,linfo.status));
			if(linfo.stations != null ){
				for(int i = 0; i < linfo.stations.size(); i++){
					LinearLayout timeview = createTimeView(linfo.stations.get(i));
					if(timeview != null)
						line_details.addView(timeview);
				}
			}
		}
		return llayout;
	}
	
	/**
	 * Puts name, alias and code into the three text views; returns null for a null entry.
	 */
	public LinearLayout createTimeView(StationInfo sinfo){
		LinearLayout tlayout = null;
		if(sinfo != null ){
			LayoutInflater inflater = LayoutInflater.from(context);
			tlayout = (LinearLayout) inflater.inflate(R.layout.subway_linetime_details, null);
			TextView locname = (TextView)tlayout.findViewById(R.id.linelocname);
			TextView startText = (TextView)tlayout.findViewById(R.id.textstart);
			TextView endText = (TextView)tlayout.findViewById(R.id.textend);
			locname.setText(sinfo.name);
			startText.setText(sinfo.alias);
			endText.setText(sinfo.code);
		}
		return tlayout;
	}
	
	public void show(Activity a){
		if(a == null)
			return;
		if(this.getVisibility() != View.VISIBLE){
			this.setVisibility(View.VISIBLE);
		}
	}
	
	public void hide(Activity a){
		if(a == null)
			return;
		// INVISIBLE keeps the bubble's layout space, unlike GONE.
		if(this.getVisibility() == View.VISIBLE)
			this.setVisibility(View.INVISIBLE);
	}
}
