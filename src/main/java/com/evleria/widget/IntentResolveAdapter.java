/*
 * Lists the activities that can handle a given intent, for a chooser-style list view. The
 * constructor queries the package manager once and keeps only the matches tied with the first in
 * priority and default flag. It sorts those by display name and hands each run of equal labels to
 * addGroup, which builds the ResolveItem list. getView and bindView render those items, loading
 * icons lazily, and createLaunchIntent turns a chosen row back into an explicit intent aimed at
 * that activity.
 */
package com.evleria.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 显示解析后的Intent列表Adapter
 */
public final class IntentResolveAdapter extends BaseAdapter {
	
	private PackageManager mPm;
	private final LayoutInflater mInflater;
	/**
	 * Stays null when the query returns nothing; getResolveInfo and createLaunchIntent then return
	 * null and getCount returns 0.
	 */
	private List<ResolveItem> mItems;
	private final Intent mIntent;

	// 构造
	public IntentResolveAdapter(Context context, Intent intent) {
		mPm = context.getPackageManager();
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Works on a copy with the component cleared, so the query matches every capable activity
		// rather than one named component, and the caller's intent is left untouched.
		mIntent = new Intent(intent);
		mIntent.setComponent(null);
		
		List<ResolveInfo> list = mPm.queryIntentActivities(mIntent, 0);

		int listSize = list != null ? list.size() : 0;
		if (listSize > 0) {
			// Only keep the matches that have the same priority and
			// default flag as the first one.
			ResolveInfo r0 = list.get(0);
			for (int i = 1; i < listSize; i++) {
				ResolveInfo ri = list.get(i);
				if (r0.priority != ri.priority
						|| r0.isDefault != ri.isDefault) {
					// On the first mismatch every entry from i onward is removed and listSize
					// drops to i, which also ends the outer loop; for priorities 5,5,3,5 only the
					// first two survive.
					while (i < listSize) {
						list.remove(i);
						listSize--;
					}
				}
			}
			
			// Sort by display name
			if (listSize > 1) {
				Collections
						.sort(list, new ResolveInfo.DisplayNameComparator(mPm));
			}

			mItems = new ArrayList<>();
			
			// Check for duplicate names.
			ResolveInfo r = list.get(0);
			CharSequence label = r.loadLabel(mPm);
			int start = 0;
			// After sorting, entries with the same label sit next to each other; start marks the
			// first index of the current run and r its first entry, and a run is flushed whenever
			// the label changes, with the last run flushed after the loop.
			for (int i = 1; i < listSize; ++i) {
				if (label == null) {
					label = r.activityInfo.packageName;
				}
				ResolveInfo ri = list.get(i);
				CharSequence label2 = ri.loadLabel(mPm);
				if (label2 == null) {
					label2 = ri.activityInfo.packageName;
				}
				if (!label2.equals(label)) {
					addGroup(list, start, i - 1, r, label);
					label = label2;
					start = i;
					r = ri;
				}
			}
			
			addGroup(list, start, listSize - 1, r, label);
		}
	}
	
