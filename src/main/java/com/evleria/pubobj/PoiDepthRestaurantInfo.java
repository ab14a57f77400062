/*
 * Bundles the detail fields of a restaurant POI: address and phone text, cuisine names, a
 * recommendation score, int flags, image ids, decoded bitmaps and per-image records, and a run of
 * descriptive strings. It is a plain holder with one getter and one setter per field and no
 * checks. The constructor starts every field empty, and callers fill the fields through the
 * setters in any order.
 */
package com.evleria.pubobj;

import android.graphics.Bitmap;

import java.util.Vector;

public class PoiDepthRestaurantInfo {
	private String address;
	private String bookTel;
	private int imageAbbrId;
	private String cuisineFirstName;
	private String cuisineSecondName;
	/**
	 * Kept as a double, unlike the other numeric fields, so fractional scores are stored as given;
	 * it starts at 0.
	 */
	private double recommendValue;
	private String lowAvgCost;
	/**
	 * These three flags are plain ints with no range enforced here; any value a setter receives is
	 * stored unchanged.
	 */
	private int isSupportCard;
	private int isParking;
	private int isReserveRoom;
	private int imageFullId;
	private String specialty;
	private String businessTime;
	/**
	 * Holds decoded Android bitmaps, so an instance with this list set keeps all those images in
	 * memory for as long as the instance is reachable.
	 */
	private Vector<Bitmap> RestaurantImageList;
	/**
	 * Per-image records of type PoiDepthImageInfo, kept apart from the bitmap list; nothing here
	 * keeps the two lists aligned or of equal length.
	 */
	private Vector<PoiDepthImageInfo> imageInfoList;
	/**
	 * Returns the stored reference, which is null until setImageInfoList is called, so callers
	 * must check it before iterating.
	 */
	public Vector<PoiDepthImageInfo> getImageInfoList() {
		return imageInfoList;
	}


	public void setImageInfoList(Vector<PoiDepthImageInfo> imageInfoList) {
		this.imageInfoList = imageInfoList;
	}


