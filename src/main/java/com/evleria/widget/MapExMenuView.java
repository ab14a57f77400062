/*
 * Builds one menu row in code from a MenuEntry. The row has an optional icon on the left, an
 * optional check or radio image on the right, and a title with an optional subtitle in between. A
 * RelativeLayout positions the three parts through fixed ids 100 and 200 on the icon and check
 * containers.
 */
package com.evleria.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.R;

public class MapExMenuView extends LinearLayout {
	ImageView icon;

	/**
	 * resId must be a color resource; a failed lookup is swallowed and leaves the view's current
	 * color.
	 */
	public void setViewColor(TextView view, int resId){	
		try {
			int color = getResources().getColor(resId);
			view.setTextColor(color);
		} catch (Exception e) {
		}
	}
	
	public MapExMenuView(Context context, MenuEntry item) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout relLayout = new RelativeLayout(context);
		relLayout.setGravity(Gravity.CENTER_VERTICAL);
		relLayout.setPadding(0, 5, 0, 5);

		ImageView iconView = new ImageView(context);
		// Id 100 is the anchor for the RIGHT_OF rule below; the icon view is added even when
		// item.icon is null, so the anchor always exists.
		iconView.setId(100);
		RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParam.addRule(RelativeLayout.CENTER_VERTICAL);
		relLayout.addView(iconView, iconParam);
		if (item.icon != null) {

			iconView.setImageDrawable(item.icon);

			iconView.setPadding(12, 2, 0, 2);
		}

		LinearLayout checkLayout = new LinearLayout(context);
		// Id 200 is the anchor for the LEFT_OF rule below; the container is added even for rows
		// without a check image.
		checkLayout.setId(200);		
		checkLayout.setOrientation(LinearLayout.HORIZONTAL);
		checkLayout.setGravity(Gravity.CENTER_VERTICAL);
		checkLayout.setPadding(0, 0, 8, 0);
		RelativeLayout.LayoutParams checkParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		checkParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		checkParam.addRule(RelativeLayout.CENTER_VERTICAL);
		relLayout.addView(checkLayout, checkParam);

		// highlighted selects the checkbox images, and otherwise the radio images; checked selects
		// the on or off variant.
		if (item instanceof CheckableItem) {
			ImageView check = new ImageView(context);
			check.setPadding(10, 2, 12, 2);
			if (((CheckableItem) item).highlighted) {
				if (((CheckableItem) item).checked) {
					check.setBackgroundResource(R.drawable.btn_check_on);
				} else {
					check.setBackgroundResource(R.drawable.btn_check_off);
				}
			} else {
				if (((CheckableItem) item).checked) {
					check.setBackgroundResource(R.drawable.btn_radio_on);
				} else {
					check.setBackgroundResource(R.drawable.btn_radio_off);
				}
			}

			checkLayout.addView(check);
		}

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		TextView title = new TextView(context);	
		// -9999999 acts as a sentinel for gray; any other value is treated as a color resource id.
		if(item.textColor==-9999999)
			title.setTextColor(android.graphics.Color.GRAY);
		else
			 setViewColor(title, item.textColor);
		title.setText(item.title);
		
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		linearLayout.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// With a subtitle, the title is limited to one line, and the 15-pixel vertical padding is
		// split between the title's top and the subtitle's bottom. Without one, the title alone
		// gets both.
		if (item.subtitle != null) {
			title.setSingleLine();
			TextView subTitle = new TextView(context);
			title.setPadding(12, 15, 10, 0);
			subTitle.setPadding(12, 0, 10, 15);
			subTitle.setText(item.subtitle);
			subTitle.setTextColor(android.graphics.Color.GRAY);
			subTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			subTitle.setSingleLine();
			subTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			linearLayout.addView(subTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
		} else if (item.textColor==-9999999){
		
			title.setPadding(12, 15, 10, 15);
		
		}else {
			title.setPadding(12, 15, 10, 15);
			
		}

		// The text column fills the space between the icon (id 100) and the check container (id
		// 200).
		RelativeLayout.LayoutParams linearParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		linearParam.addRule(RelativeLayout.RIGHT_OF, 100);
		linearParam.addRule(RelativeLayout.LEFT_OF, 200);
		relLayout.addView(linearLayout, linearParam);

		addView(relLayout);
	}
}
