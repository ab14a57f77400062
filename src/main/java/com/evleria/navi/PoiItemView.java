/*
 * Builds one list row in code: an optional icon on the left and, beside it, a vertical column with
 * the name and, when present, an address line. Row height, font size and text width follow the
 * screen type in Constant and the display width.
 */
package com.evleria.navi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 *POI项目列表显示View生产类
 *动态生成UI
 */
public class PoiItemView extends LinearLayout { 
       /**
        * Minimum row height when there is no address: 100 on WVGA screens and 60 on any other
        * screen type.
        */
       private int ITEMHEIGHT = 100;
       
       public PoiItemView(Context context, 
		                Drawable icon_drawble,
                       String text,
                       String address,
                       String tel,
                       boolean hasLeaf,
                       int resid,
                       int color) {
           super(context); 
           // -1 is the "no background" marker passed from PoiItem.
           if(resid!=-1)
        	  this.setBackgroundResource(resid);
           if(Constant.SCR_TYPE!=Constant.SCR_TYPE_WVGA){
        	   ITEMHEIGHT=60;
           }

           this.setOrientation(HORIZONTAL); 
           this.setGravity(Gravity.CENTER_VERTICAL);
           if(icon_drawble!=null){
               ImageView i_im = new ImageView(context); 
               
               i_im.setImageDrawable(icon_drawble);
                //图标内边距
               i_im.setPadding(0, 2, 5, 2);
               this.addView(i_im, new LayoutParams( 
                               LayoutParams.WRAP_CONTENT, 
                               LayoutParams.WRAP_CONTENT)); 
            }
          //屏幕宽度-10-图片宽度-10
           int width = context.getResources().getDisplayMetrics().widthPixels-10;
           if(icon_drawble!=null){
        	   width = width - icon_drawble.getIntrinsicWidth()-10;
           }
           
           TextView t_name = new TextView(context);
           // A name with an address below it uses a fixed 70 px minimum height; a name alone uses
           // ITEMHEIGHT.
           if (address!=null && !address.equals("")) {
        	   
        	   t_name.setMinHeight(70);
           }else{
        	   t_name.setMinHeight(ITEMHEIGHT);
           }
           t_name.setGravity(Gravity.CENTER_VERTICAL);
           t_name.setTextColor(color); 
           t_name.setText(text); //文本 
           if(Constant.SCR_TYPE==Constant.SCR_TYPE_WVGA)
        	  t_name.setTextSize(FontSizeManager.LARGESIZE); //LARGESIZE文字大小
           else
        	  t_name.setTextSize(FontSizeManager.MIDDLESIZE); //MIDDLESIZE文字大小
           t_name.setMaxWidth(width); //最大文字宽度

           LinearLayout l_content = new LinearLayout(context);
           l_content.setOrientation(LinearLayout.VERTICAL);
           
           l_content.setGravity(Gravity.CENTER_VERTICAL);
           
           l_content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

           l_content.addView(t_name, new LayoutParams( 
                           LayoutParams.WRAP_CONTENT, 
                           LayoutParams.WRAP_CONTENT));        
        boolean isExist=false;
        // A telephone number alone marks the row as having extra details, but only the address
        // gets its own TextView.
        if ((address!=null && !address.equals("")) || (tel!=null && !tel.equals("")) ) {
        	     isExist=true;
                 if (address!=null && !address.equals("")) {
                	    TextView t_address = new TextView(context);

                        t_address.setText("地址:"+address);
                        t_address.setTextSize(FontSizeManager.SMALLSIZE);
                        // Gray address text applies only to black rows; other colours keep the
                        // TextView default.
                        if (color==Color.BLACK) {
                        	t_address.setTextColor(Color.rgb(0xBB, 0xBB, 0xBB)); //drawable/gray.png的灰色
                        }
                        t_address.setMaxWidth(width); //最大文字宽度
                        t_address.setEllipsize(TextUtils.TruncateAt.MARQUEE);//处理超过maxWidth后文字省略显示
                        
                        //显示
                        l_content.addView(t_address, new LayoutParams( 
                                        LayoutParams.WRAP_CONTENT, 
                                        LayoutParams.WRAP_CONTENT));
                 }
            } 
        
		this.addView(l_content);
        // Rows without any detail get 10 px top and bottom margins on the first child, which is
        // the icon when present and the text column otherwise.
        if(!isExist){
        	LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) this.getChildAt(0).getLayoutParams();
        	lp.setMargins(0,10, 0,10);
        }
} 
}
