/*
 * Builds a square map button that toggles the camera tilt between 90 and 0 and shows a compass
 * needle turned against the map rotation. The constructor stacks three layers in a FrameLayout: a
 * background layer, the button content, and a pressed-state overlay that starts hidden. The button
 * content holds the needle view above a mode indicator. setOnClickListener must be called to
 * attach the touch handling, and SetPos places the panel through padding for the current
 * orientation. The map from NaviManager must already exist, since both the constructor and the
 * needle view read it.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.mapex.MapController;

public class MapPanelAngle extends LinearLayout {

	private LinearLayout oLinearTop;
	private LinearLayout m_layoutBG;
	private LinearLayout m_layout;
	private LinearLayout m_layoutTop2;
	private ImageButton m_obAngle;
	private MapDirectionLayer m_BTDir;

	public MapPanelAngle(Context context) {
		super(context);
		DisplayMetrics dp = this.getResources().getDisplayMetrics();
		int m_wh;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The side length is 2/15 of the screen height in landscape and of the width in
			// portrait, e.g. a 1080 px wide portrait screen gives 144.
			m_wh = (int) (dp.heightPixels * 2 / 15);
		} else {

			m_wh = (int) (dp.widthPixels * 2 / 15);
		}
		FrameLayout oFram = new FrameLayout(context);
		LinearLayout oLinearButton = new LinearLayout(context);
		oLinearButton.setLayoutParams(new LayoutParams(m_wh, m_wh));
		oLinearButton.setOrientation(LinearLayout.HORIZONTAL);
		oLinearButton.setGravity(Gravity.CENTER_HORIZONTAL);

		oLinearTop = new LinearLayout(context);
		oLinearTop.setOrientation(LinearLayout.VERTICAL);
		oLinearTop.setLayoutParams(new LayoutParams(m_wh, m_wh));
		oLinearTop.setBackgroundResource(R.drawable.ui_map_panel_mapbtnbg);
		// This overlay is the frame's last child, so it draws above the button content; it is
		// shown only between ACTION_DOWN and ACTION_UP.
		oLinearTop.setVisibility(View.INVISIBLE);

		m_layoutBG = new LinearLayout(context);
		m_layoutBG.setOrientation(LinearLayout.VERTICAL);
		m_layoutBG.setLayoutParams(new LayoutParams(m_wh, m_wh));
		m_layoutBG.setBackgroundResource(R.drawable.ui_map_panel_mapbtnbg);

		m_layout = new LinearLayout(context);
		m_layout.setLayoutParams(new LayoutParams(
				m_wh, m_wh));
		m_layout.setOrientation(LinearLayout.VERTICAL);
		m_layout.setBackgroundColor(0);
		m_layout.setGravity(Gravity.CENTER);
		m_layout.setWeightSum(1);

		Drawable draw1 = getResources().getDrawable(
				R.drawable.ui_map_panel_3d2d_1);
		Drawable draw2 = getResources().getDrawable(
				R.drawable.ui_map_panel_3d2d_3);

		LinearLayout layoutTop1 = new LinearLayout(context);
		layoutTop1.setLayoutParams(new LayoutParams(draw1.getIntrinsicWidth(),
				draw1.getIntrinsicHeight()));


		m_layoutTop2 = new LinearLayout(context);
		// The indicator image matches the tilt at construction; the touch handler keeps it in step
		// afterwards.
		if (90.0f != NaviManager.getInstance().getMap().getController().getTilt())
			m_layoutTop2.setBackgroundResource(R.drawable.ui_map_panel_3d2d_3);
		else
			m_layoutTop2.setBackgroundResource(R.drawable.ui_map_panel_3d2d_2);
		m_layoutTop2.setLayoutParams(new LayoutParams(draw2.getIntrinsicWidth(),
				draw2.getIntrinsicHeight()));

		m_BTDir = new MapDirectionLayer(context);
		m_BTDir.setBackgroundResource(R.drawable.ui_map_panel_3d2d_1);

		layoutTop1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		layoutTop1.addView(m_BTDir);
		m_layout.addView(layoutTop1);
		m_layout.addView(m_layoutTop2);

		oFram.addView(m_layoutBG);
		oLinearButton.addView(m_layout);
		oFram.addView(oLinearButton);
		oFram.addView(oLinearTop);
		this.addView(oFram);
		this.setGravity(Gravity.RIGHT);

	}

	public void SetPos() {

		DisplayMetrics dp = this.getResources().getDisplayMetrics();
		int m_padtop;
		int m_padright;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape uses a top padding of 1/48 of the screen height. Portrait uses the menu
			// panel background's height plus a tenth of the width, e.g. 108 extra on a 1080 px
			// width.
			m_padtop = (int) (dp.heightPixels / 48);
			m_padright = 5;
		} else {
			Drawable draw = this.getResources().getDrawable(
					R.drawable.ui_map_menu_panel_bg);
			m_padtop = (int) (draw.getIntrinsicHeight() + dp.widthPixels / 10);
			m_padright = 5;
		}
		this.setPadding(0, m_padtop, m_padright, 0);

	}

	public void setOnClickListener(Activity act) {

		// Returning true for every event keeps the gesture on this view so that ACTION_UP arrives;
		// the toggle runs on lift, wherever the finger ends.
		m_BTDir.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oLinearTop.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					oLinearTop.setVisibility(View.INVISIBLE);
					// 在俯视(90度)与倾斜视角之间切换
					if (90.0f != NaviManager.getInstance().getMap().getController().getTilt()) {
						NaviManager.getInstance().getMap().getController()
								.setTilt(90);
						m_layoutTop2
								.setBackgroundResource(R.drawable.ui_map_panel_3d2d_2);
					} else {
						NaviManager.getInstance().getMap().getController()
								.setTilt(0);
						m_layoutTop2
								.setBackgroundResource(R.drawable.ui_map_panel_3d2d_3);
					}
					NaviManager.getInstance().getMap().postInvalidate();
					break;
				default:
					break;
				}
				return true;
			}
		});

	}

	/**
	 * Does nothing without an activity or when the panel is already visible.
	 */
	public void ShowPanel(Activity act) {
		if (act == null) {
			return;
		}

		if (getVisibility() == View.VISIBLE) {
			return;
		}

		this.setVisibility(View.VISIBLE);
	}

	public void HidePanel(Activity act) {
		if (act == null) {
			return;
		}

		if (getVisibility() == View.VISIBLE) {
			this.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Draws the needle images over the background set on it, and reads the map rotation on every
	 * draw.
	 */
	class MapDirectionLayer extends ImageView {
		Bitmap icon, icon1;
		HelloMap mapView;
		boolean visible;
		MapController mapController;
		short posX, posY;

		public MapDirectionLayer(Context context) {
			super(context);
			mapView = NaviManager.getInstance().getMap();
			mapController = mapView.getController();
			visible = true;

			Drawable draw1 = getResources().getDrawable(
					R.drawable.ui_map_panel_3d2d_4);


			// The intrinsic size of the needle drawable, used to centre the decoded bitmap
			// horizontally.
			posX = (short)draw1.getIntrinsicWidth();
			posY = (short)draw1.getIntrinsicHeight();

			try {
				icon = BitmapFactory.decodeResource(getResources(),
						R.drawable.ui_map_panel_3d2d_4);
				icon1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.ui_map_panel_3d2d_5);
			} catch (Exception e) {
				icon = null;
			}
			if (icon == null)
				return;

		}

		@Override
		public void onDraw(Canvas canvas) {
			Paint paint = new Paint();

			if (visible) {
				// 指针随地图旋转角度反向旋转
				canvas.save();
				// Rotation is about the view centre: the needle is drawn horizontally centred and
				// top-aligned, then turned by the negated map angle.
				canvas.translate(this.getWidth()/2, this.getHeight() / 2);
				float mapRotate = -mapController.getAngle();
				canvas.rotate(mapRotate);
				canvas.translate(-this.getWidth()/2, -this.getHeight() / 2);
				canvas.drawBitmap(icon, (this.getWidth() - posX) / 2, 0, paint);
				canvas.restore();
				canvas.save();

				Drawable draw1 = getResources().getDrawable(
						R.drawable.ui_map_panel_3d2d_5);

				// The second image is drawn centred after the rotation was restored, so it stays
				// upright.
				canvas.drawBitmap(icon1, (this.getWidth() - draw1
						.getIntrinsicWidth()) / 2, (this.getHeight() - draw1
						.getIntrinsicHeight()) / 2, paint);
				
				canvas.restore();
			}
		}
	}
}
