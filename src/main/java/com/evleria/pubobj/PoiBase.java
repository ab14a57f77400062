/*
 * Carries one point of interest through the app: name, address, phone, integer map coordinates x
 * and y, several ids, display data and an open string-keyed extra map. Instances come from one of
 * the many constructors, from copying another instance, or from clone. They can also be filled in
 * place from JSON by setPoiFromJson, which may convert degree coordinates to the integer form.
 * Both copy paths leave one poiExtra map shared between the copies, so a putPoiExtra on either is
 * seen by both.
 */
package com.evleria.pubobj;

import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.maplet.Point2;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POI数据基本类
 */
public class PoiBase implements Serializable, Cloneable {
	/**
	 * Every field but icon is written to serialized form as is; changing or removing fields changes
	 * what older serialized copies can be read into.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final int ID_MAPPOINT = -100;
	public static final int ID_MYPOI = -999;
	public static final String BUS_LIST = "BUS_LIST";
	
	public static final String CAR_SISTANT="CAR_SISTANT";
	public static final String TAG_DYNAMIC="tag_dynamic";
	
	public String name = "";
	public String address = "";
	public String tel = "";
	
	public String sDeepDetail = "";
	
	public int nPicId = 0;
	public int x = 0,y = 0;// 地图坐标数据
	public int id = 0;
	/**
	 * distance, ac and nPoiType start at -1 while the other ints start at 0, so an unset value of
	 * these three reads as -1.
	 */
	public int distance = -1;
	
	public int cgID = 0;
	
	public String restaurantId = null;
	
	public String permanentid = "";
	public int type = 0;
	public int ac = -1;
	public String ctype = "";
	
	/**
	 * Values are plain Objects; because the map is serialized with the instance, a value that is
	 * not Serializable makes writing the object fail with NotSerializableException.
	 */
	protected HashMap<String, Object> poiExtra = new HashMap<String, Object>();
	public String mPoiId = "";
	public int nPoiType = -1;
	public String content = "";
	public String actname = "";
	public String wapurl = "";
	public transient Bitmap icon = null;
	public String iconurl = "";
	public int iconID = 0;
	public int coupon = 0;
	public long poitime;
	
