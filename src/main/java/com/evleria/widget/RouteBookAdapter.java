/*
 * Feeds an expandable list with route-book directions from a RouteBookInfo. With several route
 * books, each book is a group showing its title and its direction steps are the children. With
 * exactly one book, the steps themselves are group rows drawn with the child layout, and no group
 * has children. getRouteBookSumInfo maps a list position to a step in both layouts, and the view
 * methods format each step's icon, text and distance. Views are recycled through holder objects
 * stored in each view's tag.
 */
package com.evleria.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.map.MapIconTable;
import com.evleria.navi.routebook.RouteBookInfo;
import com.evleria.navi.routebook.RouteBookSum;
import com.evleria.navi.routebook.RouteBookSumInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 路书
 */
public class RouteBookAdapter extends BaseExpandableListAdapter {

	/**
	 * Start at 0, then are overwritten with the measured pixel height of each newly inflated group
	 * row (selectedGroup) or child row (selectedChild).
	 */
	private int selectedGroup;
	private int selectedChild;
	private RouteBookInfo routeBook = null;
	private Context context = null;

	public RouteBookAdapter(RouteBookInfo routeBook, Context context) {
		selectedGroup = 0;
		selectedChild = 0;
		this.routeBook = null;
		this.context = null;

		this.routeBook = routeBook;
		this.context = context;
	}

	public int getSelectedGroup() {
		return selectedGroup;
	}

	public void setSelectedGroup(int selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	public int getSelectedChild() {
		return selectedChild;
	}

	public void setSelectedChild(int selectedChild) {
		this.selectedChild = selectedChild;
	}

	private String getGroupTitle(int groupPosition) {
		RouteBookSum routeBookSum = getRouteBookSum(groupPosition);
		if (routeBookSum == null) {
			return null;
		} else {
			return routeBookSum.m_Title;
		}
	}
	
	private RouteBookSum getRouteBookSum(int groupPosition) {
		// Returns null when there is no route book, no list or a zero count, so an empty book
		// reads as no data; otherwise the index goes straight to the list.
		if (routeBook == null || routeBook.m_RouteBookSum == null || routeBook.m_RouteBookNum == 0) {
			return null;
		}

		return routeBook.m_RouteBookSum.get(groupPosition);
	}

	private String getChildText(int groupPosition, int childPosition) {
		RouteBookSumInfo routeBookSumInfo = getRouteBookSumInfo(groupPosition,
				childPosition);
		if (routeBookSumInfo == null) {
			return null;
		} else {
			return routeBookSumInfo.m_BookInfo;
		}
	}
	
	private RouteBookSumInfo getRouteBookSumInfo(int groupPosition,
			int childPosition) {
		int group;
		int child;
		// If getGroupCount() is exactly 1, groupPosition is used as the step index in book 0;
		// otherwise both positions are used as given. getGroupView's single-book branch passes 0
		// and the row position, which lands on the same step either way.
		if (getGroupCount() != 1) {
			group = groupPosition;
			child = childPosition;
		} else {
			group = 0;
			child = groupPosition;
		}
		RouteBookSum routeBookSum = getRouteBookSum(group);
		if (routeBookSum == null || routeBookSum.m_RouteBookSumInfoNum == 0 || routeBookSum.m_RouteBookInfo == null) {
			return null;
		}
		
		return routeBookSum.m_RouteBookInfo.get(child);
	}

	// 获取子项数据
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getRouteBookSumInfo(groupPosition, childPosition);
	}

	// 获取子项ID
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Caches the child row's subviews in the view's tag so recycled rows skip findViewById;
	 * single-book group rows use it too.
	 */
	private class ChildViewHolder {
		ImageView icon;
		TextView title;
		TextView distance;
		View divider;
	}

