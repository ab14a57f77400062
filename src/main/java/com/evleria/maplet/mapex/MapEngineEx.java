/*
 * Draws an overlay on top of the base map engine and tracks the POIs under the focus point.
 * MapShow first settles the drill state, then draws the base map and user data, then the optional
 * scale bar, the cursor, the info box for the POI nearest the focus, and the optional compass.
 * Nearby POIs are found by querying map data in a lon/lat box, projecting each point to screen
 * pixels and keeping those within 16 pixels. MapGetCenterPoints fills the drill list and center
 * point that the cursor and info box read, and the drill methods step through that list.
 * MapSetSize must run before drawing, because it gives the overlay window its size and focus
 * pixel.
 */
package com.evleria.maplet.mapex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evleria.R;
import com.evleria.maplet.MapCityData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.MapEnvelope;
import com.evleria.maplet.MapPointInfo;
import com.evleria.maplet.MapWindow;
import com.evleria.maplet.MapletEngine;
import com.evleria.maplet.drawer.Drawer;
import com.evleria.maplet.tools.AEELine;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.maplet.tools.GisToolSet;

/**
 * Registers itself with the controller in the constructor, so controller changes arrive through
 * onChanged.
 */
public class MapEngineEx extends MapEngine implements MapControler.MapControlerListener {

	/**
	 * Bit flags OR-ed into one poscode: RIGHT or LEFT picks which way the pointer base leans, and
	 * TOP or BOTTOM puts the box above or below the point.
	 */
	private static final int TEXTBOX_POS_RIGHT = 0x00000001;
	private static final int TEXTBOX_POS_LEFT = 0x00000002;
	private static final int TEXTBOX_POS_TOP = 0x00000004;
	private static final int TEXTBOX_POS_BOTTOM = 0x00000008;

	/**
	 * Overlay window in screen pixels, kept apart from the window given to the base constructor.
	 * MapSetSize fills it with the visible size while the base engine gets 1.5 times that size.
	 */
	private MapWindow m_pMapWin = new MapWindow();

	/**
	 * Codes set through MapSetPOIFilter; null means no POI is filtered out.
	 */
	private int[] m_iPOIFilter = null;

	//画笔
	private Paint m_Paint = new Paint();

	//连续点击中心点列表
	private MapEnvelope m_pDrillEnvelope;
	/**
	 * POIs within 16 pixels of the focus, refilled by MapGetCenterPoints only while not drilling.
	 */
	private ArrayList m_pDrillList = new ArrayList(10);
	/**
	 * Drill position; next and previous keep it within 0..size-1.
	 */
	private int m_iCurDillIndex;
	/**
	 * While true, the drill list is frozen and MapShow ends drilling once the focus leaves the
	 * saved envelope.
	 */
	private boolean m_bDrilling;

	//焦点

	private boolean m_bDrawAddInfo;
	/**
	 * POI closest to the focus. It drives the single-POI cursor and the info box, and MapShow
	 * clears it on refresh when not drilling.
	 */
	private MapPointEx m_pCenterPoint;

	private static final int CURSOR_STAT_MULPOI = 1;      //焦点在多个点相交
	private static final int CURSOR_STAT_SGLPOI = 2;      //焦点在单个点相交
	private static final int CURSOR_STAT_NOPOI = 3;       //焦点不和POI点相交

	/**
	 * Any of these may stay null if decoding fails; MapDrawCross skips a null image.
	 */
	private Bitmap m_pCursorImageNone;
	private Bitmap m_pCursorImageOne;
	private Bitmap m_pCursorImageMul;

	/**
	 * Cached image sizes used to center each cursor image on the focus pixel; they stay 0 if the
	 * image is missing.
	 */
	private int m_iCursorImageNoneW;
	private int m_iCursorImageNoneH;

	private int m_iCursorImageOneW;
	private int m_iCursorImageOneH;

	private int m_iCursorImageMulW;
	private int m_iCursorImageMulH;

	/**
	 * Measured once in the constructor at text size 16 and used for all text box layout.
	 */
	private int m_iFontSizeH;         //字的高度
	private int m_iFontSizeW;   //字的宽度


	//指南针
	private boolean m_bDrawDirection;
	/**
	 * Compass radius and offset from the window origin; defaults are 15 and (25, 25), and
	 * MapSetDrawDir can change them.
	 */
	private int     m_iDirectionSize;
	private int     m_iDirectionPosX;
	private int     m_iDirectionPosY;

	private boolean m_bDrawCursor;    //光标
	
	//标尺
	private boolean m_bDrawRate;
	/**
	 * X is the gap between the bar's right end and the window's right edge; Y is the distance down
	 * from the window top.
	 */
	private int     m_iRatePosX;
	private int     m_iRatePosY;
	
	private boolean m_bShowPOIDetail;
	/**
	 * Set by MapSetSize and onChanged; consumed by the next MapShow.
	 */
	private boolean m_bRefreshCenter;
	
	/**
	 * Built from the overlay window and the controller's center, rotator and zoomer.
	 */
	private MapProjection m_Projection;

