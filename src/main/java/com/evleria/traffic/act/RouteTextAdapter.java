/*
 * Shows a list of route-detail strings, each rendered from HTML as one centred row, and can mark
 * one row as highlighted. Callers fill the list with addItem, removeItem or clearItems and choose
 * the highlighted row with setHighlightIndex. getView builds a row once, keeps its TextView in a
 * ViewHolder tag and restyles it on every bind. The static highlightKeywords helper is separate:
 * it returns a SpannableString that colours traffic-status words and shrinks linking words, units
 * and "时速" readings.
 */
package com.evleria.traffic.act;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;
import java.util.List;

public class RouteTextAdapter extends BaseAdapter {
	private List<String> items = null;				// 适配器数据
	private Context context = null;

	/**
	 * -1 matches no position, so no row is highlighted; getView compares it with each position,
	 * and clearItems resets it to -1.
	 */
	private int highlightIndex = -1;				// 需要突出显示的路线详情索引
	
	public RouteTextAdapter(Context context) {
		items = new ArrayList<String>();
		this.context = context;
	}
	
	// 获取内容元素数量
	public int getCount() {
		return items.size();
	}

	// 获取某一元素信息
	public Object getItem(int position) {
		// Returns the position itself, not the string stored at that position.
		return position;
	}

	// 获取指定元素编号
	public long getItemId(int position) {
		return position;
	}
	
	// 设置路线高亮显示
	public void setHighlightIndex(int highlightIndex) {
		this.highlightIndex = highlightIndex;
	}
	
	// 获取路线高亮显示索引
	public int getHighlightIndex() {
		return highlightIndex;
	}
	
	// 获取自定义元素视图
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no items the passed convertView is returned unchanged, which may be null.
		if (items != null && items.size() > 0) {
			String itemInfo = items.get(position);
			// A new row is built only when the list has none to recycle; the holder is stored as
			// the view's tag so later binds can skip findViewById and construction.
			if (convertView == null) {				
				holder = new ViewHolder();
				holder.layout = new LinearLayout(this.context);
				convertView = holder.layout;
				holder.layout.setGravity(Gravity.CENTER);
				
				holder.textView = new TextView(this.context);
				holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				holder.textView.setGravity(Gravity.CENTER_VERTICAL);
				holder.textView.setPadding(10, 15, 10, 15);
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
				
				// 元素边距
				int margin = 10;				
				textParams.setMargins(0, margin, 0, margin);
				holder.layout.addView(holder.textView, textParams);

				// 背景色
				convertView.setBackgroundColor(Color.WHITE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Colour, background and padding are set in both branches because a recycled row keeps
			// whatever a previous position left, such as the highlight drawable.
			holder.textView.setText(Html.fromHtml(itemInfo));
			if (position == highlightIndex) {
				holder.textView.setTextColor(Color.WHITE);
				holder.textView.setBackgroundResource(R.drawable.trafficvoice_info_bg);
				int paddingSize = 10;
				holder.textView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
			} else {
				holder.textView.setTextColor(context.getResources().getColor(
						R.color.defaulttextcolor));
				holder.textView.setBackgroundColor(Color.WHITE);
				int paddingSize = 10;
				holder.textView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
			}
		}
		return convertView;
	}
	

	
	// 添加显示信息
	public void addItem(String trafficInfo) {
		items.add(trafficInfo);
	}
	
	public void removeItem(int position) {
		items.remove(position);
	}
	
	public void clearItems() {
		items.clear();
		// Without this reset a stale index could highlight whichever new item lands at that
		// position.
		highlightIndex = -1;
	}

	// 组件容器
	class ViewHolder {
		LinearLayout layout = null;
		TextView textView = null;
	}

	// highlight keywords
	public static SpannableString highlightKeywords(String string) {
		SpannableString spannableString = new SpannableString(string);
		// i stops at length-2, so every two-character substring(i, i + 2) stays inside the string.
		for (int i = 0; i < string.length()-1; i++) {
			if (string.substring(i, i + 1).equals("由") || string.substring(i, i + 1)
					.equals("从")
					|| string.substring(i, i + 1).equals("到")
					|| string.substring(i, i + 1).equals("向")
					|| string.substring(i, i + 1).equals("在")) {
				spannableString.setSpan(new RelativeSizeSpan(0.7F), i, i + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Traffic-status words get their own colours: "畅通" green, "拥堵" dark red, "缓慢" yellow.
			if (string.substring(i, i + 2).equals("畅通")) {
				spannableString.setSpan(new ForegroundColorSpan(Color.argb(255,48, 177, 0)), i, i+2, 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}
			else if (string.substring(i, i + 2).equals("拥堵")) {
				spannableString.setSpan(new ForegroundColorSpan(Color.argb(255,153, 0,0)), i, i+2, 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}
			else if (string.substring(i, i + 2).equals("缓慢")) {
				spannableString.setSpan(new ForegroundColorSpan(Color.argb(255,255,204, 0)), i, i+2, 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}
			if (string.substring(i, i + 2).equals("时速")) {
				// The span covers three characters, clamped to the end: in "时速40", at i = 0 it
				// covers "时速4"; in a string ending in "时速" it covers only those two characters.
				spannableString.setSpan(new RelativeSizeSpan(0.7F), i, Math.min(i + 3, string.length()),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Each of these words is drawn at 70% size, the same scale as the single-character
			// connectives above.
			if (string.substring(i, i + 2).equals("行驶")
					|| string.substring(i, i + 2).equals("公里")
					|| string.substring(i, i + 2).equals("车多")
					|| string.substring(i, i + 2).equals("非常")) {

				spannableString.setSpan(new RelativeSizeSpan(0.7F), i, i + 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

}
