/*
 * Shows the province_setting layout as a full-width dialog pinned to the bottom of the screen.
 * onCreate inflates the layout and calls bindTextViews, which attaches one shared listener to the
 * choice TextViews. A tap passes the tapped view to callback, if one is set, and then dismisses
 * the dialog.
 */
package com.evleria.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;

public class ProvinceSettingDialog extends Dialog {

	public View.OnClickListener callback;

	public ProvinceSettingDialog(Context context) {
		super(context, R.style.TransParentDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View root = LayoutInflater.from(getContext()).inflate(R.layout.province_setting, null);

		setContentView(root);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		 	lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
	        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
	        dialogWindow.setAttributes(lp); 
	        dialogWindow.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		bindTextViews(root);
	}

	/**
	 * Scans only two levels: the LinearLayout rows that are direct children of the root, and the
	 * TextViews directly inside them. TextViews with empty text get no listener, so blank cells do
	 * nothing when tapped.
	 */
	public void bindTextViews(View parent){
		LinearLayout rootLayout = (LinearLayout)parent.findViewById(R.id.root);
		for (int i = 0; i< rootLayout.getChildCount(); i++){
			View child = rootLayout.getChildAt(i);
			if (child instanceof LinearLayout){
				LinearLayout linearLayout = (LinearLayout)child;
				for (int j = 0; j<linearLayout.getChildCount(); j++){
					View linearChild =linearLayout.getChildAt(j);
					if (linearChild instanceof TextView){
						TextView textView = (TextView) linearChild;
						if (!TextUtils.isEmpty(textView.getText())){
							textView.setOnClickListener(textClickListener);
						} 
					}
				}
				
			}
		}
	}
	
	private View.OnClickListener textClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// callback is read at tap time, so it may be set either before or after the dialog is
			// shown.
			if (v instanceof TextView){
				if (callback!=null){
					callback.onClick(v);
				}
				dismiss();
			}
		}
	};

	public void setOnItemClickListener(View.OnClickListener callback) {
		this.callback = callback;
	}
}
