/*
 * Overlays rotated arrow bitmaps on the map at the manoeuvre points of the current navigation
 * route. The layout decodes the arrow image once and hosts one MapPanelArrowNew child. On each
 * draw, that child reads the route line and route info from the navigation interface, converts
 * each manoeuvre point to screen coordinates and draws the arrow turned to the segment heading
 * relative to the map rotation. Arrows are drawn only at map zoom 7 or below, and only while
 * setDraw has not switched drawing off.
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
import com.evleria.m3d.M3DEngine;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.maplet.mapex.MapPoint;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.VNInterface;
import com.evleria.navi.pub.NaviRouteInfo;
import com.evleria.navi.pub.PubFunction;

public class MapPanelAddArrow extends LinearLayout {

	private int m_nIndex = -1;
	private Bitmap m_bmCurArrow = null;
	Context m_Context;

	public MapPanelAddArrow(Context context) {
		super(context);
		m_Context = context;

		try {
			m_bmCurArrow = BitmapFactory.decodeResource(m_Context
					.getResources(), R.drawable.ui_map_navi_arrow);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		MapPanelArrowNew arrow = new MapPanelArrowNew(m_Context);
		addView(arrow);
	}

	public void Reset() {
	
	}

	public void SetPos() {

	}

	public void setOnClickListener(Activity act) {
	}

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
			// INVISIBLE keeps the panel's layout space, unlike GONE.
			this.setVisibility(View.INVISIBLE);
		}
	}

	class MapPanelArrowNew extends View {
		Paint m_paint = new Paint();
		Context m_cContext;
		boolean m_isDraw = true;

		public MapPanelArrowNew(Context context) {
			super(context);
			m_cContext = context;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if(m_isDraw ){
			int sxy = M3DEngine.glToPixel(0, m_cContext.getResources()
					.getDisplayMetrics().heightPixels * 2, 0);
			// glToPixel returns a packed value. Its low 16 bits, read as a signed short and
			// floored at 0, become the minimum screen Y at which arrows are drawn.
			int minyl = Math.max(0, (short) (sxy & 0xffff));
			HelloMap m_Map = NaviManager.getInstance().getMap();
			if (m_Map.getZoom()<=7) {
				VNInterface m_NaviEngine = NaviManager.getInstance().getNaviInterface();
				if (m_NaviEngine != null) {
					java.util.List<GemoPoint> naviLine = m_NaviEngine
							.VNInterfaceGetNaviLine(); // 路线点
					GemoPoint[] pMapCoordinate = naviLine == null ? null
							: naviLine.toArray(new GemoPoint[naviLine.size()]);
					if (pMapCoordinate != null) {
						int nLength = m_NaviEngine.VNInterfaceGetPointNum();
						if (nLength > 0) {
							NaviRouteInfo m_pRouteInfo = m_NaviEngine
									.VNInterfaceGetNaviRouteInfo();
							if (m_pRouteInfo != null) {
								// The first and last route entries are skipped; each remaining
								// entry's m_nRouteId indexes the segment's start vertex in the
								// route line.
								for (int i = 1; i < m_pRouteInfo.m_pNaviRoute.length-1; i++) {
									
									GemoPoint mc_start = pMapCoordinate[m_pRouteInfo.m_pNaviRoute[i].m_nRouteId];
									GemoPoint mc_end = pMapCoordinate[m_pRouteInfo.m_pNaviRoute[i].m_nRouteId + 1];
									// A zero-length segment gives no heading, so the vertex after
									// next is used when it exists, e.g. route id 4 with points 4
									// and 5 equal takes point 6.
									if (mc_start!=null&&mc_end!=null&&mc_start.x==mc_end.x&&mc_start.y==mc_end.y
											&&m_pRouteInfo.m_pNaviRoute[i].m_nRouteId + 2 < pMapCoordinate.length) {
										mc_end = pMapCoordinate[m_pRouteInfo.m_pNaviRoute[i].m_nRouteId + 2];
									}
									if (mc_start!=null&&mc_end!=null) {
										MapPoint sc = new MapPoint();
										m_Map.geoToScreen(new Point2(mc_start.x, mc_start.y), sc);
										// Points whose screen Y lies above minyl are skipped,
										// unless minyl is 0.
										if (sc!=null&&(sc.pixelY >= minyl || minyl <= 0)) {

											float RouteAngle = m_Map
													.getController()
													.getAngle();
											// The arrow angle is the geographic segment heading
											// minus 90 and minus the map's current rotation, so
											// arrows stay aligned as the map turns.
											double nAngle = PubFunction
													.GetLineAngle(mc_start,
															mc_end)
													- 90 - RouteAngle;
											canvas.save();
											// Translating by half the bitmap size centres the
											// arrow on the point, and the matrix rotates it about
											// the bitmap's own centre.
											canvas
													.translate(
															sc.pixelX- m_bmCurArrow.getWidth() / 2,
															sc.pixelY- m_bmCurArrow.getHeight() / 2);
											Matrix matrix = new Matrix();
											matrix
													.setRotate(
															(float) nAngle,
															m_bmCurArrow
																	.getWidth() / 2,
															m_bmCurArrow
																	.getHeight() / 2);
											canvas.drawBitmap(m_bmCurArrow,
													matrix, m_paint);

											canvas.restore();

										}
									}
								}
								// Invalidating inside onDraw redraws every frame while route info
								// is available, so the arrows follow map movement.
								invalidate();
							}
						}
					}
				}

			}
			}
		}
		public void setDraw(boolean isDraw){
			m_isDraw = isDraw;
		}

	}
}
