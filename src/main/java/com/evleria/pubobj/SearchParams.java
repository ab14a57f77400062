/*
 * Holds the inputs of one place search together with the text of a place report, as nullable
 * fields with plain getters and setters. clear() resets both groups between uses but keeps the
 * search mode.
 */
package com.evleria.pubobj;

/**
 * 搜索参数
 */
public class SearchParams 
{
	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTI = 2;
	
	private String keyword = null;          // 搜索关键字
	private String city = null;             // 搜索城市
	private String category = null;         // 搜索类型
	private String region = null;           // 搜索区域
	
	/**
	 * Defaults to MODE_SINGLE; setSearchType accepts any int, not only the two mode constants.
	 */
	private int searchType = MODE_SINGLE;
	private PoiBase selectedPoi = null;
	/** A place report or correction being written (PoiSubmitActivity): name, address, text, phone. */
	private String name = null;
	private String address = null;
	private String content = null;
	private String tel = null;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	
	
	public int getSearchType() {
		return searchType;
	}
	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}

	public PoiBase getSelectedPoi() {
		return selectedPoi;
	}

	/**
	 * Keeps the caller's PoiBase reference, so later edits to that object show here.
	 */
	public void setSelectedPoi(PoiBase selectedPoi) {
		this.selectedPoi = selectedPoi;
	}
	
	
	/**
	 * Sets every text field and the selected POI to null but leaves searchType as it was, so a
	 * search in MODE_MULTI stays in that mode after clear.
	 */
	public void clear()
	{
		keyword = null;
		city = null;
		category = null;
		region = null;
		name = null;
		address = null;
		content = null;
		tel = null;
		
		selectedPoi = null;
	}
}
