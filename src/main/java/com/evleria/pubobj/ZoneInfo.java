/*
 * Holds a named, numbered zone with a zoom range, plus image fields for a place image that only
 * have setters.
 */
package com.evleria.pubobj;

public class ZoneInfo {
	private String name = null;
	private int id = 0;
	/**
	 * minZoom and maxZoom default to 0 and are not checked against each other, so a range where
	 * min is greater than max is stored as given.
	 */
	private int minZoom = 0;
	private int maxZoom = 0;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMinZoom() {
		return minZoom;
	}
	public void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}
	public int getMaxZoom() {
		return maxZoom;
	}
	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}

	/** An image of a place as the image list gives it (XmlResponseParser.parseImageItems). */
	private String imageName;
	private int imageId;
	private int imageAbbrId;
	private int imageFullId;

	/**
	 * The image fields are write-only through this class; the ids stay 0 and imageName stays null
	 * until set.
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public void setImageAbbrId(int imageAbbrId) {
		this.imageAbbrId = imageAbbrId;
	}

	public void setImageFullId(int imageFullId) {
		this.imageFullId = imageFullId;
	}
}
