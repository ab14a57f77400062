/*
 * Builds one horizontal menu row from a MapExMenuItem, adding children in a fixed order: the
 * optional icon, then the text, then, for MapExMenuItemCheckable, a check or radio image on the
 * right. Text width is capped so the text leaves room for the right-hand image and the icon.
 * Without a description the name is a single TextView. With one, the name and the description are
 * each limited to a single line and stacked in a vertical layout. The view reads the item once and
 * keeps no reference to it.
 */
package com.evleria.navi.maper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.navi.FontSizeManager;

public class MapExMenuView extends LinearLayout {
	ImageView leafImage;

	public MapExMenuView(Context context, MapExMenuItem item) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		if (item.m_Drawable != null) {
			ImageView iconImage = new ImageView(context);
			iconImage.setImageDrawable(item.m_Drawable);
			iconImage.setPadding(0, 2, 5, 2);
			LinearLayout.LayoutParams icon_lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			this.addView(iconImage, icon_lp);
		}
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The radio-on drawable width is reserved even for plain items. Example: a 480 px screen
		// with a 32 px radio image and a 48 px icon gives 480 - 32 - 48 - 10 = 390 px.
		int maxTextWidth=dm.widthPixels 
		                -context.getResources().getDrawable(R.drawable.btn_radio_on).getIntrinsicWidth();
		if(item.m_Drawable!=null){
			maxTextWidth=maxTextWidth-item.m_Drawable.getIntrinsicWidth()-10;
		}
		TextView nameText = new TextView(context);
		// The sentinel from MapExMenuItem means no color was given, so gray is used.
		if(item.m_iTextColor==-9999999){
			nameText.setTextColor(Color.GRAY);
		}else{
			nameText.setTextColor(item.m_iTextColor);
		}
		nameText.setText(item.m_ItemName);
		nameText.setTextSize(FontSizeManager.LARGESIZE);
		nameText.setMaxWidth(maxTextWidth);
		nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		if (item.m_ItemDescribe == null) {
			nameText.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams text_lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			this.addView(nameText, text_lp);
			// Child 0 is the icon when there is one, otherwise the name text just added. That
			// child gets 10 px top and bottom margins, but only in this branch.
			LinearLayout.LayoutParams m_lp = (LinearLayout.LayoutParams) (this.getChildAt(0).getLayoutParams());
			m_lp.setMargins(0, 10, 0, 10);
		} else {
			// In this branch the name is limited to one line so that the two stacked lines fit the
			// row.
			nameText.setSingleLine();
			// 两端
			LinearLayout textLayout = new LinearLayout(context);
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setGravity(Gravity.CENTER_VERTICAL);
			textLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textLayout.addView(nameText, nameParams);
			TextView describeText = new TextView(context);
			describeText.setText(item.m_ItemDescribe);
			describeText.setTextColor(Color.GRAY);
			describeText.setTextSize(FontSizeManager.MIDDLESIZE);
			describeText.setMaxWidth(maxTextWidth);
			describeText.setSingleLine();
			describeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			LinearLayout.LayoutParams describeParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textLayout.addView(describeText, describeParams);
			this.addView(textLayout);
		}
		
		// isCheck picks checkbox images (true) or radio images (false), and m_bChecked picks the
		// on or off image.
		if (item instanceof MapExMenuItemCheckable) {
			ImageView iconImage = new ImageView(context);
			if(((MapExMenuItemCheckable) item).isCheck){
				if (((MapExMenuItemCheckable) item).m_bChecked) {
					iconImage.setBackgroundResource(R.drawable.btn_check_on);
				} else {
					iconImage.setBackgroundResource(R.drawable.btn_check_off);
				}
			}else{
				if (((MapExMenuItemCheckable) item).m_bChecked) {
					iconImage.setBackgroundResource(R.drawable.btn_radio_on);
				} else {
					iconImage.setBackgroundResource(R.drawable.btn_radio_off);
				}
			}

			// This wrapper fills the remaining width with right gravity, which pushes the image to
			// the right edge of the row.
			LinearLayout relLayout = new LinearLayout(context);
			relLayout.setOrientation(LinearLayout.HORIZONTAL);
			relLayout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL  );

			RelativeLayout.LayoutParams icon_rel = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			relLayout.addView(iconImage, icon_rel);

			// An empty 10 px TextView after the image keeps it off the right edge.
			TextView blank=new TextView(context);
			blank.setWidth(10);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			relLayout.addView(blank, textParams);
			
			LinearLayout.LayoutParams rel_lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			this.addView(relLayout, rel_lp);
		}
	}
}
