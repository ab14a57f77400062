/*
 * Fills its parent with an expanded image panel: a main bitmap drawn over a background bitmap
 * inside a frame, with route distance and name text. initViews inflates a landscape or a portrait
 * layout, chosen by whether the display is wider than tall. It then rebinds the view fields and
 * reapplies any stored bitmaps, so it can be called again to rebuild the panel. showImage stores
 * bitmaps and codes, setImagePaddingBg rebuilds and sizes the frame for the orientation, and
 * classifyImageCode picks the portrait turn image background. The close button and the portrait
 * click areas each send message 1 to the handler given at construction; two of them also submit a
 * ZoneKey to ReportExecutor.
 */
package com.evleria.base.map.panels;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.navi.pub.NaviInfo;

import java.util.regex.Pattern;

import unnamed.ReportExecutor;
import unnamed.ZoneKey;

public class MapPanelNaviInfoImage extends LinearLayout {
	
	private DisplayMetrics displayMetrics = null;	
	private int orientation = 0;		
	private View inflatedView = null;
	
	private TextView routeDistanceView = null;
	private TextView routeNameView = null;    
	private LinearLayout landscapeLayout = null;
	
	String[] imageKeys = null;
	int count = 0;
	ImageView turnImage = null;
	ImageView mainImage = null;
	ImageView mainImageBg = null;
	ImageView wrapperImage = null;			// 包裹内容图的背景,背景小
	ImageView frameImage = null;			// 包裹背景图片的背景,背景大
	LinearLayout clickLayoutFirst = null;
	LinearLayout clickLayoutSecond = null;
	LinearLayout clickLayoutThird = null;
	LinearLayout clickLayoutFifth = null;
	TextView titleText = null;
	ImageView landscapeCloseImage = null;		// 横屏时右上角关闭按钮	
	ImageView portraitCloseImage = null;		// 竖屏时右上角关闭按钮
	
	int imageWidth;						// 真实大图宽度
	int imageHeight;						// 真实大图高度
	String showImageId;
	private Handler handler = null;
	
	Context context = null;
	
	Bitmap imageBitmap = null;				// 交通标志信息图原始图片
	Bitmap imageBgBitmap = null;
	
	/**
	 * Longer side in pixels, whichever of width and height it is at construction.
	 */
	int screenSize = 0;						// 屏幕的最长边的长度
	
	/**
	 * Example: a 720 px wide screen gives 720 / 480.0 = 1.5, and the margins below are multiplied
	 * by it.
	 */
	float density = 0.0f;					// 相对480像素屏幕宽度的缩放比例
	
	View portraitView = null;				// 竖屏布局
	
	String imageCode = null;
	String imageId = null;	
	
	private final static int TYPE_0 = 0;			// 8位代码以8开头, ID以数字开头
	private final static int TYPE_1 = 1;			// 8位代码以8开头, ID以字母开头
	private final static int TYPE_2 = 2;			// 9位代码
	private final static int TYPE_3 = 3;			// 8位代码以7开头
	private final static int TYPE_4 = 4;			// 8位代码以6或9开头
	private final static int TYPE_5 = 5;			// 11位代码
	/**
	 * Static, so every instance shares it; classifyImageCode returns its previous value when a
	 * code matches no rule, starting from -1.
	 */
	private static int currentType = -1;
	
	/**包裹图的上下左右边边距*/
	int frameMarginDp = 12;	
	/**
	 * Used only by layoutLandscape.
	 */
	int frameMarginLandscape = 12;

