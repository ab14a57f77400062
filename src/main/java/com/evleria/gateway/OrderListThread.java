/*
 * Loads the order product list on a background thread and reports back through the given Handler.
 * When the static OrderManager.needRefresh is set, it fetches the gateway server URL
 * synchronously, decodes the JSON reply (decrypting it when type is 1) and rebuilds the gateway
 * client's shared order list. Otherwise it only recomputes each product's selection against
 * OrderManager.productId. Both paths end by sending MSG_ORDER_LOADED unless they return early.
 * cancel only sets a flag that run checks at a few points, so an HTTP call already in progress
 * still completes.
 */
package com.evleria.gateway;

import android.os.Handler;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.fee.FeeManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListThread extends Thread {
	private Handler handler = null;

	/**
	 * Checked before the request, after parsing and at the start of the non-refresh path; setting
	 * it does not interrupt the thread.
	 */
	private boolean cancelled = false;

	public OrderListThread(Handler handler) {
		this.handler = handler;
	}

	public void cancel() {
		cancelled = true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		if (OrderManager.needRefresh) {
			try {
				String url = null;
				url = "" + ServerUrls.getInstance().getGatewayServer();
				if (cancelled) {
					return;
				}
				String content = HttpHelper.getString(url);
				// An empty or error reply is not parsed, but execution still falls through to send
				// MSG_ORDER_LOADED and clear needRefresh, which leaves the previous list in place.
				if (content == null || content.equals("")) {
				} else {
					if (content.startsWith("error")) {
						if (content.equals("error=1000000")) {
						} else if (content.equals("error=1000002")) {
						}
					} else {
						if (content != null && !content.equals("null")) {
							try {
								JSONObject json = new JSONObject(content);
								// getInt throws when result or type is absent; the catch below
								// then returns without sending a message. Only result 0 is parsed;
								// any other result still ends in MSG_ORDER_LOADED with the old
								// list.
								int result = json.getInt("result");
								switch (result) {
								case 0:
									JSONObject data = null;
									int type = json.getInt("type");
									switch (type) {
									case 0:// 没加密
										data = json.getJSONObject("data");
										break;
									case 1:// 加密
										String str = json.getString("data");
										String decryStr = DesCrypto
												.decryptWithDefaultKey(str);
										data = new JSONObject(decryStr);
										break;
									// An unknown type returns without a message and leaves
									// needRefresh true, so the next load fetches again.
									default:
										return;
									}
									if (data != null) {
										JSONArray provinceList = data
												.optJSONArray("proviceList");
										if (provinceList != null) {
											// The list is cleared only when proviceList is
											// present, so a reply without it keeps the old
											// products.
											NaviManager.getInstance()
													.getGatewayClient()
													.getOrders().clear();
											for (int i = 0; i < provinceList
													.length(); i++) {
												JSONObject object = new JSONObject(
														provinceList.get(i)
																.toString());
												OrderProduct product = new OrderProduct();
												JSONObject orderInfo = object
														.optJSONObject("orderInfo");
												// Each order becomes a string map. optString gives
												// an empty string for an absent key, so every map
												// holds all ten keys.
												List<HashMap<String, String>> map = new ArrayList<HashMap<String, String>>();
												if (orderInfo != null) {
													product.setDesc(orderInfo
															.optString("desc"));
													product.setProductDesc(orderInfo
															.optString("productDesc"));
													product.setPhone(orderInfo
															.optString("phone"));
													// A missing orderList leaves this product's order list
													// empty.
													JSONArray orderlist = orderInfo
															.optJSONArray("orderList");
													for (int j = 0; orderlist != null && j < orderlist
															.length(); j++) {
														JSONObject orderjson = new JSONObject(
																orderlist.get(j)
																		.toString());
														HashMap<String, String> order = new HashMap<String, String>();
														order.put("productDesc",
																orderjson.optString("productDesc"));
														order.put("price",
																orderjson.optString("price"));
														order.put("productId",
																orderjson.optString("productId"));
														order.put("time",
																orderjson.optString("time"));
														order.put("order",
																orderjson.optString("order"));
														order.put("unsubscribe",
																orderjson.optString("unsubscribe"));
														order.put("url",
																orderjson.optString("url"));
														order.put("subId",
																orderjson.optString("subId"));
														order.put("testCode",
																orderjson.optString("testCode"));
														order.put("monthType",
																orderjson.optString("monthType"));
														map.add(order);
													}
												}
												product.setOrderList(map);
												product.setEnaviKey(object
														.optString("enaviKey"));
												// A missing appType, orderType or byteSize is stored
												// as -1 rather than 0.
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
												product.setOrderType(object
														.optInt("orderType",
																-1));
												product.setByteSize(object
														.optInt("byteSize", -1));
												product.setAppDesc(object
														.optString("appDesc"));
												JSONArray array = object
														.optJSONArray("productid");
												// Without a productid array the product keeps
												// OrderProduct's default empty list. An element that
												// getString rejects throws to the catch below, which
												// returns without a message and keeps only the
												// products added so far.
												if (array != null) {
													List<String> productid = new ArrayList<String>();
													for (int k = 0; k < array
															.length(); k++) {
														productid
																.add(array
																		.getString(k));
													}

													product.setProductIds(productid);
												}
												product.setUrl(object
														.optString("url"));
												NaviManager
														.getInstance()
														.getGatewayClient()
														.getOrders()
														.add(product);
											}
										}
									}

									break;
								default:
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						}
					}
				}
				if (cancelled) {
					return;
				}
				handler.sendMessage(handler
						.obtainMessage(OrderManager.MSG_ORDER_LOADED));
				// needRefresh is cleared only after the message is sent, and only if the load was
				// not cancelled, so a cancelled load is repeated next time.
				OrderManager.needRefresh = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (!cancelled) {
			// A value stored by a row tap takes priority; with none, the device phone from the
			// tools helper is used.
			String mdn = OrderManager.productId;
			if (TextUtils.isEmpty(mdn)) {
				mdn = NaviManager.getInstance().getToolsHelper().getPhone();
			}
			// Every product is first marked selected.
			for (int i = 0; i < NaviManager.getInstance().getGatewayClient()
					.getOrders().size(); i++) {
				NaviManager.getInstance().getGatewayClient().getOrders().get(i)
						.setSelected(true);
			}
			// When payType is "0", a product with orderType 1 stays selected only if its
			// productIds contain mdn, and it then becomes orderType 0. For example, ids ["a","b"]
			// with mdn "b" give orderType 0 and selected, while mdn "c" leaves orderType 1 and
			// unselected. Other order types keep selected true.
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
			// Clearing productId makes the next pass fall back to the phone number unless a row is
			// tapped again.
			OrderManager.productId = "";
		}
	}
}
