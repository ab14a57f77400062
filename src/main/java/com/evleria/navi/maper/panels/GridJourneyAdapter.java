/*
 * Adapts a list of strings to one Button per entry. Every button is created up front, and getView
 * labels it each time it is called.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;

public class GridJourneyAdapter extends BaseAdapter{
	private ArrayList<String> mThumbIds;
	private ArrayList<Button> mButtons=new ArrayList<Button>();
	public GridJourneyAdapter(Context context,ArrayList<String> thumbIds) {		
		mThumbIds=thumbIds;
		// Buttons are built once per string here, so getItem returns them before they are ever
		// displayed.
		for(int i=0;i<mThumbIds.size();i++){
			Button b=new Button(context);
			mButtons.add(b);		
		}
	}
	public int getCount() {		
		return mThumbIds.size();
	}
	public Object getItem(int position) {		
		return mButtons.get(position);
	}
	public long getItemId(int position) {	
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		Button b ;
		// A recycled view is only relabelled; only fresh buttons get text size 16.
		if (convertView == null) {			
			b = mButtons.get(position);
			b.setTextSize(16);
		} else {
			b = (Button) convertView;
		}		
		b.setText(mThumbIds.get(position));
		return b;
	}
}
