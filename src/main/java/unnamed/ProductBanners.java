/*
 * Builds GET requests to the banner, car-assistant and around servers, turns their JSON or XML
 * replies into BannerItem, CarSistantInfo or SearchResult, and then either reports an int through
 * Callback or shows a toast or opens a screen. A car-assistant reply counts as success only with
 * code "1"; its "data" is parsed directly for type 0 or after DesCrypto decryption for type 1. Two
 * static fields are shared by all calls: callback, replaced by each loadBanners or
 * fetchProductInfo call, and dlg, the loading dialog that openCarSistant, purchaseProduct and
 * searchAround create after queueing and their listeners dismiss.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.welravia.inapppaylib.bean.response.BaseResponse;
import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.enavi.Act.AroundList;
import com.evleria.enavi.Act.CarSistantAct;
import com.evleria.enavi.Act.WebViewAct;
import com.evleria.fee.FeeManager;
import com.evleria.fee.FeeManager2;
import com.evleria.maplet.Point2;
import com.evleria.pubobj.BannerItem;
import com.evleria.pubobj.CarSistantInfo;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.OrderData;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.XmlResponseParser;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爱车秘书相关的请求与页面跳转
 */
public class ProductBanners {
	/**
	 * Created by openCarSistant, purchaseProduct and searchAround right after their request is
	 * queued; whichever listener runs dismisses it and sets it to null, and cancelling it cancels
	 * that call's request.
	 */
	private static SingleGearLoadingDialog dlg;

	public static final String centerPointKey = "CENTER_POINT";
	public static final String carSistantFlagKey = "CAR_SISTANT_FLAG";

	/**
	 * Assigned on every loadBanners and fetchProductInfo call and read only when a response
	 * arrives, so each response reports to the callback set most recently, not necessarily the one
	 * passed with its request.
	 */
	private static Callback callback;

	/**
	 * which is 0 when a banner with id "chexiaomi" exists, the product type from fetchProductInfo,
	 * or -1 when a lookup fails.
	 */
	public static interface Callback {
		public void onResult(int which);
	}

