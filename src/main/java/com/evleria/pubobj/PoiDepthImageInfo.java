/*
 * Holds one image's name and three integer ids, read and written through paired accessors.
 */
package com.evleria.pubobj;

public class PoiDepthImageInfo {
	private String imageName;
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public int getImageAbbrId() {
		return imageAbbrId;
	}
	public void setImageAbbrId(int imageAbbrId) {
		this.imageAbbrId = imageAbbrId;
	}
	public int getImageFullId() {
		return imageFullId;
	}
	public void setImageFullId(int imageFullId) {
		this.imageFullId = imageFullId;
	}
	public int getImageId() {
		return imageId;
	}
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	/**
	 * Declared after the accessors that use them; field order in a Java class does not affect
	 * those methods.
	 */
	private int imageAbbrId;
	private int imageFullId;
	private int imageId;
	/**
	 * Starts with a null name and all ids at 0.
	 */
	public PoiDepthImageInfo() {
		this.imageName = null;
		this.imageAbbrId = 0;
		this.imageFullId = 0;
		this.imageId = 0;
	}
	
}
