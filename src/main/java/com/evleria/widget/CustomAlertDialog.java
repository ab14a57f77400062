/*
 * Alert dialog that inflates one layout in its constructor and then shows or hides parts of it as
 * the caller chains setters: a title, a message, a list or added views, and up to two buttons.
 * initViews starts every optional part hidden and maps the positive and negative slots to the
 * physical right and left views, so later setters only touch ViewHolder fields. Most setters
 * return this and check the holder for null first. A button background chosen with
 * setPositiveBackground or setNegativeBackground takes effect only at the next matching button
 * setter, where it is applied.
 */
package com.evleria.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;

public class CustomAlertDialog extends BaseDialog{
	
	/**
	 * Shorter screen side in pixels, set in initViews; setMessage compares the measured message
	 * width against it.
	 */
	private int shortSide = 0;
	private Context context2 = null;
	/**
	 * Drawable resource ids for the buttons; -1 means none chosen, so the button setter falls back
	 * to the shared submit selector.
	 */
	private int positiveBackground = -1;
	private int negativeBackground = -1;
	
	public CustomAlertDialog(Context context) {
		super(context);
		context2 = context;
		initViews();
	}

	/**
	 * Direct handles to the inflated views, exposed through getViews so callers can adjust them;
	 * the right and left fields hold the positive and negative slots, which are not always the
	 * physical sides.
	 */
	public class ViewHolder{
		public TextView titleView = null;
		public LinearLayout contentLayout = null;
		public ListView listView = null;
		public ImageView dividerView = null;
		public TextView messageView = null;
		public LinearLayout buttonLayout = null;
		public LinearLayout rightLayout = null;
		public TextView rightButton = null;
		public LinearLayout leftLayout = null;
		public TextView leftButton = null;
	}
	private ViewHolder views = null;
	