	/**
	 * 获取banner列表
	 */
	public static void loadBanners(final BaseActivity activity, Callback call) {
		callback = call;
		ArrayList<BannerItem> bannerItems = NaviManager.getInstance()
				.getPubObjList();
		// A non-empty cached list is answered at once from memory; only an empty list leads to a
		// network request.
		if (bannerItems.size() != 0) {
			for (BannerItem bi : bannerItems) {
				if (bi.id.equals("chexiaomi"))
				{
					callback.onResult(0);
					return;
				}
			}
			Log.d("shihua_debug", "banners failed");
			callback.onResult(-1);
		} else {// 去取
			StringBuffer sb = new StringBuffer();
			sb.append(ServerUrls.getInstance().getBannerServer());
			Location location = null;
			EnaviAplication app = EnaviAplication.getInstance();
			if (app != null) {
				location = app.getRecentLocation();
			}

			String channel = ChannelUtil.getMetaData(
					EnaviAplication.getInstance(), "UMENG_CHANNEL");
			String longitude;
			String latitude;
			// Coordinates come from AppState.companyPoi first, then the recent location, then the
			// map centre; each value is divided by 3600000.0 before it is turned into a string.
			if (AppState.companyPoi != null) {
				longitude = String.valueOf(AppState.companyPoi.x / 3600000.0);
				latitude = String.valueOf(AppState.companyPoi.y / 3600000.0);
			} else if (location != null) {
				longitude = String.valueOf(location.getLongitude() / 3600000.0);
				latitude = String
						.valueOf(location.getLatitude() / 3600000.0);
			} else {
				Point2 center = new Point2();
				NaviManager.getInstance().getMap().getCenter(center);
				longitude = String.valueOf(center.x / 3600000.0);
				latitude = String.valueOf(center.y / 3600000.0);
			}

			// sign is the plain concatenation of the longitude, latitude and channel strings, e.g.
			// "116.3", "39.9" and "abc" give "116.339.9abc".
			sb.append("x=").append(longitude).append("&y=").append(latitude)
					.append("&channel=").append(channel).append("&sign=")
					.append(longitude + latitude + channel);
			final String url = sb.toString();

			Log.d("shihua_debug", url);
			JsonObjectRequest getBanner = new JsonObjectRequest(0,
					url, new Response2.Listener<JSONObject>() {
				@Override
				public void onResponse(org.json.JSONObject jsonObject) {
					parseBanners(jsonObject);
				}

				public void parseBanners (JSONObject data) {
					Log.d("shihua_debug", data.toString());
					String code = data.optString("code", "-1");// 状态码
					// Only code "1" with a "data" array replaces the cache; any other reply
					// reports -1 and leaves the cached list as it was.
					if (code.equals("1")) {
						JSONArray dataArray = data.optJSONArray("data");
						if (dataArray != null) {
							int length = dataArray.length();
							ArrayList<BannerItem> dataList = NaviManager.getInstance()
									.getPubObjList();
							// Clears the list object NaviManager returns, so the cache is refilled
							// in place and a later loadBanners call answers from it whenever at
							// least one banner object was read.
							dataList.clear();
							for (int i = 0; i < length; i++) {
								JSONObject curObj = dataArray.optJSONObject(i);
								if (curObj != null) {
									BannerItem bannerItem = new BannerItem();
									bannerItem.id = curObj.optString("id", "");
									bannerItem.title = curObj
											.optString("title", "");
									bannerItem.imageUrl = curObj.optString(
											"imageurl", "");

									// A non-numeric "type" makes Integer.valueOf throw
									// NumberFormatException, which stops parsing with the list
									// cleared and only partly filled, and no callback is made.
									int type = Integer.valueOf(curObj.optString(
											"type", "-1"));
									bannerItem.type = type;

									JSONObject actionObj = curObj
											.optJSONObject("action");
									// Without an "action" object, actionType and actionUrl keep
									// the values BannerItem starts with.
									if (actionObj != null) {
										String actionType = actionObj
												.optString("type", "-1");
										bannerItem.actionType = Integer
												.valueOf(actionType);
										bannerItem.actionUrl = actionObj
												.optString("url", "");
									}

									dataList.add(bannerItem);
								}
							}
							// Same check as the cached path: 0 as soon as a "chexiaomi" banner is
							// found, otherwise -1.
							for (BannerItem bi : dataList) {
								if (bi.id.equals("chexiaomi"))
								{
									callback.onResult(0);
									return;
								}
							}
							callback.onResult(-1);
							return;
						}
					}
					callback.onResult(-1);
				}
			}, new Response2.ErrorListener() {
				@Override
				public void onErrorResponse(RequestError error) {
				}
			});
			getBanner.setTag("GET_BANNER");
			EnaviAplication.getInstance().getRequestQueue().add(getBanner);
		}
	}