	public MapEngineEx(Context context, MapWindow win, String datadir, int cenlon, int cenlat, int zoom) {
		super(context, win, datadir, cenlon, cenlat, zoom);

		// Decoding failures are swallowed, leaving the bitmap null and its cached size at 0.
		try {
			m_pCursorImageNone = BitmapFactory.decodeResource(context.getResources(), R.drawable.cursornone);
			m_pCursorImageOne = BitmapFactory.decodeResource(context.getResources(), R.drawable.cursorone);
			m_pCursorImageMul = BitmapFactory.decodeResource(context.getResources(), R.drawable.cursormul);
		} catch (Exception e) {
		}

		if (m_pCursorImageNone != null) {
			m_iCursorImageNoneW = m_pCursorImageNone.getWidth();
			m_iCursorImageNoneH = m_pCursorImageNone.getHeight();
		}

		if (m_pCursorImageOne != null) {
			m_iCursorImageOneW = m_pCursorImageOne.getWidth();
			m_iCursorImageOneH = m_pCursorImageOne.getHeight();
		}

		if (m_pCursorImageMul != null) {
			m_iCursorImageMulW = m_pCursorImageMul.getWidth();
			m_iCursorImageMulH = m_pCursorImageMul.getHeight();
		}

		//初始化画笔并测量字的大小
		m_Paint.setTextSize(16.0f);
		// Holds one sample character and the same character twice, so measuring both isolates the
		// width of a single character.
		char[] testfontwidth1 = { 0x94c1, 0 };
		char[] testfontwidth2 = { 0x94c1, 0x94c1, 0 };
		Rect bounds = new Rect();
		{
			String t2 = new String(testfontwidth2);
			String t1 = new String(testfontwidth1);

			// Height comes from the two-character string. Its width minus the one-character width
			// approximates one character's horizontal advance.
			m_Paint.getTextBounds(t2, 0, t2.length(), bounds);
			m_iFontSizeH = bounds.height();
			m_iFontSizeW = bounds.width();

			m_Paint.getTextBounds(t1, 0, t1.length(), bounds);
			m_iFontSizeW -= bounds.width();
		}

		//指南针
		m_bDrawDirection = false;
		m_iDirectionSize = 15;
		m_iDirectionPosX = 25;
		m_iDirectionPosY = 25;

		m_bDrawCursor =true;
		//标尺
		m_bDrawRate = false;
		m_iRatePosX = 8;
		// Depends on the measured font height, so it must follow the measurement above.
		m_iRatePosY = m_iFontSizeH + 5;

		//Controler 回调
		m_Controler.registerListener(this);
		m_bShowPOIDetail = false;
		m_bRefreshCenter = true;
		
		// Uses m_pMapWin, whose size and focus are only set later by MapSetSize.
		m_Projection = new MapProjection(m_pMapWin, m_Controler.getCenterRef(),
				m_Controler.getRotator(), m_Controler.getZoomer());
	}


	/**
	 * Later steps paint over earlier ones, so the cursor, info box and compass always sit above
	 * the map and user data.
	 */
	@Override
	public void MapShow(Canvas g) {

		//取消drill状态
		if (m_bDrilling) {
			// Drilling ends once the focus moves outside the envelope saved by MapGetCenterPoints,
			// or if no envelope was saved. The list and index are reset so the next search starts
			// fresh.
			if (m_pDrillEnvelope == null || !m_pDrillEnvelope.include(m_Controler.m_Focus)) {
				m_pDrillEnvelope = null;
				m_pDrillList.clear();
				m_bDrilling = false;
				m_iCurDillIndex = 0;
			}
		} else  {
			// Clearing only happens outside drilling, so a POI being stepped through survives a
			// resize or controller change.
			if (m_bRefreshCenter) {
			m_pCenterPoint = null;
			m_bRefreshCenter = false;
			}
		}

		//地图本身
		super.MapShow(g);

		//绘制用户数据
		MapRedrawUsrData(g, m_pMapWin, m_Controler.m_Rotator,
				(int)m_Controler.getZoomVal(), m_Controler.m_Focus,true);

		//当前比例尺
		if (m_bDrawRate) {
			MapDrawRate(g);
		}

		if (m_bDrawCursor) {
			// The cursor image is picked from the drill list size and the center point; see
			// MapGetCursorStat.
			MapDrawCross(MapGetCursorStat(), g); //画十字线
		}

		MapDrawAdditionalInfo(g);

		//指南针
		if (m_bDrawDirection) {
			// The compass offset is relative to the window origin, and the rotator's sin and cos
			// turn the needle with the map.
			MapDrawDirect(g, m_iDirectionPosX + m_pMapWin.m_iStartX,
					m_iDirectionPosY + m_pMapWin.m_iStartY, m_iDirectionSize,
					m_Controler.m_Rotator.m_iSin, m_Controler.m_Rotator.m_iCos, m_pMapWin);
		}

	}
	
	public Projection getProjection() {
		return m_Projection;
	}
	//屏幕点到经纬度点坐标的转换
	public void MapGetCoorTrans(ScrCoordinate pScreenPoint, MapCoordinate pLonLat) {
		// Uses the current focus, zoom and rotator, so the same screen point maps to a new lon/lat
		// after any pan, zoom or rotation.
		MapCoordinateMgr.MapGetCoorTrans(m_Controler.m_Focus, pScreenPoint, pLonLat,
				m_pMapWin, (int)m_Controler.getZoomVal(), m_Controler.m_Rotator);
	}
	
	//经纬度点坐标到屏幕点的转换
	public void LonLat2Screen(MapCoordinate lonlatCoorIn, ScrCoordinate scrCoorOut) {
		MapCoordinateMgr.MapGetLonLat2Scr(m_Controler.m_Focus, lonlatCoorIn, scrCoorOut,
				m_pMapWin, (int)m_Controler.getZoomVal(), m_Controler.m_Rotator);
	}

	public MapPointInfo MapGetMapPointInfo(int lon, int lat, int id) {
		return new MapPointInfo(this, lon, lat, id);
	}

