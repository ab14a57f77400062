/*
 * Builds and parses the plain-text location message used in chat, and starts the screen that
 * supplies a location for each source. formatLocation writes a "[Location]" block with a type
 * line, coordinates in degrees and optional name and address, and parseLocation turns such text
 * back into a LocationInfo with a PoiBase in integer units. isLocationText gates parsing by
 * checking for the marker lines. The single instance, created on first getInstance call, keeps the
 * last chosen source and a stored location between calls.
 */
package com.evleria.chat.addfriend;

import android.content.Intent;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.enavi.Act.CollectionList;
import com.evleria.enavi.Act.HistoryList;
import com.evleria.enavi.Act.RoutePoiSearch;
import com.evleria.pubobj.PoiBase;

import java.util.HashMap;

public class PoiLocationHelper {

	/** current location from the chat activity */
	public static final int SOURCE_CHAT = 0;
	/** request location from mapview */
	public static final int SOURCE_MAP = 1;
	/** request location from route search item */
	public static final int SOURCE_ROUTE_SEARCH = 2;
	/** request location from collection item */
	public static final int SOURCE_COLLECTION = 3;
	/** request location from history item */
	public static final int SOURCE_HISTORY = 4;

	/**
	 * Type labels written by formatLocation and matched exactly by parseLocation.
	 */
	public static final String TYPE_MY_LOCATION = "My Location";
	public static final String TYPE_POI = "Point of Interest";
	public static final String TYPE_SELECTED = "Selected";

	private static PoiLocationHelper instance = null;
	/**
	 * Set by pickLocation before any picker is started, so result handling can ask which source
	 * was used.
	 */
	private int source = SOURCE_CHAT;
	private PoiBase location = null;

	public static PoiLocationHelper getInstance() {
		if (null == instance) {
			instance = new PoiLocationHelper();
		}
		return instance;
	}

	public static final int REQUEST_CODE_ROUTE_POI = 0x0500;

	/**
	 * a poi info
	 */
	public class LocationInfo {
		/** location type */
		public int type = -1;
		/** poi base */
		public PoiBase poi = null;
	}

	/**
	 * @param type
	 *            location type
	 * @param poi
	 *            poi base
	 */
	public String formatLocation(int type, PoiBase poi) {
		// poi must be non-null; its x and y are divided by 3,600,000 to give degrees, e.g. x =
		// 419,040,000 gives Longitude:116.4. SOURCE_HISTORY and unknown types fall to the default
		// and are written as Selected.
		StringBuilder locationBuilder = new StringBuilder();

		locationBuilder.append("[Location]").append("\n");
		switch (type) {
		case SOURCE_CHAT:
			locationBuilder.append("Type:").append(TYPE_MY_LOCATION)
					.append("\n");
			break;
		case SOURCE_MAP:
			locationBuilder.append("Type:").append(TYPE_SELECTED).append("\n");
			break;
		case SOURCE_ROUTE_SEARCH:
			locationBuilder.append("Type:").append(TYPE_POI).append("\n");
			break;
		case SOURCE_COLLECTION:
			locationBuilder.append("Type:").append(TYPE_POI).append("\n");
			break;
		default:
			locationBuilder.append("Type:").append(TYPE_SELECTED).append("\n");
			break;
		}

		locationBuilder.append("Longitude:").append(poi.x / (3600.0 * 1000.0))
				.append("\n");

		locationBuilder.append("Latitude:").append(poi.y / (3600.0 * 1000.0))
				.append("\n");

		if (!TextUtils.isEmpty(poi.name)) {
			locationBuilder.append("Name:").append(poi.name).append("\n");
		}
		if (!TextUtils.isEmpty(poi.address)) {
			locationBuilder.append("Address:").append(poi.address).append("\n");
		}

		return locationBuilder.toString();
	}

	/**
	 * Only checks that the four markers appear somewhere in the text, not their order or that they
	 * start lines.
	 */
	public boolean isLocationText(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}

		if (!text.contains("[Location]")) {
			return false;
		}

		if (!text.contains("Type:")) {
			return false;
		}

		if (!text.contains("Longitude:")) {
			return false;
		}

		if (!text.contains("Latitude:")) {
			return false;
		}