	/**
	 * Shallow copy through Object.clone: primitives and strings are copied as values or shared
	 * immutable references, while icon and poiExtra point at the same Bitmap and map as the
	 * source. The class implements Cloneable, so the exception branch is not taken and the result
	 * is non-null.
	 */
	@Override
	public PoiBase clone(){
		PoiBase o = null;
		try {
			o = (PoiBase) super.clone();
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	public PoiBase() {
	}
	
	/**
	 * Copies all of base's fields one by one; a null base leaves every default in place, giving an
	 * empty point instead of an exception. The icon Bitmap is shared, not duplicated.
	 */
	public PoiBase(PoiBase base)
	{
		if(base != null){
			ac = base.ac;
			actname = base.actname;
			address = base.address;
			cgID = base.cgID;
			content = base.content;
			distance = base.distance;
			icon = base.icon;
			iconurl = base.iconurl;
			id = base.id;
			mPoiId = base.mPoiId;
			nPicId = base.nPicId;
			restaurantId = base.restaurantId;
			permanentid = base.permanentid;
			type = base.type;
			nPoiType = base.nPoiType;
			y = base.y;
			x = base.x;
			sDeepDetail = base.sDeepDetail;
			tel = base.tel;
			wapurl = base.wapurl;
			name = base.name;
			iconID = base.iconID;
			ctype = base.ctype;
			poitime = base.poitime;
			coupon = base.coupon;
			// 与原对象共用同一个扩展数据表
			poiExtra = base.poiExtra;
		}
	}
	
	/**
	 * The shorter constructors set only the fields they name; all other fields keep the defaults
	 * declared above, and poiExtra starts as a new empty map.
	 */
	public PoiBase(String name,String address,int x,int y)
	{
		this.name = name;
		this.address = address;
		this.x = x;
		this.y = y;
	}
	
	public PoiBase(String name,String address,int x,int y,int id)
	{
		this.name = name;
		this.address = address;
		this.x = x;
		this.y = y;
		this.id  = id;
	}
	
	public PoiBase(String name,String address,String tel,int x,int y)
	{
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.x = x;
		this.y = y;
	}
	
	public PoiBase(String name,String address,String tel,int x,int y,int id)
	{
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.x = x;
		this.y = y;
		this.id = id;
	}
	
	public PoiBase(String name,String address,String tel,int x,int y,int id,int ac)
	{
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.x = x;
		this.y = y;
		this.id = id;
		this.ac = ac;
	}
	
	public PoiBase(String name,String address,String tel,int x,int y,int id,int ac,String permanentid, int type)
	{
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.x = x;
		this.y = y;
		this.id = id;
		this.ac = ac;
		this.permanentid = permanentid;
		this.type = type;
	}
	
	public PoiBase(String name,String address,String tel,int x,int y,int id,String poiId, Bitmap icon,int poiType,String actname,String content,String wapurl)
	{
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.x = x;
		this.y = y;
		this.id = id;
		this.mPoiId = poiId;
		this.icon = icon;
		this.nPoiType = poiType;
		this.actname = actname;
		this.content = content;
		this.wapurl = wapurl;
	}
	
	public PoiBase(String name,String address,String tel,int x,int y,int id,String poiId, String iconurl,int poiType,String actname,String content,String wapurl)
	{
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.x = x;
		this.y = y;
		this.id = id;
		this.mPoiId = poiId;
		this.iconurl = iconurl;
		this.nPoiType = poiType;
		this.actname = actname;
		this.content = content;
		this.wapurl = wapurl;
	}
	
	/**
	 * Adds at most one extra entry. A null or empty key adds nothing. A key with a null or empty
	 * value is stored with "" as its value, so key "k" with value null gives the map {k=""}.
	 */
	public PoiBase(String name,String address,String tel,int x,int y,int id,
			String poiId, String iconurl,int poiType,String actname,String content,String wapurl,String permanentid, int type, int ac,
			String poiExtraKey, String poiExtraValue)
	{
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.x = x;
		this.y = y;
		this.id = id;
		this.mPoiId = poiId;
		this.iconurl = iconurl;
		this.nPoiType = poiType;
		this.actname = actname;
		this.content = content;
		this.wapurl = wapurl;
		this.ac = ac;
		this.permanentid = permanentid;
		this.type = type;
		if(!TextUtils.isEmpty(poiExtraKey)){
			if(!TextUtils.isEmpty(poiExtraValue))
				poiExtra.put(poiExtraKey, poiExtraValue);
			else
				poiExtra.put(poiExtraKey, "");
		}
			
	}
	
	/**
	 * Argument order differs from the other constructors: sDeepDetail comes before tel, and nPicId
	 * before x, so positional calls must follow this order.
	 */
	public PoiBase(String name,String address,String sDeepDetail, String tel,int nPicId,
			       int x,int y,int id)
	{
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.x = x;
		this.y = y;
		this.id = id;
		this.nPicId = nPicId;
		this.sDeepDetail = sDeepDetail;
	}
	
	/**
	 * Returns the live map, not a copy; changes through it affect this instance and any copy that
	 * shares the map.
	 */
	public HashMap<String, Object> getPoiExtra() {
		return poiExtra;
	}

	public void putPoiExtra(String tag, Object o) {
		this.poiExtra.put(tag, o);
	}

	
	@Override
	public String toString() {
		// Dumps every field on one line, including the icon's own toString and each extra-map
		// entry.
		return "PoiBase [" +
				"name=" + name + 
				", address=" + address + 
				", tel=" + tel + 
				", sDeepDetail=" + sDeepDetail +
				", nPicId=" + nPicId +
				", x=" + x + 
				", y=" + y + 
				", id=" + id + 
				", distance=" + distance +
				", cgID=" + cgID + 
				", restaurantId=" + restaurantId +
				", permanentid=" + permanentid +
				", type=" + type +
				", ac=" + ac +
				",ctype=" + ctype +
				", mPoiId=" + mPoiId + 
				", nPoiType=" + nPoiType + 
				", content=" + content +
				", actname=" + actname +
				", wapurl=" + wapurl +
				", icon=" + icon +
				", iconurl=" + iconurl + 
				",coupon=" + coupon + 
				",poiExtra=" + poiExtra.toString() + "]";
	}
	
	/**
	 * 从JSON字符串生成Poi数据
	 * @param jsonString
	 */
	public void setPoiFromJson(String jsonString){	
		// Only keys present in the JSON overwrite fields, so calling this on a filled object
		// merges: absent keys keep their old values.
		JSONObject objSelf = null;
		try {
			objSelf = new JSONObject(jsonString);
			if(objSelf.has("id")){
				try {
					// id is read as a string and then parsed, so both 12 and "12" give 12; a value
					// such as "12.0" or "a1" throws NumberFormatException, which is swallowed, and
					// id stays unchanged.
					id = Integer.valueOf(objSelf.optString("id"));
				} catch (NumberFormatException e) {
				}
			}
			if(objSelf.has("name")){
				name = objSelf.optString("name");
			}
			if(objSelf.has("address")){
				address = objSelf.optString("address");
			}
			// The phone number comes from the key "tell".
			if(objSelf.has("tell")){
				tel = objSelf.optString("tell");
			}
			// The coordinate mode defaults to "1" when pflag is absent; a pflag other than "0",
			// "1" or "2" leaves x and y untouched.
			String pflag = "1";
			if(objSelf.has("pflag")){
				pflag = objSelf.optString("pflag");
			}
			try {
				if(pflag.equals("0")){
					// Mode 0 takes lon and lat as integers already in map coordinate form and
					// stores them unchanged.
					if(objSelf.has("lon")){
						x = objSelf.optInt("lon");//经度
					}
					if(objSelf.has("lat")){
						y = objSelf.optInt("lat");//纬度
					}
				}else if(pflag.equals("1")){
					// Mode 1 treats lon and lat as decimal degrees, multiplies by 3600000 and
					// truncates toward zero. For example, lon 2.5 gives x 9000000, lat -0.0000001
					// gives y 0, and 180 gives 648000000, which still fits in an int.
					if(objSelf.has("lon")){
						//1 经纬坐标 double
						x = (int)(objSelf.optDouble("lon")*3600000);//经度
					}
					if(objSelf.has("lat")){
						//1 经纬坐标 double
						y = (int)(objSelf.optDouble("lat")*3600000);//纬度
					}
					
				}else if(pflag.equals("2")){
					// 2 经纬度转换为地图坐标
					Location loc = new Location(LocationManager.GPS_PROVIDER);
					loc.setLatitude(objSelf.optDouble("lat"));
					loc.setLongitude(objSelf.optDouble("lon"));
					Point2 pt = new Point2();
					Point2 centerPt = NaviManager.getInstance().getGisEncoder().toGeoPoint(loc, pt);
					x = centerPt.x;
					y = centerPt.y;
				}
			} catch (NumberFormatException e) {
			}
			// areacode is parsed into ac the same way id is parsed; an unparsable value keeps the
			// previous ac.
			if(objSelf.has("areacode")){
				try {
					ac = Integer.valueOf(objSelf.optString("areacode"));
				} catch (NumberFormatException e) {
				}
			}
			if(objSelf.has("permanentid")){
				permanentid = objSelf.optString("permanentid");
			}
			// detailtype fills type with the same swallow-on-failure parsing.
			if(objSelf.has("detailtype")){
				try {
					type = Integer.valueOf(objSelf.optString("detailtype"));
				} catch (NumberFormatException e) {
				}
			}
			// An extra entry is added only for a non-empty extra_key; its value is extra_data as a
			// string, or "" when extra_data is absent.
			if(objSelf.has("extra_key")){
				String extraKey = objSelf.optString("extra_key");
				if(!TextUtils.isEmpty(extraKey)){
					if(objSelf.has("extra_data")){
						try {						
							this.putPoiExtra(extraKey, objSelf.optString("extra_data"));
						} catch (Exception e) {
						}
						
					}else
						this.putPoiExtra(extraKey, "");
				}
			}
		} catch (JSONException e1) {
			// After the JSONObject is built, the has and opt calls do not throw JSONException, so
			// this catch only sees parse failures, which happen before any field is assigned.
			e1.printStackTrace();
		}	
	}

}