	//经纬度，返回附近的点集合，最近的点放在最后
	public ArrayList MapGetMapPointList(int lon, int lat) {
		//判断一下是否可以drill
		int centerdist = 1000;
		// centerdist starts at 1000, above the 16-pixel limit, so the first accepted POI always
		// becomes the nearest.
		MapPointEx nearestpoi = null;
		ArrayList res = new ArrayList(3);
		MapPointEx destpoi;
		// Wraps the query lon/lat as a point so the same projection routine gives its screen
		// position.
		destpoi = new MapPointEx(lon, lat, null, 0);

		//防止在视窗周围的POI没有找到---缩小找到的范围

		MapEnvelope mapenv = new MapEnvelope();

		// Search box half-sizes scale with zoom: zoom*80 in lon and zoom*64 in lat. At zoom 10 the
		// box spans lon-800..lon+800 and lat-640..lat+640.
		mapenv.m_iStartLon = lon - (int)m_Controler.getZoomVal() * 16 * 5;
		mapenv.m_iEndLon = (int)m_Controler.getZoomVal() * 16 * 5 + lon;
		mapenv.m_iStartLat = lat - (int)m_Controler.getZoomVal() * 16 * 4;
		mapenv.m_iEndLat = (int)m_Controler.getZoomVal() * 16 * 4 + lat;

		//从地图数据库中获取地图数据
		DataSet pQueryDataSet = MapletEngine.getMapData(
			mapenv, (int)m_Controler.getZoomVal(), 15);

		// With no data set the caller gets null rather than an empty list.
		if (pQueryDataSet != null) {
			// Adds user-layer points inside the same box to the data set's user point list.
			m_UsrLayer.CosmeticLayerGetPoints(mapenv, pQueryDataSet.m_pUsrPointList);

			//将地图数据的坐标转换成屏幕坐标（特别是新取的要显示的经纬度对应的POI点）
			{
				// Every POI needs screen coordinates relative to the current focus before pixel
				// distances can be compared.
				for (int i = 0; i < pQueryDataSet.m_pPointList.size(); i++) {
					MapPointEx poi = (MapPointEx)pQueryDataSet.m_pPointList.get(i);
					MapCoordinateMgr.MapGetLonLat2ScrPoint(poi, m_Controler.m_Focus, m_pMapWin,
						(int)m_Controler.getZoomVal(), m_Controler.m_Rotator);
				}

				for (int i = 0; i < pQueryDataSet.m_pUsrPointList.size(); i++) {
					MapPointEx poi = (MapPointEx)pQueryDataSet.m_pUsrPointList.get(i);
					MapCoordinateMgr.MapGetLonLat2ScrPoint(poi, m_Controler.m_Focus, m_pMapWin,
						(int)m_Controler.getZoomVal(), m_Controler.m_Rotator);
				}
				MapCoordinateMgr.MapGetLonLat2ScrPoint(destpoi, m_Controler.m_Focus, m_pMapWin,
					(int)m_Controler.getZoomVal(), m_Controler.m_Rotator);
			}

			//将所有临近的点放入结果中
			for (int i = 0; i < pQueryDataSet.m_pPointList.size(); i++) {
				// An accepted POI closer than the current nearest pushes the old nearest into res
				// and takes its place; ties and farther ones go straight into res. For distances
				// 10, 4, 12 the result becomes [p10, p12, p4], with the nearest last.
				MapPointEx poi = (MapPointEx)pQueryDataSet.m_pPointList.get(i);
				//POI过滤
				if (!MapPOIIsFilted(poi.m_iConfType) && poi.m_pName != null) {
					// Euclidean pixel distance, truncated to an int.
					int dist = (int)Math.sqrt((poi.m_ScreenX - destpoi.m_ScreenX)
						* (poi.m_ScreenX - destpoi.m_ScreenX) + (poi.m_ScreenY - destpoi.m_ScreenY)
						* (poi.m_ScreenY - destpoi.m_ScreenY));

					if (dist <= 16) {
						if (dist < centerdist) {
							if (nearestpoi != null) {
								res.append(nearestpoi);
							}
							nearestpoi = poi;
							centerdist = dist;
						} else {
							res.append(poi);
						}
					}
				}
			}

			// User points follow the same rule and continue the same nearest-point tracking across
			// both lists.
			for (int i = 0; i < pQueryDataSet.m_pUsrPointList.size(); i++) {
				MapPointEx poi = (MapPointEx)pQueryDataSet.m_pUsrPointList.get(i);
				//POI过滤
				if (!MapPOIIsFilted(poi.m_iConfType) && poi.m_pName != null) {
					int dist = (int)Math.sqrt((poi.m_ScreenX - destpoi.m_ScreenX)
						* (poi.m_ScreenX - destpoi.m_ScreenX) + (poi.m_ScreenY - destpoi.m_ScreenY)
						* (poi.m_ScreenY - destpoi.m_ScreenY));

					if (dist <= 16) {
						if (dist < centerdist) {
							if (nearestpoi != null) {
								res.append(nearestpoi);
							}
							nearestpoi = poi;
							centerdist = dist;
						} else {
							res.append(poi);
						}
					}
				}
			}

			// Appended even when no POI qualified, so the result then holds one null element.
			res.append(nearestpoi);

			//降内存
			pQueryDataSet.m_pPlineList.clear();
			pQueryDataSet.m_pPlineList = null;
			pQueryDataSet.m_pPointList.clear();
			pQueryDataSet.m_pPointList = null;
			pQueryDataSet.m_pRegionList.clear();
			pQueryDataSet.m_pRegionList = null;
			pQueryDataSet.m_pUsrPlineList.clear();
			pQueryDataSet.m_pUsrPlineList = null;
			pQueryDataSet.m_pUsrPointList.clear();
			pQueryDataSet.m_pUsrPointList = null;
			pQueryDataSet.m_pUsrRegionList.clear();
			pQueryDataSet.m_pUsrRegionList = null;
			return res;
		} else {
			return null;
		}
	}

