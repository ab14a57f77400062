/*
 * Shows transit plans as list rows and reports taps to a Handler. Items come in through addPlan or
 * setAt. Each getView call inflates a fresh row and fills in the left index or type icon, a title
 * with a colored plan-type tag, an optional subtitle and end icon, and two click listeners that
 * post the row position. removeBracketContent strips parenthesized parts, nested ones included,
 * from the title before it is shown. None of the mutators call notifyDataSetChanged, so callers
 * must do that after changing the list.
 */
package com.evleria.widget;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.pubobj.IndexedBase;

import java.util.ArrayList;

public class BusPlanAdapter extends BaseAdapter implements MutableItemList {
	private ArrayList<BusPlanItem> plans;
	private Context context;
	/**
	 * This field is read when a row is tapped, not when the row is built. So setHandler also
	 * affects rows already on screen, and the field must be non-null by the first tap.
	 */
	private Handler handler = null;

	public BusPlanAdapter(Context c, Handler handler) {
		this.context = c;
		this.handler = handler;
		plans = new ArrayList<BusPlanItem>();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row and creates new listeners.
		BusPlanItem plan = plans.get(position);
		LayoutInflater mInflater = LayoutInflater.from(context);
		LinearLayout busadapter = (LinearLayout) mInflater
				.inflate(R.layout.ui_bus_adapter_view, null);

		LinearLayout plan_bg = (LinearLayout) busadapter
				.findViewById(R.id.plan);
		TextView planText = (TextView) busadapter.findViewById(R.id.plantext);
		ImageView planImg = (ImageView) busadapter.findViewById(R.id.planImg);
		ImageView type = (ImageView) busadapter.findViewById(R.id.type);
		TextView rs = (TextView) busadapter.findViewById(R.id.route_start);
		TextView re = (TextView) busadapter.findViewById(R.id.route_end);
		ImageView line = (ImageView) busadapter.findViewById(R.id.line);
		if (!plan.showTypeIcon) {
			type.setVisibility(View.GONE);
			planText.setVisibility(View.VISIBLE);

			// 15 dp converted to pixels. It is used as side padding for the index only from
			// position 9 on, where the shown number reaches 10.
			float margin_17 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
					context.getResources().getDisplayMetrics());
			if (position >= 9) {
				planText.setPadding((int) margin_17, 0, (int) margin_17, 0);
			}
		} else {
			type.setVisibility(View.VISIBLE);
			type.setImageDrawable(plan.icon);
			float bus_margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
					context.getResources().getDisplayMetrics());
			// The first and last rows keep the layout's icon padding. Every row between them gets
			// 7 dp on each side.
			if (position != 0 && position != plans.size() - 1) {
				type.setPadding((int) bus_margin, 0, (int) bus_margin, 0);
			}
			planText.setVisibility(View.GONE);
		}
		// This runs after the branch above, so the index shows only when showTypeIcon is false and
		// showIndex is true.
		if (plan.showIndex) {
			planText.setText("" + (position + 1));
		}else{
			planText.setVisibility(View.GONE);
		}
		if (plan.title != null) {
			//去除括号和括号里面的内容
			String title = removeBracketContent(plan.title);
			// The spans start one past the separating space, so only lineType is styled. Example:
			// title "Route 5(Night)" is cut to "Route 5", and the span runs from index 8 to the
			// end. When lineType is null or empty, this string is not shown; the cleaned title is
			// set alone.
			SpannableString spanString = new SpannableString(title + " "
					+ plan.lineType);
			if (!TextUtils.isEmpty(plan.lineType)) {
				// The tag's background comes from colorFor, with white text at 80% size drawn on
				// top.
				spanString.setSpan(new BackgroundColorSpan(context
						.getResources().getColor(colorFor(plan.lineType))),
						title.length() + 1, spanString.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.white)), title
						.length() + 1, spanString.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new RelativeSizeSpan(0.8f),
						title.length() + 1, spanString.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rs.setText(spanString);
			} else {
				rs.setText(title);
			}
		} else {
			// A null title leaves rs with whatever text the layout gives it.
			rs.setVisibility(View.VISIBLE);
		}
		if (plan.subtitle != null) {
			re.setText(plan.subtitle);
		} else {
			// Without a subtitle, rs may wrap over several lines and re is removed from the
			// layout.
			rs.setSingleLine(false);
			re.setVisibility(View.GONE);
		}
		if (plan.endIcon != null) {
			planImg.setImageDrawable(plan.endIcon);
		}
		// Only rows that are not dimmed get the black02 background. Dimmed rows keep the layout's
		// background.
		if (!plan.dimmed) {
			plan_bg.setBackgroundResource(R.drawable.black02);
		}
		// 点击背景
		busadapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(
						3870, position, 0));
			}
		});
		// 点击公交内容
		plan_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(
						3871, position, 0));
			}
		});
		// 隐藏底部线条
		if(position == plans.size()-1){
			line.setVisibility(View.GONE);
		}else{
			line.setVisibility(View.VISIBLE);
		}
		return busadapter;
	}

	public void addPlan(BusPlanItem plan) {
		plans.add(plan);
	}
	public void removeAt(int location) {
		plans.remove(location);
	}

	@Override
	public void setAt(int location, IndexedBase base) {
			// base must be a BusPlanItem, or the cast throws ClassCastException.
			plans.set(location, (BusPlanItem) base);
	}

	@Override
	public int getCount() {
		return plans.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemId, this returns the stored item itself.
		return plans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		if (plans != null) {
			plans.clear();
		}
	}

	/**
	 * @descript 类型对应颜色
	 */
	public int colorFor(String lineType_) {
		// Any label other than the three compared below, including null or empty, falls back to
		// subway_top.
		int colorId = R.color.subway_top;
		if (!TextUtils.isEmpty(lineType_)) {
			if (lineType_.equals("最少换乘")) {
				colorId = R.color.change_last;
			} else if (lineType_.equals("地铁优先")) {
				colorId = R.color.subway_top;
			} else if (lineType_.equals("步行最少")) {
				colorId = R.color.foot_last;
			}
		}
		return colorId;
	}
	
	/**
	 * On any exception, such as a '(' with no ')' after it, the title passed in is returned
	 * unchanged.
	 */
	private String removeBracketContent(String title_){
		String title = title_;
		try {
			StringBuilder builder = new StringBuilder();
			String or = title;
			// Each pass copies the text before the first '(' and drops everything through its
			// matching ')'. Example: "A(B(C)D)E" gives builder "A", left "B(C)D)E", sub "B(C" and
			// k = 1. The second ')' at index 5 closes the group, or becomes "E", and the result is
			// "AE".
			while( or.contains("(") ){
				//首先找到第一个左括号
				int start = or.indexOf("(");
				builder.append(or.substring(0, start));// (之前的添加到buffer中
				//一直找到可以对应
				String left = or.substring(start + 1); // 取出左括号后面的
				// pos is -1 when no ')' follows, and the substring below then throws into the
				// catch.
				int pos = left.indexOf(")");  // 从左括号后面找到第一个右括号。
				
				String sub = left.substring(0, pos); // 左括号和后面第一个有括号中间的部分
				int k =0;
				// k counts the '(' opened before the first ')', so the closing bracket sought is
				// ')' number k + 1.
				for (int i = 0; i < sub.length(); i++) { // 统计这段部分的左括号数量
					if (sub.charAt(i) == '(') {
						k++;
					}
				}
				
				int m=0;
				int end = 0;
				for (; end < left.length(); end++) {
					char curr = left.charAt(end);
					if(curr==')'){
						m++;
						if(m==(k+1)){
							break;
						}
					}
				}
				// If fewer than k + 1 ')' exist, end equals left.length(), this substring throws,
				// and the original title is returned.
				or=left.substring(end+1);
			}
			// Text after the last removed group is kept as is.
			builder.append(or);
			title=builder.toString();
			
		} catch (Exception e) {
			//捕获异常，直接返回原始的标题
			e.printStackTrace();
		}
		return title;
	}
}
