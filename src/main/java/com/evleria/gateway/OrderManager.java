/*
 * Holds the order product list and loads it asynchronously through the application's request
 * queue. When the static needRefresh is set, loadOrders queues a request for the gateway server
 * URL; its listener decodes the reply (decrypting it when type is 1) and rebuilds this manager's
 * list. When needRefresh is already false, it recomputes selections on the gateway client's list
 * against the static productId. Both paths report MSG_ORDER_LOADED through the caller's Handler.
 * needRefresh, productId and currentProduct are static and shared with OrderListThread and
 * DoorBuyActivity, while cancelled is per instance and loadOrders resets it.
 */
package com.evleria.gateway;

import android.os.Handler;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.fee.FeeManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.ServerUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonObjectRequest;
import unnamed.RequestError;
import unnamed.Response2;

public class OrderManager {
	/**
	 * getOrders returns this object itself, and the response listener clears and refills it in
	 * place.
	 */
	private List<OrderProduct> orders = new ArrayList<OrderProduct>();

	/**
	 * Used as the what of the Message posted to the caller's Handler when a load or reselection
	 * finishes.
	 */
	public static final int MSG_ORDER_LOADED = 11534337;
	private static final int MSG_LOAD_FAILED = 11534336;
	public static boolean flag = false;
	/**
	 * Starts true so the first load fetches. The listener clears it only after a reply with result
	 * "0", and OrderListThread reads and clears the same flag.
	 */
	public static boolean needRefresh = true;
	
	// Not assigned by loadOrders(); only checked when cancelling
	JsonObjectRequest request;

	/**
	 * The lock covers only returning the reference; clear and add through the list happen after it
	 * is released.
	 */
	public synchronized List<OrderProduct> getOrders() {
		return orders;
	}

	public static OrderProduct getCurrentProduct() {
		return currentProduct;
	}

	public static void setCurrentProduct(OrderProduct currentProduct) {
		OrderManager.currentProduct = currentProduct;
	}

	/**
	 * Static and initialised to an empty product, so getCurrentProduct returns non-null until a
	 * caller stores null.
	 */
	public static OrderProduct currentProduct = new OrderProduct();
	/**
	 * Set when a purchase row is tapped, read by the non-refresh path, then reset to an empty
	 * string.
	 */
	public static String productId = "";
	public static boolean loadingFlag = false;

