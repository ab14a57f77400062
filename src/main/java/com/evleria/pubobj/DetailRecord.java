/*
 * Holds text details of a place in two groups. The first is an address, contact and description
 * group with getters and setters. The second is a customer-info group that this class exposes
 * through setters only. Every field is a plain reference that starts null and is replaced whole by
 * its setter, so a reader must expect null for anything not yet filled.
 */
package com.evleria.pubobj;

import java.util.ArrayList;

public class DetailRecord 
{
	private String title;
	private String category;
	private String remark;
	private String openTime;
	private String price;
	private String rating;
	private String photo;
	private String district;
	private String city;
	private String province;
	private String street;
	private String zipCode;
	private String website;
	private String email;
	private String fax;
	private String mobile;
	private String description;
	private ArrayList<String> tags;
	private ArrayList<String> images;
	
	/**
	 * Sets every field to null explicitly, which is the same state Java defaults would give; any
	 * getter called before its setter returns null.
	 */
	public DetailRecord()
	{
		title = null;
		category = null;
		remark = null;
		openTime = null;
	    price = null;
		rating = null;
		photo = null;
		district = null;
		city = null;
		province = null;
		street = null;
		zipCode = null;
		website = null;
	    email = null;
		fax = null;
		mobile = null;
		description = null;
		tags = null;
		images = null;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it change this record too.
	 */
	public ArrayList<String> getTags() {
		return tags;
	}

	/**
	 * Keeps the caller's list rather than a copy; later edits through either reference are shared.
	 */
	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	/** The customer record as the customer-info answer gives it (XmlResponseParser.parseCustomerInfo). */
	private String name2;
	private String introduction;
	private String address1;
	private String address2;
	private String address3;
	private String attribute;
	private String busLine;
	private String postcode;
	private String tradeName;
	private String subjectWord;
	private String telephone;
	private String telephoneAreaCode;
	private ArrayList<String> props;
	private ArrayList<String> deptInfo;

	/**
	 * Setters for the customer-info group; these values can be written here but are not read back
	 * through this class.
	 */
	public void setName2(String name2) {
		this.name2 = name2;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public void setBusLine(String busLine) {
		this.busLine = busLine;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public void setSubjectWord(String subjectWord) {
		this.subjectWord = subjectWord;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setTelephoneAreaCode(String telephoneAreaCode) {
		this.telephoneAreaCode = telephoneAreaCode;
	}

	/**
	 * props and deptInfo keep the caller's list reference, as tags and images do.
	 */
	public void setProps(ArrayList<String> props) {
		this.props = props;
	}

	public void setDeptInfo(ArrayList<String> deptInfo) {
		this.deptInfo = deptInfo;
	}
}