	/**
	 * 获取产品信息，并回调产品类型。
	 */
	public static void fetchProductInfo(final BaseActivity activity, Callback call) {
		callback = call;
		String source = ChannelUtil.getMetaData(activity, "UMENG_CHANNEL");
		String id = HttpHelper.imsi;
		String product_stand = "chexiaomi";
		// sign is channel, HttpHelper.imsi and product name concatenated, e.g. "ch", "460" and
		// "chexiaomi" give "ch460chexiaomi"; openCarSistant and purchaseProduct build this same
		// URL.
		String sign_stand = source + id + product_stand;

		StringBuilder sb = new StringBuilder();
		sb.append(ServerUrls.getInstance().getCarsistantServer())
				.append("?type=search")
				.append("&product=")
				.append(product_stand)
				.append("&sign=")
				.append(sign_stand)
				.append("&channel=")
				.append(source);
		String reqUrl = sb.toString();
		JsonObjectRequest req = new JsonObjectRequest(0,
				reqUrl, new Response2.Listener<JSONObject>() {
			@Override
			public void onResponse(org.json.JSONObject jsonObject) {
				handleProductResponse(jsonObject);
			}

			public void handleProductResponse(JSONObject response) {
				// An absent or finishing activity drops the reply without calling back.
				if (activity == null || activity.isFinishing()) {
					return;
				}

				String code = response.optString("code", "-1");// 状态码
				if (code.equals("1")) {// 成功
					int dataType = response.optInt("type", -1);
					String dataStr = response.optString("data");
					JSONObject dataObj = null;
					// Type 0 parses "data" as JSON and type 1 decrypts it with DesCrypto's default
					// key first; a parse or decryption failure reports -1, and any other type
					// leaves dataObj null so no callback is made.
					switch (dataType) {
						case 0:
							try {
								dataObj = new JSONObject(dataStr);
							} catch (JSONException e) {
								callback.onResult(-1);
								return;
							}
							break;
						case 1:
							try {
								String dataStrDec = DesCrypto
										.decryptWithDefaultKey(dataStr);
								dataObj = new JSONObject(dataStrDec);
							} catch (JSONException e) {
								callback.onResult(-1);
								return;
							} catch (Exception e) {
								callback.onResult(-1);
								return;
							}
							break;
					}

					if (dataObj != null) {
						CarSistantInfo carSistantInfo = new CarSistantInfo();
						carSistantInfo.productName =
								dataObj.optString("prodname");//爱车秘书名称
						carSistantInfo.productId =
								dataObj.optString("productId");//产品id
						carSistantInfo.description =
								dataObj.optString("desc");//秘书描述
						carSistantInfo.price =
								dataObj.optString("price");//价格
						carSistantInfo.phone = dataObj.optString("phone");//电话

						// A non-numeric product "type" throws NumberFormatException here, before
						// the callback.
						int type =
								Integer.valueOf(dataObj.optString("type", "-1"));
						carSistantInfo.type = type;

						carSistantInfo.cardUrl =
								dataObj.optString("cardUrl", "");//card图地址
						carSistantInfo.bgImg =
								dataObj.optString("bgImg", "");//背景图地址
						carSistantInfo.iconImg =
								dataObj.optString("iconImg", "");//icon小图标地址

						// Only the type reaches the caller; the other parsed fields stay in this
						// local object.
						callback.onResult(carSistantInfo.type);
					}
				} else {
					callback.onResult(-1);
				}
			}
		}, new Response2.ErrorListener() {
			@Override
			public void onErrorResponse(RequestError error) {
			}
		});
		EnaviAplication.getInstance().getRequestQueue().add(req);
	}