	private void initViews(){
		final View contentView = LayoutInflater.from(context2).inflate(R.layout.customdialog_view_alert, null);
		
		views = new ViewHolder();
		views.titleView = (TextView)contentView.findViewById(R.id.tv_title);
		views.contentLayout = (LinearLayout)contentView.findViewById(R.id.ll_content);
		views.listView = (ListView)contentView.findViewById(R.id.lv_content);
		PaddingFixer.getInstance().fixListViewPadding(views.listView);
		// The list, its divider and the message all start hidden; each content setter makes its
		// own part visible.
		views.listView.setVisibility(View.GONE);
		views.dividerView = (ImageView)contentView.findViewById(R.id.iv_bottomdivider);
		views.dividerView.setVisibility(View.GONE);
		views.messageView = (TextView)contentView.findViewById(R.id.tv_message);
		views.messageView.setVisibility(View.GONE);
		int screenShortSide = context2.getResources().getDisplayMetrics().widthPixels<context2.getResources().getDisplayMetrics().heightPixels?context2.getResources().getDisplayMetrics().widthPixels:context2.getResources().getDisplayMetrics().heightPixels;
		shortSide = screenShortSide;
		
		views.buttonLayout = (LinearLayout)contentView.findViewById(R.id.ll_btn);
		views.buttonLayout.setVisibility(View.VISIBLE);
		LinearLayout llRight = (LinearLayout)contentView.findViewById(R.id.ll_right);
		llRight.setVisibility(View.GONE);
		TextView btnRight = (TextView)contentView.findViewById(R.id.btn_right);
		// Each button is fixed at 35% of the short side, e.g. 378 px wide when the short side is
		// 1080 px.
		btnRight.setLayoutParams(new LinearLayout.LayoutParams((int)(screenShortSide*0.35), LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout llLeft = (LinearLayout)contentView.findViewById(R.id.ll_left);
		llLeft.setVisibility(View.GONE);
		TextView btnLeft = (TextView)contentView.findViewById(R.id.btn_left);
		btnLeft.setLayoutParams(new LinearLayout.LayoutParams((int)(screenShortSide*0.35), LinearLayout.LayoutParams.WRAP_CONTENT));
		// Positive button sits on the right from API 14, on the left before
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			views.rightLayout = llRight;
			views.rightLayout.setVisibility(View.GONE);
			views.rightButton = btnRight;
			views.leftLayout = llLeft;
			views.leftLayout.setVisibility(View.GONE);
			views.leftButton = btnLeft;
		}else{
			views.rightLayout = llLeft;
			views.rightLayout.setVisibility(View.GONE);
			views.rightButton = btnLeft;
			views.leftLayout = llRight;
			views.leftLayout.setVisibility(View.GONE);
			views.leftButton = btnRight;
		}
		
		this.setContentView(contentView);
		this.setCanceledOnTouchOutside(true);
	}
	
	public ViewHolder getViews(){
		return views;
	}
	
	@Override
	public void setTitle(int titleId) {
		// Resolves the string and routes it through the CharSequence overload, so both paths share
		// the empty-title handling.
		this.setTitle(this.getContext().getString(titleId));
	}
	
	@Override
	public void setTitle(CharSequence title) {
		if(views!=null && views.titleView!=null){
			// A null or empty title hides the title view instead of leaving a blank strip.
			if (!TextUtils.isEmpty(title)){
				views.titleView.setText(title);
				views.titleView.setVisibility(View.VISIBLE);
			}else{
				views.titleView.setVisibility(View.GONE);
			}
		}
	}
	public void setMessageAutoLinkMask(int mask) {
		if(views!=null && views.messageView!=null){
			views.messageView.setAutoLinkMask(mask);
		}
	}
	/**
	 * Only stored here; the background is applied at the next setPositiveButton call.
	 */
	public void setPositiveBackground(int resid) {
		positiveBackground = resid;
	}
	/**
	 * Only stored here; the background is applied at the next setNegativeButton call.
	 */
	public void setNegativeBackground(int resid) {
		negativeBackground = resid;
	}
	public CustomAlertDialog setMessage(CharSequence message) {
		if(views!=null && views.messageView!=null){
			if (!TextUtils.isEmpty(message)){
				views.messageView.setText(message);
				
				// Width is measured with a standalone paint at 18 px text size, not with the
				// view's own paint; e.g. with a 1080 px short side, a message measuring 600 px is
				// centred and padded 20 px above and 10 px below, while one measuring 1200 px is
				// left-aligned with its padding unchanged.
				TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				p.setTextSize(18.0f);
				// Short messages are centred, long ones left-aligned
				if(p.measureText(message.toString())<shortSide){
					views.messageView.setGravity(Gravity.CENTER);
					views.messageView.setPadding(0,20,0,10);
				}else{
					views.messageView.setGravity(Gravity.LEFT);
				}
				
				views.messageView.setVisibility(View.VISIBLE);
			}else{
				// A null or empty message only hides the view.
				views.messageView.setVisibility(View.GONE);
			}
		}
		return this;
	}
	public CustomAlertDialog setMessageResource(final int messageId) {
		if(views!=null && views.messageView!=null){
			// Unlike setMessage, this has no empty check. The resource text is set and the view is
			// always made visible, then the view's own text is measured the same way.
			views.messageView.setText(messageId);
			
			TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			p.setTextSize(18.0f);
			if(p.measureText(views.messageView.getText().toString())<shortSide){
				views.messageView.setGravity(Gravity.CENTER);
				views.messageView.setPadding(0,20,0,10);
			}else{
				views.messageView.setGravity(Gravity.LEFT);
			}
			
			views.messageView.setVisibility(View.VISIBLE);
		}
		return this;
	}
	/**
	 * Hides the message and the list, then appends the view to the content layout. Repeated calls
	 * stack children rather than replacing them, and a message or list set afterwards becomes
	 * visible again alongside the added views.
	 */
	public CustomAlertDialog addContentView(View child) {
		if(views!=null && views.contentLayout!=null){
			if(views.messageView!=null){
				views.messageView.setVisibility(View.GONE);
			}
			if(views.listView!=null){
				views.listView.setVisibility(View.GONE);
				views.dividerView.setVisibility(View.GONE);
			}
			views.contentLayout.addView(child);
		}
		return this;
	}
	public CustomAlertDialog setItems(String[] list,final DialogInterface.OnClickListener listener) {
		if(views!=null && views.listView!=null){
			views.listView.setAdapter(new ArrayAdapter(context2, R.layout.custom_simple_list_item_1, list));
			
			views.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dismisses first, then reports the tapped position as the which argument, so
					// this list closes the dialog on any choice.
					dismiss();
					if(listener!=null){
						listener.onClick(CustomAlertDialog.this, position);
					}	
				}
			});