		return true;
	}

	/**
	 * Returns null unless isLocationText passes; otherwise returns a LocationInfo whose type stays
	 * -1 without a Type line and whose poi stays null without both coordinates.
	 */
	public LocationInfo parseLocation(String locationStr) {
		LocationInfo poiInfo = null;
		if (isLocationText(locationStr)) {
			String[] locationInfos = locationStr.split("\n");
			HashMap<String, String> poiPropertMap = new HashMap<String, String>();
			for (String locationInfo : locationInfos) {
				// Values containing colons split into more than two parts, which are joined back
				// without the colons, e.g. "Address:12:30 Rd" stores "1230 Rd".
				String[] properties = locationInfo.split(":");
				if (null != properties && properties.length == 2) {
					poiPropertMap.put(properties[0], properties[1]);
				} else if (null != properties && properties.length > 2) {
					String value = "";
					for (int i = 1; i < properties.length; i++) {
						value += properties[i];
					}

					poiPropertMap.put(properties[0], value);
				}
			}

			poiInfo = new LocationInfo();
			if (poiPropertMap.containsKey("Type")
					&& !TextUtils.isEmpty(poiPropertMap.get("Type"))) {
				// The mapping does not mirror formatLocation: "Point of Interest" and any other
				// label become SOURCE_COLLECTION, so a route-search location comes back as a
				// collection one.
				if (poiPropertMap.get("Type").equals(TYPE_MY_LOCATION)) {
					poiInfo.type = SOURCE_CHAT;
				} else if (poiPropertMap.get("Type").equals(TYPE_SELECTED)) {
					poiInfo.type = SOURCE_MAP;
				} else {
					poiInfo.type = SOURCE_COLLECTION;
				}
			}

			int longitude = -1;
			int latitude = -1;
			if (poiPropertMap.containsKey("Longitude")
					&& !TextUtils.isEmpty(poiPropertMap.get("Longitude"))
					&& poiPropertMap.containsKey("Latitude")
					&& !TextUtils.isEmpty(poiPropertMap.get("Latitude"))) {
				// Degrees are scaled back by 3,600,000 and truncated to int, e.g. 116.4 gives
				// 419,040,000; a non-numeric value makes parseDouble throw NumberFormatException.
				longitude = (int) (Double.parseDouble(poiPropertMap
						.get("Longitude")) * (3600.0 * 1000.0));
				latitude = (int) (Double.parseDouble(poiPropertMap
						.get("Latitude")) * (3600.0 * 1000.0));
			}

			String name = null;
			if (poiPropertMap.containsKey("Name")
					&& !TextUtils.isEmpty(poiPropertMap.get("Name"))) {
				name = poiPropertMap.get("Name");
			}
			String address = null;
			if (poiPropertMap.containsKey("Address")
					&& !TextUtils.isEmpty(poiPropertMap.get("Address"))) {
				address = poiPropertMap.get("Address");
			}

			// -1 also marks a missing coordinate, so a value that converts to exactly -1 leaves
			// poi null as well.
			if (longitude != -1 && latitude != -1) {
				poiInfo.poi = new PoiBase(name, address, longitude, latitude);
			}
		}

		return poiInfo;
	}

	/**
	 * Records the source before branching. Only SOURCE_CHAT can return a location directly, and
	 * only when activity is a Chat_MainActivity. Every other branch starts a screen and returns
	 * null, leaving the location to come back later.
	 */
	public PoiBase pickLocation(BaseActivity activity, int source, int request) {
		setSource(source);
		switch (source) {
		case SOURCE_CHAT:
			if (activity instanceof Chat_MainActivity) {
				return ((Chat_MainActivity) activity).requestLocation();
			}
			break;
		case SOURCE_MAP:
			// The query is set on the map controller before MapActivity is started.
			NaviManager.getInstance().getMapController()
					.setLastQuery("ConversationAct.action=sendpos");
			Intent intent = new Intent();
			intent.putExtra("intent", BaseActivity.MSG_ACT_RC_ROUTE_POSITION_FOR_MAP_GNAVI);
			intent.setClass(activity, MapActivity.class);
			activity.startActivity(intent);

			break;
		case SOURCE_ROUTE_SEARCH:
			Intent routeSearch = new Intent()
					.setClass(activity, RoutePoiSearch.class);
			routeSearch.putExtra("entry", "RoutePoi");
			// Started for a result on the activity passed in, under REQUEST_CODE_ROUTE_POI.
			activity.startActivityForResult(routeSearch,
					REQUEST_CODE_ROUTE_POI);
			break;
		case SOURCE_COLLECTION:
			Intent colIntent = new Intent();
			// The collection and history pickers are started from Chat_MainActivity.sInstance, not
			// from the activity passed in, so results return there.
			colIntent.setClass(Chat_MainActivity.sInstance,
					CollectionList.class);
			colIntent.putExtra("entry", "ChatPoi");
			colIntent.putExtra("PoiListType", 3);
			Chat_MainActivity.sInstance.startActivityForResult(colIntent,
					522);
			break;
		case SOURCE_HISTORY:
			Intent hisintent = new Intent();
			hisintent.setClass(Chat_MainActivity.sInstance, HistoryList.class);
			hisintent.putExtra("PoiListType", 2);
			hisintent.putExtra("entry", "ChatPoi");
			Chat_MainActivity.sInstance.startActivityForResult(hisintent,
					522);
			break;
		default:
			break;
		}
		return null;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	/**
	 * Holds a location for later retrieval through getLocation; the instance keeps it until it is
	 * replaced.
	 */
	public void setLocation(PoiBase location) {
		this.location = location;
	}

	public PoiBase getLocation() {
		return location;
	}

}
