/*
 * Serializable container for a search response: a total, a message and two lists that the
 * constructor creates empty, so callers can add to them without a null check.
 */
package unnamed;

import com.evleria.pubobj.PoiBase;
import com.evleria.pubobj.RouteInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 搜索结果
 */
public class SearchResult2 implements Serializable {
	
	public int total = 0;
	public String message = "";
	
	/** 用于PoiBase */
	public ArrayList<PoiBase> poiList = null;
	public ArrayList<RouteInfo> shareList = null;
	
	public SearchResult2() {
		poiList = new ArrayList<PoiBase>();
		shareList = new ArrayList<RouteInfo>();
	}
}