	public void loadOrders(final Handler handler) {
		// Each call clears any earlier cancel, so cancel affects only the load in progress.
		cancelled = false;
		if (needRefresh) {

				String url = "";
				url += ServerUrls.getInstance().getGatewayServer();
				JsonObjectRequest orderRequest = new JsonObjectRequest(0, url,
						new Response2.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// result is compared as a string, so a numeric 0 and the text "0"
								// both pass. Any other result, or a missing one, sends nothing.
								if (response.optString("result", "-1").equals(
										"0")) {
									JSONObject data = null;
									int type = response.optInt("type", -1);
									// data is read as text for both types; for type 0, a nested
									// object comes back as its JSON text and is parsed again.
									String dat = response.optString("data");
									switch (type) {
									case 0:// 没加密
										// A parse failure returns without a message and leaves
										// needRefresh true.
										try {
											data = new JSONObject(dat);
										} catch (JSONException e) {
											return;
										}
										break;
									case 1:// 加密
										try {
											String decryStr = DesCrypto
													.decryptWithDefaultKey(dat);
											data = new JSONObject(decryStr);
										} catch (JSONException e1) {
											return;

										} catch (Exception e1) {
											return;

										}
										break;
									// Any other type leaves data null. Nothing is parsed, yet the
									// loaded message is still sent and needRefresh is cleared
									// below.
									default:
										break;
									}
									if (data != null) {

										JSONArray provinceList = data
												.optJSONArray("proviceList");
										if (provinceList != null) {
											// A cancel that arrives before this point keeps the
											// old list intact.
											if (cancelled) {
												return;
											}
											OrderManager.this.getOrders()
													.clear();
											for (int i = 0; i < provinceList
													.length(); i++) {
												JSONObject object = null;
												try {
													object = new JSONObject(
															provinceList.get(i)
																	.toString());
												} catch (Exception e) {
													// Unlike OrderListThread, a bad entry is skipped
													// here instead of ending the whole parse.
													continue;
														
												}
												OrderProduct product = new OrderProduct();
												JSONObject orderInfo = object
														.optJSONObject("orderInfo");
												List<HashMap<String, String>> map = new ArrayList<HashMap<String, String>>();
												if (orderInfo != null) {
													product.setDesc(orderInfo
															.optString("desc"));
													product.setProductDesc(orderInfo
															.optString("productDesc"));
													product.setPhone(orderInfo
															.optString("phone"));
													JSONArray orderlist = orderInfo
															.optJSONArray("orderList");
													// A missing orderList leaves this product's order list
													// empty.
													for (int j = 0; orderlist != null && j < orderlist
															.length(); j++) {
														JSONObject orderjson = null;
														try {
															orderjson = new JSONObject(
																	orderlist.get(
																			j)
																			.toString());
														} catch (Exception e) {
															continue;
															
														}
														// Builds the same ten keys as OrderListThread;
														// absent keys hold empty strings.
														HashMap<String, String> order = new HashMap<String, String>();
														order.put(
																"productDesc",
																orderjson
																		.optString("productDesc"));
														order.put(
																"price",
																orderjson
																		.optString("price"));
														order.put(
																"productId",
																orderjson
																		.optString("productId"));
														order.put(
																"time",
																orderjson
																		.optString("time"));
														order.put(
																"order",
																orderjson
																		.optString("order"));
														order.put(
																"unsubscribe",
																orderjson
																		.optString("unsubscribe"));
														order.put(
																"url",
																orderjson
																		.optString("url"));
														order.put(
																"subId",
																orderjson
																		.optString("subId"));
														order.put(
																"testCode",
																orderjson
																		.optString("testCode"));
														order.put(
																"monthType",
																orderjson
																		.optString("monthType"));
														map.add(order);
													}
												}
												product.setOrderList(map);
												product.setEnaviKey(object
														.optString("enaviKey"));
												product.setAppType(object
														.optInt("appType", -1));
												product.setIcon(object
														.optString("icon"));
												product.setName(object
														.optString("name"));
												product.setPackageName(object
														.optString("packageName"));
												product.setPackageVersion(object
														.optString("packageVersion"));
												// -1 marks a missing orderType. The reselection pass
												// below touches only products with orderType 1.
												product.setOrderType(object
														.optInt("orderType",
																-1));
												product.setByteSize(object
														.optInt("byteSize", -1));
												product.setAppDesc(object
														.optString("appDesc"));
												JSONArray array = object
														.optJSONArray("productid");
												// Only a present productid array replaces the
												// default empty list, and any element that fails
												// getString is left out.
												if (array != null) {
													List<String> productid = new ArrayList<String>();
													for (int k = 0; k < array
															.length(); k++) {
														try {
															productid
																	.add(array
																			.getString(k));
														} catch (Exception e) {
															continue;
															
														}
													}

													product.setProductIds(productid);
												}
												product.setUrl(object
														.optString("url"));
												OrderManager.this.getOrders()
														.add(product);
											}
										}
									}
									// A cancel during parsing suppresses the message and leaves
									// needRefresh true, even though the list may already be
									// rebuilt.
									if (cancelled) {
										return;
									}
									handler.sendMessage(handler
											.obtainMessage(OrderManager.MSG_ORDER_LOADED));
									needRefresh = false;
								}
							}

						}, new Response2.ErrorListener() {
							// Failures are ignored: no message is sent and needRefresh stays true,
							// so the next loadOrders call fetches again.
							@Override
							public void onErrorResponse(RequestError error) {
							}
						});
				EnaviAplication.getInstance().getRequestQueue().add(orderRequest);

		} else if (!cancelled) {
			// Same reselection as OrderListThread's non-refresh branch. All products are selected
			// first; then, when payType is "0", only orderType 1 products whose productIds include
			// mdn stay selected, and they switch to orderType 0.
			String mdn = OrderManager.productId;
			if (TextUtils.isEmpty(mdn)) {
				mdn = NaviManager.getInstance().getToolsHelper().getPhone();
			}
			for (int i = 0; i < NaviManager.getInstance().getGatewayClient()
					.getOrders().size(); i++) {
				NaviManager.getInstance().getGatewayClient().getOrders().get(i)
						.setSelected(true);
			}
			if (FeeManager.payType != null && FeeManager.payType.equals("0")) {
				for (int i = 0; i < NaviManager.getInstance()
						.getGatewayClient().getOrders().size(); i++) {
					OrderProduct item = NaviManager.getInstance()
							.getGatewayClient().getOrders().get(i);
					if (item.getOrderType() != 1) {
						continue;
					}
					item.setSelected(true);
					if (item.getProductIds().contains(mdn))
						item.setOrderType(0);
					else {
						item.setSelected(false);
					}
				}
			}
			handler.sendMessage(handler
					.obtainMessage(OrderManager.MSG_ORDER_LOADED));
			// Reset so a later call uses the phone number unless a new row tap sets it.
			OrderManager.productId = "";

		}
	}

	private OrderListThread loadingThread = null;

	private boolean cancelled = false;

	/**
	 * request is cancelled only if it has been assigned; the flag then stops a pending listener at
	 * its next check.
	 */
	public void cancel() {
		if (request != null && !request.isCanceled()) {
			request.cancel();
		}
		cancelled = true;
	}
}
