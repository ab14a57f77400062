/*
 * Binds a list of nearby points of interest to list rows, each showing a running number, a
 * distance, a name with an optional icon or station suffix, and an address. Callers fill the
 * adapter with addItem and may call setOffset, which shifts the displayed numbers and the position
 * reported on detail clicks. Three clickable areas per row forward the row position to whichever
 * of the three callbacks has been registered; a click with no callback set does nothing. A final
 * item flagged isTip is drawn as a plain centered text row instead of a normal row.
 */
package com.evleria.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.BitmapUtils;

import java.util.ArrayList;

public class PoiAroundAdapter extends BaseAdapter{

	private Activity activity;
	private PoiListItem selectedItem;
	private ArrayList<PoiListItem> items;
	private int selectedPosition;
	/**
	 * Added to the row position both for the displayed number and for the position sent to the
	 * bottom-right callback; with offset 20, row 0 shows "21" and reports 20.
	 */
	private int offset;
	/**
	 * Built once in the constructor and reused on every bind, so each row shares the same span
	 * objects.
	 */
	SpannableString carWashPrefix;
	SpannableString busStopSuffix;
	SpannableString subwayStationSuffix;
	private	OnTopClickListener topClickListener = null;
	private OnBottomLeftClickListener bottomLeftClickListener = null;
	private OnBottomRightClickListener bottomRightClickListener = null;
	public interface OnTopClickListener{
		void onLayoutTopClickListener(int position);
	}
	public interface OnBottomLeftClickListener{
		void onLayoutBottomLeftClickListener(int position);
	}
	public interface OnBottomRightClickListener{
		void onLayoutBottomRightClickListener(PoiBase poi,int position, int pageNum);
	}
	
