/*
 * Overlays turn arrows on the map during guidance. The panel only holds an ArrowView. On each draw
 * at map zoom 7 or lower, that view reads the route polyline and the guide points from the
 * navigation interface and projects each guide point to screen pixels. It draws the arrow bitmap
 * there, turned by the GetLineAngle of the route segment starting at that point minus the map's
 * angle. After a full pass it calls postInvalidate, so it keeps redrawing while route data stays
 * valid; show and hide only switch visibility and do nothing when the activity is null.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.mapex.MapPoint;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.pub.PubFunction;

import java.util.List;

public class MapPanelAddArrowNavi extends LinearLayout {

	Context context;
	private int state = -1;

	private Bitmap arrowBitmap = null;

	public MapPanelAddArrowNavi(Context context) {
		super(context);
		this.context = context;
		try {
			// 把图片变成Bitmap
			arrowBitmap = BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.ui_map_navi_arrow);

		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrowView view = new ArrowView(this.context);

		this.addView(view);
		
		
	}

	public void show(Activity parent) {
		if(parent != null){
			if (this.getVisibility() != View.VISIBLE) {
				this.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hide(Activity parent) {
		if(parent != null){
			if (this.getVisibility() == View.VISIBLE) {
				this.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setOnClickListener(Activity parent) {

	}

	public void onResume() {

	}

	public void onPause() {
	}

	class ArrowView extends View {
		Paint paint = new Paint();
		/**
		 * Cleared through setDrawing(false) to stop drawing. Because postInvalidate is reached
		 * only inside the drawing branch, a false flag also ends the redraw cycle.
		 */
		boolean drawing = true;
		int screenWidth;
		int screenHeight;
		Context context;

		public ArrowView(Context context) {
			super(context);
			this.context = context;
		}

		protected void onDraw(Canvas canvas) {

			if (drawing) {
				
				// Bounds use the full display size rather than the size of this view.
				screenWidth = context.getResources().getDisplayMetrics().widthPixels;
				screenHeight = context.getResources().getDisplayMetrics().heightPixels;;
				
				
				// 获得地图
				HelloMap map = NaviManager.getInstance().getMap();
				
				//获得缩放比例
				int zoom = map.getZoom();
				
				

				if (zoom <= 7) {
					// 获得接口对象
					VNInterface temp = NaviManager.getInstance()
							.getNaviInterface();

					if (null != temp) {

						// 获得路线信息
						List<GemoPoint> RotePointResult = temp
								.VNInterfaceGetNaviLine();

						// 判断路线信息是否有效
						if (null != RotePointResult
								&& temp.VNInterfaceGetPointNum() > 0) {

							// 获得导航路线
							NaviRouteInfo GuideInfo = temp
									.VNInterfaceGetNaviRouteInfo();

							// 判断导航信息是否有效
							if (GuideInfo != null
									&& GuideInfo.m_pNaviRoute != null) {

								try {
									// 依次画箭头
									for (int i = 0; i < GuideInfo.m_pWholeNaviPoint.length - 1; i++) {

										// A guide point's m_iIndex points into the route list and
										// needs a following point to give a direction. The first
										// guide point whose index is at or past size - 1 ends the
										// whole pass with return, which skips postInvalidate.
										if ((i < GuideInfo.m_pWholeNaviPoint.length - 1)
												&& (GuideInfo.m_pWholeNaviPoint[i].m_iIndex < RotePointResult
														.size() - 1) 
												) {

											
											
											GemoPoint point1 = RotePointResult
													.get(GuideInfo.m_pWholeNaviPoint[i].m_iIndex);
											// 下一个点
											GemoPoint point2 = RotePointResult
													.get(GuideInfo.m_pWholeNaviPoint[i].m_iIndex + 1);
											// If the next route point repeats the current one, the
											// segment has no direction, so the point after it is
											// used instead.
											if (null != point1 && null != point2
													&& point1.x == point2.x
													&& point1.y == point2.y) {
												// 下一个点
												point2 = RotePointResult
														.get(GuideInfo.m_pWholeNaviPoint[i].m_iIndex + 2);
											}
											
											//此处，防止出现nullpointer
											if(point1 == null || point2 == null){
												continue;
											}

											GemoPoint point = new GemoPoint(
													point1.x, point1.y);

											MapPoint point_temp = new MapPoint();

											if (true == map
													.geoToScreen(
															point.m_mapPoint,
															point_temp)) {
												
												if (null != point_temp && point_temp.pixelY < 0) {
												}

												// 确认转向点的位置不能超过视图边界
												if ( null != point_temp
														&& !(point_temp.pixelX < -100)
														&& !(point_temp.pixelX > screenWidth + 100)
														&& !(point_temp.pixelY < -100)
														&& !(point_temp.pixelY > screenHeight + 100)) {
													// 获得地图角度
													float zoomAngle = map
															.getController()
															.getAngle();

													// 得到真实角度
													double ReAngle = PubFunction
															.GetLineAngle(point1,
																	point2);

													// 偏角
													double angle = ReAngle
															- 0 - zoomAngle;

													canvas.save();
													// Shifts the origin so the bitmap's centre lands on
													// the point: a 40x40 arrow at pixel (300, 400) is
													// placed at (280, 380).
													canvas
													.translate( point_temp.pixelX - arrowBitmap.getWidth() / 2,
															point_temp.pixelY - arrowBitmap.getHeight() / 2);

													Matrix matrix = new Matrix();
													// Rotating about the bitmap's centre keeps the arrow
													// centred on the guide point after the turn.
													matrix
															.setRotate(
																	(float) angle,
																	arrowBitmap
																			.getWidth() / 2,
																	arrowBitmap
																			.getHeight() / 2);
													canvas.drawBitmap(
															arrowBitmap, matrix,
															paint);
													// 把地图恢复
													canvas.restore();
												}
											}
										} else {
											return;
										}
									}
								} catch (Exception e) {
									// Any failure while drawing ends this pass without
									// postInvalidate, so no further redraw is scheduled from here.
									e.printStackTrace();
									return;
								}

								postInvalidate();

							}
						}
					}
				}
			}

		}

		public void setDrawing(boolean state) {
			drawing = state;
		}

	}

}
