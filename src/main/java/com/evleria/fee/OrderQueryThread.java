/*
 * Runs a cancellation (unsubscribe) request on a background thread and reports the outcome to a
 * Handler as numeric messages. The request body is built from the shared OrderData store,
 * encrypted, and posted to the user-buy server. If the first post gives no response, it is tried
 * once more. If the thread is still running afterwards, the reply is decoded into the store and
 * into FeeManager's static pay-type fields, and one result message follows message 8194. The
 * constructor posts 8202, and cancel() posts 8203 and stops any result messages.
 */
package com.evleria.fee;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.gateway.OrderManager;
import com.evleria.gateway.OrderProduct;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.OrderData;
import com.evleria.tools.ServerUrls;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestParams;

public class OrderQueryThread extends Thread {
	private boolean running;
	private Handler handler;
	private Timer timer;
	private int tickCount = 0;
	/**
	 * Same OrderData object that NaviManager hands to other classes, so values read in
	 * buildRequestJson and written in run() are shared with them.
	 */
	private OrderData userStore = NaviManager.getInstance().getToolsHelper();

	public OrderQueryThread(Handler handler ) {
		super();

		this.running = true;
		this.handler = handler;

		// Sent on the constructing thread, before start() is called.
		handler.sendEmptyMessage(8202);
	}

	/**
	 * 停止处理退订结果，并通知界面
	 */
	public void cancel() {
		// run() checks this flag only after both HTTP attempts return, so cancelling does not stop
		// a request in progress; it only suppresses the messages that report the result.
		running = false;
		handler.sendEmptyMessage(8203);
	}

	private String sendCancelRequest(){

		// The pay type is refreshed through getPayType(false) only when currentPayType is none of
		// "2", "1" or "7" and the store has no type yet.
		if (!"2".equals(FeeManager.currentPayType)
				&& !"1".equals(FeeManager.currentPayType)
				&& !"7".equals(FeeManager.currentPayType)&&TextUtils.isEmpty(userStore.getType())) {
			NaviManager.getInstance().getFeeManager()
					.getPayType(false);
		}

		String response = null;
		JSONObject mLocalPost = new JSONObject();
		String url = ServerUrls.getInstance().getUserBuyServer();

		try {
			Log.i("lz", "退订：" + buildRequestJson().toString());
			// Both calls to buildRequestJson read the same store fields, so the logged JSON
			// matches the encrypted payload, which is sent wrapped as {"type":1,"data":...}.
			String data = DesCrypto.encryptWithDefaultKey(buildRequestJson().toString());
			mLocalPost.put("type", 1);
			mLocalPost.put("data", data);
			response = HttpHelper.postString(mLocalPost.toString(), url);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when any step throws, which run() treats the same as no reply.
		return response;
		
	}
	
	@Override
	public void run() {
		String response = null;

		timer = new Timer();
		// TickTask adds one to tickCount about every second, starting 1 ms from now, on the
		// Timer's own thread.
		timer.schedule(new TickTask(), 1, 1000);
		
		response = sendCancelRequest();

		// 首次请求无响应时重试一次
		if(response == null){
			tickCount = 0;
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new TickTask(), 1, 1000);
			}
			response = sendCancelRequest();
		}

		if (running) {
			handler.sendEmptyMessage(8194);

			// A null or empty reply ends with message 8192 carrying 4113.
			if (response != null && !response.equals("")) {
				int code = -1;
				try {
					JSONObject jsonObject = new JSONObject(response);
					code = jsonObject.getInt("result");
					int type = jsonObject.getInt("type");

					final String data = jsonObject.getString("data");

					JSONObject orderDatas = null;

					// Reply "type" 0 means "data" is plain JSON and 1 means it is decrypted with
					// DesCrypto's default key first.
					switch (type) {
					case 0: {
						orderDatas = new JSONObject(data);
						break;
					}
					case 1: {
						String result = DesCrypto.decryptWithDefaultKey(data);

						orderDatas = new JSONObject(result);
						break;
					}

					}
					// Each field is copied in its own try, so a missing key skips only that field;
					// when both are present, "desc" overwrites the product description set from
					// "productDesc".
					try {
						JSONObject orderInfo = new JSONObject(orderDatas.getString("orderInfo"));
						try {
							userStore.setProductDesc(orderInfo.getString("productDesc"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							userStore.setValidityTime(orderInfo.getString("validityTime"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							userStore.setPhone(orderInfo.getString("phone"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							userStore.setProductId(orderInfo.getString("productId"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							userStore.setType(orderInfo.getString("type"));
							FeeManager.payType = orderInfo.getString("type");
							FeeManager.currentPayType = orderInfo.getString("type");
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							userStore.setProductDesc(orderInfo.getString("desc"));
							FeeManager.productDesc = orderInfo.getString("desc");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						userStore.setDesc(orderDatas.getString("desc"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();

						Message msg2 = handler.obtainMessage(8192, 4113);
						handler.sendMessage(msg2);
						return;
					}
				}

				// Result 0 counts as success: pay types become "6", message 8192/4107 is sent, and
				// every gateway order whose product ids contain the product is set to order type
				// 1.
				if (code == 0) {
					RequestParams reportEventCnt = new RequestParams();
					reportEventCnt.append("");
					NaviManager.getInstance().reportEvent(3300001,reportEventCnt); 

					FeeManager.currentPayType = "6";

					FeeManager.payType = "6";

					Message msg = handler.obtainMessage(8192, 4107);

					handler.sendMessage(msg);
					
					String productId = OrderManager.productId;
					// Falls back to the store's type when OrderManager has no product id.
					if (TextUtils.isEmpty(productId)){
						productId = NaviManager.getInstance().getToolsHelper().getType();
					}
					for (int m = 0;m< NaviManager.getInstance().getGatewayClient().getOrders().size();m++){
						OrderProduct order = (OrderProduct) NaviManager.getInstance().getGatewayClient().getOrders().get(m);
						if (order.getProductIds().contains(productId)){
							order.setOrderType(1);
						}
					}
					
				} else {
					// On a non-zero result, the message chosen depends only on whether
					// FeeManager.payType has been set.
					if (FeeManager.payType != null) {
						handler.sendMessage(handler.obtainMessage(8192, 4110));
					} else {
						handler.sendMessage(handler.obtainMessage(8204));
					}
				}
			} else {
				Message msg = handler.obtainMessage(8192, 4113);

				handler.sendMessage(msg);

			}
		}

	}

	/**
	 * Counts seconds since its Timer was scheduled. It runs on the Timer thread, not on this
	 * thread.
	 */
	private class TickTask extends TimerTask {

		@Override
		public void run() {
			tickCount++;

		}

	}

	/**
	 * Packs number, description, city code, current order command, product id and price into one
	 * JSON object; a JSONException leaves the fields added so far.
	 */
	private JSONObject buildRequestJson() {
		JSONObject strJsonObject = new JSONObject();
		try {
			strJsonObject.put("mdn", HttpHelper.mdn);
			strJsonObject.put("desc", userStore.getDesc());
			strJsonObject.put("muid", HttpHelper.cityCode);
			strJsonObject.put("command", userStore.getCurrentOrder());
			strJsonObject.put("productId", userStore.getProductId());
			strJsonObject.put("price", userStore.getPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return strJsonObject;
	}
}