			// The divider is shown with the list; the button setters later bring it back in line
			// with the list's visibility.
			views.listView.setVisibility(View.VISIBLE);
			views.dividerView.setVisibility(View.VISIBLE);
		}
		return this;
	}
	public CustomAlertDialog setAdapter(ArrayAdapter<?> adapter, int style ,final DialogInterface.OnClickListener listener) {
		if(views!=null && views.listView!=null){
			views.listView.setAdapter(adapter);
			
			views.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Unlike setItems, this keeps the dialog open: the tapped row is marked
					// checked and the listener gets its position, leaving closing to a button or
					// the caller.
					views.listView.setItemChecked(position, true);
					if(listener!=null){
						listener.onClick(CustomAlertDialog.this, position);
					}
				}
			});

			views.listView.setVisibility(View.VISIBLE);
			views.dividerView.setVisibility(View.VISIBLE);
		}
		return this;
	}
	public CustomAlertDialog setSingleChoiceItems(CharSequence[] list,final int checkedItem,final DialogInterface.OnClickListener listener) {
		if(views != null && views.listView != null){
			if(context2!=null){
				views.listView.setAdapter(new ArrayAdapter(context2, R.layout.simple_list_item_single_choice, list));
				views.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				// Pre-selects checkedItem; the listener is not called for this initial check.
				views.listView.setItemChecked(checkedItem, true);
				
				views.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						views.listView.setItemChecked(position, true);
						if(listener!=null){
							listener.onClick(CustomAlertDialog.this, position);
						}
					}
				});
				views.listView.setVisibility(View.VISIBLE);
				views.dividerView.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}
	public CustomAlertDialog setCarTypeItems(CharSequence[] list,final int checkedItem,final DialogInterface.OnClickListener listener) {
		if(views != null && views.listView != null){
			if(context2!=null){
				views.listView.setAdapter(new ArrayAdapter(context2, R.layout.custom_car_type, list));
				views.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				views.listView.setItemChecked(checkedItem, true);
				
				views.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						views.listView.setItemChecked(position, true);
						if(listener!=null){
							listener.onClick(CustomAlertDialog.this, position);
						}
					}
				});
				// Same single-choice handling as setSingleChoiceItems with a different row layout,
				// but the whole button bar is hidden, so the dialog closes by tapping outside or
				// through the listener's own handling.
				views.buttonLayout.setVisibility(View.GONE);
				views.listView.setVisibility(View.VISIBLE);
				views.dividerView.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}
	/**
	 * Fills the negative slot. A null or empty text falls back to a fixed default label, and
	 * negativeBackground, when set, replaces the default selector.
	 */
	public CustomAlertDialog setNegativeButton(String text,final OnClickListener listener) {
		if(views!=null && views.leftButton!=null && views.leftLayout != null){
			if(!TextUtils.isEmpty(text)){
				views.leftButton.setText(text);
			}else{
				views.leftButton.setText("取消");
			}
			if(negativeBackground!=-1){
				views.leftButton.setBackgroundResource(negativeBackground);
			}else{
				views.leftButton.setBackgroundResource(R.drawable.btn_submit_selector);
			}
			views.leftLayout.setVisibility(View.VISIBLE);
			views.leftButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismisses before calling back; -2 is DialogInterface.BUTTON_NEGATIVE, so one
					// listener can tell the two buttons apart by which.
					dismiss();
					if (listener != null) {
						listener.onClick(CustomAlertDialog.this, -2);
					}
				}
			});
			// Keeps the divider in step with the list, so it shows only while a list sits above
			// the buttons.
			if(views.listView.getVisibility() == View.VISIBLE){
				views.dividerView.setVisibility(View.VISIBLE);
			}else{
				views.dividerView.setVisibility(View.GONE);
			}
			
		}
		return this;
	}
	public CustomAlertDialog setNegativeButtonRes(final int btnRes,final OnClickListener listener) {
		return this.setPositiveButton(this.getContext().getResources().getString(btnRes), listener);
	}
	/**
	 * Mirror of setNegativeButton for the positive slot, with its own default label and
	 * background, reporting -1 (DialogInterface.BUTTON_POSITIVE) after dismissing.
	 */
	public CustomAlertDialog setPositiveButton(String text,final OnClickListener listener) {
		if(views!=null && views.rightButton!=null && views.rightLayout != null){
			if(!TextUtils.isEmpty(text)){
				views.rightButton.setText(text);
			}else{
				views.rightButton.setText("确定");
			}	
			if(positiveBackground!=-1){
				views.rightButton.setBackgroundResource(positiveBackground);
			}else{
				views.rightButton.setBackgroundResource(R.drawable.btn_submit_selector);
			}
			views.rightLayout.setVisibility(View.VISIBLE);
			views.rightButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onClick(CustomAlertDialog.this, -1);
					}
				}
			});
			if(views.listView.getVisibility() == View.VISIBLE){
				views.dividerView.setVisibility(View.VISIBLE);
			}else{
				views.dividerView.setVisibility(View.GONE);
			}
		}
		return this;
	}
	public CustomAlertDialog setPositiveButtonRes(final int btnRes,final OnClickListener listener) {
		return this.setNegativeButton(this.getContext().getResources().getString(btnRes), listener);
	}
}