	/**
	 * 搜索爱车秘书产品，跳转到页面
	 */
	public static void openCarSistant(final BaseActivity activity,
			final PoiBase poi) {
		String source = ChannelUtil.getMetaData(activity, "UMENG_CHANNEL");
		String id = HttpHelper.imsi;
		String product_stand = "chexiaomi";
		String sign_stand = source + id + product_stand;

		StringBuilder sb = new StringBuilder();
		sb.append(ServerUrls.getInstance().getCarsistantServer())
				.append("?type=search").append("&product=")
				.append(product_stand).append("&sign=").append(sign_stand)
				.append("&channel=").append(source);
		String reqUrl = sb.toString();

		// Final so the dialog's cancel listener below can cancel this request.
		final JsonObjectRequest req = new JsonObjectRequest(0,
				reqUrl, new Response2.Listener<JSONObject>() {
			@Override
			public void onResponse(org.json.JSONObject jsonObject) {
				handleCarSistantResponse(jsonObject);
			}

			public void handleCarSistantResponse(JSONObject response) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// Closes the shared loading dialog before any toast or new screen appears.
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
					dlg = null;
				}

				String code = response.optString("code", "-1");// 状态码
				if (code.equals("1")) {// 成功
					int dataType = response.optInt("type", -1);
					String dataStr = response.optString("data");
					JSONObject dataObj = null;
					switch (dataType) {
						case 0:
							try {
								dataObj = new JSONObject(dataStr);
							} catch (JSONException e) {
								CustomToast
										.makeToastFromResource(activity,
												R.string.server_parse_error, 0)
										.show();
								return;
							}
							break;
						case 1:
							try {
								String dataStrDec = DesCrypto
										.decryptWithDefaultKey(dataStr);
								dataObj = new JSONObject(dataStrDec);
							} catch (JSONException e) {
								CustomToast
										.makeToastFromResource(activity,
												R.string.server_parse_error, 0)
										.show();
								return;
							} catch (Exception e) {
								CustomToast
										.makeToastFromResource(activity,
												R.string.server_parse_error, 0)
										.show();
								return;
							}
							break;
					}

					if (dataObj != null) {
						CarSistantInfo carSistantInfo = new CarSistantInfo();
						carSistantInfo.productName = dataObj
								.optString("prodname");// 爱车秘书名称
						carSistantInfo.productId = dataObj
								.optString("productId");// 产品id
						carSistantInfo.description = dataObj.optString("desc");// 秘书描述
						carSistantInfo.price = dataObj.optString("price");// 价格
						carSistantInfo.phone = dataObj.optString("phone");// 电话

						int type = Integer.valueOf(dataObj.optString("type",
								"-1"));
						carSistantInfo.type = type;

						carSistantInfo.cardUrl = dataObj.optString("cardUrl",
								"");// card图地址
						carSistantInfo.bgImg = dataObj.optString("bgImg", "");// 背景图地址
						carSistantInfo.iconImg = dataObj
								.optString("iconImg", "");// icon小图标地址

						// Opens CarSistantAct with the parsed info under "CAR_SISTANT_INFO" and,
						// when a POI was passed, the POI under CENTER_POINT, using request code 0.
						Intent intent = new Intent();
						intent.setClass(activity, CarSistantAct.class);
						intent.putExtra("CAR_SISTANT_INFO",
								carSistantInfo);
						if (poi != null) {
							intent.putExtra(centerPointKey, poi);
						}
						activity.startActivityForResult(intent, 0);
					}
				} else {
					// Uses the server's "message", or a fixed default when the reply has none.
					String message = response.optString("message", "请求信息错误");
					CustomToast.makeToast(activity, message, 0).show();
				}
			}

		}, new Response2.ErrorListener() {
			@Override
			public void onErrorResponse(RequestError error) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
					dlg = null;
				}
				// Shows the request error's text with a retry hint appended.
				CustomToast.makeToast(activity,
						error.getErrorMessage() + ",请稍后再试", 0).show();
			}
		});

		// The request is queued before the dialog exists; cancelling the dialog cancels this
		// request through req.
		EnaviAplication.getInstance().getRequestQueue().add(req);
		dlg = new SingleGearLoadingDialog(activity);
		dlg.setTitleText("请等待");
		dlg.setMessageText("正在努力为您搜索…");
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (req != null) {
					req.cancel();
				}
			}
		});
		dlg.show();
	}

	/**
	 * Delegates straight to purchaseProduct.
	 */
	public static void startPurchase(final BaseActivity activity) {
		purchaseProduct(activity);
	}

	/**
	 * 查询爱车秘书产品，并且根据相关信息购买产品。
	 */
	public static void purchaseProduct(final BaseActivity activity) {
		String source = ChannelUtil.getMetaData(activity, "UMENG_CHANNEL");
		String id = HttpHelper.imsi;
		String product_stand = "chexiaomi";
		String sign_stand = source + id + product_stand;

		StringBuilder sb = new StringBuilder();
		sb.append(ServerUrls.getInstance().getCarsistantServer())
				.append("?type=search").append("&product=")
				.append(product_stand).append("&sign=").append(sign_stand)
				.append("&channel=").append(source);
		String reqUrl = sb.toString();

		final JsonObjectRequest req = new JsonObjectRequest(0,
				reqUrl, new Response2.Listener<JSONObject>() {
			@Override
			public void onResponse(org.json.JSONObject jsonObject) {
				handlePurchaseResponse(jsonObject);
			}

			public void handlePurchaseResponse(JSONObject response) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
					dlg = null;
				}

				String code = response.optString("code", "-1");// 状态码
				if (code.equals("1")) {// 成功
					int dataType = response.optInt("type", -1);
					String dataStr = response.optString("data");
					JSONObject dataObj = null;
					switch (dataType) {
						case 0:
							try {
								dataObj = new JSONObject(dataStr);
							} catch (JSONException e) {
								CustomToast
										.makeToastFromResource(activity,
												R.string.server_parse_error, 0)
										.show();
								return;
							}
							break;
						case 1:
							try {
								String dataStrDec = DesCrypto
										.decryptWithDefaultKey(dataStr);
								dataObj = new JSONObject(dataStrDec);
							} catch (JSONException e) {
								CustomToast
										.makeToastFromResource(activity,
												R.string.server_parse_error, 0)
										.show();
								return;
							} catch (Exception e) {
								CustomToast
										.makeToastFromResource(activity,
												R.string.server_parse_error, 0)
										.show();
								return;
							}
							break;
					}

					if (dataObj != null) {
						CarSistantInfo carSistantInfo = new CarSistantInfo();
						carSistantInfo.productName = dataObj
								.optString("prodname");// 爱车秘书名称
						carSistantInfo.productId = dataObj
								.optString("productId");// 产品id
						carSistantInfo.description = dataObj.optString("desc");// 秘书描述
						carSistantInfo.price = dataObj.optString("price");// 价格
						carSistantInfo.phone = dataObj.optString("phone");// 电话

						int type = Integer.valueOf(dataObj.optString("type",
								"-1"));
						carSistantInfo.type = type;

						carSistantInfo.cardUrl = dataObj.optString("cardUrl",
								"");// card图地址
						carSistantInfo.bgImg = dataObj.optString("bgImg", "");// 背景图地址
						carSistantInfo.iconImg = dataObj
								.optString("iconImg", "");// icon小图标地址

						// The OrderData held by NaviManager receives order status "1", product id
						// and type before the unsubscribe confirmation is built.
						OrderData orderData = NaviManager.getInstance()
								.getToolsHelper();
						Handler handler = null;
						// Type 0 records the order and asks to confirm unsubscribing; types 3, 6
						// and 7 start a payment whose outcome arrives through the Handler; any
						// other type does nothing after the dialog is closed.
						switch (carSistantInfo.type) {
							case 0:
								orderData.setOrderStatus("1");
								orderData.setProductId(carSistantInfo.productId);
								orderData.setProductType("" + carSistantInfo.type);
								showCancelConfirm(activity, carSistantInfo);
								break;
							case 3:
							case 6:
							case 7:
								handler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										// Compares the exact class, so only a WebViewAct caller,
										// not a subclass of it, has its page refreshed.
										if (activity.getClass() == WebViewAct.class) {
											((WebViewAct) activity)
													.refreahWebView();
										}
										// A message whose what is 292 shows no toast; others show
										// the attached BaseResponse message when there is one.
										if (msg.what != 292) {
											BaseResponse res = (BaseResponse) msg.obj;
											if (res != null) {
												CustomToast.makeToast(activity,
														res.getRes_message(),
														1000).show();
											}
										}
									}
								};
								FeeManager.startPayment(activity, handler,
										HttpHelper.mdn,
										"90009790", 2);// 爱车秘书
								break;
						}
					}
				} else {
					String message = response.optString("message", "请求信息错误");
					CustomToast.makeToast(activity, message, 0).show();
				}
			}

		}, new Response2.ErrorListener() {
			@Override
			public void onErrorResponse(RequestError error) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
					dlg = null;
				}
				CustomToast.makeToast(activity,
						error.getErrorMessage() + ",请稍后再试", 0).show();
			}
		});

		EnaviAplication.getInstance().getRequestQueue().add(req);
		dlg = new SingleGearLoadingDialog(activity);
		dlg.setTitleText("请等待");
		dlg.setMessageText("正在加载数据…");
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (req != null) {
					req.cancel();
				}
			}
		});
		dlg.show();
	}

	/**
	 * 退订爱车秘书的确认框
	 */
	public static void showCancelConfirm(final Activity activity,
			final CarSistantInfo carSistantInfo) {
		// Sets up a confirm button that unsubscribes carSistantInfo.productId through FeeManager2,
		// a second button labelled from R.string.ui_cancle whose click does nothing, and a key
		// listener.
		final CustomAlertDialog confirm = new CustomAlertDialog(activity);
		confirm.setTitle("提示");
		confirm.setPositiveBackground(R.drawable.btn_red_selector);
		confirm.setMessage("您确定要退订此业务吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						FeeManager2 fee = new FeeManager2(activity);
						fee.unsubscribe(carSistantInfo.productId);
					}
				})
				.setPositiveButtonRes(R.string.ui_cancle,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						// Returning true consumes the search key; every other key is passed on.
						if (keyCode == KeyEvent.KEYCODE_SEARCH)
							return true;
						return false;
					}
				});
	}

	public static void searchAround(final BaseActivity activity,
			final PoiBase poi) {
		// Without a POI a toast is shown and nothing is sent.
		if (poi == null) {
			CustomToast.makeToast(activity, "尚未获取到位置，请稍后再试",
					0).show();
			return;
		}

		String lon = "0";
		String lat = "0";

		if (poi != null) {
			// Each coordinate is divided by 3600000.0 and encrypted with DesCrypto's default key;
			// if encryption throws, the plain value is sent instead, e.g. the longitude alone may
			// go unencrypted while the latitude is encrypted.
			try {
				lon = DesCrypto.encryptWithDefaultKey(String.valueOf(poi.x
						/ 3600000.0));
			} catch (Exception e) {
				lon = String.valueOf(poi.x / 3600000.0);
			}
			try {
				lat = DesCrypto.encryptWithDefaultKey(String.valueOf(poi.y
						/ 3600000.0));
			} catch (Exception e) {
				lat = String.valueOf(poi.y / 3600000.0);
			}
		}

		StringBuilder sb = new StringBuilder();
		// The query always sends type=1 and r=50 alongside the point.
		sb.append(ServerUrls.getInstance().getAroundServer())
				.append("lon=").append(lon).append("&lat=").append(lat)
				.append("&type=1").append("&r=50");

		String reqUrl = sb.toString();
		final StreamRequest req = new StreamRequest(0,
				reqUrl, new Response2.Listener<InputStream>() {
			@Override
			public void onResponse(InputStream inputStream) {
				handleAroundStream(inputStream);
			}

			public void handleAroundStream(InputStream response) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
					dlg = null;
				}
				if (response == null) {
					CustomToast.makeToast(activity, "没有获取到数据", 0).show();
				}

				// parseCouponPois turns the XML stream into a SearchResult; null or an empty POI
				// list shows the no-data toast instead of opening a screen.
				SearchResult searchResult = XmlResponseParser
						.parseCouponPois(response);

				if (searchResult == null || searchResult.getPois().size() <= 0) {
					CustomToast.makeToast(activity, "没有获取到数据", 0).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(activity, AroundList.class);
					intent.putExtra(carSistantFlagKey, true);
					intent.putExtra("PoiListType", 0);
					intent.putExtra("entry", "SearchPoi");
					intent.putExtra("PoiListEntry", 2);
					// The category name "服务商家" is stored in AppState.lastQuery and on the result,
					// so both carry the same label into AroundList.
					AppState.lastQuery = "服务商家";
					searchResult.setCategoryName(AppState.lastQuery);
					intent.putExtra("AroundSearchData", searchResult);
					activity.startActivityForResult(intent, 0);
				}
			}

		}, new Response2.ErrorListener() {
			@Override
			public void onErrorResponse(RequestError error) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
					dlg = null;
				}
				CustomToast.makeToast(activity,
						error.getErrorMessage() + ",请稍后再试", 0).show();
			}
		});

		EnaviAplication.getInstance().getRequestQueue().add(req);
		// Same loading dialog as the other searches; cancelling it cancels req, and whichever
		// listener runs first dismisses it.
		dlg = new SingleGearLoadingDialog(activity);
		dlg.setTitleText("请等待");
		dlg.setMessageText("正在努力为您搜索…");
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (req != null) {
					req.cancel();
				}
			}
		});
		dlg.show();
	}

}