	// 添加数据
	private void addGroup(List<ResolveInfo> list, int start, int end, ResolveInfo r,
			CharSequence label) {
		// Run length counting both ends: start 2 and end 4 gives 3.
		int num = end - start + 1;

		// 白名单方式
		if (num == 1) {
			// A lone entry is added only when its package exactly matches one of the listed names;
			// packages containing either of the first two substrings, and all unlisted packages,
			// are dropped.
			if (r.activityInfo.packageName.contains("com.sina.weibo")
					|| r.activityInfo.packageName.contains("com.sina.mfweibo")) {
				
			} else if(r.activityInfo.packageName.equals("com.android.mms")) {
				mItems.add(new ResolveItem(r, label, null, null));
			} else if(r.activityInfo.packageName.equals("com.tencent.mm")) {
				mItems.add(new ResolveItem(r, label, null, null));
			} else if(r.activityInfo.packageName.equals("im.yixin")) {
				mItems.add(new ResolveItem(r, label, null, null));
			} else if(r.activityInfo.packageName.equals("com.huawei.message")) {
				mItems.add(new ResolveItem(r, label, null, null));
			} else if(r.activityInfo.packageName.equals("com.lenovo.ideafriend")) {
				mItems.add(new ResolveItem(r, label, null, null));
			} else if(r.activityInfo.packageName.equals("com.android.ztemms")) {
				mItems.add(new ResolveItem(r, label, null, null));
			} else if(r.activityInfo.packageName.equals("com.sonyericsson.conversations")) {
				mItems.add(new ResolveItem(r, label, null, null));
			} else if(r.activityInfo.packageName.equals("com.htc.sense.mms")) {
				mItems.add(new ResolveItem(r, label, null, null));
			}
		} else {
			boolean koRoType = false;
			CharSequence tempLabel = r.activityInfo.applicationInfo
					.loadLabel(mPm);
			if (tempLabel == null) {
				// No label for the application; use
				// the package name
				koRoType = true;
			}
			// For a run of several entries sharing one label, each row gets its application label
			// as a sub-label so the rows can be told apart; if any application label is null or
			// two are equal, every row of the run shows its package name instead.
			if (koRoType == false) {
				// If an application label is missing or repeated,
				// show the package names instead
				HashSet<CharSequence> labelSet = new HashSet<>();
				labelSet.add(tempLabel);
				for (int i = start + 1; i <= end; ++i) {
					ResolveInfo ritmp = list.get(i);
					tempLabel = ritmp.activityInfo.applicationInfo.loadLabel(mPm);
					if (tempLabel == null) {
						// No label for the application; use
						// the package name
						koRoType = true;
						break;
					}
					if (labelSet.contains(tempLabel)) {
						koRoType = true;
						break;
					} else {
						labelSet.add(tempLabel);
					}
				}
				labelSet.clear();
			}
			
			// Group
			 for(int i = start; i <= end; ++i) { 
				 ResolveInfo ritmp = list.get(i); 
				 if(koRoType) { 
					 mItems.add(new ResolveItem(ritmp, label, ritmp.activityInfo.packageName, null)); 
				 } else {
					 mItems.add(new ResolveItem(ritmp, label, ritmp.activityInfo.applicationInfo.loadLabel(mPm), null));
				 }
			}
		}
	}

	public ResolveInfo getResolveInfo(int index) {
		return mItems == null ? null : mItems.get(index).resolveInfo;
	}

	// 生成启动Intent
	public Intent createLaunchIntent(int index) {
		if (mItems == null) {
			return null;
		}
		ResolveItem item = mItems.get(index);
		// Starts from the item's own intent if it has one, otherwise from the cleared copy; the
		// component is then set so the launch goes straight to the chosen activity.
		Intent o = new Intent(null!=item.intent ? item.intent : mIntent);
		o.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
				| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		
		ActivityInfo ai = item.resolveInfo.activityInfo;
		o.setComponent(new ComponentName(ai.applicationInfo.packageName,
				ai.name));
		
		return o;
	}
	
	// 获取数目
	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	// 获取项对象
	@Override
	public Object getItem(int position) {
		// Returns the position itself; the row's data is reached through getResolveInfo or
		// createLaunchIntent.
		return position;
	}

	// 获取项ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 获取项视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null) {
			view = mInflater.inflate(R.layout.ui_weibo_resolve_list_item, null);
		} else {
			view = convertView;
		}
		bindView(view, mItems.get(position));

		view.setBackgroundResource(R.drawable.btn_bg_selector);

		return view;
	}
	
	// 绑定文字和图标
	private final void bindView(View view, ResolveItem item) {
		TextView text = (TextView) view.findViewById(R.id.text1);
		TextView text2 = (TextView) view.findViewById(R.id.text2);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);

		text.setText(item.label);
		if (item.subLabel != null) {
			text2.setVisibility(View.VISIBLE);
			text2.setText(item.subLabel);
		} else {
			text2.setVisibility(View.GONE);
		}
		// The icon is loaded on first bind and cached in the item, so later binds of the same row
		// skip the package manager.
		if (item.icon == null) {
			item.icon = item.resolveInfo.loadIcon(mPm);
		}
		icon.setImageDrawable(item.icon);
	}

	// 列表项数据项
	private final class ResolveItem {
		ResolveInfo resolveInfo;
		CharSequence label;
		Drawable icon;
		CharSequence subLabel;
		Intent intent;

		ResolveItem(ResolveInfo ri, CharSequence lb, CharSequence sl, Intent pIntent) {
			resolveInfo = ri;
			label = lb;
			subLabel = sl;
			intent = pIntent;
		}
	}
}