	public void MapGetCenterPoints() {
		// Does nothing while drilling, so the list stays fixed while the user steps through it.
		if (!m_bDrilling) {
			m_pDrillList.clear();

			//防止在视窗周围的POI没有找到---缩小找到的范围
			int centerdist = 1000;

			MapEnvelope mapenv = new MapEnvelope();

			// Same box half-sizes as MapGetMapPointList, centered on the controller focus.
			mapenv.m_iStartLon = m_Controler.m_Focus.x - (int)m_Controler.getZoomVal() * 16 * 5;
			mapenv.m_iEndLon = m_Controler.m_Focus.x + (int)m_Controler.getZoomVal() * 16 * 5;
			mapenv.m_iStartLat = m_Controler.m_Focus.y - (int)m_Controler.getZoomVal() * 16 * 4;
			mapenv.m_iEndLat = m_Controler.m_Focus.y + (int)m_Controler.getZoomVal() * 16 * 4;

			//从地图数据库中获取地图数据
			DataSet pQueryDataSet = MapletEngine.getMapData(
				mapenv, (int)m_Controler.getZoomVal(), 15);

			if (pQueryDataSet != null) {
				m_UsrLayer.CosmeticLayerGetPoints(mapenv, pQueryDataSet.m_pUsrPointList);

				//将地图数据的坐标转换成屏幕坐标（特别是新取的要显示的经纬度对应的POI点）
				{
					for (int i = 0; i < pQueryDataSet.m_pPointList.size(); i++) {
						MapPointEx poi = (MapPointEx)pQueryDataSet.m_pPointList.get(i);
						MapCoordinateMgr.MapGetLonLat2ScrPoint(poi, m_Controler.m_Focus, m_pMapWin,
							(int)m_Controler.getZoomVal(), m_Controler.m_Rotator);
					}

					for (int i = 0; i < pQueryDataSet.m_pUsrPointList.size(); i++) {
						MapPointEx poi = (MapPointEx)pQueryDataSet.m_pUsrPointList.get(i);
						MapCoordinateMgr.MapGetLonLat2ScrPoint(poi, m_Controler.m_Focus, m_pMapWin,
							(int)m_Controler.getZoomVal(), m_Controler.m_Rotator);
					}
				}

				//将所有临近的点放入drill中
				for (int i = 0; i < pQueryDataSet.m_pPointList.size(); i++) {
					MapPointEx poi = (MapPointEx)pQueryDataSet.m_pPointList.get(i);
					//POI过滤
					if (!MapPOIIsFilted(poi.m_iConfType) && poi.m_pName != null) {
						// Distance is taken to the overlay window's focus pixel rather than to a
						// projected query point.
						int dist = (int)Math.sqrt((poi.m_ScreenX - m_pMapWin.m_iFocusX)
							* (poi.m_ScreenX - m_pMapWin.m_iFocusX) + (poi.m_ScreenY - m_pMapWin.m_iFocusY)
							* (poi.m_ScreenY - m_pMapWin.m_iFocusY));
						// Every POI within 16 pixels joins the drill list. The strictly closest
						// becomes the center point, so on a tie the earlier one is kept.
						if (dist <= 16) {
							m_pDrillList.append(poi);
							if (dist < centerdist) {
								m_pCenterPoint = poi;
								centerdist = dist;
							}
						}
					}
				}

				for (int i = 0; i < pQueryDataSet.m_pUsrPointList.size(); i++) {
					MapPointEx poi = (MapPointEx)pQueryDataSet.m_pUsrPointList.get(i);
					//POI过滤
					if (!MapPOIIsFilted(poi.m_iConfType) && poi.m_pName != null) {
						int dist = (int)Math.sqrt((poi.m_ScreenX - m_pMapWin.m_iFocusX)
							* (poi.m_ScreenX - m_pMapWin.m_iFocusX) + (poi.m_ScreenY - m_pMapWin.m_iFocusY)
							* (poi.m_ScreenY - m_pMapWin.m_iFocusY));
						if (dist <= 16) {
							m_pDrillList.append(poi);
							if (dist < centerdist) {
								m_pCenterPoint = poi;
								centerdist = dist;
							}
						}
					}
				}

				//降内存
				pQueryDataSet.m_pPlineList.clear();
				pQueryDataSet.m_pPlineList = null;
				pQueryDataSet.m_pPointList.clear();
				pQueryDataSet.m_pPointList = null;
				pQueryDataSet.m_pRegionList.clear();
				pQueryDataSet.m_pRegionList = null;
				pQueryDataSet.m_pUsrPlineList.clear();
				pQueryDataSet.m_pUsrPlineList = null;
				pQueryDataSet.m_pUsrPointList.clear();
				pQueryDataSet.m_pUsrPointList = null;
				pQueryDataSet.m_pUsrRegionList.clear();
				pQueryDataSet.m_pUsrRegionList = null;

				//存储drill envelope
				if (m_pDrillList.size() != 0) {
					m_pDrillEnvelope = mapenv;
				}
			}
		}
	}

	public void MapSetShowDrillInfo(boolean flag) {
		// Drilling starts only with two or more POIs and always begins at index 0. Passing true
		// while already drilling keeps the current index, and false stops drilling but keeps the
		// list.
		if (flag) {
			if (!m_bDrilling && m_pDrillList.size() > 1) {
				m_bDrilling = true;
				m_iCurDillIndex = 0;
			}
		} else {
			m_bDrilling = false;
		}
	}

	public boolean MapIsShowingDrillInfo() {
		return m_bDrilling;
	}

	//画文字框（名称以及所属区域）
	private void MapDrawAdditionalInfo(Canvas pGraphics) {

		// The box needs both a center point and the detail flag.
		if (m_pCenterPoint != null && m_bShowPOIDetail){
			//显示点在窗口中的位置
			int rightcode = TEXTBOX_POS_RIGHT;
			int topcode = TEXTBOX_POS_TOP;

			// Outside drilling, the box opens left when the point is left of the focus pixel and
			// may switch below when the point is under the focus.
			if (!m_bDrilling) {
				if (m_pCenterPoint.m_ScreenX < m_pMapWin.m_iFocusX) {
					rightcode = TEXTBOX_POS_LEFT;
				}

				if (m_pCenterPoint.m_ScreenY > m_pMapWin.m_iFocusY) {
					if (m_pMapWin.m_iFocusY > m_pMapWin.m_iStartX + m_pMapWin.m_iWindowHeight / 2) {
						//topcode will be top
					} else {
						topcode = TEXTBOX_POS_BOTTOM;
					}
				}
			} else {
				// While drilling, the center point is reprojected so its pixel position matches
				// the focus after panning inside the envelope.
				MapCoordinateMgr.MapGetLonLat2ScrPoint(m_pCenterPoint, m_Controler.m_Focus, m_pMapWin,
					(int)m_Controler.getZoomVal(), m_Controler.m_Rotator);
			}

			//所属区域名称
			ArrayList pACInfo = new ArrayList(3);

			// Area names at levels 1 and 2; each one found becomes an extra line under the POI
			// name.
			MapCityData pCityInfo = MapletEngine.getAreaCode(
				m_pCenterPoint.m_pLonLatx, m_pCenterPoint.m_pLonLaty, 1);
			if (pCityInfo != null) {
				pACInfo.append(pCityInfo.m_pName);
			}

			pCityInfo = MapletEngine.getAreaCode(
				m_pCenterPoint.m_pLonLatx, m_pCenterPoint.m_pLonLaty, 2);
			if (pCityInfo != null) {
				pACInfo.append(pCityInfo.m_pName);
			}

			MapDrawTextBox(pGraphics, m_pCenterPoint.m_pName, m_iFontSizeH, m_iFontSizeW,
				m_pCenterPoint.m_ScreenX,
				m_pCenterPoint.m_ScreenY, rightcode | topcode, pACInfo);
		}
	}


