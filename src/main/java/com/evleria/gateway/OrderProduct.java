/*
 * Plain data holder for one gateway product, filled field by field by OrderListThread and
 * OrderManager from each proviceList entry. It carries the display fields, one string map per
 * order, the productIds used to decide selection, and a selected flag that the reselection pass
 * rewrites. The list setters store the given object without copying it, so a list passed in stays
 * shared with the caller.
 */
package com.evleria.gateway;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderProduct {
    /**
     * Starts empty. The loaders replace it with one string map per orderList entry, holding keys
     * such as price, productId and monthType.
     */
    private List<HashMap<String, String>> orderList = new ArrayList<HashMap<String,String>>();
    
    private String icon;
    private String name;
    private String url;
    private String packageVersion;
    private String packageName;
    /**
     * Stays as this empty list when the reply has no productid array, so contains checks return
     * false instead of failing.
     */
    private List<String> productIds = new ArrayList<String>();
    
	private int appType;
	/**
	 * The reselection pass compares this with 1 and sets it to 0 for a matching product. The
	 * loaders store -1 when the key is missing.
	 */
	private int orderType;
	private int byteSize;
	private String appDesc;
	/**
	 * The JSON loaders do not fill this; it is set only through setIconBitmap.
	 */
	private Bitmap iconBitmap;
	private String desc;
	private String productDesc;
	private String phone;
	/**
	 * Defaults to an empty string rather than null.
	 */
	private String enaviKey = "";
    /**
     * True by default. Reselection sets it false for an orderType 1 product whose productIds lack
     * the current id.
     */
    private boolean selected = true;
    
    
    public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getEnaviKey() {
		return enaviKey;
	}
	public void setEnaviKey(String enaviKey) {
		this.enaviKey = enaviKey;
	}
	public String getProductDesc() {
		return productDesc;
	}
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public List<HashMap<String, String>> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<HashMap<String, String>> orderList) {
		this.orderList = orderList;
	}
	
	public Bitmap getIconBitmap() {
		return iconBitmap;
	}
	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}
	public int getByteSize() {
		return byteSize;
	}
	public void setByteSize(int byteSize) {
		this.byteSize = byteSize;
	}
	public String getAppDesc() {
		return appDesc;
	}
	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}
	public String getPackageVersion() {
		return packageVersion;
	}
	public void setPackageVersion(String packageVersion) {
		this.packageVersion = packageVersion;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getAppType() {
		return appType;
	}
	public void setAppType(int appType) {
		this.appType = appType;
	}
	
	public int getOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	public List<String> getProductIds() {
		return productIds;
	}
	public void setProductIds(List<String> productIds) {
		this.productIds = productIds;
	}
}