	// 获取子项视图
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.routebook_child_item,
					null);
			// Measuring with unspecified specs gives the row's natural height, which is then
			// stored through setSelectedChild.
			convertView.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			this.setSelectedChild(convertView.getMeasuredHeight());
			childViewHolder.icon = (ImageView) convertView.findViewById(R.id.imgView);
			childViewHolder.title = (TextView) convertView.findViewById(R.id.orientation);
			childViewHolder.distance = (TextView) convertView
					.findViewById(R.id.length);
			childViewHolder.divider = convertView.findViewById(R.id.line);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		childViewHolder.icon.setImageResource(MapIconTable.getRouteBookIcon(getRouteBookSumInfo(
				groupPosition, childPosition).m_ICON));
		childViewHolder.title.setText(getChildText(groupPosition,
				childPosition));
		


		if (getRouteBookSumInfo(groupPosition, childPosition).m_ShowDis) {
			childViewHolder.distance.setVisibility(View.VISIBLE);
			int dist = getRouteBookSumInfo(groupPosition, childPosition).m_NextDis;
			String dis = null;
			// Distances over 1000 m are shown in kilometres with one decimal, and a trailing .0 is
			// dropped: 2500 becomes 2.5km, and 3000 formats as 3.0 and shows as 3km. 1000 m and
			// below stay in metres, so 1000 gives 1000m.
			if (dist > 1000) {
				// Locale.US fixes the decimal point as '.', which the split below relies on; the
				// #.0 pattern always emits one fraction digit, so split[1] exists.
				DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
				String str = df.format((double) (dist / 1000.0));
				String[] split = str.split("\\.");
				if (!split[1].equals("0")) {
					dis = "继续前行" + str + "km";
				} else {
					dis = "继续前行" + split[0] + "km";
				}
			} else {
				dis = "继续前行" + dist + "m";
			}
			childViewHolder.distance.setText(dis);
		} else {
			// INVISIBLE keeps the distance's space in the child row, unlike the single-book group
			// row, which uses GONE.
			childViewHolder.distance.setVisibility(View.INVISIBLE);
		}
		// The divider is hidden under the last child of a group and shown on all others, which
		// also resets it on recycled views.
		if (getChildrenCount(groupPosition) == (childPosition + 1)) {
			childViewHolder.divider.setVisibility(View.INVISIBLE);
		} else {
			childViewHolder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	// 获取分组下子项的个数
	@Override
	public int getChildrenCount(int groupPosition) {
		// With one route book no group expands, since its steps are already the group rows.
		if (routeBook.m_RouteBookNum == 1 || getRouteBookSum(groupPosition) == null) {
			return 0;
		}
		
		return getRouteBookSum(groupPosition).m_RouteBookSumInfoNum;
	}

	// 获取分组数据
	@Override
	public Object getGroup(int groupPosition) {
		return getRouteBookSum(groupPosition);
	}

	// 获取分组的个数
	@Override
	public int getGroupCount() {
		
		if (routeBook == null) {
			return 0;
		}
		
		// A single book is flattened, so the group count is its step count.
		if (routeBook.m_RouteBookNum == 1) {
			return getRouteBookSum(0).m_RouteBookSumInfoNum;
		}
		
		return routeBook.m_RouteBookNum;
	}

	// 得到分组项的唯一标识ID的方法
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	private class GroupViewHolder {
		TextView content;
		ImageView arrow;
		View line;
		View lineTop;
	}
	 
	// 获取分组视图, 只有一条路书时分组按子项样式显示
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Single-book mode draws the step at this row with the child layout and the same distance
		// text as getChildView; here the divider follows the distance flag.
		if (routeBook.m_RouteBookNum == 1) {
			ChildViewHolder childViewHolder = null;
			if (convertView == null) {
				childViewHolder = new ChildViewHolder();
				convertView = LayoutInflater
						.from(context).inflate(R.layout.routebook_child_item, null);
				convertView.measure(
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				this.setSelectedChild(convertView.getMeasuredHeight());
				childViewHolder.icon = (ImageView) convertView.findViewById(R.id.imgView);
				childViewHolder.title = (TextView) convertView.findViewById(R.id.orientation);
				childViewHolder.distance = (TextView) convertView.findViewById(R.id.length);
				childViewHolder.divider = convertView.findViewById(R.id.line);
				convertView.setTag(childViewHolder);
			} else {
				childViewHolder = (ChildViewHolder) (convertView.getTag());
			}
			
			childViewHolder.icon.setImageResource(MapIconTable.getRouteBookIcon(getRouteBookSumInfo(0,
					groupPosition).m_ICON));
			childViewHolder
					.title.setText(getChildText(0, groupPosition));
			
			if (getRouteBookSumInfo(0, groupPosition).m_ShowDis) {
				childViewHolder.divider.setVisibility(View.VISIBLE);
				childViewHolder.distance.setVisibility(View.VISIBLE);
				
				int dist = getRouteBookSumInfo(0, groupPosition).m_NextDis;
				String dis = null;
				if (dist > 1000) {
					DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
					String str = df.format((double) (dist / 1000.0));
					String[] split = str.split("\\.");
					if (!split[1].equals("0")) {
						dis = "继续前行" + str + "km";
					} else {
						dis = "继续前行" + split[0] + "km";
					}
				} else {
					dis = "继续前行" + dist + "m";
				}			
				childViewHolder.distance.setText(dis);
			} else {
				// GONE removes the distance line from the layout for steps that show no distance.
				childViewHolder.distance.setVisibility(View.GONE);
				childViewHolder.divider.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		} else {
			GroupViewHolder groupViewHolder = null;
			if (convertView == null) {
				groupViewHolder = new GroupViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.routebook_group_item, null);
				convertView.measure(
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				this.setSelectedGroup(convertView.getMeasuredHeight());
				groupViewHolder.content = (TextView) convertView.findViewById(R.id.content);
				groupViewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				groupViewHolder.line = convertView.findViewById(R.id.line);
				groupViewHolder.lineTop = convertView.findViewById(R.id.linetop);
				convertView.setTag(groupViewHolder);
			} else {
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}
			
			// The arrow image and the bottom line both follow the expanded state; the top line is
			// hidden on the first group.
			if (isExpanded) {
				groupViewHolder.arrow
						.setImageResource(R.drawable.ui_expandlistview_item_group_on);
			} else {
				groupViewHolder.arrow
						.setImageResource(R.drawable.ui_expandlistview_item_group_off);
			}
			groupViewHolder.content.setText(getGroupTitle(groupPosition));
			if (isExpanded) {
				groupViewHolder.line.setVisibility(View.VISIBLE);
			} else {
				groupViewHolder.line.setVisibility(View.INVISIBLE);
			}
			if(groupPosition == 0){
				groupViewHolder.lineTop.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}

	
	//分组和子选项是否持有稳定的ID, 就是说底层数据的改变会不会影响到它们.
	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change when the data changes.
		return false;
	}
	
	//子选项是否可以选中
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