	//按焦点的状态画光标
	private void MapDrawCross(int stat, Canvas g) {
		//画图片
		{
			// Each image is centered on the focus pixel by half its size. A 32x32 image at focus
			// (160, 120) is drawn at (144, 104).
			switch (stat) {
			case CURSOR_STAT_MULPOI:
				if (m_pCursorImageMul != null) {		
					g.drawBitmap(m_pCursorImageMul,m_pMapWin.m_iFocusX - m_iCursorImageMulW / 2, 
							m_pMapWin.m_iFocusY -m_iCursorImageMulH /2,m_Paint) ;
				}
				break;
			case CURSOR_STAT_SGLPOI:
				if (m_pCursorImageOne != null) {
					g.drawBitmap(m_pCursorImageOne,m_pMapWin.m_iFocusX - m_iCursorImageOneW / 2,m_pMapWin.m_iFocusY 
							-m_iCursorImageOneH / 2,
							m_Paint);                	
			    }
			    break;
			case CURSOR_STAT_NOPOI:
				if (m_pCursorImageNone != null) {
					g.drawBitmap(m_pCursorImageNone,m_pMapWin.m_iFocusX - m_iCursorImageNoneW / 2,
							m_pMapWin.m_iFocusY - m_iCursorImageNoneH / 2,
							m_Paint);           	
				}
				break;
			default:
				break;
			}
		}
	}

	//比例尺(只做画图)
	private void MapDrawRate(Canvas g) {

		// The scale is sampled over 60 pixels, and the bar length is then adjusted to a rounded
		// distance.
		int orgWidth = 60;
		
		{
			int firstNum;
			int desDist, bitNum, dist, WidthOffset;
			StringBuffer sb = new StringBuffer();

			MapCoordinate startpoint = new MapCoordinate();
			MapCoordinate endpoint = new MapCoordinate();

			//获得窗口中心点的经纬度
			m_Controler.getCenter(startpoint);

			// Offsets the end point by zoom*5 longitude units for each of the 60 pixels, keeping
			// the latitude unchanged.
			endpoint.x = startpoint.x + (int)m_Controler.getZoomVal() * 5 * orgWidth;
			endpoint.y = startpoint.y;

			//取得两点间的距离
			dist = GisToolSet.GetLonLatDist(startpoint, endpoint);

			
			//首位数字
			firstNum = getFirstNum(dist);
			//位数
			bitNum = getBitNum(dist);
			//防止跳变，所以，强制统一，1~5->5, 6~9->10
			int nextNum = getFirstNum((int)(dist - firstNum * Math.pow(10, (bitNum - 1))));
			if (nextNum > 0 && nextNum <= 5) {
				nextNum = 5;
			}
			else if (nextNum > 5 && nextNum <= 9) {
				nextNum = 10;
			}

			desDist = (int)Math.pow(10, (bitNum - 1)) * firstNum + (int)Math.pow(10,
				(bitNum - 2)) * nextNum;

			

			// Half the bar length in pixels, scaled by desDist/dist. For 3500 over 3470 this is
			// 60*3500/3470/2 = 60/2 = 30.
			WidthOffset = orgWidth * desDist / dist / 2;

			{
				// Right-aligns the bar so its right end sits m_iRatePosX pixels from the window's
				// right edge.
				int StartX = m_pMapWin.m_iWindowWidth - WidthOffset * 2 - m_iRatePosX;
				int StartY = m_pMapWin.m_iStartY + m_iRatePosY;
				int HeightOffset = 6;

				//画比例尺背景
				
				m_Paint.setColor(Color.rgb(200,200,128));
				m_Paint.setStyle(Paint.Style.FILL);	
				m_Paint.setAlpha(180);
				// Translucent background reaching 5 pixels past each end, 18 above the bar and 12
				// below it.
				g.drawRoundRect(new RectF(StartX - 5, StartY - 18,StartX + WidthOffset * 2 + 5, StartY 
						+ HeightOffset * 2),10,5,m_Paint);
	
				//画比例尺
				m_Paint.setColor(Color.rgb(64,64,64));
				m_Paint.setStyle(Paint.Style.FILL);
				// Dark left half and light right half, then one outline around the whole bar.
				g.drawRect(StartX, StartY, StartX + WidthOffset,StartY + HeightOffset,m_Paint);
		
				m_Paint.setColor(Color.rgb(196,196,196));
				g.drawRect(StartX + WidthOffset, StartY, StartX + WidthOffset + WidthOffset,StartY 
						+ HeightOffset,m_Paint);
	
				m_Paint.setColor(Color.rgb(64,64,64));
				m_Paint.setStyle(Paint.Style.STROKE);
				g.drawRect(StartX, StartY, StartX + WidthOffset * 2,StartY + HeightOffset,m_Paint);
	
				//比例尺文字距离
				if (desDist < 1000) {
					sb.append(desDist);
					sb.append("m");
				} else {
					sb.append(desDist / 1000);
					if (desDist % 1000 != 0) {
						sb.append('.').append(desDist % 1000 / 100);
					}
					sb.append("km");
				}
	
				//比例尺文字
				m_Paint.setColor(Color.rgb(128,128,128));	
				String text = sb.toString();
				// Leaves the text size at 12; MapDrawTextBox sets it back to 16 before drawing.
				// The label is roughly centered at 5 pixels per character.
				m_Paint.setTextSize(12.0f);
				g.drawText(text, StartX + WidthOffset - text.length()*5, StartY 
						- m_iFontSizeH + 10,m_Paint);         	
			}
		}
	}

