package com.evleria.maplet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evleria.R;
import com.evleria.maplet.mapex.DataSet;
import com.evleria.maplet.mapex.MapPlineEx;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.maplet.mapex.MapRegionEx;
import com.evleria.maplet.mapex.MapWebServer;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.maplet.tools.ByteBuffer;

/**
 * All members are static and the class has no instance fields, so callers use it only through
 * static calls.
 */
public class MapletEngine {

	static {
		// Exactly one of the two native libraries is loaded, chosen once at class load from
		// HelloMap.isUserLib(). Later changes to that flag do not affect this class.
		try {
			if (HelloMap.isUserLib() == false)
				System.loadLibrary("m5");
			else
				System.loadLibrary("m5_u");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Monitor taken by getMapImage, getMapData and getNetTodoList2 before the class monitor that
	 * the synchronized natives take, so these three wrappers acquire the two locks in the same
	 * order. Being public, code outside this class can synchronize on the same object to keep out
	 * of these sections.
	 */
	public static Integer TODOLISTLOCK = 0;
	private static String TAG = "MapletEngine";

	public static int getMapImage(int sizew, int sizeh, int cenlon, int cenlat,
			int zoom, int rotateangle, int mapopt, int[] poifilter, Bitmap res) {
		synchronized (TODOLISTLOCK) {
			// res is the caller-supplied bitmap the engine draws into, and the int from the native
			// call is returned unchanged.
			int result = getMapImg(sizew, sizeh, cenlon, cenlat, zoom,
					rotateangle, mapopt, poifilter, res);
			// The check runs after every render, because result is not inspected before it.
			MapWebServer.checkNativeTodoList();
			return result;
		}
	}

	public static byte[] getMapData(int startlon, int startlat, int endlon,
			int endlat, int zoom, int queryType) {
		// Same lock, query, then check sequence as getMapImage; the check runs even when the
		// native call returns null.
		synchronized (TODOLISTLOCK) {
			byte[] result = getMapDat(startlon, startlat, endlon, endlat, zoom,
					queryType);
			MapWebServer.checkNativeTodoList();
			return result;
		}
	}

	public static byte[] getNetTodoList2() {
		synchronized (TODOLISTLOCK) {
			return getNetTodoList();
		}
	}

	/**
	 * The envelope's start and end longitude and latitude become the query rectangle, and the
	 * result is null whenever the native call returns null.
	 */
	public static DataSet getMapData(MapEnvelope env, int zoom, int queryType) {
		byte[] mapdata = getMapData(env.m_iStartLon, env.m_iStartLat,
				env.m_iEndLon, env.m_iEndLat, zoom, queryType);
		if (mapdata != null) {
			int objcnt = 0;
			// The cap is shared by points, polylines and regions together, not per kind. With
			// 10000 points and 500 polylines, all points are read, polylines pass while objcnt
			// runs 10000 to 10239, the 241st polyline sees 10240 and breaks, and any region check
			// then fails at once.
			int objcntlimit = 10240;
			// The object constructors read from this one buffer in turn, so the sections are
			// consumed in order: point count and points, then polyline count and polylines, then
			// region count and regions.
			ByteBuffer myBuffer = ByteBuffer.wrap(mapdata);
			DataSet res = new DataSet();

			int poicnt = myBuffer.getInt();
			for (int i = 0; i < poicnt; i++) {
				// objcnt is incremented even when the comparison fails, so it can end above the
				// limit; only the comparison decides what is kept.
				if (objcnt++ < objcntlimit) {
					MapPointEx poi = new MapPointEx(myBuffer);
					res.m_pPointList.append(poi);
				} else
					break;
			}

			int plinecnt = myBuffer.getInt();
			for (int i = 0; i < plinecnt; i++) {
				if (objcnt++ < objcntlimit) {
					MapPlineEx pl = new MapPlineEx(myBuffer);
					res.m_pPlineList.append(pl);
				} else
					break;
			}

			int regcnt = myBuffer.getInt();
			for (int i = 0; i < regcnt; i++) {
				if (objcnt++ < objcntlimit) {
					MapRegionEx reg = new MapRegionEx(myBuffer);
					res.m_pRegionList.append(reg);
				} else
					break;
			}

			// A count of zero appends nothing to that list, and together the lists hold at most
			// 10240 objects.
			return res;
		}
		return null;
	}

	public static native void cleanEngineData();

	public static native String getMapEngineVersion();

	public static native void setupDataPath(String boot, String tempdpath);

	public static native void reloadMapData();

	public static native void dbClear();

	public static native void writeDBBegin();

	public static native boolean writeData(int ver, int Lon, int Lat, int zoom,
			int type, int compressType, byte[] data);

	public static native void writeDBCommit();

	public static native int getDataVersion();

	public static native void setDataVersion(int ver);

	public static native byte[] getCurrTheme();

	public static native int getThemeVersion();

	public static native void setThemeVersion(int ver);

	public static native byte[] getThemeList();

	/**
	 * 获取指定区域的地图数据，包括点，线，面数据.
	 * 
	 * @param startlon
	 *            左经度
	 * @param startlat
	 *            下纬度
	 * @param endlon
	 *            右经度
	 * @param endlat
	 *            上纬度
	 * @param zoom
	 *            类型：1，小比例尺数据；2，大比例尺数据
	 * @param queryType
	 *            内部参数
	 */
	public static synchronized native byte[] getMapDat(int startlon, int startlat,
			int endlon, int endlat, int zoom, int queryType);

	/**
	 * 获取指定大小的屏幕位图
	 * 
	 * @param sizew
	 *            屏幕宽度
	 * @param sizeh
	 *            屏幕高度
	 * @param cenlon
	 *            中心点经度
	 * @param cenlat
	 *            中心点纬度
	 * @param zoom
	 *            比例尺
	 * @param rotateangle
	 *            地图旋转角度
	 * @param mapopt
	 *            地图显示项
	 * @param res
	 *            返回的位图
	 */
	public static synchronized native int getMapImg(int sizew, int sizeh, int cenlon,
			int cenlat, int zoom, int rotateangle, int mapopt, int[] poifilter,
			Bitmap res);

	/** 查询POI */
	public static ArrayList searchPOI(String text, int citycode, int reslimit, int[] kindfilter) {
		return null;
	}

	/**
	 * Returns false as soon as a char code is above 256 and true otherwise, including for an empty
	 * string; for example "abc" gives true, while a string holding U+4E2D gives false.
	 */
	private static boolean isAlphabet(String stridx) {
		for (int i = 0; i < stridx.length(); i++) {
			if (stridx.charAt(i) > 256)
				return false;
		}
		return true;
	}

	public static MapCityData getAreaCode(int lon, int lat, int type) {
		return null;
	}

	/** 引擎清空数据 */
	public static synchronized native void clean();

	public static native Bitmap allocLocBitmap(int w, int h);

	public static native void freeLocBitmap(Bitmap btm);

	public static synchronized native byte[] getNetTodoList();

	/**
	 * Builds two parallel lists in which index i of poiNames is the POI code for the bitmap at
	 * index i of poiIcons, so each code and its decode call must stay adjacent to keep the pairs
	 * aligned. With a null context nothing is decoded and no native call is made.
	 */
	public static void setPOIIcons(Context context) {
		if (context != null) {
			// Codes are added in the order written, not sorted numerically (19 is followed by 2,
			// then 20), and that order is what reaches the engine.
			java.util.ArrayList<Integer> poiNames = new java.util.ArrayList<Integer>();
			java.util.ArrayList<Bitmap> poiIcons = new java.util.ArrayList<Bitmap>();

			poiNames.add(1);
			// BitmapFactory.decodeResource returns null for a resource it cannot decode, and that
			// null is stored in its slot as is.
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon1));
			poiNames.add(10);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon10));
			poiNames.add(11);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon11));
			poiNames.add(12);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon12));
			poiNames.add(13);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon13));
			poiNames.add(14);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon14));
			poiNames.add(15);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon15));
			poiNames.add(16);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon16));
			poiNames.add(17);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon17));
			poiNames.add(18);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon18));
			poiNames.add(19);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon19));
			poiNames.add(2);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon2));
			poiNames.add(20);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon20));
			poiNames.add(201);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon201));
			poiNames.add(202);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon202));
			poiNames.add(203);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon203));
			poiNames.add(204);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon204));
			poiNames.add(206);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon206));
			poiNames.add(207);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon207));
			poiNames.add(21);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon21));
			poiNames.add(211);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon211));
			poiNames.add(212);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon212));
			poiNames.add(213);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon213));
			poiNames.add(214);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon214));
			poiNames.add(215);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon215));
			poiNames.add(216);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon216));
			poiNames.add(22);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon22));
			poiNames.add(23);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon23));
			poiNames.add(24);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon24));
			poiNames.add(25);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon25));
			poiNames.add(26);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon26));
			poiNames.add(27);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon27));
			poiNames.add(28);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon28));
			poiNames.add(29);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon29));
			poiNames.add(3);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon3));
			poiNames.add(30);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon30));
			poiNames.add(31);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon31));
			poiNames.add(32);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon32));
			poiNames.add(33);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon33));
			poiNames.add(34);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon34));
			poiNames.add(35);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon35));
			poiNames.add(36);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon36));
			poiNames.add(37);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon37));
			poiNames.add(38);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon38));
			poiNames.add(39);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon39));
			poiNames.add(4);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon4));
			poiNames.add(40);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon40));
			poiNames.add(41);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon41));
			poiNames.add(42);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon42));
			poiNames.add(43);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon43));
			poiNames.add(44);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon44));
			poiNames.add(45);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon45));
			poiNames.add(46);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon46));
			poiNames.add(47);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon47));
			poiNames.add(48);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon48));
			poiNames.add(49);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon49));
			poiNames.add(5);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon5));
			poiNames.add(50);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon50));
			poiNames.add(51);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon51));
			poiNames.add(52);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon52));
			poiNames.add(53);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon53));
			poiNames.add(54);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon54));
			poiNames.add(55);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon55));
			poiNames.add(56);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon56));
			poiNames.add(57);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon57));
			poiNames.add(58);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon58));
			poiNames.add(6);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon6));
			poiNames.add(60);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon60));
			poiNames.add(61);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon61));
			poiNames.add(62);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon62));
			poiNames.add(63);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon63));
			poiNames.add(64);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon64));
			poiNames.add(65);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon65));
			poiNames.add(66);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon66));
			poiNames.add(67);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon67));
			poiNames.add(68);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon68));
			poiNames.add(69);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon69));
			poiNames.add(7);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon7));
			poiNames.add(70);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon70));
			poiNames.add(71);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon71));
			poiNames.add(72);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon72));
			poiNames.add(8);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon8));
			poiNames.add(9);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon9));
			poiNames.add(220);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon220));
			poiNames.add(230);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon230));
			poiNames.add(231);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon232));
			poiNames.add(232);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon232));
			poiNames.add(233);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon233));
			poiNames.add(234);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon234));
			poiNames.add(235);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon235));
			poiNames.add(236);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon236));
			poiNames.add(237);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon237));
			poiNames.add(250);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon250));
			poiNames.add(251);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon251));
			poiNames.add(252);
			poiIcons.add(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.poiicon252));

			// The boxed lists are copied into an int[] and a Bitmap[] because the native
			// setPOIIcones takes plain arrays with an explicit count.
			int[] iPoiNames = new int[poiNames.size()];
			Bitmap[] btms = new Bitmap[poiNames.size()];

			// Relies on poiIcons having the same length as poiNames; every add above is paired, so
			// the lengths match.
			for (int i = 0; i < poiNames.size(); i++) {
				iPoiNames[i] = poiNames.get(i);
				btms[i] = poiIcons.get(i);
			}

			// size equals both array lengths. The icons are decoded anew on each call, so each
			// call passes a fresh set of Bitmap objects.
			setPOIIcones(iPoiNames, btms, poiNames.size());
		}

	}

	/**
	 * Native receiver of the icon table; size is the shared length of both arrays.
	 */
	private static native void setPOIIcones(int[] poiNames, Bitmap[] poiIcons,
			int size);

	public static native void setFontScale(float scale);
}
