/*
 * Declares the Java side of a native map engine: every method is a static native entry point, and
 * the class loads one of two shared libraries the first time it is initialized, choosing by
 * HelloMap.useAltEngine(). The GLM_ constants are integer indices for glmEnable, glmDisable and
 * glmGetInteger, and M3DSurface toggles GLM_MODEL and GLM_BD through them. M3DSurface calls into
 * the engine for night mode, traffic, tile layers, tile display and object removal. Methods marked
 * synchronized all lock the same M3DEngine.class monitor, so they exclude one another but not the
 * unsynchronized ones.
 */
package com.evleria.m3d;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapDrawer2D;
import com.evleria.maplet.MapLabelDrawer;

public class M3DEngine {
	/**
	 * The constants fall into two ranges, 0 to 10 and 1001 to 1015, and some values repeat across
	 * names (GLM_BGTEX and GLM_ROUTEHEIGHT are both 2, GLM_LABEL and GLM_VERSION are both 1), so
	 * the number alone does not tell which name a caller meant.
	 */
	public static final int GLM_BD = 9;
	public static final int GLM_BD_CNT = 1014;
	public static final int GLM_BD_TRI_CNT = 1015;
	public static final int GLM_BGTEX = 2;
	public static final int GLM_CURSOR = 4;
	public static final int GLM_DEBUG = 0;
	public static final int GLM_FOG = 6;
	public static final int GLM_ICON = 8;
	public static final int GLM_LABEL = 1;
	public static final int GLM_LABEL_CNT = 1003;
	public static final int GLM_LABEL_DRAWCNT = 1004;
	public static final int GLM_LIGHT = 7;
	public static final int GLM_MAPZOOMINDEX = 1013;
	public static final int GLM_MODEL = 3;
	public static final int GLM_MODEL_CNT = 1011;
	public static final int GLM_MODEL_TRI_CNT = 1012;
	public static final int GLM_PLINE_CNT = 1007;
	public static final int GLM_PLINE_TRI_CNT = 1008;
	public static final int GLM_POINT_CNT = 1005;
	public static final int GLM_POINT_DRAW_CNT = 1006;
	public static final int GLM_REGION_CNT = 1009;
	public static final int GLM_REGION_TRI_CNT = 1010;
	public static final int GLM_ROUTE = 10;
	public static final int GLM_ROUTEHEIGHT = 2;
	public static final int GLM_SKY = 5;
	public static final int GLM_SKYDTEX = 3;
	public static final int GLM_SKYNTEX = 4;
	public static final int GLM_TRIANGLE_CNT = 1001;
	public static final int GLM_VECTOR_CNT = 1002;
	public static final int GLM_VERSION = 1;