	//指南针
	private void MapDrawDirect(Canvas g, int x, int y, int r,
		int sintheta, int costheta, MapWindow pWin) {
		// The >> 10 treats sin and cos as fixed-point values scaled by 1024. With sin 0 and cos
		// 1024, the orange tip points straight up to (x, y - r) and the blue tip points down.
		if (g != null) {
			AEELine nline = new AEELine();
			// traw is the half-width of the needle's base and trah its tip length; with r = 15,
			// traw is 5.
			int traw = r / 3;
			int trah = r;
			
			m_Paint.setColor(Color.rgb(200,200,128));
			m_Paint.setStyle(Paint.Style.FILL);
			m_Paint.setAlpha(180);
			
			g.drawCircle(x,y,r,m_Paint);
			
			m_Paint.setStyle(Paint.Style.FILL);
			m_Paint.setColor(Color.rgb(247,77,24));
			Drawer.fillTriangle(g,m_Paint,x - (traw * costheta >> 10),y + (traw * sintheta >> 10),
					x + (traw * costheta >> 10),y - (traw * sintheta >> 10),x - (trah * sintheta >> 10),y 
					- (trah * costheta >> 10));
				
			m_Paint.setColor(Color.rgb(24,190,255));
			Drawer.fillTriangle(g,m_Paint, x - (traw * costheta >> 10),y + (traw * sintheta >> 10),
					x + (traw * costheta >> 10),y - (traw * sintheta >> 10),x + (trah * sintheta >> 10),y 
					+ (trah * costheta >> 10));
			
			m_Paint.setColor(Color.rgb(255,255,255));
			// White ring with diameter traw at the compass center.
			g.drawArc(new RectF((x - traw / 2),(y - traw / 2),(traw / 2 + x),(traw / 2 + y)),0,360, false,m_Paint);
				
			m_Paint.setColor(Color.rgb(247,77,24));
			
			// Three strokes beyond the orange tip, cast to short. With sin 0, cos 1024 and r 15
			// they run (x-3, y-17) to (x-3, y-22), (x+3, y-17) to (x+3, y-22), and (x-3, y-22) to
			// (x+3, y-17).
			nline.sx = (short)(x - ((traw - 2) * costheta >> 10) - ((trah + 2) * sintheta >> 10));
			nline.sy = (short)(((traw - 2) * sintheta >> 10) + y - ((trah + 2) * costheta >> 10));
			nline.ex = (short)(x - ((traw - 2) * costheta >> 10) - ((trah + 7) * sintheta >> 10));
			nline.ey = (short)(((traw - 2) * sintheta >> 10) + y - ((trah + 7) * costheta >> 10));
			g.drawLine(nline.sx,nline.sy, nline.ex, nline.ey, m_Paint);

			nline.sx = (short)(((traw - 2) * costheta >> 10) + x - ((trah + 2) * sintheta >> 10));
			nline.sy = (short)(y - ((traw - 2) * sintheta >> 10) - ((trah + 2) * costheta >> 10));
			nline.ex = (short)(((traw - 2) * costheta >> 10) + x - ((trah + 7) * sintheta >> 10));
			nline.ey = (short)( y - ((traw - 2) * sintheta >> 10) - ((trah + 7) * costheta >> 10));
			g.drawLine(nline.sx,nline.sy, nline.ex, nline.ey, m_Paint);

			nline.sx = (short)(x - ((traw - 2) * costheta >> 10) - ((trah + 7) * sintheta >> 10));
			nline.sy = (short)(((traw - 2) * sintheta >> 10) + y - ((trah + 7) * costheta >> 10));
			nline.ex = (short)(((traw - 2) * costheta >> 10) + x - ((trah + 2) * sintheta >> 10));
			nline.ey = (short)(y - ((traw - 2) * sintheta >> 10) - ((trah + 2) * costheta >> 10));
			g.drawLine(nline.sx,nline.sy, nline.ex, nline.ey, m_Paint);
		}
	}

