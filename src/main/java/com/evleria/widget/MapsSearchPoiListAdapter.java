/*
 * Lists POI search results as numbered rows; the last item may instead be drawn as a plain text
 * footer. Each row's top area posts message 3870 with its position to the handler, the navigate
 * area calls the bottom-left listener, and the detail area stores the selected item, records the
 * POI through NaviManager and EnaviAplication and opens PoiDetail. Shown numbers add pageOffset,
 * so several pages share one running count. Constructors given a Handler also keep a check-state
 * vector that addItem grows in step with items.
 */
package com.evleria.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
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

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.enavi.Act.PoiDetail;
import com.evleria.enavi.Act.PoiList;
import com.evleria.pubobj.PoiBase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import unnamed.RouteFlags;

/**
 * POI 列表适配器
 */
public class MapsSearchPoiListAdapter extends BaseAdapter implements OnClickListener {

    public static final int DEFAULT_TYPE = 0;
	/**
	 * Chooses the row badge handling and, on a detail tap, which extras are sent and which weight
	 * is set on the data loader; 0 from the Activity-only constructor, 1 from the two-argument
	 * one, any value from the three-argument one.
	 */
	private int listType = DEFAULT_TYPE;
	private int resultCount;
	private boolean clickLocked = false;
	/**
	 * One flag per item with matching indexes; stays null with the Activity-only constructor,
	 * which makes getCheckedPositions return null.
	 */
	private Vector<Boolean> checkStates = null;
	private Activity activity;
	/**
	 * Shared across rows and overwritten on each bind, so getHolder returns the holder of the row
	 * most recently drawn.
	 */
	private PoiViewHolder holder;
	private LabelHolder labelHolder;
	private ArrayList<PoiListItem> items;
	private boolean expandable = true;
	/**
	 * Count of results on earlier pages; added to each row's index for the number shown and for
	 * the list position sent to PoiDetail.
	 */
	private int pageOffset;
	private Handler handler;
	
	/**
	 * 列表模式
	 */
    public enum ListMode{
        /**
         * 搜索结果列表
         */
    	SearchResult
}
	private ListMode listMode = ListMode.SearchResult;

	public MapsSearchPoiListAdapter(Activity activity) {
		this.activity = activity;
		items = new ArrayList<PoiListItem>();
        listType = DEFAULT_TYPE;
	}
	public interface OnSelectListener {
		public void onSelect(int position);
	}
	
	public interface OnBottomLeftClickListener {
		public void onLayoutBottomLeftClickListener(int position);
	}
	
	public interface OnPoiActionListener {
		public void onPoiAction( PoiBase poi, int position, int action );
 	}
	
	/** select listener */
	private OnSelectListener selectListener = null;
	/** on click left bottom listener */
	private OnBottomLeftClickListener bottomLeftListener = null;
    /** 点击能够触发动作的listener */
	private OnPoiActionListener poiActionListener = null;
	
	public void setSelectListener( OnSelectListener listener ) {
		selectListener = listener;
	}
	
	public void setBottomLeftListener( OnBottomLeftClickListener listener ) {
		bottomLeftListener = listener;
	}
	public void setPoiActionListener( OnPoiActionListener listener) {
		poiActionListener = listener;
	}
	public PoiViewHolder getHolder() {
		return holder;
	}
	public MapsSearchPoiListAdapter(Activity act, int type, Handler hand) {
		this.activity = act;
		items = new ArrayList<PoiListItem>();
		this.listType = type;
		checkStates  = new Vector<Boolean>();
		handler=hand;
	}
	public MapsSearchPoiListAdapter(Activity act, Handler hand) {
		this.activity = act;
		items = new ArrayList<PoiListItem>();
		checkStates  = new Vector<Boolean>();
		handler=hand;
		listType=1;
	}
	public void setExpandable( boolean b ){
		expandable = b;
	}
	