	static {	
		// Runs once when the class is initialized, which has to happen before any native method
		// here can be called; exceptions thrown inside are printed and swallowed, so class
		// initialization still completes.
		try
		{
			// The choice holds for as long as this class stays loaded, because this block runs
			// only once, so later changes to useAltEngine() do not switch libraries.
			if (!HelloMap.useAltEngine()) {
				System.loadLibrary("mapq");
			} else {
				System.loadLibrary("mapq_u");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Locks M3DEngine.class like every other synchronized method here, so load and unload cannot
	 * overlap with render, layer data or object calls.
	 */
	public native static synchronized boolean load(String szPath, MapDrawer2D mapDrawer, MapLabelDrawer labelDrawer);
	public native static synchronized void unload();
	public native static int getVersion();
	/**
	 * Not synchronized, like scrollBy, setCenter and the glm calls, so it can run while a
	 * synchronized method such as render holds the class lock.
	 */
	public native static void rotate(float rotateAngle);
	public native static void closeRotate();
	public native static float getRotateAngle();
	public native static int getZoomIndex();
	public native static boolean zoomOut();
	public native static boolean zoomIn();
	public native static void setzoom(int zoom);
	public native static float getZoomValue();
	public native static void setzoomval(float fZoom);
	public native static void resize(int width, int height, int dpi, float xdpi, float ydpi);
	public native static void scrollBy(int dx, int dy );
	public native static void setLookAngle(int lookAngle);
	public native static void scale(float scale, float dx, float dy);
	public native static void setCenter(int dx, int dy);
	public native static void getCenter(int[] center);
	public native static int lonlatToPixel(int lon, int lat, int dz);
	/**
	 * Note the argument order: the latitude pixel comes before the longitude pixel, while the
	 * output array is named lon-lat.
	 */
	public native static int pixelToLonLat(float latPixel, float lonPixel, int[] lonlatOut);
	public native static int glToPixel(int glx, int gly, int glz);
	public native static int glToLonLat(int glx, int gly, int[] lonlatOut);
	public native static int lonlatToGL(int lon, int lat, int dz);
	public native static float[] getGLProjMat();
	public native static float[] getGLModelMat();
	public native static int[] getGLViewPort();
	/**
	 * M3DSurface.setShowTiles disables GLM_MODEL and GLM_BD through these calls when tiles are
	 * shown, and enables them otherwise.
	 */
	public native static void glmEnable(int glmIndex);
	public native static void glmDisable(int glmIndex);
	public native static int glmGetInteger(int glmIndex);
	public native static synchronized int getResStat(int bexist);
	public native static boolean isTrafficOn();


	public native static int confTypeToIconID(int configType);
	public native static int getLoadStat();
	public native static int getIDStat(int layer, int objID, int[] leftInfo);
	public native static synchronized int getMeshStat(int layer, int minX, int minY, int dx, int dy);

	
    //---------------------------------------------------------------------------------
	//      Render
    //---------------------------------------------------------------------------------
	public native static synchronized int render(int mode, float sx, float sy, float ex, float ey, float sa, float ra);
	public native static synchronized int getScrEnvelope(int[] envelope);
	public native static synchronized int getToDrawTile(int layer, int[] toDrawTiles);
	public native static void syncLayerData(int layer);
	public native static void syncAllData();
	public native static synchronized void reloadZoomConf();
	public native static synchronized void reloadLayerConf();
	public native static synchronized void reloadThemeData();
	public native static synchronized void setRes(int res);
	public native static synchronized void setTrafIDStat(int layer, int objID, int confType, int stat);
	public native static synchronized void setShowTiles(int show);
	
    //---------------------------------------------------------------------------------
	//      Layer operator
    //---------------------------------------------------------------------------------
	public native static synchronized byte[] getDataFull(int layer, int x, int y, int z, int size, int version);
	public native static synchronized void putLayerData(int layer, int x, int y, byte[] data, int offset, int zoom, boolean c, boolean bnew);
	public native static synchronized void updatePointXY(int layer, int iconID, int x, short y);

	/**
	 * Each per-label attribute is passed as its own array alongside the count nTxtCnt; unlike
	 * addPlineLabelTxt, this variant also takes a priority array.
	 */
	public native static synchronized void addPointLabelTxt(int layer,
			int[] txtID, int[] txtOffset, int[] txtLen,
			int[] textColor, int[] textSize, int[] iconID,
			int[] iconType, int[] x, int[] y,
			int[] clrValue, int[] minZoom, int[] maxZoom, int[] priority, int nTxtCnt, int reserved);

	public native static synchronized void clearLabelTxtExceptIcon();
	public native static synchronized void clearLabelTex(int texType,
			int[] texID);
	public native static synchronized byte[] getLabelContext(int reason,
			int[] texID, int texIDCnt);
	
    //---------------------------------------------------------------------------------
	//      Object operator
    //---------------------------------------------------------------------------------
	public native static synchronized int addPoint(int x, int y, short style, String text, int lpClrValue);
	public native static synchronized void updatePointMod(int oid, int mod);

	/**
	 * Coordinates come as three arrays, with z as shorts; M3DSurface's addPolyline goes to its
	 * ObjectManager instead of calling this.
	 */
	public native static synchronized int addPline(int[] x, int[] y, short[] z,
			String szName, int m_iid, int m_dwClr, int m_iZoom, 
			int m_iMinZm, int m_iMaxZm, int m_iPri, int nCap);

	public native static synchronized void addPlineLabelTxt(int layer,
			int[] txtID, int[] txtOffset, int[] txtLen,
			int[] textColor, int[] textSize, int[] iconID,
			int[] iconType, int[] x, int[] y,
			int[] clrValue, int[] minZoom, int[] maxZoom, int nTxtCnt, int reserved);
	
	public native static synchronized void updateModelXY(int modelId, int oid, int x, short dx, short dy);
	/**
	 * M3DSurface.removeAllObjects calls this before clearing its ObjectManager, and removeObject
	 * reaches removeObj only when the ObjectManager reports that it did not remove the id.
	 */
	public native static synchronized void removeAllObjs();
	public native static synchronized void removeObj(int id);

	
    //---------------------------------------------------------------------------------
	//      Map Layer operator
    //---------------------------------------------------------------------------------
	public native static synchronized byte[] getMissingData(int layer, int x, int y, int z);
	public native static synchronized byte[] getRequestData();
	
	public native static synchronized void setTilesLayerVisibility(int layer, int visible);
	/**
	 * M3DSurface invalidates layer 0 through this after a traffic toggle and from invalidateTiles,
	 * and its resetMap calls resetTilesLayer on layer 0.
	 */
	public native static synchronized void invalidateTilesLayer(int layer);
	public native static synchronized void removeTilesLayer(int layer);
	public native static synchronized void resetTilesLayer(int layer);
	public native static synchronized void updateTilesLayerMap(int layer, int map, int res, int x, int y);

	public native static synchronized int addModel(int modelId, int reserve, short x, short y, int minZoom, int maxZoom, byte[] vertBuffer, int bufLen);
	public native static synchronized int addTilesLayer(int layer, int priority);
	
	public native static synchronized void setTilesLayerMap(int layer, int map, int x, int y);
	/**
	 * M3DSurface passes 1 while its night mode is on and 0 otherwise, both when the mode changes
	 * and again from syncEngineState.
	 */
	public native static synchronized void setNightMode(int day);
	public native static synchronized void onLowMemory() ;

	/**
	 * Not synchronized; M3DSurface calls it only from syncEngineState, mirroring its trafficOn
	 * flag.
	 */
	public native static void setTraffic(boolean on) ;
	public native static void redrawTraffic() ;

}