	//画文字框
	private void MapDrawTextBox(Canvas g, String text, int fontSizeH, int fontSizeW, int x, int y,
		int poscode, ArrayList pAttachInfo) {
		// Nothing is drawn without a canvas or a name.
		if ((g == null) || (text == null)) {
			return;
		}

		final class AEETriangle {
			int x0 = 0;
			int y0 = 0;
			int x1 = 0;
			int y1 = 0;
			int x2 = 0;
			int y2 = 0;
		}
		AEETriangle triangle = new AEETriangle();

		final class AEERect {
			int x = 0;
			int y = 0;
			int dx = 0;
			int dy = 0;
		}
		AEERect rect = new AEERect();

		//计算文字框的矩形大小(准备数据)
		int textLength = text.length();

		int linecnt;
		int charperline;
		// Names up to 8 characters use one line. Otherwise lines hold 8 characters, 10 above 16
		// characters, or 15 above 30, with the line count rounded up, so a 20-character name gets
		// 2 lines of 10.
		if (textLength <= 8) {
			linecnt = 1;
			charperline = textLength;
		} else {
			charperline = 8;
			if (textLength > 16) {
				charperline = 10;
			}

			if (textLength > 30) {
				charperline = 15;
			}

			if (textLength % charperline == 0) {
				linecnt = textLength / charperline;
			} else {
				linecnt = textLength / charperline + 1;
			}
		}

		//附加信息的最大长度
		int iTextLength;
		// The longest attached line widens the box. A 20-character name with a 12-character area
		// name gets 12 characters per line and 2 name lines.
		int iMaxStrLength = charperline;
		if (pAttachInfo != null) {
			for (int i = 0; i < pAttachInfo.size(); i++) {
				String pText = (String)pAttachInfo.get(i);
				if (pText != null) {
					iTextLength = pText.length();
					if (iTextLength > iMaxStrLength) {
						iMaxStrLength = iTextLength;
					}
				}
			}
		}

		if (iMaxStrLength > charperline) {
			//重新调整charperline
			charperline = iMaxStrLength;
			if (textLength <= charperline) {
				linecnt = 1;
			} else if (textLength % charperline == 0) {
				linecnt = textLength / charperline;
			} else {
				linecnt = textLength / charperline + 1;
			}
		}

		if (pAttachInfo != null) {
			// Each attached entry adds a line, counted by list size.
			linecnt += pAttachInfo.size();
		}

		// The box is charperline*fontW+4 pixels wide and linecnt*fontH+8 pixels tall.
		int rectwidth = charperline * fontSizeW + 4;
		int rectheight = linecnt * fontSizeH + 8;

		int heightoffset;
		// With TOP the box bottom sits 19 pixels above the point; otherwise its top sits 18 pixels
		// below the point.
		if ((poscode & TEXTBOX_POS_TOP) != 0) {
			heightoffset = 20;
		} else {
			heightoffset = -20;
		}

		//计算矩形框的位置
		rect.x = x - rectwidth / 2 + 1;

		if ((poscode & TEXTBOX_POS_TOP) != 0) {
			rect.y = y - rectheight - heightoffset + 1;
		} else {
			rect.y = y - heightoffset - 2;
		}

		// dx and dy start at 0, so these set the box size.
		rect.dx += rectwidth;
		rect.dy += rectheight;

		m_Paint.setColor(Color.rgb(0,0,0));		
		m_Paint.setStyle(Paint.Style.STROKE);
		g.drawRect(rect.x - 1,rect.y - 1, rect.x + rect.dx + 1, rect.y + rect.dy + 1,m_Paint);
		
		m_Paint.setStyle(Paint.Style.FILL);
		m_Paint.setColor(Color.rgb(255,255,200));
		g.drawRect(rect.x - 1,rect.y - 1, rect.x + rect.dx + 1, rect.y + rect.dy + 1,m_Paint);
		
		// Antialiasing covers the arrows, pointer and text, and is switched off at the end so the
		// shared paint does not keep it.
		m_Paint.setAntiAlias(true);

		//分析drill
		if (m_bDrilling) {
			triangle.x0 = rect.x - 12;
			triangle.y0 = rect.y - 1 + rect.dy / 2;
			triangle.x1 = rect.x - 3;
			triangle.y1 = rect.y - 1 + rect.dy / 3;
			triangle.x2 = rect.x - 3;
			triangle.y2 = rect.y - 1 + rect.dy * 2 / 3;

			if (m_iCurDillIndex != 0) {
				m_Paint.setColor(Color.rgb(121,153,113));
			} else {
				m_Paint.setColor(Color.rgb(205,217,202));
			}

			Drawer.fillTriangle(g,m_Paint,triangle.x0, triangle.y0, triangle.x1, triangle.y1,
					triangle.x2,triangle.y2);
			

			triangle.x0 = rect.x + rect.dx + 12;
			triangle.y0 = rect.y - 1 + rect.dy / 2;
			triangle.x1 = rect.x + rect.dx + 3;
			triangle.y1 = rect.y - 1 + rect.dy / 3;
			triangle.x2 = rect.x + rect.dx + 3;
			triangle.y2 = rect.y - 1 + rect.dy * 2 / 3;

			if ((m_pDrillList.size() - 1) != m_iCurDillIndex) {
				m_Paint.setColor(Color.rgb(121,153,113));
			} else {
				m_Paint.setColor(Color.rgb(205,217,202));
			}

			Drawer.fillTriangle(g,m_Paint,triangle.x0, triangle.y0, triangle.x1, triangle.y1,
					triangle.x2,triangle.y2);			
		}

		// The pointer's apex is at the point and its base lies on the box edge. With RIGHT and a
		// width of 100, the base runs from x-4 to x+13; otherwise it runs mirrored.
		triangle.x0 = x;
		triangle.y0 = y;

		//判断指针的位置
		if ((poscode & TEXTBOX_POS_RIGHT) != 0) {
			triangle.x1 = x - (rectwidth / 24);

			if ((poscode & TEXTBOX_POS_TOP) != 0) {
				triangle.y1 = y - heightoffset - 2;
			} else {
				triangle.y1 = y - heightoffset + 2;
			}

			triangle.x2 = x + (rectwidth / 8) + 1;

			if ((poscode & TEXTBOX_POS_TOP) != 0) {
				triangle.y2 = y - heightoffset - 2;
			} else {
				triangle.y2 = y - heightoffset + 2;
			}
		} else {
			triangle.x1 = x - (rectwidth / 8) + 1;

			if ((poscode & TEXTBOX_POS_TOP) != 0) {
				triangle.y1 = y - heightoffset - 2;
			} else {
				triangle.y1 = y - heightoffset + 2;
			}

			triangle.x2 = x + (rectwidth / 24);

			if ((poscode & TEXTBOX_POS_TOP) != 0) {
				triangle.y2 = y - heightoffset - 2;
			} else {
				triangle.y2 = y - heightoffset + 2;
			}
		}

		// A slightly wider black triangle is drawn first, then the fill triangle over it, leaving
		// a dark edge.
		m_Paint.setColor(Color.rgb(0,0,0));
		Drawer.fillTriangle(g,m_Paint, triangle.x0, triangle.y0, triangle.x1 - 1, triangle.y1,
				triangle.x2 + 2,triangle.y2);
		m_Paint.setColor(Color.rgb(255,255,200));
		Drawer.fillTriangle(g,m_Paint, triangle.x0, triangle.y0, triangle.x1,triangle.y1,
				triangle.x2,triangle.y2);
	
		
		//将矩形稍微缩小一下
		rect.x = x - rectwidth / 2 + 2;

		if ((poscode & TEXTBOX_POS_TOP) != 0) {
			rect.y = y - rectheight - heightoffset + 2;
		} else {
			rect.y = y - heightoffset - 1;
		}

		rect.dx += rectwidth - 2;
		rect.dy -= rectheight - 2;

		int ll = rect.x;
		int lt = rect.y;
		m_Paint.setColor(Color.rgb(255,255,200));
		m_Paint.setStyle(Paint.Style.FILL);
		// A rounded fill one pixel inside the outline that covers the pointer's join with the box.
		g.drawRoundRect(new RectF(ll,lt,ll+rectwidth,lt+rectheight),4,4,m_Paint);

		//将文字画到矩形框中
		m_Paint.setColor(Color.rgb(128,128,128));

		if (pAttachInfo != null) {
			// linecnt goes back to the name lines only, since the attached lines are drawn
			// separately.
			linecnt -= pAttachInfo.size();
		}
		
		m_Paint.setTextSize(16.0f);
		
		// Slices the name into charperline chunks, and the last line takes the rest. With 20
		// characters at 12 per line, the lines are [0, 12) and [12, 20), with baselines at rect.y
		// + fontH + 2 and rect.y + 2*fontH + 2.
		for (int i = 0; i < linecnt; i++) {			
			if (i == linecnt - 1) {
				g.drawText(text,i * charperline,text.length(), rect.x + 2,rect.y + (i + 1) * fontSizeH 
						+ 2,m_Paint);
			} else {
				g.drawText(text,i * charperline,(i + 1) * charperline, rect.x + 2,rect.y + (i + 1) * fontSizeH 
						+ 2,m_Paint);
			}
		}

		if (pAttachInfo != null) {
			for (int i = 0; i < pAttachInfo.size(); i++) {
				String pText = (String)pAttachInfo.get(i);

				if (pText != null) {
					// Attached lines continue below the name lines; null entries leave a blank
					// line.
					g.drawText(pText, 0, pText.length(), rect.x + 2,rect.y + (i + 1 + linecnt) 
							* fontSizeH + 2,m_Paint);			
				}
			}
		}  
		m_Paint.setAntiAlias(false);   
	}

//过滤POI
	private boolean MapPOIIsFilted(int conftype) {
		if (m_iPOIFilter != null) {
			for (int i = 0; i < m_iPOIFilter.length; i++) {
				// A code is filtered when it equals an entry, or when the entry is a multiple of
				// 100 and shares the code's hundreds. Entry 1200 filters 1234, while entry 1234
				// filters only 1234.
				if ((conftype == m_iPOIFilter[i])
						|| (conftype / 100 == m_iPOIFilter[i] / 100)
						&& (m_iPOIFilter[i] % 100 == 0)) {
					return true;
				}
			}

			return false;
		} else {
			return false;
		}
	}