	/**
	 * Keeps checkStates the same length as items by adding an unchecked flag per item whenever the
	 * vector exists.
	 */
	public void addItem( PoiListItem item ) {
		items.add( item );
		if( checkStates != null ) {
			checkStates.add( false );
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int i) {
		// Out-of-range indexes are clamped: with 5 items, -2 reads item 0 and 9 reads item 4. An
		// empty list still throws, because the index ends at 0 or -1.
		if( i < 0 ) {
			i = 0;
		} else if( i > items.size() - 1 ) {
			i = items.size() - 1;
		}
		return items.get( i );
	}

	public long getItemId(int i) {
		return i;
	}
	
	private PoiListItem selectedItem;
	public PoiListItem getSelectedItem() {
		return selectedItem;
	}
	
	private int selectedPosition ;
	public int getSelectedPosition(){
		return selectedPosition;
	}
	
	boolean selectedFlag = false;
	public boolean isSelected(){
		return selectedFlag;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PoiListItem item = items.get( position );

		
		// Only the last item can render as a footer; a footer flag on any other item is ignored
		// and that item is drawn as a normal row.
		if( position == items.size() - 1 && item.isFooter )
		{
			// The footer is built fresh each time and gets no tag, so when it comes back as
			// convertView the tag check below inflates a new row instead of reusing it.
			LinearLayout rl = new LinearLayout( activity );
			convertView = rl;
			rl.setGravity( Gravity.CENTER_HORIZONTAL );
			rl.setBackgroundResource( R.drawable.listview_bg_light );

			TextView tv = new TextView( activity );
			tv.setText( item.footerText );
			tv.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 18 );
			tv.setTextColor( 0xff000000 );
			tv.setPadding( 0, 25, 0, 25 );
			tv.setGravity( Gravity.CENTER );
			rl.addView( tv );
		}
		else
		{
			int viewtype = getItemViewType(position);
			switch (viewtype) {
			case 0:
				// The instanceof test also rejects recycled footer views, whose tag is null.
				if (null == convertView || !(convertView.getTag() instanceof PoiViewHolder)) {
					holder = new PoiViewHolder();
					convertView = LayoutInflater.from(activity).inflate(R.layout.ui_poilist_item_show, null);
					holder.topLayout = ((RelativeLayout) convertView.findViewById(R.id.rl_top));
					holder.countView = ((TextView) convertView.findViewById(R.id.tv_countNum));
					holder.distanceView = ((TextView) convertView.findViewById(R.id.tv_dis));
					holder.nameView = ((TextView) convertView.findViewById(R.id.tv_name));
					holder.addressView = ((TextView) convertView.findViewById(R.id.tv_address));
					holder.naviLayout = ((LinearLayout) convertView.findViewById(R.id.ll_navi));
					holder.detailLayout = ((LinearLayout) convertView.findViewById(R.id.ll_detail));
					holder.position = position;
					convertView.setTag(holder);
				}else{
					holder = (PoiViewHolder) convertView.getTag();
				}
				
				holder.topLayout.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						// The tap is dropped while clickLocked is set or no handler was given;
						// otherwise what = 3870 goes out with the position in arg1.
						if(clickLocked==false && handler!=null)
							handler.sendMessage(handler.obtainMessage(3870, position, 0));
					}
				});
				
				// The shown number is one-based and continues across pages: with pageOffset 20,
				// position 0 shows 21.
				int pos = pageOffset + position + 1;
				holder.countView.setText(""+ pos);
				switch (listType) {
				default:
				case 0:
                    holder.countView.setBackgroundResource(R.drawable.ui_poi_icon);
					break;
				case 1:
					if (checkStates.size() == 0) {
						checkStates.add(position, false);
					}
					holder.countView.setBackgroundResource(R.drawable.ui_poi_icon);
				
					break;
				case 4:
				case 5:
					holder.countView.setVisibility(View.GONE);
					holder.countView.setVisibility(View.VISIBLE);
					holder.countView.setText("" + (pageOffset + position + 1));
					TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());

