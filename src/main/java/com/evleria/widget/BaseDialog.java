/*
 * Base for the app's dialogs. It applies a no-title dialog theme. When the dialog is created, it
 * sizes the window to eleven-twelfths of the screen's shorter side, centres it, clears the window
 * background and sets a top-down window animation. It also installs a key listener that consumes
 * the menu and search keys, so every subclass gets both the sizing and the key handling.
 */
package com.evleria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evleria.R;

public class BaseDialog extends Dialog{
	private Context context = null;
	public BaseDialog(Context context) {
		super(context,R.style.CustomDialogNoTitle);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(context!=null){
			WindowManager.LayoutParams params = BaseDialog.this.getWindow().getAttributes();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Using the shorter side keeps the width the same in portrait and landscape; e.g. a
			// 1080x1920 screen gives 1080*11/12 = 990 px.
			int tmp = dm.widthPixels<dm.heightPixels?dm.widthPixels:dm.heightPixels;
			params.width = tmp*11/12;
			params.gravity = Gravity.CENTER;
			BaseDialog.this.getWindow().setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
			BaseDialog.this.getWindow().setWindowAnimations(R.style.UptoDownDialogAnimation);
			BaseDialog.this.getWindow().setAttributes(params);
		}
		// Swallow the menu and search keys
		this.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_MENU || keyCode==KeyEvent.KEYCODE_SEARCH){
					return true;
				}
				return false;
			}	
		});
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}
	
}
