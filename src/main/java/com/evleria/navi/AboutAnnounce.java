/*
 * Shows the announcement text in a scroll view sized to the screen width and the screen height
 * minus Constant.TIPHEIGHT and 15 pixels. When MainInfo reports a MOTO phone, a second
 * announcement is placed in front. Links in the text are clickable, and any touch turns the text
 * white.
 */
package com.evleria.navi;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.R;

/**
 * AboutAnnounce Activity : 声明窗口界面
 */
public class AboutAnnounce extends NavitoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);//调用父类中的onCreate方法
		setContentView(R.layout.uiabout);//调用这个方法可以直接填充一个用户的界面
		TextView tv = (TextView) findViewById(R.id.about);//找见xml布局文件中id为about的TextView
		//防止声明太长, 增长滚动功能
		ScrollView contentLayout = (ScrollView)findViewById(R.id.content);//找见xml布局文件中id为content的ScrollView
		int iFullWidth = getResources().getDisplayMetrics().widthPixels;//获取手机屏幕宽度
		int iFullHeight = getResources().getDisplayMetrics().heightPixels;//获取手机屏幕高度

		// TIPHEIGHT is set per screen type in APIMain.onCreate. For example, an 800-pixel-high
		// screen of WVGA type gives 800 - 36 - 15 = 749 pixels.
		contentLayout.setLayoutParams(
				new LinearLayout.LayoutParams(iFullWidth, 
						iFullHeight - Constant.TIPHEIGHT - 15));

        if(MainInfo.GetInstance().IsMOTOPhone( this )){
        	tv.setText(
        			new StringBuffer()
        			.append(getText(R.string.moto_announce))
        			.append(getText(R.string.navito_announce))
        			.toString());
        }
        else{
        	tv.setText(R.string.navito_announce);
        }
		tv.setMovementMethod(LinkMovementMethod.getInstance());//使文本中的链接可以点击
		tv.setOnTouchListener(new OnTouchListener(){//设置tv的触摸监听器

			@Override
			public boolean onTouch(View v, MotionEvent event) {//onTouch()参数:v-发生触摸事件的视图；event-描述事件的动作的对象。  
				// Returning false lets the link movement method still handle the touch after the
				// colour change.
				tv.setTextColor(Color.WHITE);//用于设置字体颜色
				return false;
			}
			
		});
	}
}