	/**
	 * The ImageSpan covers indices 0 to 4, all four spaces, so the placeholder draws as the icon
	 * rather than as blank text. AbsoluteSizeSpan(20) sets the station suffixes to 20 pixels,
	 * independent of the name's own size.
	 */
	public PoiAroundAdapter(Activity activity){
		this.activity = activity;
		items = new ArrayList<PoiListItem>();
		carWashPrefix = new SpannableString("    ");
		busStopSuffix = new SpannableString("-公交车站");
		subwayStationSuffix = new SpannableString("-地铁站");
		Bitmap carWashIcon= BitmapFactory.decodeResource(activity.getResources(), R.drawable.car_wash_icon);
		ImageSpan imgSpan = new ImageSpan(activity, carWashIcon, ImageSpan.ALIGN_BASELINE);
		carWashPrefix.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		busStopSuffix.setSpan(new AbsoluteSizeSpan(20), 0, busStopSuffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		subwayStationSuffix.setSpan(new AbsoluteSizeSpan(20), 0, subwayStationSuffix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	public void addItem(PoiListItem item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions are clamped rather than rejected: with 5 items, -3 returns item 0
		// and 9 returns item 4.
		if (position < 0)
			position = 0;
		else if (position > items.size() - 1)
			position = items.size() - 1;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Get the current selected item
	 */
	public PoiListItem getSelectedItem()
	{
		return selectedItem;
	}
	
	/**
	 * Get the current selected item position
	 */
	public int getSelectedPosition()
	{
		return selectedPosition;
	}
	@Override
	public View getView(final int position, View mview, ViewGroup parent) {

		final PoiListItem item = items.get(position);

		// Only the last item can be a tip row. A fresh layout is built on every call and given no
		// tag, so it is never reused as a normal row.
		if (position == (items.size() - 1) && item.isTip) {
			LinearLayout linearlayout = new LinearLayout(activity);
			mview = linearlayout;
			linearlayout.setGravity(Gravity.CENTER_HORIZONTAL);
			linearlayout.setBackgroundResource(R.drawable.listview_bg_light);
			TextView txtTip = new TextView(activity);
			txtTip.setText(item.tipText);

			txtTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			txtTip.setTextColor(Color.BLACK);
			txtTip.setPadding(0, 25, 0, 25);
			txtTip.setGravity(Gravity.CENTER);
			linearlayout.addView(txtTip);
		} else {
			AroundItemHolder holder = null;
			// Re-inflates when there is nothing to recycle or the recycled view has no holder tag,
			// as happens with a tip row.
			if (mview == null || !(mview.getTag() instanceof AroundItemHolder)){
				holder  = new AroundItemHolder();
				mview = LayoutInflater.from(activity).inflate(R.layout.ui_poilist_around_item, null);
				holder.topLayout = (RelativeLayout)mview.findViewById(R.id.rl_top);
				holder.countText = (TextView)mview.findViewById(R.id.tv_countNum);
				holder.distanceText = (TextView)mview.findViewById(R.id.tv_dis);
				holder.nameText = (TextView)mview.findViewById(R.id.tv_name);
				holder.addressText = (TextView)mview.findViewById(R.id.tv_address);
				holder.naviLayout = (LinearLayout)mview.findViewById(R.id.ll_navi);
				holder.detailLayout = (LinearLayout)mview.findViewById(R.id.ll_detail);
				// Recorded only when the row is inflated and kept when the view is later recycled
				// for another position; it is passed as the third argument of the bottom-right
				// callback.
				holder.index = position;
				mview.setTag(holder);
			}else {
				holder = (AroundItemHolder)mview.getTag();
			}
			
			holder.countText.setText("" + (offset + position + 1));
			// Listeners are replaced on every bind so each one captures the row's current position
			// instead of the position of an earlier bind.
			holder.topLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(topClickListener!=null)
						topClickListener.onLayoutTopClickListener(position);
				}
			});
			holder.naviLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(bottomLeftClickListener!=null)
						bottomLeftClickListener.onLayoutBottomLeftClickListener(position);
				}
			});
			final AroundItemHolder current = holder;
			holder.detailLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The POI, the offset-adjusted position, and the holder's inflation-time index
					// are passed through.
					if(bottomRightClickListener!=null)
						bottomRightClickListener.onLayoutBottomRightClickListener(item.poi,position+offset,current.index);
					
				}
			});
			// Items carrying CAR_SISTANT with coupon 1 get the icon prefix before the name. Items
			// carrying BUS_LIST get the subway suffix for type 2 or the bus suffix for type 1, and
			// other types get the plain name.
			if ( item.poi.getPoiExtra().containsKey("CAR_SISTANT")){
				if ( item.poi.coupon == 1){
					holder.nameText.setText(carWashPrefix);
					holder.nameText.append(" ");
					holder.nameText.append(item.poi.name);
				}else holder.nameText.setText(item.poi.name);
			}else if ( item.poi.getPoiExtra().containsKey("BUS_LIST")){						
			
					holder.nameText.setText(item.poi.name);
					if ( item.poi.type == 2 )
						holder.nameText.append(subwayStationSuffix);
					else if ( item.poi.type == 1 )
						holder.nameText.append(busStopSuffix);
			}else
				holder.nameText.setText(item.poi.name);		
			
			// Set distance text
			String sDistance = BitmapUtils.formatDistance(item.distance);
			// INVISIBLE rather than GONE keeps the distance slot's space, so the row layout does
			// not shift when no distance is given.
			if (TextUtils.isEmpty(sDistance)){
				holder.distanceText.setVisibility(View.INVISIBLE);
			}else{
				holder.distanceText.setVisibility(View.VISIBLE);
				holder.distanceText.setText(sDistance);
			}
			//Set address
			if (item.poi.getPoiExtra().containsKey("BUS_LIST")){
				if ( item.poi.content!= null && !item.poi.content.equals("")){
					holder.addressText.setVisibility(View.VISIBLE);
					holder.addressText.setText(item.poi.content);
					holder.addressText.setSingleLine();
					holder.addressText.setEllipsize(TruncateAt.END);
				}else{
					holder.addressText.setVisibility(View.INVISIBLE);
				}
			}else {
				if(item.poi.address!=null && !item.poi.address.equals("")){
					holder.addressText.setVisibility(View.VISIBLE);
					holder.addressText.setText(item.poi.address);
				}else{
					holder.addressText.setVisibility(View.INVISIBLE);
					holder.addressText.setGravity(Gravity.CENTER_VERTICAL);
				}
			}
			
		}
		return mview;

	}
	public void setTopClickListener(OnTopClickListener topListener){
		this.topClickListener = topListener;
	}
	public void setBottomLeftClickListener(OnBottomLeftClickListener bottomLeftClickListener){
		this.bottomLeftClickListener = bottomLeftClickListener;
	}
	public void setBottomRightClickListener(OnBottomRightClickListener bottomRightClickListener){
		this.bottomRightClickListener = bottomRightClickListener;
	}
	public class AroundItemHolder{
		public RelativeLayout topLayout;
		public TextView countText;
		public TextView distanceText;
		public TextView nameText;
		public TextView addressText;
		public LinearLayout naviLayout;
		public LinearLayout detailLayout;
		public int index;
	}
	/**
	 * Does not notify observers, so callers must call notifyDataSetChanged after clearing and
	 * refilling.
	 */
	public void clear() {
		if (items != null)
			items.clear();
	}
	
	/**
	 * Notifies immediately so the visible numbers are redrawn with the new offset.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
		notifyDataSetChanged();
	}
	
	
}
