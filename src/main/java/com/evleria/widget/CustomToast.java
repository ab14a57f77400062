/*
 * Toast whose view is a centred LinearLayout with the toast background, holding one line of white
 * 14 sp text. makeToast creates the instance and builds its view in one step. The text setters
 * work only on toasts made through makeToast or makeToastFromResource, because configure is what
 * creates messageView.
 */
package com.evleria.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;

public class CustomToast extends Toast {
	private TextView messageView = null;
	/**
	 * Static, so it holds the context from the most recent makeToast call for all instances;
	 * setText(int) resolves resources with it.
	 */
	private static Context appContext = null;

	public CustomToast(Context context) {
		super(context);
	}
	
	private CustomToast configure(Context context,CharSequence text,int duration,CustomToast toast){
		LinearLayout toastLayout = new LinearLayout(context);
		toastLayout.setBackgroundResource(R.drawable.toast);
		toastLayout.setGravity(Gravity.CENTER);
		messageView = new TextView(context);
		messageView.setPadding(20, 5, 20, 5);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(14);
		messageView.setText(text);
		if(messageView.getParent() instanceof ViewGroup){
			((ViewGroup)messageView.getParent()).removeView(messageView);
		}
		toastLayout.addView(messageView);
		toast.setDuration(duration);
		toast.setView(toastLayout);
		return toast;
	}

	public static CustomToast makeToast(Context context, CharSequence text, int duration) {
		appContext = context;
		CustomToast result = new CustomToast(context);
		return result.configure(context, text, duration, result);
	}

	public static CustomToast makeToastFromResource(Context context,int resId, int duration) throws Resources.NotFoundException {
		// An unknown id throws Resources.NotFoundException before any toast is created.
		return makeToast(context, context.getResources().getText(resId), duration);
	}

	@Override
	public void setText(CharSequence text) {
		messageView.setText(text);
	}

	@Override
	public void setText(int resId) {
		setText(appContext.getText(resId));
	}
}
