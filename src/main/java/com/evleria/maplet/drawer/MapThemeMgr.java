/*
 * Loads a map drawing theme from a text buffer held by MapletEngine and answers style lookups for
 * map drawing. MapThemeMgrGetTheme finds tags and attributes by plain string search and fills four
 * style tables: background colours by zoom, region styles by id, polyline styles by kind, and
 * point styles by a numeric type code. The current theme, the theme list, the last zoom index and
 * a decoded icon cache are static and shared. The constructor stores the Context first, and
 * addMapTheme parses the buffer, decodes the icons and applies zoom 4. MapThemeMgrZoomAjust later
 * picks the background and rescales line widths.
 */
package com.evleria.maplet.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evleria.R;
import com.evleria.maplet.MapTheme;
import com.evleria.maplet.MapletEngine;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.maplet.tools.Comparor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * All fields outside the nested types are static, so every instance shares one current theme,
 * theme list, zoom index and icon cache. A second instance built while a theme is current does not
 * replace it, because addMapTheme returns early in that case.
 */
public class MapThemeMgr {
	static final int NIGHTMODE_COLOROFF_PLINE = 30;
	static final int NIGHTMODE_COLOROFF_REGION = 180;

	/**
	 * Background entry that also records the zoom index it applies from; m_OrgBGTheme keeps a copy
	 * of the colours as they were parsed.
	 */
	static class BGThemeEx extends BGTheme{
		BGTheme		m_OrgBGTheme;
		int               	m_iZoomIndex;
	};
	/**
	 * Orders background entries by ascending zoom index, which the backward scan in
	 * MapThemeMgrAjustTheme relies on.
	 */
	static class BGThemeExComp implements Comparor {
		
		public int compare(Object obj1, Object obj2) {
			BGThemeEx bt1 = (BGThemeEx)obj1;
			BGThemeEx bt2 = (BGThemeEx)obj2;
			
			// A negative result puts bt1 first; for example, zooms 3 and 7 give -4, so the zoom-3
			// entry sorts ahead.
			return bt1.m_iZoomIndex - bt2.m_iZoomIndex;
		}	
	}
	/**
	 * Region style keyed by m_iID; the list is sorted on this key so MapThemeMgrGetRegionTheme can
	 * binary-search it.
	 */
	static class RegionThemeEx extends RegionTheme{
		RegionTheme	m_OrgRegionTheme;
		int         m_iID;
	};
	static class RegionThemeExComp implements Comparor {
		
		public int compare(Object obj1, Object obj2) {
			RegionThemeEx rt1 = (RegionThemeEx)obj1;
			RegionThemeEx rt2 = (RegionThemeEx)obj2;
			
			return rt1.m_iID - rt2.m_iID;
		}	
	}
	/**
	 * Polyline style keyed by m_iKind. m_OrgPlineTheme keeps the widths as parsed, because
	 * MapThemeMgrAjustTheme overwrites the live widths from it on every zoom change; without it,
	 * repeated zooms would divide already-divided widths.
	 */
	static class PlineThemeEx extends PlineTheme {
		PlineTheme	m_OrgPlineTheme;
		int            		m_iKind;		 
	};
	static class PlineThemeExComp implements Comparor {
		
		public int compare(Object obj1, Object obj2) {
			PlineThemeEx pt1 = (PlineThemeEx)obj1;
			PlineThemeEx pt2 = (PlineThemeEx)obj2;
			
			return pt1.m_iKind - pt2.m_iKind;
		}	
	}

	/**
	 * Parsed theme: sorted lists for polylines, regions and backgrounds, the background chosen for
	 * the current zoom, and a two-level point table.
	 */
	public static class MapThemeEx extends MapTheme{
		int                 	m_iVersion;
		ArrayList 	m_pPlineThemeList;
		ArrayList 	m_pRegionThemeList;
		ArrayList 	m_pBGThemeList;
		/**
		 * Set by MapThemeMgrAjustTheme to the background entry for the last applied zoom;
		 * MapThemeGetBGColor returns it.
		 */
		BGTheme		m_pCurBGTheme;

