/*
 * Feeds a two-level expandable list from parallel arrays: groupNames holds the group titles and
 * childNames[g] the entries under group g, so both arrays need the same outer length. Group rows
 * and child rows are built in code instead of inflated, and their child views are kept in holder
 * objects stored in the view tag. Ids are plain positions and hasStableIds returns false. Every
 * child is selectable, and dpToPx converts density-independent sizes to pixels.
 */
package com.evleria.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;

public class CityListAdapter extends BaseExpandableListAdapter{

	private String[] groupNames = null;
	/**
	 * The rows can have different lengths, and getChildrenCount reads the length of the row for
	 * the given group.
	 */
	private String[][] childNames = null;
	private Context context=null;
	
	private class GroupViewHolder {
		TextView titleText;
		ImageView dividerView;
		ImageView arrowView;
	}
	
	private class ChildViewHolder{
		TextView text;
	}
	
	public CityListAdapter(Context mycontext,String[] group,String[][] child) {
		groupNames = group;
		childNames = child;
		context = mycontext;
	}
	

	@Override
	public int getGroupCount() {
		return groupNames.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childNames[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childNames[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if(convertView==null){
			holder=new GroupViewHolder();
			LinearLayout ll=new LinearLayout(context);
			convertView=ll;
			ll.setGravity(Gravity.CENTER_VERTICAL);
			ll.setBackgroundResource(R.drawable.list_item_bg_selector);
			// Weight 1 lets the title fill the space the arrow leaves.
			LinearLayout.LayoutParams lp1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
			LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(CityListAdapter.dpToPx(context, 1), LinearLayout.LayoutParams.FILL_PARENT);
			lp2.setMargins(0, 5, 0, 5);
			LinearLayout.LayoutParams lp3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
			lp3.setMargins(5, 5, 5, 5);
			final TextView itemTextView=new TextView(context);
			itemTextView.setTextColor(context.getResources().getColor(R.color.defaulttextcolor));
			itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			// setPadding takes pixels, while the text size above is given in dip.
			itemTextView.setPadding(15, 20, 0, 20);
			final ImageView divider=new ImageView(context);
			divider.setBackgroundResource(R.drawable.divider_line);
			final ImageView arrow=new ImageView(context);
			arrow.setPadding(25, 0, 25, 0);
			ll.addView(itemTextView,lp1);
			ll.addView(arrow,lp3);
			holder.titleText = itemTextView;
			holder.dividerView = divider;
			holder.arrowView = arrow;
			convertView.setTag(holder);	
		}else{
			holder=(GroupViewHolder)convertView.getTag();
		}
		
		holder.titleText.setText(groupNames[groupPosition]);
		// The group that equals the literal below hides its arrow and divider and every other
		// group shows them; both are set on each bind because views are recycled.
		if(groupNames.length >0){
			if("全国".equals(groupNames[groupPosition])){
				holder.arrowView.setVisibility(View.INVISIBLE);
				holder.dividerView.setVisibility(View.INVISIBLE);
			}else{
				holder.arrowView.setVisibility(View.VISIBLE);
				holder.dividerView.setVisibility(View.VISIBLE);
			}
		}
		// The arrow image follows the expanded state and is set again on every bind.
		if (isExpanded){//true is Expanded or false is not isExpanded  
			holder.arrowView.setImageResource(R.drawable.ui_expandlistview_item_group_on); 
		}else{
			holder.arrowView.setImageResource(R.drawable.ui_expandlistview_item_group_off); 
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView==null) {
			holder=new ChildViewHolder();
			TextView itemTextView=new TextView(context);
			convertView=itemTextView;
			itemTextView.setBackgroundResource(R.drawable.list_item_bg_selector);
			itemTextView.setTextColor(context.getResources().getColor(R.color.defaulttextcolor));
			itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			itemTextView.setGravity(Gravity.CENTER_VERTICAL);
			itemTextView.setPadding(25, 20, 5, 20);
			
			holder.text = itemTextView;
			convertView.setTag(holder);
		}else{
			holder=(ChildViewHolder)convertView.getTag();
		}
		holder.text.setText(childNames[groupPosition][childPosition]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public static int dpToPx(Context ctx, float dp) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, so 5 px.
		return (int) (dp * metrics.density + 0.5f);
  }
}