                    break;
				}
				holder.nameView.setText(item.poi.name);
				// 距离换算为公里，计算结果未显示
				if( item.distance != -1 && item.distance != 0 && item.distance >= 1000 )
				{
					DecimalFormat decf = new DecimalFormat( "0.0" );
					
					int kilometers = item.distance / 1000;
					
					int hundreds = (item.distance % 1000) / 100;
					int tenPointFractionOfRemainder= ((item.distance % 100) / 10);
					if(tenPointFractionOfRemainder>5)hundreds+=1;
					if(hundreds  > 0) //距离除以1000 的 余是否大于0
					{
					}
				}
				// A null or empty address hides the address line and centers the name vertically
				// in its space.
				if( item.poi.address == null || item.poi.address.equals( "" ) )
				{
					holder.addressView.setVisibility( View.GONE );
					holder.nameView.setGravity( Gravity.CENTER_VERTICAL );
				}
				else
				{
					holder.addressView.setVisibility( View.VISIBLE );
					holder.addressView.setText( item.poi.address );
				}
				//添加导航的界面
				holder.naviLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(bottomLeftListener!=null){
							bottomLeftListener.onLayoutBottomLeftClickListener(position);
						}
					}
					
				});
				//点击进入详细页面
				holder.detailLayout.setOnClickListener(new OnClickListener() {				
					public void onClick(View v) {
						// Selection fields are set only on the detail tap, so getSelectedItem and
						// getSelectedPosition report the last row opened.
						selectedPosition = position;
						selectedItem=item;
						if(item.poi!=null){
						NaviManager.getInstance().setLastPoi(item.poi);
						EnaviAplication.getInstance().addPoiRecord(item.poi, false);
						Intent entryIntent = new Intent(activity, PoiDetail.class);
                        entryIntent.putExtra( "POI_INFO", item.poi );
                        // Zero-based index across all pages: pageOffset 20 and position 3 send 23.
                        int listPoiPos = pageOffset + position;
						// Only a PoiList host gets the list position, the list type and request
						// code 517; any other host gets request code 0 and entry BubbleDetail.
						if(activity instanceof PoiList){
							entryIntent.putExtra("entry", "PoiList");
							entryIntent.putExtra("ListPosition", listPoiPos);
							entryIntent.putExtra("PoiListType", listType);
							activity.startActivityForResult(entryIntent,517);
						}
						else {
							entryIntent.putExtra("entry", "BubbleDetail");
							activity.startActivityForResult(entryIntent,0);
						}
						
						//统计点击行为
						RouteFlags flags =NaviManager.getInstance().getDataLoader();
						// A weight is set only for list types 4 and 0; other types open the detail
						// page without setting one.
						if(listType==4){
							flags.setWeight(400007);//统计搜索后点击行为
						}else if(listType==0){
							flags.setWeight(400004);
						}
						}
					}
				});
				break;
			}
		}
		return convertView;
	}

	private void toggleCheck( int i )
	{
		if( checkStates == null )
			return;
		boolean isChecked = false;
		if( checkStates.size() > i )
		{
			isChecked = checkStates.get( i );
			checkStates.remove( i );
		}
		if( !isChecked )
			checkStates.add( i, true );
		else
			checkStates.add( i, false );

		notifyDataSetChanged();

		handler.sendEmptyMessage( 2 );
	}

	/**
	 * Clears items and check states and zeroes the result count, but does not call
	 * notifyDataSetChanged, unlike setPageOffset.
	 */
	public void reset() {
		listMode = ListMode.SearchResult;
		resultCount = 0;
		if( items != null )
			items.clear();

		if( checkStates != null )
			checkStates.clear();
	}

	public void setPageOffset( int pageOffset ) {
		this.pageOffset = pageOffset;
		// Redraws so every visible row's number picks up the new offset.
		super.notifyDataSetChanged();
	}

	public void setClickLocked( boolean b ) {
		clickLocked = b;
	}

	public boolean isClickLocked() {
		return clickLocked;
	}

	/**
	 * Returns the indexes whose flag is true, in ascending order: flags false, true, true give 1,
	 * 2.
	 */
	public Vector<Integer> getCheckedPositions() {
		if( checkStates == null )
			return null;
		Vector<Integer> v = new Vector<Integer>();
		int c = 0;
		for( int i = 0; i < checkStates.size(); i++ ) {
			if( checkStates.get( i ) ) {
				v.add( c ++, i );
			}
		}
		return v;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// One view type matches getItemViewType, which returns 0 for every mode because ListMode
		// has only SearchResult.
		return 1;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int i) {
		switch( listMode ) {
			default:
				return 0;
		}
	}

	public void setListMode( ListMode mode ) {
		listMode = mode;
	}

	public int getResultCount() {
		return resultCount;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// Both the my-location layout and its image button post 3872 to the map activity's
		// handler, then close this activity.
		switch( v.getId() ) {
		case R.id.layout_mylocation:
		case R.id.myLocationImgbutton:
			Handler h = NaviManager.getInstance().getMapActivity().getMapHandler();
			h.sendMessage( h.obtainMessage( 3872 ) );
			activity.finish();
			break;
		}
	}
	public class PoiViewHolder
	{
		public int position;
		public RelativeLayout topLayout;
		public TextView countView;
		public TextView nameView;
        public TextView addressView;
        public TextView distanceView;
        public LinearLayout naviLayout;
        public LinearLayout detailLayout;
	}
	public class LabelHolder
	{
		public TextView label;
	}
}
