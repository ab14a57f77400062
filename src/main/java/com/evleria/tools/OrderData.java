/*
 * Plain getters and setters with no checks hold the order fields. setOrderPurchased and
 * setOrderCancelled move products between the offered and ordered lists, matching on each map's
 * "productId" entry. The list setters keep the caller's list itself, so those two methods change
 * it in place, and the list getters hand out the live lists.
 */
package com.evleria.tools;

import com.evleria.fee.PurchaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The order state the billing screens share (NaviManager.getToolsHelper()): what the server's
 * order query answered (pay type, product, descriptions, service phone, the products offered and
 * those already ordered) and what the user picked (order and trial codes, the order being sent).
 */
public class OrderData {

	private String desc;
	private String productDesc;
	private String phone;
	private String productId;
	private String orderType;
	private String orderNo;
	private String price;
	private String testCode;
	private String order;
	private String currentOrder;
	private String unsubscribe;
	private String type;
	private String delivery;
	private String payType;
	private String orderStatus;
	private String orderDesc;
	private String validityTime;
	private String productType;
	private String monthType;
	private String subId;
	private String url;
	private String appId;
	private String appType;
	private String orderWay;
	private String orderUrl;
	private String productTitle;
	private String orderDataJson;
	private String resultCode;
	private String dataType;
	private String nwf;
	/**
	 * Each product is a map; setOrderPurchased matches on its "productId" key.
	 */
	private List<HashMap<String, String>> productList;
	/**
	 * May stay null until it is set or until setOrderPurchased first finds an offered list.
	 */
	private List<HashMap<String, String>> orderedProducts;
	private List<HashMap<String, String>> items;
	private PurchaseResult lastResult;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTestCode() {
		return testCode;
	}

	public void setTestCode(String testCode) {
		this.testCode = testCode;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getCurrentOrder() {
		return currentOrder;
	}

	public void setCurrentOrder(String currentOrder) {
		this.currentOrder = currentOrder;
	}

	public String getUnsubscribe() {
		return unsubscribe;
	}

	public void setUnsubscribe(String unsubscribe) {
		this.unsubscribe = unsubscribe;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDelivery() {
		return delivery;
	}

	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public void setValidityTime(String validityTime) {
		this.validityTime = validityTime;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setMonthType(String monthType) {
		this.monthType = monthType;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public void setOrderWay(String orderWay) {
		this.orderWay = orderWay;
	}

	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public void setOrderDataJson(String orderDataJson) {
		this.orderDataJson = orderDataJson;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setNwf(String nwf) {
		this.nwf = nwf;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<HashMap<String, String>> getProductList() {
		return productList;
	}

	public void setProductList(List<HashMap<String, String>> productList) {
		this.productList = productList;
	}

	/**
	 * The live list that setOrderPurchased and setOrderCancelled edit.
	 */
	public List<HashMap<String, String>> getOrderedProducts() {
		return orderedProducts;
	}

	public void setOrderedProducts(List<HashMap<String, String>> orderedProducts) {
		this.orderedProducts = orderedProducts;
	}

	public List<HashMap<String, String>> getItems() {
		return items;
	}

	public void setItems(List<HashMap<String, String>> items) {
		this.items = items;
	}

	/** Keeps the answer of the last purchase request (null when it failed). */
	public void saveResult(PurchaseResult result) {
		// Stores the reference as given, and a null is kept too.
		lastResult = result;
	}

	/** The product with this id, from the products offered, now counts as ordered. */
	public void setOrderPurchased(String id) {
		// With no offered list, nothing is marked and orderedProducts stays as it was, even if
		// null.
		if (productList == null) {
			return;
		}
		// Created on demand so that a first purchase can be recorded.
		if (orderedProducts == null) {
			orderedProducts = new ArrayList<HashMap<String, String>>();
		}
		// Each offered product with this id is added once. contains() uses HashMap.equals, so a
		// map with equal content already in the list blocks a copy. For example, with offered
		// [{productId=A},{productId=B}] and id "A", A is added, and a second call adds nothing.
		for (HashMap<String, String> product : productList) {
			// A null id matches nothing.
			if (id != null && id.equals(product.get("productId")) && !orderedProducts.contains(product)) {
				orderedProducts.add(product);
			}
		}
	}

	/** The product with this id no longer counts as ordered. */
	public void setOrderCancelled(String id) {
		// There is nothing to remove from a list that was never made.
		if (orderedProducts == null) {
			return;
		}
		// Walking backwards means remove(i) shifts only entries already checked, so every match is
		// removed. For example, [A,B,A] with id A: i=2 is removed, i=1 (B) is kept, i=0 is
		// removed, leaving [B].
		for (int i = orderedProducts.size() - 1; i >= 0; i--) {
			// A null id removes nothing.
			if (id != null && id.equals(orderedProducts.get(i).get("productId"))) {
				orderedProducts.remove(i);
			}
		}
	}
}