		/**
		 * Indexed by type / 100; each slot holds a PTNode whose own list is indexed by type % 100.
		 */
		ArrayList 	m_pPointThemeList; // PTNode
	};
	/**
	 * Returns the icon of the point style that MapThemeMgrGetPointTheme resolves for this type,
	 * with its fallbacks. Returns null when no theme is current or no style matches.
	 */
	public Bitmap getConfBitmap(int conftype) {
		PointTheme pt = MapThemeMgrGetPointTheme(conftype);
		if(pt == null)
			return null;
		return pt.m_pIcon;
	}
	/**
	 * Second level of the point table: PointTheme entries indexed by the last two digits of the
	 * type code.
	 */
	static class PTNode {
		ArrayList	m_pPointThemeList;
	}
	/**
	 * Needed by addMapTheme to reach the resources it decodes icons from, so the constructor sets
	 * it before any parsing.
	 */
	private static Context	m_Context = null;
	private static MapThemeEx	m_pCurTheme = null;
	/**
	 * addMapTheme appends only while no theme is current, and MapThemeMgrClean resets both fields.
	 * So in the code shown this list holds at most one theme at a time.
	 */
	private static ArrayList 	m_ThemeList = new ArrayList(3);
	/**
	 * The zoom last applied by MapThemeMgrAjustTheme; setTheme reapplies it to the newly selected
	 * theme.
	 */
	private static int            		m_iMapZoomIndex;
	/**
	 * Decoded bitmaps keyed by icon id (the val attribute of a point entry); filled by addMapTheme
	 * and emptied by MapThemeMgrClean.
	 */
	private static HashMap<Integer, Bitmap> icons = new HashMap<Integer, Bitmap>();
	/**
	 * Icon id to drawable resource id. Keys need not match the resource suffix; for example, 230
	 * maps to icon220.
	 */
	private static HashMap<Integer, Integer> iconMap = new HashMap<Integer, Integer>();
	private static String TAG = "MapThemeMgr";
	static {
		try {
			iconMap.put(1010, R.drawable.icon1010);
			iconMap.put(1011, R.drawable.icon1011);
			iconMap.put(1012, R.drawable.icon1012);
			iconMap.put(1013, R.drawable.icon1013);
			iconMap.put(1014, R.drawable.icon1014);
			iconMap.put(1015, R.drawable.icon1015);
			iconMap.put(1001, R.drawable.icon1001);
			iconMap.put(1002, R.drawable.icon1002);
			iconMap.put(1003, R.drawable.icon1003);
			iconMap.put(1004, R.drawable.icon1004);
			iconMap.put(1005, R.drawable.icon1005);
			iconMap.put(1006, R.drawable.icon1006);
			iconMap.put(1007, R.drawable.icon1007);
			iconMap.put(1008, R.drawable.icon1008);
			iconMap.put(1009, R.drawable.icon1009);
			iconMap.put(1022, R.drawable.icon1022);
			iconMap.put(1027, R.drawable.icon1027);
			iconMap.put(1028, R.drawable.icon1028);
			iconMap.put(1029, R.drawable.icon1029);
			iconMap.put(201, R.drawable.icon201);
			iconMap.put(203, R.drawable.icon203);
			iconMap.put(211, R.drawable.icon211);
			iconMap.put(212, R.drawable.icon212);
			iconMap.put(213, R.drawable.icon213);
			iconMap.put(214, R.drawable.icon214);
			iconMap.put(230, R.drawable.icon220);
			iconMap.put(231, R.drawable.icon221);
			iconMap.put(232, R.drawable.icon222);
			iconMap.put(233, R.drawable.icon223);
			iconMap.put(234, R.drawable.icon224);
			iconMap.put(235, R.drawable.icon225);
			iconMap.put(236, R.drawable.icon226);
			iconMap.put(237, R.drawable.icon227);
			iconMap.put(1035, R.drawable.icon1035);
			iconMap.put(1042, R.drawable.icon1042);
			iconMap.put(1043, R.drawable.icon1043);
			iconMap.put(1044, R.drawable.icon1044);
			iconMap.put(1501, R.drawable.icon1501);
			iconMap.put(1502, R.drawable.icon1502);
		} catch(Exception e) {

		}
	}
	/**
	 * zoom is not read. The engine's current theme bytes are parsed whole; when there are none,
	 * the engine's theme version is set to 0 and no theme becomes current, so every lookup returns
	 * null.
	 */
	public MapThemeMgr(Context cont, String datadir, int zoom) {
		m_Context = cont;
		// Placeholder only; addMapTheme replaces it with 4 when a theme is parsed.
		m_iMapZoomIndex = -1;
		byte[] ba = MapletEngine.getCurrTheme();
		if(ba==null||ba.length==0) {
			MapletEngine.setThemeVersion(0);
			return;
		}
		addMapTheme(0,ba.length,ba);
	}
	/**
	 * id is used as the start offset into p, not as a theme id: len bytes from p[id] are decoded
	 * as UTF-8 and parsed. The call is ignored while a theme is already current, so
	 * MapThemeMgrClean must run before another theme can be loaded.
	 */
	public static void addMapTheme(int id, int len, byte[] p){
		if(p == null)
			return ;
		if(m_pCurTheme != null)
			return ;
		// Set before parsing so that the MapThemeMgrZoomAjust call at the end starts every new
		// theme at zoom 4.
		m_iMapZoomIndex = 4;

		String buf = null;
		byte[] buffer = new byte[len];
		System.arraycopy(p, id, buffer, 0, len);
		try {
			// If decoding throws, buf stays null and the method returns without adding anything.
			buf = new String(buffer, "UTF-8"); 
		}
		catch(Exception e) {};
		if(buf == null)
			return ;
		MapThemeEx theme = MapThemeMgrGetTheme(buf);
		if(theme == null) 
			return ;
		// The id is forced to 0 whatever offset was passed, so setTheme reports 0 for the loaded
		// theme.
		theme.m_iThemeID = 0;
		m_ThemeList.append(theme);
		// The last element is the theme just appended, so this is the same object as theme.
		m_pCurTheme = (MapThemeEx)m_ThemeList.get(m_ThemeList.size() - 1);
		
		// Decodes every icon in iconMap. This repeats after MapThemeMgrClean, which recycled and
		// cleared the previous bitmaps.
		Set<Integer> keyset = iconMap.keySet();
		for(Iterator iter = keyset.iterator();iter.hasNext();) {
			Integer i = (Integer)iter.next();
			icons.put(i, BitmapFactory.decodeResource(m_Context.getResources(), iconMap.get(i)));
		}
		// At zoom 4, this picks the last background entry with zoom at most 4 and divides the
		// parsed line widths by 10.
		MapThemeMgrZoomAjust(m_iMapZoomIndex);
	}
	public ArrayList getThemeList() { return m_ThemeList;}
	public MapThemeEx getCurTheme() { return m_pCurTheme; }
	/**
	 * Linear search by exact theme name; returns the theme id, or -1 when no name matches and the
	 * current theme stays as it was.
	 */
	public int setTheme(String name) {
		for(int i=0; i<m_ThemeList.size(); i++) {
			MapThemeEx theme = (MapThemeEx)m_ThemeList.get(i);
			if(theme.m_ThemeName.equals(name)) {
				m_pCurTheme = theme;
				// The last zoom is reapplied because the live line widths and background of this
				// theme were derived for whatever zoom it last saw.
				MapThemeMgrZoomAjust(m_iMapZoomIndex);
				return theme.m_iThemeID;
			}
		}
		return -1;
	}
	/**
	 * Recycles the cached bitmaps and drops them together with the installed themes, so the next
	 * theme added loads them again.
	 */
	public void MapThemeMgrClean() {
		// Bitmaps are recycled before the map is cleared, since the map holds the only references
		// this class keeps to them.
		Collection<Bitmap> c = icons.values();
		for (Bitmap bmp : c) bmp.recycle();
		icons.clear();
		// With no current theme, addMapTheme will accept the next theme, and every lookup returns
		// null until then.
		m_pCurTheme = null;
		m_ThemeList = new ArrayList(3);
	}
	/**
	 * The name and version come from the opening MaperTheme tag. The four sections are then parsed
	 * in order, and if any of them is missing the whole theme is rejected with null.
	 */
	private static MapThemeEx MapThemeMgrGetTheme(String buffer) {
		MapThemeEx res = new MapThemeEx();
		// Default version, kept when the version attribute is absent or does not parse.
		res.m_iVersion = 1;
		res.m_iThemeID = 0;
	
		// get theme info
		int themestarttag = buffer.indexOf("<MaperTheme");
		if(-1 == themestarttag)
			return null;
		// The end of the opening tag bounds the name search; a name= found past it is rejected.
		int themeendtag = buffer.indexOf("/>", themestarttag);
		if(-1 == themeendtag)
			return null;
		// name
		int nametag = buffer.indexOf("name=", themestarttag);
		if(-1 == nametag || nametag > themeendtag)
			return null;
		// The name runs up to the next space, so it must be followed by a space inside the tag.
		// For example, `<MaperTheme name=Day version=2/>` gives "Day".
		nametag += "name=".length();
		int nameend = buffer.indexOf(" ", nametag);
		if(-1 == nameend || nameend > themeendtag)
			return null;
		res.m_ThemeName = buffer.substring(nametag, nameend);
		
		// version
		int vertag = buffer.indexOf("version=", themestarttag);
		if(-1 != vertag) {
			vertag += "version=".length();
			// The version value ends at the next "/>", so it must come directly before it.
			// "version=2/>" parses as 2, while "version=2 />" fails to parse and keeps the default
			// of 1.
			int verendtag = buffer.indexOf("/>", vertag);
			try {
				res.m_iVersion = Integer.parseInt(buffer.substring(vertag, verendtag));
			}
			catch(Exception e) {}
		}

		// BG conf
		if(!MapThemeMgrInitBGConf(res, buffer))
			return null;

		// Region conf
		if(!MapThemeMgrInitRegionConf(res, buffer))
			return null;

		// Pline conf
		if(!MapThemeMgrInitPlineConf(res, buffer))
			return null;

		// Point conf
		if(!MapThemeMgrInitPointConf(res, buffer))
			return null;

		return res;
	}
	/**
	 * Each BG entry's text runs from just after "<BG " to the next "<BG ", or to the "</BGConfig>"
	 * index for the last entry. The search for entries starts at the beginning of the buffer.
	 */
	private static boolean MapThemeMgrInitBGConf(MapThemeEx theme, String buffer) {
		// get the config have
		int confstartptr = buffer.indexOf("<BGConfig>");
		if(-1 == confstartptr)
			return false; 
		int confendptr = buffer.indexOf("</BGConfig>");
		if(-1 == confendptr)
			return false;

		int confptr = 0;
		theme.m_pBGThemeList = new ArrayList(10);
		if(theme.m_pBGThemeList == null)
			return false;
		while(true) {
			confptr = buffer.indexOf("<BG ", confptr);
			if(confptr == -1)
				break;
			BGThemeEx pBGTheme = new BGThemeEx();
			pBGTheme.m_OrgBGTheme = new BGTheme();
			// Appended before its attributes are read, so an entry whose values fail to parse
			// still takes part, with those fields unchanged.
			theme.m_pBGThemeList.append(pBGTheme);

			confptr += "<BG ".length();;
			int confnext = buffer.indexOf("<BG ", confptr);
			if(-1 == confnext)
				confnext = confendptr;
			// For example, `<BG zoom=3 a=255 r=240 g=240 b=230/>` yields "zoom=3 a=255 r=240 g=240
			// b=230/>" plus any text that follows up to the next entry.
			String confline = buffer.substring(confptr, confnext);
			
			// zoom
			int idptr = confline.indexOf("zoom=",0);
			if(-1 == idptr) {
				try {
				pBGTheme.m_iZoomIndex = 0;
				}
				catch(Exception e) {}
			}
			else {
				// A value ends at the next space. If no space follows, substring throws, the
				// exception is swallowed, and the zoom keeps its initial value.
				int endptr = confline.indexOf(" ", idptr + "zoom=".length());
				try {
				pBGTheme.m_iZoomIndex = Integer.parseInt(confline.substring(idptr + "zoom=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// a
			int colorptr = confline.indexOf("a=",0);
			if(-1 == colorptr) {
				// Missing colour channels default to 255.
				pBGTheme.m_iColorA = 255;
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "a=".length());
				try {
				pBGTheme.m_iColorA = (short)Integer.parseInt(confline.substring(colorptr + "a=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// r
			colorptr = confline.indexOf("r=",0);
			if(-1 == colorptr) {
				try {
				pBGTheme.m_iColorR = 255;
				}
				catch(Exception e) {}
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "r=".length());
				try {
				pBGTheme.m_iColorR = (short)Integer.parseInt(confline.substring(colorptr + "r=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// g
			colorptr = confline.indexOf("g=",0);
			if(-1 == colorptr) {
				try {
				pBGTheme.m_iColorG = 255;
				}
				catch(Exception e) {}
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "g=".length());
				try {
				pBGTheme.m_iColorG = (short)Integer.parseInt(confline.substring(colorptr + "g=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// b
			colorptr = confline.indexOf("b=",0);
			if(-1 == colorptr) {
				try {
				pBGTheme.m_iColorB = 255;
				}
				catch(Exception e) {}
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "b=".length());
				// b is read last, so its value may end at "/>" as well as at a space. For
				// "b=230/>", no space follows, so endptr falls back to the "/>" index and 230 is
				// parsed.
				int lineend = confline.indexOf("/>", colorptr + "b=".length());
				if(-1 == endptr || endptr > lineend)
					endptr = lineend;
				try {
				pBGTheme.m_iColorB = (short)Integer.parseInt(confline.substring(colorptr + "b=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// org
			pBGTheme.m_OrgBGTheme.m_iColorA = pBGTheme.m_iColorA;
			// The parsed colours are copied into the original record.
			pBGTheme.m_OrgBGTheme.m_iColorR = pBGTheme.m_iColorR;
			pBGTheme.m_OrgBGTheme.m_iColorG = pBGTheme.m_iColorG;
			pBGTheme.m_OrgBGTheme.m_iColorB = pBGTheme.m_iColorB;
		}

		// ajust
		theme.m_pBGThemeList.sort(new BGThemeExComp());
		return true;
	}

	/**
	 * Same entry scheme as the background section, keyed by id. Colours and border colours default
	 * to 255, border drawing defaults to off, and border width defaults to 1.
	 */
	private static boolean MapThemeMgrInitRegionConf(MapThemeEx theme, String buffer) {
		// get the config have
		int confstartptr = buffer.indexOf("<RegionConfig>");
		if(-1 == confstartptr)
			return false; 
		int confendptr = buffer.indexOf("</RegionConfig>");
		if(-1 == confendptr)
			return false;

		// Starts at the RegionConfig tag, so only "<Region " entries at or after it are read.
		int confptr = confstartptr;
		theme.m_pRegionThemeList = new ArrayList(10);
		if(theme.m_pRegionThemeList == null)
			return false;
		while(true) {
			confptr = buffer.indexOf("<Region ", confptr);
			if(confptr == -1)
				break;
			RegionThemeEx pRegionTheme = new RegionThemeEx();
			pRegionTheme.m_OrgRegionTheme = new RegionTheme();
			theme.m_pRegionThemeList.append(pRegionTheme);

			confptr += "<Region ".length();;
			int confnext = buffer.indexOf("<Region ", confptr);
			if(-1 == confnext)
				confnext = confendptr;
			String confline = buffer.substring(confptr, confnext);

			// get id
			int idptr = confline.indexOf("id=",0);
			if(-1 == idptr) {
				try {
				pRegionTheme.m_iID = 0;
				}
				catch(Exception e) {}
			}
			else {
				int endptr = confline.indexOf(" ", idptr + "id=".length());
				try {
				pRegionTheme.m_iID = Integer.parseInt(confline.substring(idptr + "id=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// a
			int colorptr = confline.indexOf("a=",0);
			if(-1 == colorptr) {
				pRegionTheme.m_iColorA = 255;
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "a=".length());
				try {
				pRegionTheme.m_iColorA = (short)Integer.parseInt(confline.substring(colorptr + "a=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// r
			colorptr = confline.indexOf("r=",0);
			if(-1 == colorptr) {
				pRegionTheme.m_iColorR = 255;
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "r=".length());
				try {
				pRegionTheme.m_iColorR = (short)Integer.parseInt(confline.substring(colorptr + "r=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// g
			colorptr = confline.indexOf("g=",0);
			if(-1 == colorptr) {
				pRegionTheme.m_iColorG = 255;
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "g=".length());
				try {
				pRegionTheme.m_iColorG = (short)Integer.parseInt(confline.substring(colorptr + "g=".length(), endptr));

				}
				catch(Exception e) {}
			}

			// b
			colorptr = confline.indexOf("b=",0);
			if(-1 == colorptr) {
				pRegionTheme.m_iColorB = 255;
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "b=".length());
				int lineend = confline.indexOf("/>", colorptr + "b=".length());
				// b may be the last attribute before "/>", so that marker also ends its value, as
				// in "b=200/>".
				if(-1 == endptr || endptr > lineend)
					endptr = lineend;
				try {
				pRegionTheme.m_iColorB = (short)Integer.parseInt(confline.substring(colorptr + "b=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// bd
			colorptr = confline.indexOf("bd=",0);
			if(-1 == colorptr) {
				pRegionTheme.m_bDrawBorder = false;
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "bd=".length());
				try {
				// Only the value 1 turns borders on; any other number turns them off, and an
				// unparsable value leaves the field unchanged.
				pRegionTheme.m_bDrawBorder = ((short)Integer.parseInt(confline.substring(colorptr + "bd=".length(), endptr)))==1;
				}
				catch(Exception e) {}
			}

		// bw
			colorptr = confline.indexOf("bw=",0);
			if(-1 == colorptr) {
				pRegionTheme.m_iBorderWidth = 1;
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "bw=".length());
				try {
				pRegionTheme.m_iBorderWidth = (short)Integer.parseInt(confline.substring(colorptr + "bw=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// ba
			colorptr = confline.indexOf("ba=", 0);
			if(-1 == colorptr) {
				pRegionTheme.m_iBColorA = 255;
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "ba=".length());
				try {
				pRegionTheme.m_iBColorA = (short)Integer.parseInt(confline.substring(colorptr + "ba=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// br
			colorptr = confline.indexOf("br=",0);
			if(-1 == colorptr) {
				pRegionTheme.m_iBColorR = 255;
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "br=".length());
				try {
				pRegionTheme.m_iBColorR = (short)Integer.parseInt(confline.substring(colorptr + "br=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// bg
			colorptr = confline.indexOf("bg=",0);
			if(-1 == colorptr) {
				pRegionTheme.m_iBColorG = 255;
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "bg=".length());
				try {
				pRegionTheme.m_iBColorG = (short)Integer.parseInt(confline.substring(colorptr + "bg=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// bb
			colorptr = confline.indexOf("bb=",0);
			if(-1 == colorptr) {
				pRegionTheme.m_iBColorB = 255;
			}
			else {
				int endptr = confline.indexOf(" ", colorptr + "bb=".length());
				try {
				pRegionTheme.m_iBColorB = (short)Integer.parseInt(confline.substring(colorptr + "bb=".length(), endptr));
				}
				catch(Exception e) {}
			}

			// org
			pRegionTheme.m_OrgRegionTheme.m_iColorA = pRegionTheme.m_iColorA;
			// Every parsed field is copied, so the original region record mirrors the live one
			// exactly.
			pRegionTheme.m_OrgRegionTheme.m_iColorR = pRegionTheme.m_iColorR;
			pRegionTheme.m_OrgRegionTheme.m_iColorG = pRegionTheme.m_iColorG;
			pRegionTheme.m_OrgRegionTheme.m_iColorB = pRegionTheme.m_iColorB;
			pRegionTheme.m_OrgRegionTheme.m_bDrawBorder = pRegionTheme.m_bDrawBorder;
			pRegionTheme.m_OrgRegionTheme.m_iBorderWidth = pRegionTheme.m_iBorderWidth;
			pRegionTheme.m_OrgRegionTheme.m_iBColorA= pRegionTheme.m_iBColorA;
			pRegionTheme.m_OrgRegionTheme.m_iBColorR= pRegionTheme.m_iBColorR;
			pRegionTheme.m_OrgRegionTheme.m_iBColorG = pRegionTheme.m_iBColorG;
			pRegionTheme.m_OrgRegionTheme.m_iBColorB = pRegionTheme.m_iBColorB;

		}

		// ajust
		theme.m_pRegionThemeList.sort(new RegionThemeExComp());
		return true;
	}

	/**
	 * Same entry scheme, keyed by kind. The defaults are main width 50, border width 1, text font
	 * size 16, and 255 for every colour channel. tb is expected last and may end at "/>".
	 */
	private static boolean MapThemeMgrInitPlineConf(MapThemeEx theme, String buffer) {
		// get the config have
		int confstartptr = buffer.indexOf("<PlineConfig>");
		if(-1 == confstartptr)
			return false; 
		int confendptr = buffer.indexOf("</PlineConfig>");
		if(-1 == confendptr)
			return false;

		// Searching starts after the opening tag, so only "<Pline " entries at or after it are
		// read.
		int confptr = confstartptr + "<PlineConfig>".length();
		theme.m_pPlineThemeList = new ArrayList(10);
		if(theme.m_pPlineThemeList == null)
			return false;
		while(true) {
			confptr = buffer.indexOf("<Pline ", confptr);
			if(-1 == confptr)
				break;
			PlineThemeEx pPlineTheme = new PlineThemeEx();
			pPlineTheme.m_OrgPlineTheme = new PlineTheme();
			theme.m_pPlineThemeList.append(pPlineTheme);

			confptr += "<Pline ".length();
			int confnext = buffer.indexOf("<Pline ", confptr);
			if(-1 == confnext)
				confnext = confendptr;
			String confline = buffer.substring(confptr, confnext);

			// kind
			int kindptr = confline.indexOf("kind=",0);
			if(-1 == kindptr) {
				try{
					pPlineTheme.m_iKind = 0;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", kindptr + "kind=".length());
				try{
					pPlineTheme.m_iKind = Integer.parseInt(confline.substring(kindptr + "kind=".length(), endptr));
				}
				catch(Exception e){}
			}

			// mw
			int valptr = confline.indexOf("mw=",0);
			if(-1 == valptr) {
				try{
				pPlineTheme.m_iMainWidth = 50;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "mw=".length());
				try{
				pPlineTheme.m_iMainWidth = (short)Integer.parseInt(confline.substring(valptr + "mw=".length(), endptr));
				}
				catch(Exception e){}
			}

			// ma
			valptr = confline.indexOf("ma=",0);
			if(-1 == valptr) {
				pPlineTheme.m_ifColorA = 255;
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "ma=".length());
				try{
				pPlineTheme.m_ifColorA = (short)Integer.parseInt(confline.substring(valptr + "ma=".length(), endptr));
				}
				catch(Exception e){}
			}

			// mr
			valptr = confline.indexOf("mr=",0);
			if(-1 == valptr) {
				pPlineTheme.m_ifColorR = 255;
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "mr=".length());
				try{
				pPlineTheme.m_ifColorR = (short)Integer.parseInt(confline.substring(valptr + "mr=".length(), endptr));
				}
				catch(Exception e){}
			}

			// mg
			valptr = confline.indexOf("mg=",0);
			if(-1 == valptr) {
				try{
				pPlineTheme.m_ifColorG = 255;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "mg=".length());
				try{
				pPlineTheme.m_ifColorG = (short)Integer.parseInt(confline.substring(valptr + "mg=".length(), endptr));
				}
				catch(Exception e){}
			}

			// mb
			valptr = confline.indexOf("mb=",0);
			if(-1 == valptr) {
				try{
				pPlineTheme.m_ifColorB = 255;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "mb=".length());
				try{
				pPlineTheme.m_ifColorB = (short)Integer.parseInt(confline.substring(valptr + "mb=".length(), endptr));
				}
				catch(Exception e){}
			}

			// bw
			valptr = confline.indexOf("bw=",0);
			if(-1 == valptr) {
				try{
				pPlineTheme.m_iBordWidth = 1;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "bw=".length());
				try{
				// The border width is stored as a byte, so only values from 0 to 127 keep their
				// sign; 200, for example, becomes -56.
				pPlineTheme.m_iBordWidth = (byte)Integer.parseInt(confline.substring(valptr + "bw=".length(), endptr));
				}
				catch(Exception e){}
			}

			// ba
			valptr = confline.indexOf("ba=",0);
			if(-1 == valptr) {
				pPlineTheme.m_ibColorA= 255;
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "ba=".length());
				try{
				pPlineTheme.m_ibColorA = (short)Integer.parseInt(confline.substring(valptr + "ba=".length(), endptr));
				}
				catch(Exception e){}
			}

			// br
			valptr = confline.indexOf("br=",0);
			if(-1 == valptr) {
				try{
				pPlineTheme.m_ibColorR = 255;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "br=".length());
				try{
				pPlineTheme.m_ibColorR = (short)Integer.parseInt(confline.substring(valptr + "br=".length(), endptr));
				}
				catch(Exception e){}
			}

			// bg
			valptr = confline.indexOf("bg=",0);
			if(-1 == valptr) {
				try{
				pPlineTheme.m_ibColorG = 255;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "bg=".length());
				try{
				pPlineTheme.m_ibColorG = (short)Integer.parseInt(confline.substring(valptr + "bg=".length(), endptr));
				}
				catch(Exception e){}
			}

			// bb
			valptr = confline.indexOf("bb=",0);
			if(-1 == valptr) {
				try{
				pPlineTheme.m_ibColorB = 255;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "bb=".length());
				try{
				pPlineTheme.m_ibColorB = (short)Integer.parseInt(confline.substring(valptr + "bb=".length(), endptr));
				}
				catch(Exception e){}
			}

			// aa
			valptr = confline.indexOf("aa=",0);
			if(-1 == valptr) {
				pPlineTheme.m_iAColorA= 255;
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "aa=".length());
				try{
				pPlineTheme.m_iAColorA = (short)Integer.parseInt(confline.substring(valptr + "aa=".length(), endptr));
				}
				catch(Exception e){}
			}

			// ar
			valptr = confline.indexOf("ar=",0);
			if(-1 == valptr) {
				try{
				pPlineTheme.m_iAColorR = 255;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "ar=".length());
				try{
				pPlineTheme.m_iAColorR = (short)Integer.parseInt(confline.substring(valptr + "ar=".length(), endptr));
				}
				catch(Exception e){}
			}

			// ag
			valptr = confline.indexOf("ag=",0);
			if(-1 == valptr) {
				try{
				pPlineTheme.m_iAColorG = 255;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "ag=".length());
				try{
				pPlineTheme.m_iAColorG = (short)Integer.parseInt(confline.substring(valptr + "ag=".length(), endptr));
				}
				catch(Exception e){}
			}

			// ab
			valptr = confline.indexOf("ab=",0);
			if(-1 == valptr) {
				try{
				pPlineTheme.m_iAColorB = 255;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "ab=".length());
				try{
				pPlineTheme.m_iAColorB = (short)Integer.parseInt(confline.substring(valptr + "ab=".length(), endptr));
				}
				catch(Exception e){}
			}

			// tfs
			valptr = confline.indexOf("tfs=",0);
			if(-1 == valptr) {
				try{
				pPlineTheme.m_iTFontSize = 16;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "tfs=".length());
				try{
				pPlineTheme.m_iTFontSize = (short)Integer.parseInt(confline.substring(valptr + "tfs=".length(), endptr));
				}
				catch(Exception e){}
			}

			// ta
			valptr = confline.indexOf("ta=",0);
			if(-1 == valptr) {
				pPlineTheme.m_iTColorA = 255;
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "ta=".length());
				try{
				pPlineTheme.m_iTColorA = (short)Integer.parseInt(confline.substring(valptr + "ta=".length(), endptr));
				}
				catch(Exception e){}
			}

			// tr
			valptr = confline.indexOf("tr=",0);
			if(-1 == valptr) {
				try{
				pPlineTheme.m_iTColorR = 255;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "tr=".length());
				try{
				pPlineTheme.m_iTColorR = (short)Integer.parseInt(confline.substring(valptr + "tr=".length(), endptr));
				}
				catch(Exception e){}
			}

			// tg
			valptr = confline.indexOf("tg=",0);
			if(-1 == valptr) {
				try{
				pPlineTheme.m_iTColorG = 255;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "tg=".length());
				try{
				pPlineTheme.m_iTColorG = (short)Integer.parseInt(confline.substring(valptr + "tg=".length(), endptr));
				}
				catch(Exception e){}
			}

			// tb
			valptr = confline.indexOf("tb=",0);
			if(-1 == valptr) {
				try{
					pPlineTheme.m_iTColorB = 255;
				}
				catch(Exception e){}
			}
			else {
				int endptr = confline.indexOf(" ", valptr + "tb=".length());
				// tb closes the entry, so "tb=0/>" is read as 0 even though no space follows.
				int lineend = confline.indexOf("/>", valptr + "tb=".length());
				if(-1 == endptr || endptr > lineend)
					endptr = lineend;
				try{
				pPlineTheme.m_iTColorB = (short)Integer.parseInt(confline.substring(valptr + "tb=".length(), endptr));
				}
				catch(Exception e){}
			}

			// set org
			pPlineTheme.m_OrgPlineTheme.m_iAColorA = pPlineTheme.m_iAColorA;
			// The parsed widths kept here are the base that MapThemeMgrAjustTheme divides on each
			// zoom change; the colours and font size are copied alongside them.
			pPlineTheme.m_OrgPlineTheme.m_iAColorB = pPlineTheme.m_iAColorB;
			pPlineTheme.m_OrgPlineTheme.m_iAColorG = pPlineTheme.m_iAColorG;
			pPlineTheme.m_OrgPlineTheme.m_iAColorR = pPlineTheme.m_iAColorR;
			pPlineTheme.m_OrgPlineTheme.m_ibColorA = pPlineTheme.m_ibColorA;
			pPlineTheme.m_OrgPlineTheme.m_ibColorB = pPlineTheme.m_ibColorB;
			pPlineTheme.m_OrgPlineTheme.m_ibColorG = pPlineTheme.m_ibColorG;
			pPlineTheme.m_OrgPlineTheme.m_ibColorR = pPlineTheme.m_ibColorR;
			pPlineTheme.m_OrgPlineTheme.m_ifColorA = pPlineTheme.m_ifColorA;
			pPlineTheme.m_OrgPlineTheme.m_ifColorB = pPlineTheme.m_ifColorB;
			pPlineTheme.m_OrgPlineTheme.m_ifColorG = pPlineTheme.m_ifColorG;
			pPlineTheme.m_OrgPlineTheme.m_ifColorR = pPlineTheme.m_ifColorR;
			pPlineTheme.m_OrgPlineTheme.m_iTFontSize = pPlineTheme.m_iTFontSize;
			pPlineTheme.m_OrgPlineTheme.m_iTColorA = pPlineTheme.m_iTColorA;
			pPlineTheme.m_OrgPlineTheme.m_iTColorB = pPlineTheme.m_iTColorB;
			pPlineTheme.m_OrgPlineTheme.m_iTColorG = pPlineTheme.m_iTColorG;
			pPlineTheme.m_OrgPlineTheme.m_iTColorR = pPlineTheme.m_iTColorR;
			pPlineTheme.m_OrgPlineTheme.m_iBordWidth = pPlineTheme.m_iBordWidth;
			pPlineTheme.m_OrgPlineTheme.m_iMainWidth = pPlineTheme.m_iMainWidth;

		}

		// ajust
		theme.m_pPlineThemeList.sort(new PlineThemeExComp());
		return true;
	}

	/**
	 * Returns false unless the POIConfig section and a resname= inside it are present. Each entry
	 * starts at a "type=" and runs to the next "type=" or to "</POIConfig>". The type code is
	 * split into group and slot, for example 1012 into group 10 and slot 12.
	 */
	private static boolean MapThemeMgrInitPointConf(MapThemeEx theme, String buffer) {
		// get the config have
		int confstartptr = buffer.indexOf("<POIConfig");
		if(-1 == confstartptr)
			return false; 
		int confendptr = buffer.indexOf("</POIConfig>");
		if(-1 == confendptr)
			return false;

		// check file name
		int resnameptr = buffer.indexOf("resname=", confstartptr);
		if(-1 == resnameptr || resnameptr > confendptr)
			return false;
		resnameptr += "resname=".length();
		buffer.indexOf(">", resnameptr);
		// get icon
		theme.m_pPointThemeList = new ArrayList(20);
		if(theme.m_pPointThemeList == null)
			return false;
		
		// The loop ends at the first "type=" at or past the closing tag, so "type=" text after the
		// section is ignored.
		int typeptr = buffer.indexOf("type=", confstartptr);
		while(-1 != typeptr && typeptr < confendptr) {
			
			int confnext = buffer.indexOf("type=", typeptr + "type=".length());
			if(-1 == confnext)
				confnext = confendptr;
			String confline = buffer.substring(typeptr, confnext);

			// type
			int endptr = confline.indexOf(" ", "type=".length());
			int type = 0;
			try {
			// An unparsable type stays 0 and lands in group 0, slot 0, which lookups use as the
			// final fallback.
			type = Integer.parseInt(confline.substring("type=".length(), endptr));
			}
			catch(Exception e){}
			int bigtype = type / 100;
			int subtype = type % 100;

			PointTheme pt;
			// A null slot is treated as an absent group and filled with a new PTNode.
			PTNode ptnode = (PTNode)theme.m_pPointThemeList.get(bigtype);
			if(ptnode == null) {
				ptnode = new PTNode();
				ptnode.m_pPointThemeList = new ArrayList(10);
				theme.m_pPointThemeList.set(bigtype, ptnode);
			}
			pt = (PointTheme)ptnode.m_pPointThemeList.get(subtype);
			if(pt != null) {
				// A repeated type reuses the existing entry; its cached icon is dropped so the
				// lookup resolves it again from the new icon id.
				pt.m_pIcon = null;
			}
			else {
				pt = new PointTheme();
				ptnode.m_pPointThemeList.set(subtype, pt);
			}


			// Icon
			int valptr = confline.indexOf("val=") + "val=".length();
			// val may end at a space or at "/>", whichever comes first, so "val=1012/>" and
			// "val=1012 tfs=14" both give 1012.
			endptr = confline.indexOf(" ", valptr);
			int lineend = confline.indexOf("/>",valptr);
			
			if(lineend < endptr||endptr == -1) 
				endptr = lineend;
			try {
			pt.m_iIconID = (short)Integer.parseInt(confline.substring(valptr, endptr));
			}
			catch(Exception e) {}

			// tfs
			valptr = confline.indexOf("tfs=") + "tfs=".length();
			// A missing key makes indexOf return -1, so valptr becomes 3, which is below the key
			// length 4; that is the test for absence here.
			if(valptr < "tfs=".length()) {
				try{
				pt.m_iTFontSize = 16;
				}
				catch(Exception e){}
			}
			else {
				endptr = confline.indexOf(" ", valptr);
				try{
				pt.m_iTFontSize = (short)Integer.parseInt(confline.substring(valptr, endptr));
				}
				catch(Exception e){}
			}

			// ta
			valptr = confline.indexOf("ta=") + "ta=".length();
			if(valptr < "ta=".length()) {
				try{
				pt.m_iTColorA = 255;
				}
				catch(Exception e){}
			}
			else {
				endptr = confline.indexOf(" ", valptr);
				try{
				pt.m_iTColorA = (short)Integer.parseInt(confline.substring(valptr, endptr));
				}
				catch(Exception e){}
			}

			// tr
			valptr = confline.indexOf("tr=") + "tr=".length();
			// tr, tg and tb have no default. When a key is missing, valptr becomes 2, which points
			// into the leading "type=", so the parse fails and the field keeps its previous value.
			endptr = confline.indexOf(" ", valptr);
			try{
			pt.m_iTColorR = (short)Integer.parseInt(confline.substring(valptr, endptr));
			}
			catch(Exception e){}

			// tg
			valptr = confline.indexOf("tg=") + "tg=".length();
			endptr = confline.indexOf(" ", valptr);
			try{
			pt.m_iTColorG = (short)Integer.parseInt(confline.substring(valptr, endptr));
			}
			catch(Exception e){}

			// tb
			valptr = confline.indexOf("tb=") + "tb=".length();
			endptr = confline.indexOf(" ", valptr);
			try{
			pt.m_iTColorB = (short)Integer.parseInt(confline.substring(valptr, endptr));
			}
			catch(Exception e){}

			// to next type
			typeptr = confnext;
		}

		return true;
	}
	/**
	 * Resolves a type code with fallbacks. For 1012, it looks in group 10, slot 12; if the slot is
	 * empty, it uses group 10, slot 0; if group 10 is absent, it uses group 0, slot 0. The icon
	 * bitmap is attached on first use from the icons cache.
	 */
	PointTheme MapThemeMgrGetPointTheme(int type) {
		PointTheme theme = null;

		int bigtype = type / 100;
		int subtype = type % 100;
		
		if(m_pCurTheme != null) {
			PTNode ptnode = (PTNode)m_pCurTheme.m_pPointThemeList.get(bigtype);
			if(ptnode == null) {
				ptnode = (PTNode)m_pCurTheme.m_pPointThemeList.get(0);
				subtype = 0;
			}
			if(ptnode != null) {
				PointTheme res = (PointTheme)ptnode.m_pPointThemeList.get(subtype);
				if(res == null) {
					// Slot 0 was already tried, so there is nothing left to fall back to.
					if(subtype == 0)
						return theme;
					subtype = 0;
					res = (PointTheme)ptnode.m_pPointThemeList.get(subtype);
					if(res == null)
						return theme;
				}
				if(res.m_pIcon == null) {
					try{
					// If the cache has no bitmap for this icon id, m_pIcon stays null, and the
					// next call tries the lookup again.
					res.m_pIcon = icons.get(new Integer(res.m_iIconID));
					
					if(res.m_pIcon != null) {
						// Icon sizes are stored as bytes, so only dimensions up to 127 pixels keep
						// their value.
						res.m_iIconWidth = (byte)res.m_pIcon.getWidth();
						res.m_iIconHeight = (byte)res.m_pIcon.getHeight();
					}
					}catch(Exception e){e.printStackTrace();}
				}
				theme = res; 
			}
		}

		
		return theme;
	}

	PlineTheme MapThemeMgrGetPlineTheme(int type) {
		PlineThemeEx res = null;

		if(m_pCurTheme == null)
			return null;
		// Fast path that expects kinds 1..n stored contiguously, so that kind k sits at index k-1.
		// Any other layout falls through to the binary search.
		res = (PlineThemeEx)m_pCurTheme.m_pPlineThemeList.get(type-1);
		if(res == null || res.m_iKind != type) {
			int lowerBound = 0;
			int upperBound = m_pCurTheme.m_pPlineThemeList.size()-1;
			while(true) {
				// For example, with kinds 1, 2, 3, 5 and type 5, the probes go to index 1 (kind
				// 2), then 2 (kind 3), then 3 (kind 5), where the match is found.
				int curIn = (lowerBound + upperBound) / 2;
				res = (PlineThemeEx)m_pCurTheme.m_pPlineThemeList.get(curIn);
				if(res != null && res.m_iKind == type)
					return res;
				// The check comes after the probe, so a miss returns null only once the bounds
				// have crossed.
				if(lowerBound > upperBound) 
					break;
				if(res.m_iKind < type)
					lowerBound = curIn + 1;
				else
					upperBound = curIn - 1;
			}
			return null;
		}
		return res;
	}

	RegionTheme MapThemeMgrGetRegionTheme(int type) {
		RegionThemeEx res = null;

		if(m_pCurTheme == null)
			return null;

		// The same id-at-index-minus-one fast path as for polylines, with a binary search over the
		// id-sorted list as the fallback.
		res = (RegionThemeEx)m_pCurTheme.m_pRegionThemeList.get(type-1);

		if(res == null || res.m_iID != type) {
			int lowerBound = 0;
			int upperBound = m_pCurTheme.m_pRegionThemeList.size()-1;
			while(true) {
				int curIn = (lowerBound + upperBound) / 2;
				res = (RegionThemeEx)m_pCurTheme.m_pRegionThemeList.get(curIn);
				if(res != null && res.m_iID == type)
					return res;
				if(lowerBound > upperBound) 
					break;
				if(res.m_iID < type)
					lowerBound = curIn + 1;
				else
					upperBound = curIn - 1;
			}
			return null;
		}

		return res;
	}

	BGTheme MapThemeGetBGColor() {
		if(m_pCurTheme == null)
			return null;
		// Returns the entry chosen by the last zoom adjustment, not necessarily the first parsed
		// entry.
		return m_pCurTheme.m_pCurBGTheme;
	}

	// util fun
	public static void MapThemeMgrZoomAjust(int zoomindex) {
		// Static so it can be called without an instance; it acts only on the current theme, and
		// does nothing when none is loaded.
		MapThemeMgrAjustTheme(m_pCurTheme, zoomindex);
	}
	
	// private fun
	private static void MapThemeMgrAjustTheme(MapThemeEx theme, int zoomindex) {
		// Picks the background entry with the largest zoom index not above zoomindex. With entries
		// at zooms 0, 5 and 10, zoom 7 selects the zoom-5 entry.
		if(theme == null)
			return ;
		if(theme.m_pBGThemeList != null) {
			for(int i=theme.m_pBGThemeList.size()-1; i>=0; i--) {
				BGThemeEx bt = (BGThemeEx)theme.m_pBGThemeList.get(i);
				if(bt == null)
					continue;
				if(bt.m_iZoomIndex <= zoomindex) {
					theme.m_pCurBGTheme = bt;
					break;
				}
			}
		}
		// When every entry starts above zoomindex, the previous choice is kept, or the first entry
		// is used if none was chosen yet.
		if(theme.m_pCurBGTheme == null)
			theme.m_pCurBGTheme = (BGTheme)theme.m_pBGThemeList.get(0);
		for(int i=0; i<theme.m_pPlineThemeList.size(); i++) {
			PlineThemeEx pt = (PlineThemeEx)theme.m_pPlineThemeList.get(i);
			// Widths are recomputed from the parsed values, never from the current ones. A main
			// width of 50 gives 50/10 = 5 at zoom 4 and 50/8 = 6 at zoom 2; a border width of 1 at
			// zoom 4 gives 0.
			pt.m_iMainWidth = (short)(pt.m_OrgPlineTheme.m_iMainWidth/(zoomindex+6));
			pt.m_iBordWidth = (byte)(pt.m_OrgPlineTheme.m_iBordWidth/(zoomindex+6));
		}

		// Recorded so that setTheme can bring a newly selected theme to the same zoom.
		m_iMapZoomIndex = zoomindex;
	}

	private static void printlog(String text) {
		FileWriter w = null;
		File f = new File("sdcard/theme.log");
		try {
			w = new FileWriter(f, true);
			w.append(text+"\r\n");
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(w != null) try {
				w.close();
			}catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
}