	/**
	 * This getter and the other String getters return null until their setter has stored a value.
	 */
	public String getAliasName() {
		return aliasName;
	}


	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}


	public String getEngName() {
		return engName;
	}


	public void setEngName(String engName) {
		this.engName = engName;
	}


	public String getIntroduce() {
		return introduce;
	}


	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}


	public String getEnvironment() {
		return environment;
	}


	public void setEnvironment(String environment) {
		this.environment = environment;
	}


	public String getFacility() {
		return facility;
	}


	public void setFacility(String facility) {
		this.facility = facility;
	}


	public String getFlavour() {
		return flavour;
	}


	public void setFlavour(String flavour) {
		this.flavour = flavour;
	}


	public String getBusinessAreaName() {
		return businessAreaName;
	}


	public void setBusinessAreaName(String businessAreaName) {
		this.businessAreaName = businessAreaName;
	}


	public String getLandmark() {
		return landmark;
	}


	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}


	public String getTrafficRoute() {
		return trafficRoute;
	}


	public void setTrafficRoute(String trafficRoute) {
		this.trafficRoute = trafficRoute;
	}


	public String getCrossRoad() {
		return crossRoad;
	}


	public void setCrossRoad(String crossRoad) {
		this.crossRoad = crossRoad;
	}


	public String getParkingDesc() {
		return parkingDesc;
	}


	public void setParkingDesc(String parkingDesc) {
		this.parkingDesc = parkingDesc;
	}


	public String getBusinessAcreage() {
		return businessAcreage;
	}


	public void setBusinessAcreage(String businessAcreage) {
		this.businessAcreage = businessAcreage;
	}


	public String getReserveRoomNum() {
		return reserveRoomNum;
	}


	public void setReserveRoomNum(String reserveRoomNum) {
		this.reserveRoomNum = reserveRoomNum;
	}


	public String getHallSeatNum() {
		return hallSeatNum;
	}


	public void setHallSeatNum(String hallSeatNum) {
		this.hallSeatNum = hallSeatNum;
	}


	public String getTotalSeatNum() {
		return totalSeatNum;
	}


	public void setTotalSeatNum(String totalSeatNum) {
		this.totalSeatNum = totalSeatNum;
	}

	/**
	 * These descriptive fields are declared after their accessors; Java resolves field names
	 * across the whole class, so the order has no effect.
	 */
	private String aliasName;
	private String engName;
	private String introduce;
	private String environment;
	private String facility;
	private String flavour;
	private String businessAreaName;
	private String landmark;
	private String trafficRoute;
	private String crossRoad;
	private String parkingDesc;
	private String businessAcreage;
	private String reserveRoomNum;
	private String hallSeatNum;
	private String totalSeatNum;


	/**
	 * The address, the booking phone and lowAvgCost are all free text; lowAvgCost is a String, so
	 * any cost arithmetic needs parsing by the caller.
	 */
	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getBookTel() {
		return bookTel;
	}


	public void setBookTel(String bookTel) {
		this.bookTel = bookTel;
	}


	/**
	 * Defaults to 0; the class keeps no separate flag saying whether an id was ever set.
	 */
	public int getImageAbbrId() {
		return imageAbbrId;
	}


	public void setImageAbbrId(int imageAbbrId) {
		this.imageAbbrId = imageAbbrId;
	}


	public String getCuisineFirstName() {
		return cuisineFirstName;
	}


	public void setCuisineFirstName(String cuisineFirstName) {
		this.cuisineFirstName = cuisineFirstName;
	}


	public String getCuisineSecondName() {
		return cuisineSecondName;
	}


	public void setCuisineSecondName(String cuisineSecondName) {
		this.cuisineSecondName = cuisineSecondName;
	}


	/**
	 * Returns the raw stored score; no rounding or range check is applied on the way in or on the
	 * way out.
	 */
	public double getRecommendValue() {
		return recommendValue;
	}


	public void setRecommendValue(double recommendValue) {
		this.recommendValue = recommendValue;
	}


	public String getLowAvgCost() {
		return lowAvgCost;
	}


	public void setLowAvgCost(String lowAvgCost) {
		this.lowAvgCost = lowAvgCost;
	}


	public int getIsSupportCard() {
		return isSupportCard;
	}


	public void setIsSupportCard(int isSupportCard) {
		this.isSupportCard = isSupportCard;
	}


	public int getIsParking() {
		return isParking;
	}


	public void setIsParking(int isParking) {
		this.isParking = isParking;
	}


	public int getIsReserveRoom() {
		return isReserveRoom;
	}


	public void setIsReserveRoom(int isReserveRoom) {
		this.isReserveRoom = isReserveRoom;
	}


	public int getImageFullId() {
		return imageFullId;
	}


	public void setImageFullId(int imageFullId) {
		this.imageFullId = imageFullId;
	}


	public String getSpecialty() {
		return specialty;
	}


	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}


	public String getBusinessTime() {
		return businessTime;
	}


	public void setBusinessTime(String businessTime) {
		this.businessTime = businessTime;
	}


	/**
	 * Returns the same Vector object that was set, or null when none was, so edits to it show
	 * through this instance.
	 */
	public Vector<Bitmap> getRestaurantImageList() {
		return RestaurantImageList;
	}


	public void setRestaurantImageList(Vector<Bitmap> restaurantImageList) {
		RestaurantImageList = restaurantImageList;
	}


	/**
	 * Each assignment equals the Java default for its field, so a new instance reads null for
	 * every object field and 0 for every int and double. There is no constructor that takes data,
	 * so all values arrive through the setters.
	 */
	public PoiDepthRestaurantInfo() {
		this.address = null;
		this.bookTel = null;
		this.imageAbbrId = 0;
		this.cuisineFirstName = null;
		this.cuisineSecondName = null;
		this.recommendValue = 0;
		this.lowAvgCost = null;
		this.isSupportCard = 0;
		this.isParking = 0;
		this.isReserveRoom = 0;
		this.imageFullId = 0;
		this.specialty = null;
		this.businessTime = null;
		this.RestaurantImageList = null;
		this.imageInfoList = null;
		this.aliasName = null;
		this.engName = null;
		this.introduce = null;
		this.environment = null;
		this.facility = null;
		this.flavour = null;
		this.businessAreaName = null;
		this.landmark = null;
		this.trafficRoute = null;
		this.crossRoad = null;
		this.parkingDesc = null;
		this.businessAcreage = null;
		this.reserveRoomNum = null;
		this.hallSeatNum = null;
		this.totalSeatNum = null;
	}

	
	
	

}
