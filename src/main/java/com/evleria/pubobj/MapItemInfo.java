/*
 * Holds everything about one map item in flat fields set by a caller. An identity group holds key,
 * url and type. A display group holds label, color, scale, icon path, size, offsets, text, hint
 * and animation frames. A list of ZoneInfo items sits beside fifteen free text fields. A
 * restaurant-detail group follows that has setters only. There is no constructor logic, so every
 * field starts at the Java default until its setter runs. The collection setters keep the caller's
 * Vector, so the item and its creator share one list.
 */
package com.evleria.pubobj;

import android.graphics.Bitmap;

import java.util.Vector;

/**
 * MapItem item
 */
public class MapItemInfo 
{
	/**
	 * key, url and type keep null, null and 0 until set; no field here is derived from another.
	 */
	private String key;       
	private String url;
	private int type;
	
	private String label;      
	private String color;
	/**
	 * scale is a double defaulting to 0.0, not 1.0, so reading it before setScale gives 0.0.
	 */
	private double scale;     
	private String iconPath; 
	/**
	 * width, height and both offsets default to 0 and take any int, negatives included, since the
	 * setters do no checking.
	 */
	private int width;        
	private int height;     
	private int offsetX;        
	private int offsetY;        
	private String text;        
	private String hint;        
	/**
	 * Decoded bitmap frames; the Vector passed to setFrames is stored itself, so adds or removes
	 * by the caller show through getFrames.
	 */
	private Vector<Bitmap> frames;
	
	/**
	 * Zone entries, stored by reference the same way as frames.
	 */
	private Vector<ZoneInfo> items;
	
	/**
	 * Fifteen independent text fields; none is computed from another, and each stays null until
	 * its own setter runs.
	 */
	private String title;         
	private String subtitle;        
	private String summary; 
	private String detail; 
	private String caption;     
	private String footer;      
	private String header;      
	private String content;      
	private String link;
	private String source;
	private String author;
	private String date; 
	private String time;  
	private String location; 
	private String notes; 
	
	/**
	 * Returns null if setItems was never called, since the field has no initial Vector.
	 */
	public Vector<ZoneInfo> getItems() {
		return items;
	}
	public void setItems(Vector<ZoneInfo> items) {
		this.items = items;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getFooter() {
		return footer;
	}
	public void setFooter(String footer) {
		this.footer = footer;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public double getScale() {
		return scale;
	}
	public void setScale(double scale) {
		this.scale = scale;
	}
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getOffsetX() {
		return offsetX;
	}
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}
	public int getOffsetY() {
		return offsetY;
	}
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getHint() {
		return hint;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	/**
	 * Returns null until setFrames runs; otherwise it returns the caller's Vector itself.
	 */
	public Vector<Bitmap> getFrames() {
		return frames;
	}
	public void setFrames(Vector<Bitmap> frames) {
		this.frames = frames;
	}

	/** The restaurant details as the restaurant answer gives them (XmlResponseParser.parseRestaurantDetail). */
	private String address;
	private String aliasName;
	private String bookTel;
	private String businessAcreage;
	private String businessAreaName;
	private String businessTime;
	private String crossRoad;
	private String cuisineFirstName;
	private String cuisineSecondName;
	private String environment;
	private String facility;
	private String flavour;
	private String hallSeatNum;
	private int imageAbbrId;
	private String introduce;
	private String landmark;
	private String lowAvgCost;
	private int parking;
	private String parkingDesc;
	private double recommendValue;
	private int reserveRoom;
	private String reserveRoomNum;
	private String specialty;
	private int supportCard;
	private String totalSeatNum;
	private String trafficRoute;

	/**
	 * The restaurant setters below store values as given, with no getters, so the data can be
	 * written here but not read back through this class.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public void setBookTel(String bookTel) {
		this.bookTel = bookTel;
	}

	public void setBusinessAcreage(String businessAcreage) {
		this.businessAcreage = businessAcreage;
	}

	public void setBusinessAreaName(String businessAreaName) {
		this.businessAreaName = businessAreaName;
	}

	public void setBusinessTime(String businessTime) {
		this.businessTime = businessTime;
	}

	public void setCrossRoad(String crossRoad) {
		this.crossRoad = crossRoad;
	}

	public void setCuisineFirstName(String cuisineFirstName) {
		this.cuisineFirstName = cuisineFirstName;
	}

	public void setCuisineSecondName(String cuisineSecondName) {
		this.cuisineSecondName = cuisineSecondName;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public void setFacility(String facility) {
		this.facility = facility;
	}

	public void setFlavour(String flavour) {
		this.flavour = flavour;
	}

	public void setHallSeatNum(String hallSeatNum) {
		this.hallSeatNum = hallSeatNum;
	}

	/**
	 * imageAbbrId is an int that defaults to 0 until set.
	 */
	public void setImageAbbrId(int imageAbbrId) {
		this.imageAbbrId = imageAbbrId;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	public void setLowAvgCost(String lowAvgCost) {
		this.lowAvgCost = lowAvgCost;
	}

	/**
	 * parking, reserveRoom and supportCard are stored as plain ints with no range check.
	 */
	public void setParking(int parking) {
		this.parking = parking;
	}

	public void setParkingDesc(String parkingDesc) {
		this.parkingDesc = parkingDesc;
	}

	/**
	 * recommendValue is stored as the double it arrives as, without rounding.
	 */
	public void setRecommendValue(double recommendValue) {
		this.recommendValue = recommendValue;
	}

	public void setReserveRoom(int reserveRoom) {
		this.reserveRoom = reserveRoom;
	}

	public void setReserveRoomNum(String reserveRoomNum) {
		this.reserveRoomNum = reserveRoomNum;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public void setSupportCard(int supportCard) {
		this.supportCard = supportCard;
	}

	public void setTotalSeatNum(String totalSeatNum) {
		this.totalSeatNum = totalSeatNum;
	}

	public void setTrafficRoute(String trafficRoute) {
		this.trafficRoute = trafficRoute;
	}
}
