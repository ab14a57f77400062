/*
 * Runs one purchase request on its own thread and reports the outcome to a Handler through numeric
 * message codes. The constructor posts 8193, and cancel() posts 8194 and clears running, so run()
 * then sends nothing further. run() calls sendRequest(), which posts the encrypted order from
 * buildOrderJson() and retries once if the result is null, then parses the reply. The parsed order
 * fields go into the shared OrderData and FeeManager statics, and the result code becomes a
 * handler message.
 */
package com.evleria.fee;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.OrderData;
import com.evleria.tools.ServerUrls;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyThread2 extends Thread {
	private Handler handler;
	private Timer timer;
	/**
	 * Cleared only by cancel(). run() checks it after the HTTP call returns, so a cancel during
	 * the call suppresses the reply messages without interrupting the request.
	 */
	private boolean running = true;
	private int currentTime = 0;
	private String inviteMdn;

	public BuyThread2(Handler handler, String inviteMdn) {
		this.handler = handler;
		this.inviteMdn = inviteMdn;
		// Posted on the constructing thread, before start() is called.
		handler.sendEmptyMessage(8193);
	}

	private class CounterTask extends TimerTask {

		@Override
		public void run() {
			currentTime++;
		}
	}

	public void cancel() {
		running = false;
		// run() skips its own 8194 once running is false, so cancel() has to post it here.
		handler.sendEmptyMessage(8194);
	}

	/**
	 * Shared order state: buildOrderJson() reads it, and run() writes reply fields into it before
	 * the result branch reads getCurrentOrder() and getTestCode().
	 */
	private OrderData orderStore = NaviManager.getInstance().getToolsHelper();

	private String sendRequest() {

		// If the current pay type is not "2", "1" or "7" and no pay type is stored, it is fetched
		// synchronously with getPayType(false) before the order is built.
		if (!"2".equals(FeeManager.currentPayType)
				&& !"1".equals(FeeManager.currentPayType)
				&& !"7".equals(FeeManager.currentPayType)) {
			if (TextUtils.isEmpty(orderStore.getPayType())) {
				NaviManager.getInstance().getFeeManager().getPayType(false);
			}
		}

		JSONObject order = new JSONObject();
		String result = null;
		StringBuilder buffer = new StringBuilder();
		buffer.append(ServerUrls.getInstance().getUserBuyServer());
		if (!TextUtils.isEmpty(inviteMdn)) {
			buffer.append("&inviteMdn=");
			try {
				// If encryption throws, the plain inviteMdn is appended instead.
				buffer.append(DesCrypto.encryptWithDefaultKey(inviteMdn));
			} catch (Exception e) {
				buffer.append(inviteMdn);
			}
		}

		try {
			JSONObject orderData = new JSONObject();
            // buildOrderJson() runs twice, once for the log and once for encryption, and each call
            // builds a fresh object from the current orderStore values.
            Log.i("lz", "这里"+buildOrderJson().toString());
			String orderDates = DesCrypto.encryptWithDefaultKey(buildOrderJson()
					.toString());
			// The body has the form {"type":1,"data":<encrypted order>}, which matches the reply
			// format where type 1 means data must be decrypted.
			order.put("type", 1);
			order.put("data", orderDates);
			result = HttpHelper.postString(order.toString(), buffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void run() {
		timer = new Timer();
		// Counts elapsed seconds in currentTime, starting after 1 ms and repeating every 1000 ms.
		timer.schedule(new CounterTask(), 1, 1000);

		String orderStr = sendRequest();
		if (orderStr == null) {
			// Only a null result triggers the single retry. An empty string goes straight to the
			// 4113 branch.
			currentTime = 0;
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new CounterTask(), 1, 1000);
			}
			orderStr = sendRequest();
		}
		timer.cancel();
		timer = null;
		if (running) {
			handler.sendEmptyMessage(8194);
			if (orderStr != null && !orderStr.equals("")) {
				int repResult = -1;
				String msgData = null;
				JSONObject filgJson;
				JSONObject dataJson;
				JSONObject orderJson;
				String orders = null;
				try {
					filgJson = new JSONObject(orderStr);
					// repResult stays -1 if the reply is not JSON or has no "result" key, and that
					// leads to message 8204.
					repResult = filgJson.getInt("result");
					int dataType = filgJson.getInt("type");
					String data = filgJson.getString("data");
					// Type 0 data is plain JSON and type 1 data is decrypted first. Any other type
					// leaves dataJson null, so every read below throws and is caught, and msgData
					// stays null.
					switch (dataType) {
					case 0:
						dataJson = new JSONObject(data);
						break;
					case 1:
						data = DesCrypto.decryptWithDefaultKey(data);
						dataJson = new JSONObject(data);
						break;
					default:
						dataJson = null;
						break;
					}
					try {
						// orderInfo is itself a JSON string. Each field is read in its own try, so
						// a missing key skips only that field.
						orders = dataJson.getString("orderInfo");
						orderJson = new JSONObject(orders);

						try {
							String productDesc = orderJson
									.getString("productDesc");
							orderStore.setProductDesc(productDesc);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							String validityTime = orderJson
									.getString("validityTime");
							orderStore.setValidityTime(validityTime);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							String phone = orderJson.getString("phone");
							orderStore.setPhone(phone);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							String productId = orderJson.getString("productId");
							Log.i("lz","BuyThread-productId:"+productId);
							orderStore.setProductId(productId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							String type = orderJson.getString("type");
							orderStore.setPayType(type);
							FeeManager.payType = type;
							FeeManager.currentPayType = type;
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							String desc = orderJson.getString("desc");
							// When both keys are present, "desc" overwrites the productDesc stored
							// from "productDesc" above.
							orderStore.setProductDesc(desc);
							FeeManager.productDesc = desc;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// The outer data's "desc" becomes the error text sent with 8195.
						msgData = dataJson.getString("desc");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						String orderNo = dataJson.getString("orderno");
						orderStore.setOrderNo(orderNo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e1) {
					// unreadable response: keep whatever result code was read, no message
				}
				// Code 0 sends 8192/4114 and forces pay type "1" when the current order equals the
				// test code. Otherwise it sends 8192/4100, setting pay type "0" first if cxcc is
				// "0". Code 131 sends 8192/4098 with pay type "0", and -1 sends 8204. For any
				// other code, for example {"result":5,"type":0,"data":"{}"}, the reply gives no
				// desc, so 8195 carries "服务异常".
				if (repResult == 0) {
					
					if (!TextUtils.isEmpty(orderStore.getCurrentOrder() )&& !TextUtils.isEmpty(orderStore.getTestCode())&& orderStore.getCurrentOrder().equals(orderStore.getTestCode())) {
						FeeManager.payType = "1";
						FeeManager.currentPayType = "1";
						Message msg2 = handler.obtainMessage(8192, 4114);
						handler.sendMessage(msg2);
					} else if (HttpHelper.cxcc.equals("0")) {
						FeeManager.payType = "0";
						FeeManager.currentPayType = "0";
						Message msg2 = handler.obtainMessage(8192, 4100);
						handler.sendMessage(msg2);
					} else {
						Message msg2 = handler.obtainMessage(8192, 4100);
						handler.sendMessage(msg2);
					}
				} else if (repResult == 131) {
					FeeManager.currentPayType = "0";
					FeeManager.payType = "0";
					Message msg2 = handler.obtainMessage(8192, 4098);
					handler.sendMessage(msg2);
				} else {
					if (repResult == -1) {
						handler.sendMessage(handler.obtainMessage(8204));
					} else {
						if (msgData == null) {
							msgData = "服务异常";
						}
						Message message = handler.obtainMessage(8195, msgData);
						handler.sendMessage(message);
					}
				}
			} else {
				// Reached when both attempts returned null or the reply was empty.
				Message msg2 = handler.obtainMessage(8192, 4113);
				handler.sendMessage(msg2);
			}
		}
	}

	/**
	 * Assembles the order from HttpHelper statics and orderStore. Android's JSONObject.put drops a
	 * key whose value is null, and a put failure returns the keys set so far.
	 */
	private JSONObject buildOrderJson() {
		JSONObject orderJson = new JSONObject();
		try {
			orderJson.put("mdn", HttpHelper.mdn);
			orderJson.put("desc", orderStore.getDesc());
			orderJson.put("muid", HttpHelper.cityCode);
			orderJson.put("command", orderStore.getCurrentOrder());
			orderJson.put("productId", orderStore.getProductId());
			orderJson.put("price", orderStore.getPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderJson;
	}

}