	// 获取当前状态下的cursor类型
	private int MapGetCursorStat() {
		// More than one drill POI gives the multiple cursor; otherwise a center point gives the
		// single cursor, and none gives the empty cursor.
		return (1 < m_pDrillList.size()) ? CURSOR_STAT_MULPOI : ((m_pCenterPoint != null) ? CURSOR_STAT_SGLPOI : CURSOR_STAT_NOPOI);
	}

	public void MapNextDillInfo() {
		// Stops at the last item; on an empty list the index stays put.
		if (m_iCurDillIndex < (m_pDrillList.size() - 1)) {
			m_iCurDillIndex++;
		}
	}

	public void MapPreDillInfo() {
		if (m_iCurDillIndex > 0) {
			m_iCurDillIndex--;
		}
	}

	public void MapSetDrawDir(boolean flag, int x, int y, int r) {
		m_bDrawDirection = flag;

		// Position and size change only when enabling and none of x, y or r is -1; a -1 keeps the
		// earlier values.
		if (flag && (-1 != x) && (-1 != y) && (-1 != r)) {
			m_iDirectionPosX = x;
			m_iDirectionPosY = y;
			m_iDirectionSize = r;
		}
	}


	public void MapSetDrawRate(boolean flag, int x, int y) {
		// The position is overwritten even when disabling.
		m_bDrawRate = flag;
		m_iRatePosX = x;
		m_iRatePosY = y;
	}

//光标
	public boolean  MapGetDrawCursor() {
		return m_bDrawCursor;
	}
	
	public void MapSetDrawCursor(boolean flag) {
		m_bDrawCursor = flag;
	}
	
	public void MapSetShowPOIDetail(boolean flag){
	    	m_bShowPOIDetail = flag;
	}
	
	public boolean  MapGetShowPOIDetail() {
		return m_bShowPOIDetail;
	}
	public String MapGetFocusContent(){
		return m_pCenterPoint == null ? null : m_pCenterPoint.m_pName;
	}

	@Override
	public void MapSetPOIFilter(int[] filter) {
		// Keeps the same array for the nearby searches here, which use MapPOIIsFilted.
		super.MapSetPOIFilter(filter);
		m_iPOIFilter = filter;
	}

	@Override
	public void MapSetSize(int width, int height) {
		// The base engine is given 1.5 times the size, while the overlay window gets the visible
		// size with its focus at the center: 320x240 gives a base size of 480x360 and a focus of
		// (160, 120).
		super.MapSetSize(width * 3 / 2, height * 3 / 2);
		m_pMapWin.m_iStartX = 0;
		m_pMapWin.m_iStartY = 0;
		m_pMapWin.m_iWindowWidth = width;
		m_pMapWin.m_iWindowHeight = height;
		m_pMapWin.m_iFocusX = m_pMapWin.m_iWindowWidth / 2;
		m_pMapWin.m_iFocusY = m_pMapWin.m_iWindowHeight / 2;
		
		m_bRefreshCenter = true;
	}

	@Override
	public void onChanged() {
		// Controller callback; the next MapShow clears the center point unless drilling.
		m_bRefreshCenter = true;
	}
	
	private int getFirstNum(int num) {
		// Leading digit found by repeated division by 10: 3470 gives 3, and 0 gives 0.
		int next = num;
		while ((next / 10) > 0) {
			next = next / 10;
		}
		return next;
	}

	private int getBitNum(int num) {
		// Decimal digit count: 3470 gives 4, and any value below 10 gives 1.
		int next = num;
		int count = 1;
		while ((next / 10) > 0) {
			next = next / 10;
			count++;
		}
		return count;
	}
}
