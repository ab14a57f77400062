/*
 * Loading dialog that shows two rotating gear images, an optional title and message, and up to two
 * buttons. initViews inflates the layout, loads one rotation per gear and ties the rotations to
 * the dialog's lifecycle: the show listener starts both, and the dismiss and cancel listeners stop
 * them. Button slots are mapped to physical sides by API level, and setButton fills a slot by its
 * DialogInterface button code. Setting another show, dismiss or cancel listener on this dialog
 * replaces the one installed here, which changes when the gears start or stop.
 */
package com.evleria.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;

public class LoadingDialog extends BaseDialog{
	
	private Context context = null;
	
	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}
	
	public class ViewHolder{
		public TextView titleView = null;
		public TextView messageView = null;
		public ImageView dividerView = null;
		public LinearLayout rightLayout = null;
		public TextView rightButton = null;
		public LinearLayout leftLayout = null;
		public TextView leftButton = null;
	}
	private ViewHolder views = null;
	
	private void initViews(){
		final View contentView = LayoutInflater.from(context).inflate(R.layout.customdialog_view_loading, null);
		ImageView gear_big = (ImageView)contentView.findViewById(R.id.iv_gear_big);
		ImageView gear_small = (ImageView)contentView.findViewById(R.id.iv_gear_small);
		
		// Each animation is loaded once per dialog and reused on every show, so showing the dialog
		// again restarts the same objects.
		Animation animation_big = AnimationUtils.loadAnimation(context, R.anim.anim_customdialog_rotategear_big);
		Animation animation_small = AnimationUtils.loadAnimation(context, R.anim.anim_customdialog_rotategear_small);
		
		views = new ViewHolder();
		views.titleView = (TextView)contentView.findViewById(R.id.tv_title);
		views.messageView = (TextView)contentView.findViewById(R.id.tv_message);
		int screenShortSide = context.getResources().getDisplayMetrics().widthPixels<context.getResources().getDisplayMetrics().heightPixels?context.getResources().getDisplayMetrics().widthPixels:context.getResources().getDisplayMetrics().heightPixels;
		views.dividerView = (ImageView)contentView.findViewById(R.id.iv_btnsplit);
		views.dividerView.setVisibility(View.GONE);
		LinearLayout llRight = (LinearLayout)contentView.findViewById(R.id.ll_right);
		llRight.setVisibility(View.GONE);
		TextView btnRight = (TextView)contentView.findViewById(R.id.btn_right);
		// Both buttons are 35% of the screen's short side wide, e.g. 378 px on a 1080 px short
		// side.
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
		
		// Stopping the rotations on dismiss, and not only on cancel, also covers dismiss() calls
		// made directly by code.
		this.setOnDismissListener(new DialogInterface.OnDismissListener(){

			public void onDismiss(DialogInterface dialog) {
				if(animation_big!=null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
					animation_big.cancel();
				}
				if(animation_small!=null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
					animation_small.cancel();
				}
			}
			
		});
		// The rotations start only when the window is shown, not at construction.
		this.setOnShowListener(new DialogInterface.OnShowListener(){

			public void onShow(DialogInterface dialog) {
				if(gear_big!=null && animation_big!=null){
					gear_big.startAnimation(animation_big);
				}
				if(gear_small!=null && animation_small!=null){
					gear_small.startAnimation(animation_small);
				}
			}
			
		});
		// Button clicks go through cancel(), which runs this listener and then the dismiss one.
		this.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				if(animation_big!=null){
					animation_big.cancel();
				}
				if(animation_small!=null){
					animation_small.cancel();
				}
			}
			
		});
	}
	
	public ViewHolder getViews(){
		return views;
	}
	
	@Override
	public void setTitle(int titleId) {
		this.setTitleText(this.getContext().getString(titleId));
	}
	
	/**
	 * Null or empty text hides the title view.
	 */
	public void setTitleText(String str) {
		if(views!=null && views.titleView!=null){
			if (!TextUtils.isEmpty(str)){
				views.titleView.setText(str);
				views.titleView.setVisibility(View.VISIBLE);
			}else{
				views.titleView.setVisibility(View.GONE);
			}
		}
	}
	
	public void setMessageText(String str) {
		if(views!=null && views.messageView!=null){
			if (!TextUtils.isEmpty(str)){
				views.messageView.setText(str);
				views.messageView.setVisibility(View.VISIBLE);
			}else{
				views.messageView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * which is -1 for the positive slot and -2 for the negative one, matching
	 * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; any other value does nothing. An empty
	 * title hides the slot but still attaches the listener, and the divider is only ever turned on
	 * here, never back off.
	 */
	public void setButton(int which,final CharSequence title,final OnClickListener listener){
		switch (which) {
		case -1:
			if(views!=null && views.rightButton!=null && views.rightLayout != null){
				if(!TextUtils.isEmpty(title)){
					views.rightButton.setText(title);
					views.rightLayout.setVisibility(View.VISIBLE);
					if(views.dividerView!=null){
						views.dividerView.setVisibility(View.VISIBLE);
					}
				}else{
					views.rightLayout.setVisibility(View.GONE);
				}
				views.rightButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Cancels rather than dismisses, so the cancel listener stops the gears
						// before this listener is told which button was pressed.
						LoadingDialog.this.cancel();
						if (listener != null) {
							listener.onClick(LoadingDialog.this, -1);
						}
					}
				});
			}
			
			break;
		case -2:
			if(views!=null && views.leftButton!=null){
				if(!TextUtils.isEmpty(title)){
					views.leftButton.setText(title);
					views.leftLayout.setVisibility(View.VISIBLE);
					if(views.dividerView!=null){
						views.dividerView.setVisibility(View.VISIBLE);
					}
				}else{
					views.leftLayout.setVisibility(View.GONE);
				}
				views.leftButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						LoadingDialog.this.cancel();
						if (listener != null) {
							listener.onClick(LoadingDialog.this, -2);
						}
					}
				});
			}
			break;
		
		}
	}
}