	/**
	 * constructor
	 * @param context
	 * @param handler
	 */
	public MapPanelNaviInfoImage(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		this.context = context;
		
		setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));		
		screenSize = this.context.getResources().getDisplayMetrics().widthPixels 
			>  this.context.getResources().getDisplayMetrics().heightPixels 
			?this.context.getResources().getDisplayMetrics().widthPixels 
			:this.context.getResources().getDisplayMetrics().heightPixels;	
		// Taken from the width at construction, so it depends on the orientation at that moment.
		density = (float)(this.context.getResources().getDisplayMetrics().widthPixels / 480.0);
		initViews();
	}

	/**
	 * 完成布局数据的获取和初始化
	 */
	private void initViews() {
		displayMetrics = getResources().getDisplayMetrics();		
		// Equal width and height count as landscape (2).
		if (displayMetrics.widthPixels < displayMetrics.heightPixels) // 竖屏
		{
			orientation = 1;  
		} 
		else // 横屏 
		{
			orientation = 2;
		}
		
		if (orientation == 2) {
			
			// Drops the previous layout so only the newly inflated one is shown.
			removeAllViews();
			
			inflatedView = LayoutInflater.from(context).inflate(
					R.layout.image_show_landscape, null);

			// This branch does not bind titleText, turnImage, wrapperImage or the click areas, so
			// they keep views from an earlier portrait inflation or stay null.
			landscapeLayout = (LinearLayout) inflatedView.findViewById(R.id.layout_show_landscape);

			mainImage                 = (ImageView) inflatedView.findViewById(R.id.image2_landscape);
			mainImageBg               = (ImageView) inflatedView.findViewById(R.id.image2_bg_landscape);
			routeDistanceView         = (TextView)  inflatedView.findViewById(R.id.textview1_landscape);
			routeNameView             = (TextView)  inflatedView.findViewById(R.id.textview_landscape);
			// The landscape close view is stored in portraitCloseImage, so bindCloseButton wires
			// whichever layout is current.
			portraitCloseImage        = (ImageView) inflatedView.findViewById(R.id.image_close_p_landscape);   //横屏关闭按钮
			frameImage                = (ImageView) inflatedView.findViewById(R.id.image5_landscape);
			
			addView(inflatedView, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			// 拦截布局上的点击事件
			landscapeLayout.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {}
			});
			
		} else if (orientation == 1) {
			
			removeAllViews();
			
			portraitView = LayoutInflater.from(getContext()).inflate(R.layout.image_show, null);
			titleText = (TextView) portraitView.findViewById(R.id.textview);
			turnImage = (ImageView) portraitView.findViewById(R.id.image1);
			mainImage = (ImageView) portraitView.findViewById(R.id.image2);
			mainImageBg = (ImageView) portraitView.findViewById(R.id.image2_bg);
			wrapperImage = (ImageView) portraitView.findViewById(R.id.image3);		// 包裹除了titleview和clicklayout的部件
			frameImage = (ImageView)portraitView.findViewById(R.id.image5);			// 包裹大图
			clickLayoutFirst = (LinearLayout) portraitView.findViewById(R.id.layout1);
			clickLayoutSecond = (LinearLayout) portraitView.findViewById(R.id.layout2);
			clickLayoutThird = (LinearLayout) portraitView.findViewById(R.id.layout3);
			clickLayoutFifth = (LinearLayout) portraitView.findViewById(R.id.layout5);
			portraitCloseImage = (ImageView) portraitView.findViewById(R.id.image_close_p);   //竖屏关闭按钮
			landscapeCloseImage = (ImageView) portraitView.findViewById(R.id.image_close_l); //横屏关闭按钮
			frameImage.setBackgroundResource(R.drawable.ui_map_navi_image_qbg_h);
			addView(portraitView);
			
			clickLayoutFirst.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// Along with message 1, this area submits ZoneKey(3, 6) to ReportExecutor.
					MapPanelNaviInfoImage.this.handler.sendEmptyMessage(1);

					//添加申报点 
					ZoneKey reserve = new ZoneKey(3, 6);
					ReportExecutor.getInstance().submit(reserve);
				}
			});
			
			clickLayoutSecond.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					MapPanelNaviInfoImage.this.handler.sendEmptyMessage(1);					
				}
			});
			
			clickLayoutThird.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					MapPanelNaviInfoImage.this.handler.sendEmptyMessage(1);
				}
			});
			
		}
		
		// Newly inflated image views are blank, so the stored bitmaps are put back; this is what
		// keeps the picture after setImagePaddingBg rebuilds the layout.
		if (imageBitmap != null) {
			mainImage.setImageBitmap(imageBitmap);			
		}
		
		if (imageBgBitmap != null) {
			mainImageBg.setImageBitmap(imageBgBitmap); 
		}
		bindCloseButton();
	}
		
	/** 
	 * 绑定关闭按钮
	 * 
	 */
	public void bindCloseButton()
	{
		// Needs initViews to have run, since portraitCloseImage holds the close view of the most
		// recently inflated layout.
		portraitCloseImage.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				MapPanelNaviInfoImage.this.handler.sendEmptyMessage(1);
				//添加申报点：地点提醒
				ZoneKey reserve = new ZoneKey(3, 7);
				ReportExecutor.getInstance().submit(reserve);
			}
		});
	}
	
	/** 
	 * 外部引用的图片上次显示的ID
	 * 
	 */
	public String getShowImageID() {
		return showImageId;
	}
	
	/** 
	 * 清除图片id等数据
	 * 
	 */
	public void clearImageInfo() {
		// getShowImageID then returns null until showImage is called again with non-null code and
		// id.
		showImageId = null;
		imageCode = null;
		imageId = null;
	}
	
	/** 
	 * 片图需要的路名和距离刷新
	 * 
	 */
	public void refreshRouteInfo() {
		try {
			NaviInfo naviInfo = NaviManager.getInstance().getNaviInterface().VNInterfaceGetNaviInfo();
			
			if(naviInfo != null) { 
				// Empty strings and the literal "null" count as missing; a missing name or
				// distance leaves all texts unchanged.
				if(naviInfo.m_RouteImageName == null  || ( naviInfo.m_RouteImageName!= null  && (naviInfo.m_RouteImageName.equals("")||naviInfo.m_RouteImageName.equals("null")))) {
					return;
				}
				if(naviInfo.m_RouteImageDis == null  || ( naviInfo.m_RouteImageDis!= null  && (naviInfo.m_RouteImageDis.equals("")||naviInfo.m_RouteImageDis.equals("null")))) {
					return;
				}
				if (portraitView != null) {
					// Example: distance "300m" and name "Ring Rd" give "300m   Ring Rd" on a
					// single line.
					String view_string = naviInfo.m_RouteImageDis + "   " + naviInfo.m_RouteImageName;
					titleText.setSingleLine();
					titleText.setText(view_string);					
				} 
				if (inflatedView != null) {
					// Landscape puts distance and name in separate views, appending "后" to the
					// distance.
					routeDistanceView.setText(naviInfo.m_RouteImageDis + "后");
					routeNameView.setText(naviInfo.m_RouteImageName);
				}		
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 显示扩散图
	 * 
	 */
	public void showImage(Bitmap expandBitmap, Bitmap expandBgBitmap, String code, String id) {
		// The fields are overwritten before any check, so even a call that returns early replaces
		// the stored bitmaps and codes.
		imageBitmap = expandBitmap;
		imageBgBitmap = expandBgBitmap;
		imageCode = code;
		imageId = id;
		if (imageCode == null || imageId == null) { //扩散图取数异常
			return;
		}
		
		// id is known non-null here; an empty id skips setting the main image and resizing.
		if (imageBitmap != null && !id.equals("")) {
			mainImage.setImageBitmap(imageBitmap);
			// This rebuilds the layout through initViews, so mainImage now refers to a new view
			// that initViews filled from imageBitmap.
			setImagePaddingBg();
		}
		// clickLayoutFirst is non-null only after the portrait layout has been inflated at least
		// once.
		int classifyId = classifyImageCode(imageCode, imageId);
		if (clickLayoutFirst != null) {
			//其他类型，以不显示试调为主
			clickLayoutFirst.setVisibility(View.VISIBLE);

			// TYPE_0, TYPE_1 and TYPE_3 use the bg_2 drawable and TYPE_2 uses bg_4. Any other
			// result hides the first click area while keeping its space.
			if (classifyId == TYPE_0 || classifyId == TYPE_1 || classifyId == TYPE_3) {
				turnImage.setBackgroundResource(R.drawable.ui_map_navi_image_bg_2);
			} else if (classifyId == TYPE_2){
				turnImage.setBackgroundResource(R.drawable.ui_map_navi_image_bg_4);
			} else {
				clickLayoutFirst.setVisibility(View.INVISIBLE);
			}
		}	
		
		showImageId = id;
		// showImageId has already been set, so getShowImageID can return an empty string.
		if (showImageId == null || showImageId.equals("")) { //扩散图取数异常
			return;
		}		
		
		if (imageBgBitmap != null) {
			mainImageBg.setImageBitmap(imageBgBitmap);
		}
	}
	
	/** 
	 * 分类当前扩散图
	 * 
	 */
	public static int classifyImageCode(String code, String id) {
		// Example: "81234567" with id "A5" gives TYPE_1 and with id "5A" gives TYPE_0, "71234567"
		// gives TYPE_3, and any 9-character code gives TYPE_2. An 8-character code must start with
		// a digit or parseInt throws, and when it starts with 8 the id must be non-empty.
		if (code.length() == 8) {
			int f = Integer.parseInt(code.substring(0, 1));
			if (f == 8) {
				String s = id.substring(0, 1);
				if (Pattern.compile("[0-9]*").matcher(s).matches()) {
					currentType = TYPE_0;
				} else {
					currentType = TYPE_1;
				}
			} else if (f == 7) {
				currentType = TYPE_3;
			} else if (f == 6 || f == 9) {
				currentType = TYPE_4;
			} 
		} else if (code.length() == 9) {
			currentType = TYPE_2;
		} else if (code.length() == 11) {
			currentType = TYPE_5;
		}
		// Codes of other lengths, or 8-character codes starting with 0 to 5, leave currentType as
		// it was.
		return currentType;
	}
	
	/** 
	 * 设置主界面
	 * 
	 */
	public void setImagePaddingBg() {
		// Does nothing until a bitmap is stored; otherwise it re-inflates through initViews, then
		// sizes the views by the configuration's orientation.
		if (imageBitmap != null) {			
			initViews();
			if (EnaviAplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏		
				layoutLandscape();
			} 
			else {
				layoutPortrait();
			}
		}		
	}

	/** 
	 * 横屏状态下设置包裹背景的边距等
	 * 
	 */		
	private void layoutLandscape() {
		// Example: a 300 x 200 bitmap at density 1.5 gets a 318 x 218 frame.
		imageWidth = imageBitmap.getWidth();			// 真实大图宽度				
		imageHeight = imageBitmap.getHeight();			// 真实大图高度					

		frameImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth + (int)(frameMarginLandscape * density),					// 包裹层的布局设置
				imageHeight + (int)(frameMarginLandscape * density)));
	}
	
	/** 
	 * 竖屏状态下设置包裹背景的边距等
	 * 
	 */	
	private void layoutPortrait() {
		// Needs the portrait views, which initViews binds only when the display is narrower than
		// tall.
		titleText.setVisibility(View.VISIBLE);
		clickLayoutThird.setVisibility(View.VISIBLE);
		setPadding(0,0,0,0);
		portraitView.setBackgroundResource(R.drawable.ui_panel_head_bg_vertical);
	
		imageWidth = imageBitmap.getWidth();			// 真实大图宽度				
		imageHeight = imageBitmap.getHeight();			// 真实大图高度					
		int linearWidth = context.getResources().getDisplayMetrics().widthPixels;
		// The image may be at most half the screen height minus 87 scaled pixels tall; a taller
		// image is shrunk to that height, keeping its aspect ratio.
		if (imageHeight > context.getResources().getDisplayMetrics().heightPixels / 2 - density * 87) {
			imageHeight = (int)(context.getResources().getDisplayMetrics().heightPixels / 2 - density * 87);			
			imageWidth = imageHeight * imageBitmap.getWidth()  / imageBitmap.getHeight();				
			mainImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));				
			mainImageBg.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
			// Here only the frame's height margin is scaled by density; the width margin is the
			// plain 12.
			frameImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth + frameMarginDp, imageHeight + (int)(frameMarginDp * density)));
			turnImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight)); //调整turnImage的大小
		} else {
			// Otherwise the width at that maximum height is tried and capped at the screen width
			// minus 100 scaled pixels. Example at 720 x 1280 and density 1.5: the limit is 509.5,
			// so a 600 x 400 bitmap gives 509 * 600 / 400 = 763. That is at least 570, so it
			// becomes 570 x 380 in a 588 x 398 frame.
			imageWidth = (int)(context.getResources().getDisplayMetrics().heightPixels / 2 - density * 87) * imageBitmap.getWidth()  / imageBitmap.getHeight();
			if (imageWidth >= context.getResources().getDisplayMetrics().widthPixels - (int)(density * 100)) {
				imageWidth = context.getResources().getDisplayMetrics().widthPixels - (int)(density * 100);
				imageHeight = imageWidth * imageBitmap.getHeight() / imageBitmap.getWidth();				
				
				mainImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));				
				mainImageBg.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
				frameImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth + (int)(frameMarginDp * density), imageHeight + (int)(frameMarginDp * density)));
				turnImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
			} else {
				// An image that fits both limits keeps its bitmap size.
				mainImage.setLayoutParams(new LinearLayout.LayoutParams(imageBitmap.getWidth(), imageBitmap.getHeight()));
				mainImageBg.setLayoutParams(new LinearLayout.LayoutParams(imageBitmap.getWidth(), imageBitmap.getHeight()));
				frameImage.setLayoutParams(new LinearLayout.LayoutParams(imageBitmap.getWidth() + (int)(frameMarginDp * density), imageBitmap.getHeight() + (int)(frameMarginDp * density)));
				turnImage.setLayoutParams(new LinearLayout.LayoutParams(imageBitmap.getWidth(), imageBitmap.getHeight()));
			}
		}
		if (clickLayoutFirst != null) {
			clickLayoutFirst.setPadding(0, 5, 0, 5);
			clickLayoutSecond.setPadding(0, 5, 0, 5);
			clickLayoutFifth.setPadding(0, 5, 0, 5);
		}
		
		this.setGravity(Gravity.TOP
				| Gravity.CENTER_HORIZONTAL);
		landscapeCloseImage.setVisibility(View.GONE);
		portraitCloseImage.setVisibility(View.VISIBLE);
		// The wrapper spans the screen width and is 5 scaled pixels taller than imageHeight, which
		// in the unscaled branch is still the bitmap height.
		wrapperImage.setLayoutParams(new LinearLayout.LayoutParams(linearWidth, imageHeight + (int)(5 * density)));
	}
}
