/*
 * Drives the order and unsubscribe flows for paid features. Background threads and tasks query the
 * server, and their results come back as Handler messages; handleDialogMessage turns those
 * messages into Activity-managed dialogs built by createDialog. getPayTypeWithParam fetches the
 * order info, decodes it, and stores product, price-list and feature-status data on the shared
 * OrderData and FeeFunctionPoint objects; it returns either a pay type or an "error=" code. Static
 * fields hold the running poll thread, query thread and timeout Timer, so message handlers and
 * dialog cancel listeners can stop them. errorCode must be set before the error dialogs are built,
 * and HttpHelper.cxcc, taken from the response's nwf field, picks which order-created dialog or
 * navigation path is used.
 */
package com.evleria.fee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.enavi.Act.WebViewForThirdParty;
import com.evleria.gateway.ProvinceListTask;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.OrderData;
import com.evleria.tools.RequestUrlBuilder;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.LoginController;

/**
 * Serializable, but its only instance state is handler and orderData; most state is static and
 * shared by every instance and by the worker threads and timer tasks.
 */
public class FeeManager implements Serializable {
	/**
	 * Message what codes handled by handleDialogMessage. The timer tasks and
	 * sendOrderSuccessMessage post MSG_ORDER_DIALOG with a dialog id as the message object.
	 */
	public static final int MSG_ORDER_DIALOG = 8192;
	/**
	 * Has the same value 8192 as MSG_ORDER_DIALOG, so both names reach the same case in
	 * handleDialogMessage.
	 */
	public static final int MSG_ORDER_RESULT = 8192;
	public static final int MSG_SHOW_PROGRESS = 8193;
	public static final int MSG_HIDE_PROGRESS = 8194;
	public static final int MSG_SHOW_ERROR = 8195;
	public static final int MSG_QUERY_ERROR = 8196;
	public static final int MSG_SHOW_NETWORK_DIALOG = 8197;
	public static final int MSG_SHOW_WIRELESS_SETTINGS = 8198;
	public static final int MSG_NETWORK_CHECK = 8199;
	public static final int MSG_SHOW_UNSUBSCRIBE_ERROR = 8201;
	public static final int MSG_SHOW_CANCEL_PROGRESS = 8202;
	public static final int MSG_HIDE_CANCEL_PROGRESS = 8203;
	public static final int MSG_SHOW_NETWORK_ERROR = 8204;
	/**
	 * Also used as an Activity result code: version 201 passes it to setResult when the order flow
	 * closes.
	 */
	public static final int MSG_RESULT_CLOSE = 8205;
	public static final int MSG_RESERVED_O = 8206;
	public static final int MSG_RESERVED_P = 8207;
	public static final int MSG_RESERVED_Q = 8208;
	public static final int MSG_RESERVED_R = 8209;
	public static final int MSG_RESERVED_S = 8210;
	public static final int MSG_RESERVED_T = 8211;
	public static final int MSG_RESERVED_U = 8212;
	public static final int MSG_RESERVED_V = 8213;
	public static final int MSG_RESERVED_W = 8214;
	public static final int MSG_RESERVED_X = 8215;
	public static final int MSG_RESERVED_Y = 8216;
	public static final int MSG_RESERVED_Z = 8217;
	public static final int MSG_RESERVED_AA = 8218;
	/**
	 * Alias for 8218. queryOrderIfEnabled passes the same number as the message object of
	 * MSG_QUERY_ERROR.
	 */
	public static final int MSG_RESULT_SUCCESS = MSG_RESERVED_AA;
	public static final int MSG_RESERVED_AC = 8219;
	public static final int MSG_RESERVED_AD = 8220;
	public static final int MSG_RESERVED_AE = 8221;
	public static final int MSG_RESERVED_AF = 8222;
	public static final int MSG_RESERVED_AG = 8223;

	/**
	 * Prefix of every failure string from getPayTypeWithParam; it is also checked on login and
	 * HttpHelper.postString results. A return value without it is a pay type.
	 */
	public static final String ERROR_PREFIX = "error=";

	public static final int MSG_RESERVED_AI = 8392;

	/**
	 * getPayTypeWithParam appends codes 8393 to 8397 to ERROR_PREFIX. AJ means no IMSI; AK a login
	 * or network failure; AL missing or rejected order data, and it is the default. AM means no
	 * usable MDN or server result 105; AN an exception while parsing.
	 */
	public static final int MSG_RESERVED_AJ = 8393;

	public static final int MSG_RESERVED_AK = 8394;

	public static final int MSG_RESERVED_AL = 8395;

	public static final int MSG_RESERVED_AM = 8396;

	public static final int MSG_RESERVED_AN = 8397;

	/**
	 * Dialog ids passed to Activity.showDialog and removeDialog. They must match the cases in
	 * createDialog, which returns null for ids it has no case for, such as the UNUSED ones.
	 */
	public static final int DIALOG_UNUSED_H = 4096;
	public static final int DIALOG_NETWORK_ERROR = 4097;
	public static final int DIALOG_ALREADY_ORDERED = 4098;
	public static final int DIALOG_UNUSED_K = 4099;
	public static final int DIALOG_ORDER_CREATED = 4100;
	public static final int DIALOG_NETWORK_TIMEOUT = 4101;
	public static final int DIALOG_ERROR_MESSAGE = 4102;
	public static final int DIALOG_NETWORK_UNAVAILABLE = 4103;
	public static final int DIALOG_UNUSED_P = 4104;
	public static final int DIALOG_ORDER_PROGRESS = 4105;
	public static final int DIALOG_CANCEL_PROGRESS = 4106;
	public static final int DIALOG_UNSUBSCRIBE_INFO = 4107;
	private static final long serialVersionUID = 6538542130497310853L;
	public static final int DIALOG_ALREADY_UNSUBSCRIBED = 4108;
	public static final int DIALOG_FREE_TRIAL = 4109;
	public static final int DIALOG_UNSUBSCRIBE_INFO_TWO = 4110;
	public static final int DIALOG_UNSUBSCRIBE_FAILED = 4111;
	public static final int DIALOG_NOT_ORDERED = 4112;
	public static final int DIALOG_SERVICE_BUSY = 4113;
	public static final int DIALOG_TRIAL_ACTIVATED = 4114;
	/**
	 * Timer that posts DIALOG_NETWORK_TIMEOUT after 60 s (startPolling) or 120 s
	 * (startTimeoutRequest). Result messages and dialog cancel listeners cancel it so the timeout
	 * dialog does not appear after an answer.
	 */
	private static Timer timeoutTimer = null;
	/**
	 * Poll thread started by startPolling; only one is tracked, because startPolling cancels the
	 * previous one first.
	 */
	private static BuyThread2 pollTask = null;
	private static BuyThread requestTask = null;
	/**
	 * Text shown by DIALOG_ERROR_MESSAGE and inserted into DIALOG_UNSUBSCRIBE_FAILED.
	 * handleDialogMessage writes it from msg.obj right before showing those dialogs, because
	 * createDialog reads it when it builds them.
	 */
	private static String errorCode = null;
	/**
	 * OrderQueryThread started by startTimeoutRequest. The unsubscribe dialogs' cancel listeners
	 * and the 120 s timeout task cancel it.
	 */
	private static OrderQueryThread timeoutRequest = null;
	/**
	 * Pay type adopted while parsing the order info; getPayTypeWithParam returns it on success.
	 */
	public static String payType = "";
	/**
	 * Pay type kept between queries. For version 201 with isUpdate true, a non-empty value is
	 * returned without contacting the server. The price-list loop also compares each entry's type
	 * against it.
	 */
	public static String currentPayType = "";
	/**
	 * Raw order-info body, stored before JSON parsing, so it is kept even when parsing then fails.
	 */
	public static String lastResponse = null;
	/**
	 * Description of the price-list entry whose type was last adopted as the pay type.
	 */
	public static String productDesc = null;
	/**
	 * Set to true by setFeeCheck and by every getPayTypeWithParam call that does not return the
	 * cached type.
	 */
	public static boolean requestFlag = false;
	public static String pendingUrl = null;

	public static long lastQueryTime = 0L;

	/**
	 * handler stays null until setHandler is called, and queryOrderInfo and both cityId-gated
	 * queries pass that field to UserVerifyTask. orderData is the shared OrderData from
	 * NaviManager, so anything parsed here is seen by all readers of getToolsHelper().
	 */
	public FeeManager() {
		handler = null;
		orderData = NaviManager.getInstance().getToolsHelper();
	}

	private Handler handler;
	private OrderData orderData;

	/**
	 * Returns false, doing nothing, when the activity is null or finishing or the code has no
	 * case, so the caller can handle the message itself. Returns true after acting.
	 */
	public static boolean handleDialogMessage(final Activity activity,
			Message msg) {
		if (activity == null || activity != null && activity.isFinishing())
			return false;
		switch (msg.what) {
		// msg.obj carries a dialog id read through toString and parseInt, so it must be non-null
		// and numeric; the posting code here always passes an Integer. The pending timeout is
		// cancelled first, since a result has arrived.
		case 8192:
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			// For an order created while cxcc is neither "0" nor "-1", version 201 opens
			// WebViewForThirdParty with a payment URL built from order number, phone and product
			// id. Other versions go to MapActivity, and the current activity finishes in both
			// cases.
			if (Integer.parseInt(msg.obj.toString()) == DIALOG_ORDER_CREATED
					&& !HttpHelper.cxcc.equals("0")
					&& !HttpHelper.cxcc.equals("-1")) {
				if (FeatureFlags.getVersionString().equals("201")) {
					OrderData toolsHelper = NaviManager.getInstance()
							.getToolsHelper();
					String url = new RequestUrlBuilder().buildRequestUrl(
							toolsHelper.getOrderNo(), toolsHelper.getPhone(),
							toolsHelper.getProductId());
					Intent intent = new Intent(activity,
							WebViewForThirdParty.class);
					intent.putExtra("url", url);
					intent.putExtra("topTitle", "支付方式");
					activity.startActivityForResult(intent, 257);
					activity.finish();
				} else {
					activity.startActivity(new Intent(activity,
							MapActivity.class));
					activity.finish();
				}
			} else if (!HttpHelper.cxcc.equals("0")) {
				activity.removeDialog(Integer.parseInt(msg.obj.toString()));
				activity.showDialog(Integer.parseInt(msg.obj.toString()));
			} else {
				if (FeatureFlags.getVersionString().equals("201"))
					activity.setResult(MSG_RESULT_CLOSE);
				else
					activity.startActivity(new Intent(activity, MapActivity.class));
			}
			break;

		// removeDialog forces a new spinner, so its text reflects the current order status.
		case 8193:
			activity.removeDialog(4105);
			activity.showDialog(4105);
			break;

		// MapConstants.widget is dismissed too, because it holds the most recently created
		// spinner.
		case 8194:
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			activity.removeDialog(4105);
			if (MapConstants.widget != null)
				MapConstants.widget.dismiss();
			break;

		case 8195:
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			// With a null obj, errorCode keeps its previous text.
			if (msg.obj != null)
				errorCode = msg.obj.toString();
			activity.showDialog(DIALOG_ERROR_MESSAGE);
			break;
		// Same handling as MSG_SHOW_ERROR, but for the unsubscribe-failure dialog, which embeds
		// errorCode in its message.
		case MSG_SHOW_UNSUBSCRIBE_ERROR:
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			if (msg.obj != null)
				errorCode = msg.obj.toString();
			activity.showDialog(DIALOG_UNSUBSCRIBE_FAILED);
			break;

		// The user cannot cancel this spinner; it closes only through MSG_HIDE_CANCEL_PROGRESS.
		case MSG_SHOW_CANCEL_PROGRESS:
			activity.removeDialog(DIALOG_CANCEL_PROGRESS);
			activity.showDialog(DIALOG_CANCEL_PROGRESS);
			break;

		case MSG_HIDE_CANCEL_PROGRESS:
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
			activity.removeDialog(DIALOG_CANCEL_PROGRESS);
			if (MapConstants.widget != null)
				MapConstants.widget.dismiss();
			break;

		case MSG_SHOW_NETWORK_ERROR:
			activity.removeDialog(DIALOG_NETWORK_ERROR);
			activity.showDialog(DIALOG_NETWORK_ERROR);
			break;

		default:
			return false;
		}
		return true;
	}

	/**
	 * Builds the dialog for an id used with showDialog, or returns null when no case matches.
	 * Every alert blocks cancel on outside touch. All alerts except DIALOG_NETWORK_UNAVAILABLE
	 * consume key code 84. Cancel listeners stop whichever of timeoutTimer, timeoutRequest and
	 * pollTask the dialog relates to, and several also leave the activity.
	 */
	public static Dialog createDialog(final Activity activity, int dialogType) {
		Dialog dialog = null;

		switch (dialogType) {
		case DIALOG_NETWORK_ERROR:
			CustomAlertDialog dlgNetError = new CustomAlertDialog(activity);

			dlgNetError.setTitle("提示");
			dlgNetError.setMessage("网络请求失败，如果您未开启数据网络，请先开启。");
			dlgNetError.setCanceledOnTouchOutside(false);

			dlgNetError
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg,
										int which) {
									// Buttons cancel instead of dismissing, so the
									// OnCancelListener runs and stops pending work.
									dlg.cancel();
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Returning true for key code 84 consumes that key; other keys get
							// default handling.
							return keyCode == 84;
						}
					});

			// A network error aborts both the query thread and the poll thread, along with the
			// timer.
			dlgNetError.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (timeoutTimer != null) {
								timeoutTimer.cancel();
							}
							if (timeoutRequest != null) {
								timeoutRequest.cancel();
								timeoutRequest = null;
							}
							if (pollTask != null) {
								pollTask.cancel();
								pollTask = null;
							}
						}
					});

			dialog = dlgNetError;
			break;

		case DIALOG_ALREADY_ORDERED:
			CustomAlertDialog dlgAlreadyOrdered = new CustomAlertDialog(activity);
			dlgAlreadyOrdered.setTitle("提示");
			dlgAlreadyOrdered.setMessage("已经订购，无需再次订购");
			dlgAlreadyOrdered.setCanceledOnTouchOutside(false);
			dlgAlreadyOrdered
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							dlg.cancel();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == 84)
								return true;
							return false;
						}
					});

			// Leaving this dialog by any route ends the flow: version 201 closes with
			// MSG_RESULT_CLOSE, and other versions return to MapActivity.
			dlgAlreadyOrdered.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (FeatureFlags.getVersionString().equals("201")) {
								activity.setResult(MSG_RESULT_CLOSE);
								activity.finish();
							} else {
								activity.startActivity(new Intent(activity,
										MapActivity.class));
								activity.finish();
							}
						}
					});

			dialog = dlgAlreadyOrdered;
			break;

		case DIALOG_ERROR_MESSAGE:
			CustomAlertDialog dlgErrMsg = new CustomAlertDialog(activity);
			dlgErrMsg.setTitle("提示");
			// errorCode is read only when the dialog is built, so it must already be set by
			// MSG_SHOW_ERROR handling.
			dlgErrMsg.setMessage(errorCode);
			dlgErrMsg.setCanceledOnTouchOutside(false);
			dlgErrMsg
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							dlg.cancel();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == 84)
								return true;
							return false;
						}
					});
			dlgErrMsg.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (timeoutTimer != null)
								timeoutTimer.cancel();
							if (pollTask != null) {
								pollTask.cancel();
								pollTask = null;
							}
						}
					});

			dialog = dlgErrMsg;
			break;

		case DIALOG_ORDER_CREATED:
			// cxcc, the nwf value from the order info, picks the variant. "0" gives a notice about
			// a follow-up SMS and then leaves the activity; "1" asks whether to pay now.
			if (HttpHelper.cxcc.equals("0")) {
				CustomAlertDialog dlgOrderOnly = new CustomAlertDialog(activity);
				dlgOrderOnly.setTitle("提示");
				dlgOrderOnly.setCanceledOnTouchOutside(false);
				dlgOrderOnly.setMessage("感谢订购示例地图业务，您将收到1条短信，请根据短信提示进行后续操作。");
				dlgOrderOnly
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dlg, int which) {
								if (FeatureFlags.getVersionString().equals("201")) {
									activity.setResult(MSG_RESULT_CLOSE);
									activity.finish();
								} else {
									activity.startActivity(new Intent(activity,
											MapActivity.class));
									activity.finish();
								}

								dlg.cancel();
							}
						})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == 84)
									return true;
								return false;
							}
						});

				dlgOrderOnly.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dlg) {
								if (FeatureFlags.getVersionString().equals("201")) {
									activity.setResult(MSG_RESULT_CLOSE);
									activity.finish();
								} else {
									activity.startActivity(new Intent(activity,
											MapActivity.class));
									activity.finish();
								}
							}
						});

				dialog = dlgOrderOnly;
				break;
			} else if (HttpHelper.cxcc.equals("1")) {
				CustomAlertDialog dlgOrderPayment = new CustomAlertDialog(activity);
				dlgOrderPayment.setTitle("提示");
				dlgOrderPayment.setCanceledOnTouchOutside(false);
				dlgOrderPayment
						.setMessage("感谢订购示例地图业务，您的订单创建成功，是否现在进行支付？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dlg,
											int which) {
										// Same routing as the order-created branch of
										// handleDialogMessage: version 201 opens the payment page,
										// and other versions go to MapActivity.
										if (FeatureFlags.getVersionString().equals("201")) {
											OrderData toolsHelper = NaviManager
													.getInstance().getToolsHelper();
											String url = new RequestUrlBuilder()
													.buildRequestUrl(
															toolsHelper.getOrderNo(),
															toolsHelper.getPhone(),
															toolsHelper.getProductId());
											Intent intent = new Intent(activity,
													WebViewForThirdParty.class);
											intent.putExtra("url", url);
											intent.putExtra("topTitle", "支付方式");
											activity.startActivityForResult(intent, 257);
											
											activity.finish();
										} else {
											activity.startActivity(new Intent(
													activity, MapActivity.class));
											activity.finish();
										}

										dlg.cancel();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dlg,
											int which) {
										// Only drops the cached dialog, so the next showDialog
										// rebuilds it; the activity stays open.
										activity.removeDialog(DIALOG_ORDER_CREATED);
									}
								})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == 84)
									return true;

								return false;
							}
						});

				// Cancelling the payment prompt stops no threads or timers.
				dlgOrderPayment
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dlg) {
							}
						});

				dialog = dlgOrderPayment;
				break;
			}
			// any other network flag falls through to the progress dialog below

		case DIALOG_CANCEL_PROGRESS:
			// MapConstants.widget is shared with handleDialogMessage, which dismisses it on the
			// hide messages. Each new spinner replaces the reference, so only the latest one is
			// reachable there.
			MapConstants.widget = new SingleGearLoadingDialog(activity);

			MapConstants.widget.setTitleText("示例地图");
			MapConstants.widget.setMessageText("正在发送退订请求");
			MapConstants.widget.setCancelable(false);

			MapConstants.widget
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (timeoutTimer != null)
								timeoutTimer.cancel();
							if (timeoutRequest != null) {
								timeoutRequest.cancel();
								timeoutRequest = null;
							}
						}
					});

			dialog = MapConstants.widget;
			break;

		// This is the dialog the timeout tasks of startPolling and startTimeoutRequest post.
		// Cancelling it stops the poll thread.
		case DIALOG_NETWORK_TIMEOUT:
			CustomAlertDialog dlgNetTimeout = new CustomAlertDialog(activity);
			dlgNetTimeout.setTitle("提示");
			dlgNetTimeout.setMessage("网络暂时无法连接，请稍后再试！");
			dlgNetTimeout.setCanceledOnTouchOutside(false);
			dlgNetTimeout
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							dlg.cancel();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == 84)
								return true;
							return false;
						}
					});
			dlgNetTimeout.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (pollTask != null) {
								pollTask.cancel();
								pollTask = null;
							}
						}
					});

			dialog = dlgNetTimeout;
			break;

		case DIALOG_NETWORK_UNAVAILABLE:
			// The only alert without a key listener. Cancelling it stops the poll thread.
			CustomAlertDialog netUnavailable = new CustomAlertDialog(activity);
			netUnavailable.setTitle("提示");
			netUnavailable.setMessage("当前网络不可用，请检查手机网络连接是否已启用！");

			netUnavailable.setCanceledOnTouchOutside(false);
			
			netUnavailable.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg,
										int which) {
									dlg.cancel();
								}
							});

			netUnavailable.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (pollTask != null) {
								pollTask.cancel();
								pollTask = null;
							}
						}
					});

			dialog = netUnavailable;
			break;

		case DIALOG_ORDER_PROGRESS:
			MapConstants.widget = new SingleGearLoadingDialog(activity);

			MapConstants.widget.setTitleText("示例地图");
			// Order status "-1" selects generic "sending request" text instead of the
			// order-specific text. A null OrderData also falls back to the order text.
			if(NaviManager.getInstance().getToolsHelper() != null &&"-1".equals(NaviManager.getInstance().getToolsHelper().getOrderStatus())){
				MapConstants.widget.setMessageText("正在发送请求");
			}
			else{
				MapConstants.widget.setMessageText("正在发送订购请求");
			}
			// Unlike the unsubscribe spinner, the user can cancel this one, which stops the timer
			// and the poll thread.
			MapConstants.widget.setCancelable(true);

			MapConstants.widget
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (timeoutTimer != null)
								timeoutTimer.cancel();
							if (pollTask != null) {
								pollTask.cancel();
								pollTask = null;
							}
						}
					});

			dialog = MapConstants.widget;
			break;

		case DIALOG_UNSUBSCRIBE_INFO:
			// The message comes from the shared OrderData's getUnsubscribe(), so NaviManager must
			// hold a non-null OrderData here.
			OrderData orderHelper = NaviManager.getInstance().getToolsHelper();
			CustomAlertDialog dlgUnsubInfo = new CustomAlertDialog(activity);
			dlgUnsubInfo.setTitle("提示");
			dlgUnsubInfo.setMessage(orderHelper.getUnsubscribe());
			dlgUnsubInfo.setCanceledOnTouchOutside(false);
			dlgUnsubInfo
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							dlg.cancel();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == 84)
								return true;
							return false;
						}
					});

			dlgUnsubInfo.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (timeoutTimer != null)
								timeoutTimer.cancel();
							if (timeoutRequest != null) {
								timeoutRequest.cancel();
								timeoutRequest = null;
							}
							// Stops the query thread and timer, then finishes the activity.
							activity.finish();
						}
					});

			dialog = dlgUnsubInfo;
			break;

		// Cancelling works like DIALOG_UNSUBSCRIBE_INFO: stop the query thread and timer, then
		// finish. FREE_TRIAL, UNSUBSCRIBE_INFO_TWO and NOT_ORDERED behave the same way.
		case DIALOG_ALREADY_UNSUBSCRIBED:
			CustomAlertDialog dlgAlreadyUnsub = new CustomAlertDialog(activity);
			dlgAlreadyUnsub.setTitle("提示");
			dlgAlreadyUnsub.setMessage("尊敬的用户，您已退订本业务，无需再次退订。");

			dlgAlreadyUnsub.setCanceledOnTouchOutside(false);
			dlgAlreadyUnsub
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							dlg.cancel();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == 84)
								return true;
							return false;
						}
					});
			dlgAlreadyUnsub.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (timeoutTimer != null)
								timeoutTimer.cancel();
							if (timeoutRequest != null) {
								timeoutRequest.cancel();
								timeoutRequest = null;
							}

							activity.finish();
						}
					});

			dialog = dlgAlreadyUnsub;
			break;
		case DIALOG_FREE_TRIAL:
			CustomAlertDialog dlgFreeTrial = new CustomAlertDialog(activity);
			dlgFreeTrial.setTitle("提示");
			dlgFreeTrial.setMessage("尊敬的用户，您目前处于免费试用期，无需退订。");
			dlgFreeTrial.setCanceledOnTouchOutside(false);
			dlgFreeTrial
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							dlg.cancel();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == 84)
								return true;
							return false;
						}
					});
			dlgFreeTrial.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (timeoutTimer != null)
								timeoutTimer.cancel();
							if (timeoutRequest != null) {
								timeoutRequest.cancel();
								timeoutRequest = null;
							}

							activity.finish();
						}
					});

			dialog = dlgFreeTrial;
			break;
		case DIALOG_UNSUBSCRIBE_INFO_TWO:
			OrderData orderHelperTwo = NaviManager.getInstance()
					.getToolsHelper();
			CustomAlertDialog dlgUnsubInfoTwo = new CustomAlertDialog(activity);
			dlgUnsubInfoTwo.setTitle("提示");
			dlgUnsubInfoTwo.setMessage(orderHelperTwo.getUnsubscribe());
			dlgUnsubInfoTwo.setCanceledOnTouchOutside(false);
			dlgUnsubInfoTwo
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							dlg.cancel();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == 84)
								return true;
							return false;
						}
					});

			dlgUnsubInfoTwo.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (timeoutTimer != null)
								timeoutTimer.cancel();
							if (timeoutRequest != null) {
								timeoutRequest.cancel();
								timeoutRequest = null;
							}

							activity.finish();
						}
					});

			dialog = dlgUnsubInfoTwo;
			break;
		// Unlike the other unsubscribe dialogs, cancelling this one stops work but leaves the
		// activity open.
		case DIALOG_UNSUBSCRIBE_FAILED:
			CustomAlertDialog dlgUnsubFail = new CustomAlertDialog(activity);
			dlgUnsubFail.setTitle("提示");
			// errorCode is captured when this instance is built; MSG_SHOW_UNSUBSCRIBE_ERROR sets
			// it just before showDialog.
			dlgUnsubFail.setMessage("退订失败，错误代码:" + errorCode + "。客服:4001234567");
			dlgUnsubFail.setCanceledOnTouchOutside(false);
			
			dlgUnsubFail
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							dlg.cancel();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == 84)
								return true;
							return false;
						}
					});

			dlgUnsubFail.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (timeoutTimer != null)
								timeoutTimer.cancel();
							if (timeoutRequest != null) {
								timeoutRequest.cancel();
								timeoutRequest = null;
							}
						}
					});

			dialog = dlgUnsubFail;
			break;
		case DIALOG_NOT_ORDERED:
			CustomAlertDialog dlgNotOrdered = new CustomAlertDialog(activity);
			dlgNotOrdered.setTitle("提示");
			dlgNotOrdered.setMessage("尊敬的用户，您尚未订购，无需退订。");
			dlgNotOrdered.setCanceledOnTouchOutside(false);
			dlgNotOrdered
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							dlg.cancel();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == 84)
								return true;
							return false;
						}
					});
			dlgNotOrdered.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (timeoutTimer != null)
								timeoutTimer.cancel();
							if (timeoutRequest != null) {
								timeoutRequest.cancel();
								timeoutRequest = null;
							}

							activity.finish();
						}
					});

			dialog = dlgNotOrdered;
			break;
		// No title is set. Cancelling stops the timer and both worker threads.
		case DIALOG_SERVICE_BUSY:
			CustomAlertDialog dlgServiceBusy = new CustomAlertDialog(activity);
			dlgServiceBusy.setMessage("服务忙，请稍后再试。");
			dlgServiceBusy.setCanceledOnTouchOutside(false);
			dlgServiceBusy
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {

							dlg.cancel();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == 84)
								return true;
							return false;
						}
					});

			dlgServiceBusy.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (timeoutTimer != null)
								timeoutTimer.cancel();
							if (timeoutRequest != null) {
								timeoutRequest.cancel();
								timeoutRequest = null;
							}
							if (pollTask != null) {
								pollTask.cancel();
								pollTask = null;
							}
						}
					});

			dialog = dlgServiceBusy;
			break;
		case DIALOG_TRIAL_ACTIVATED:
			CustomAlertDialog dlgTrialActivated = new CustomAlertDialog(activity);
			dlgTrialActivated.setTitle("提示");
			dlgTrialActivated.setCanceledOnTouchOutside(false);
			dlgTrialActivated
					.setMessage("试用激活成功，感谢您试用示例地图业务。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg,
										int which) {
									dlg.cancel();
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == 84)
								return true;
							return false;
						}
					});

			// After a trial activation the flow leaves the same way as after an order.
			dlgTrialActivated
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dlg) {
							if (FeatureFlags.getVersionString().equals("201")) {
								activity.setResult(MSG_RESULT_CLOSE);
								activity.finish();
							} else {
								activity.startActivity(new Intent(activity,
										MapActivity.class));
								activity.finish();
							}
						}
					});

			dialog = dlgTrialActivated;
			break;
		}

		return dialog;
	}

	/**
	 * Builds an Intent for the system wireless settings screen with flag 67108864. It returns null
	 * if construction throws, so callers must check for null.
	 */
	private static Intent createWirelessSettingsIntent() {
		Intent intent;
		try {
			intent = new Intent("android.settings.WIRELESS_SETTINGS");
			intent.setFlags(67108864);
		} catch (Exception e) {
			intent = null;
		}
		return intent;
	}

	public static void sendOrderSuccessMessage(Handler handler,
			String phoneNumber, String accessCode) {
		// Posts DIALOG_ORDER_CREATED as an Integer, so handleDialogMessage then chooses the
		// order-created route from cxcc and the version string.
		handler.sendMessage(handler.obtainMessage(8192, Integer.valueOf(DIALOG_ORDER_CREATED)));
	}

	/**
	 * Starts a BuyThread2 for the given order status and arms a 60 000 ms timer. If no result
	 * message cancels the timer first, its task posts DIALOG_NETWORK_TIMEOUT and stops the thread.
	 * The task runs on the Timer thread, so it only posts to the handler.
	 */
	public static void startPolling(final Handler handler, String orderStatus) {
		// Cancels any earlier poll, so only one BuyThread2 reports at a time.
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
		pollTask = new BuyThread2(handler, orderStatus);
		pollTask.start();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			public void run() {
				Message msg = handler.obtainMessage(FeeManager.MSG_ORDER_DIALOG,
						Integer.valueOf(DIALOG_NETWORK_TIMEOUT));
				handler.sendMessage(msg);
				if (pollTask != null) {
					pollTask.cancel();
					pollTask = null;
				}
			}
		}, 60000L);
	}

	public static void startPayment(Activity activity, Handler handler,
			String payMode, String orderStatus, int flag) {
		// Delegates unchanged to PayLauncher.pay.
		PayLauncher.pay(activity, handler, payMode, orderStatus, flag);
	}

	/**
	 * Same pattern as startPolling, but with an OrderQueryThread and a 120 000 ms limit.
	 */
	public static void startTimeoutRequest(final Handler handler) {
		if (timeoutRequest != null) {
			timeoutRequest.cancel();
			timeoutRequest = null;
		}
		timeoutRequest = new OrderQueryThread(handler);
		timeoutRequest.start();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			public void run() {
				Message msg = handler.obtainMessage(FeeManager.MSG_ORDER_DIALOG,
						Integer.valueOf(DIALOG_NETWORK_TIMEOUT));
				handler.sendMessage(msg);
				if (timeoutRequest != null) {
					timeoutRequest.cancel();
					timeoutRequest = null;
				}
			}
		}, 120000L);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Writes the static requestFlag, so the setting is seen by every instance.
	 */
	public void setFeeCheck(boolean check) {
		requestFlag = check;
	}

	/**
	 * Each call creates a new cached thread pool and runs a UserVerifyTask on it with this
	 * instance's handler.
	 */
	public void queryOrderInfo(final Context activity, final int actionFlag,
			final boolean showDialog) {
		ExecutorService texec = Executors.newCachedThreadPool();
		new UserVerifyTask(activity, actionFlag, handler, showDialog)
				.executeOnExecutor(texec, new Object[0]);
	}

	/**
	 * Gated on AppState.cityId. The task runs only when cityId is empty or contains
	 * "KEY@API@FEE@Y". A value containing "KEY@API@FEE@N" but not the Y marker posts
	 * MSG_QUERY_ERROR, with Integer 8218 as object, to the map activity's handler. Any other
	 * non-empty value does nothing. Example: "a|KEY@API@FEE@N" posts the error, while "a" is
	 * ignored.
	 */
	public void queryOrderIfEnabled(final Context activity, final int actionFlag) {
		if ((!TextUtils.isEmpty(AppState.cityId))
				&& ((AppState.cityId == null) || (!AppState.cityId
						.contains("KEY@API@FEE@Y")))) {
			if ((AppState.cityId != null)
					&& (AppState.cityId.contains("KEY@API@FEE@N"))) {
				Message querryifo = NaviManager.getInstance().getMapActivity().getMapHandler()
						.obtainMessage(FeeManager.MSG_QUERY_ERROR, 8218);
				NaviManager.getInstance().getMapActivity().getMapHandler()
						.sendMessage(querryifo);
			}
		} else {
			ExecutorService texec = Executors.newCachedThreadPool();
			new UserVerifyTask(activity, actionFlag, handler, true)
					.executeOnExecutor(texec, new Object[0]);
		}
	}

	/**
	 * Same cityId gate as queryOrderIfEnabled. Here the task gets true plus the caller's
	 * showDialog as an extra argument.
	 */
	public void queryOrderInfoWithFlag(final Context activity,
			final int actionFlag, final boolean showDialog) {

		if ((!TextUtils.isEmpty(AppState.cityId))
				&& ((AppState.cityId == null) || (!AppState.cityId
						.contains("KEY@API@FEE@Y")))) {
			if ((AppState.cityId != null)
					&& (AppState.cityId.contains("KEY@API@FEE@N"))) {

				Message querryifo = NaviManager.getInstance().getMapActivity().getMapHandler()
						.obtainMessage(FeeManager.MSG_QUERY_ERROR, 8218);
				NaviManager.getInstance().getMapActivity().getMapHandler()
						.sendMessage(querryifo);
			}
		} else {
			ExecutorService texec = Executors.newCachedThreadPool();
			new UserVerifyTask(activity, actionFlag, handler, true, showDialog)
					.executeOnExecutor(texec, new Object[0]);
		}
	}

	/**
	 * Shorthand that sends a null request parameter with the order-info POST.
	 */
	public String getPayType(boolean isUpdate) {
		return getPayTypeWithParam(isUpdate, null);
	}

	/**
	 * Returns the adopted pay type on success, otherwise ERROR_PREFIX plus a code. It blocks while
	 * login and the POST run. Values already written to orderData and the static fields stay
	 * written when a later step fails, so a failed call can leave them partly updated.
	 */
	public String getPayTypeWithParam(boolean isUpdate,
			final String requestParam) {
		// Starts as the generic error AL (8395).
		String result = ERROR_PREFIX + MSG_RESERVED_AL;
		try {
			// 复用已查询到的支付类型
			if (FeatureFlags.getVersionString().equals("201")
					&& (!TextUtils.isEmpty(currentPayType) && isUpdate)) {
				return currentPayType;
			} else {
				// Every call that does not return the cached type marks requestFlag before going
				// to the network.
				requestFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only an exception from the version check reaches this catch, and it returns "0"
			// instead of an error string.
			return "0";
		}
		try {
			// 1.检测imsi
			if (TextUtils.isEmpty(HttpHelper.imsi)) {
				result = ERROR_PREFIX + MSG_RESERVED_AJ;
				return result;
			}
			// 2.如果imsi和mdn正确，则不需要再次尝试登陆
			if (HttpHelper.cxcc.equals("-1")
					|| TextUtils.isEmpty(HttpHelper.mdn)
					|| "null".equals(HttpHelper.mdn)) {
				// 尝试登陆
				String loginResult = LoginController.requestLoginState();

				// Login codes are translated: 589925 gives AK, and 589926 or 589927 give AL. A
				// login that still leaves no usable MDN gives AM.
				if (loginResult.equals(ERROR_PREFIX + "589925")) {
					result = ERROR_PREFIX + MSG_RESERVED_AK;
					return result;
				} else if (loginResult.equals(ERROR_PREFIX + "589926")) {
					result = ERROR_PREFIX + MSG_RESERVED_AL;
					return result;
				} else if (loginResult.equals(ERROR_PREFIX + "589927")) {
					result = ERROR_PREFIX + MSG_RESERVED_AL;
					return result;
				} else if (TextUtils.isEmpty(HttpHelper.mdn)
						|| "null".equals(HttpHelper.mdn)) {
					result = ERROR_PREFIX + MSG_RESERVED_AM;
					return result;
				}
			}

			// requestParam may be null, because getPayType passes null.
			String order = HttpHelper.postString(requestParam,
					ServerUrls.getInstance().getUserGetOrderinfo());
			// Any error response other than error=1000000 becomes AL.
			if (order.startsWith(ERROR_PREFIX)) {
				if (order.equals(ERROR_PREFIX + "1000000")) {
					result = ERROR_PREFIX + MSG_RESERVED_AK;// 返回网络登陆失败
				} else {
					result = ERROR_PREFIX + MSG_RESERVED_AL;
				}
				return result;
			}

			lastResponse = order;

			JSONObject allOrderJson = new JSONObject(order);
			// Server result 0 parses the payload, 105 gives AM and anything else gives AL. A
			// missing "result" key throws into the outer catch, giving AN.
			int orderResult = allOrderJson.getInt("result");

			switch (orderResult) {
			case 0: {// success
				orderData.setResultCode(orderResult + "");
				int type = allOrderJson.getInt("type");
				orderData.setDataType(type + "");
				String data = allOrderJson.getString("data");
				JSONObject dataJson = null;
				// Type 0 holds plain JSON in "data", and type 1 holds a string decoded by
				// DesCrypto.decryptWithDefaultKey. For any other type dataJson stays null, the
				// orderInfo read below throws, and the catch turns that into AL.
				switch (type) {
				case 0:// 明文
					dataJson = new JSONObject(data);
					orderData.setOrderDataJson(dataJson.toString());
					break;
					case 1:// 加密数据
						String desData = DesCrypto
								.decryptWithDefaultKey(data);
						dataJson = new JSONObject(desData);
						orderData.setOrderDataJson(dataJson.toString());
						break;
				}
					JSONObject priceData = null;
					try {
						// "orderInfo" is a JSON string nested in the payload. Missing required
						// values give AL: a non-empty type, productDesc when type is "0",
						// productId when the current pay type is "0", and a non-empty desc.
						// validityTime and phone are optional.
						priceData = new JSONObject(dataJson.getString("orderInfo"));
						try {
							String payType1 = priceData.getString("type");
							if (TextUtils.isEmpty(payType1)) {
								result = ERROR_PREFIX + MSG_RESERVED_AL;
								return result;
							} else {
								orderData.setPayType(payType1);
								payType = payType1;
								currentPayType = payType1;
							}

							// productDesc may be empty unless this pay type is "0".
							String productDesc = priceData.getString("productDesc");
							if ("0".equals(payType1)
									&& TextUtils.isEmpty(productDesc)) {
								result = ERROR_PREFIX + MSG_RESERVED_AL;
								return result;
							} else {
								orderData.setProductDesc(productDesc);
							}
						} catch (Exception e) {
							result = ERROR_PREFIX + MSG_RESERVED_AL;
							return result;
						}
						
						try {
							// A missing validityTime is only printed.
							String validityTime = priceData.getString("validityTime");
							orderData.setValidityTime(validityTime);
						} catch (Exception e) {
							e.printStackTrace();
						}

						String phone = null;
						try {
							phone = priceData.getString("phone");
							orderData.setPhone(phone);
						} catch (Exception e) {
						}
						
						try {
							// A missing or empty phone falls back to the app string resource
							// tel_sistant; if that lookup fails, the result is AL.
							if (TextUtils.isEmpty(phone)) {
								phone = NaviManager.getInstance().getContext().getString(com.evleria.R.string.tel_sistant);
								orderData.setPhone(phone);
							}
						} catch (Exception e) {
							result = ERROR_PREFIX + MSG_RESERVED_AL;
							return result;
						}

						try {
							// Checked against currentPayType, which was just set from orderInfo's
							// type.
							String productId = priceData.getString("productId");
							if ("0".equals(currentPayType)
									&& TextUtils.isEmpty(productId)) {
								result = ERROR_PREFIX + MSG_RESERVED_AL;
								return result;
							} else {
								orderData.setProductId(productId);
							}

							String desc = priceData.getString("desc");
							if (TextUtils.isEmpty(desc)) {
								result = ERROR_PREFIX + MSG_RESERVED_AL;
								return result;
							} else {
								orderData.setOrderDesc(desc);
								productDesc = desc;
							}
						} catch (Exception e) {
							result = ERROR_PREFIX + MSG_RESERVED_AL;
							return result;
						}
					} catch (Exception e) {
						result = ERROR_PREFIX + MSG_RESERVED_AL;
						return result;
					}

					try {
						// Any exception from applyFunctionStatus, including a missing "function"
						// array, becomes AN.
						applyFunctionStatus(dataJson);
					} catch (Exception e) {
						result = ERROR_PREFIX + MSG_RESERVED_AN;
						return result;
					}

					try {
						// The payload's top-level "desc" is required; without it the result is AL.
						String accessCode = dataJson.getString("desc");
						orderData.setDesc(accessCode);
					} catch (Exception e) {
						result = ERROR_PREFIX + MSG_RESERVED_AL;
						return result;
					}

					try {
						// nwf is optional. When present it overwrites HttpHelper.cxcc, which later
						// selects the order-created dialog and routing.
						String nwf = dataJson.getString("nwf");
						orderData.setNwf(nwf);
						HttpHelper.cxcc = nwf;
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						// These locals are declared outside the loop. When an entry lacks a key
						// read with getString, its map keeps the previous entry's value for that
						// key. Fields read with optString (type, delivery, appId, appType) become
						// "" instead.
						JSONArray priceList = dataJson.getJSONArray("priceList");
						String productDesc = null;
						String pprice = null;
						String productId = null;
						String time = null;
						String orderValue = null;
						String unsubscribe = null;
						String testCode = null;
						String url = null;
						String subId = null;
						String monthType = null;
						String validityTime = null;
						String phone = null;
						String desc = null;
						String delivery = null;
						String payType1 = null;
						String orderWay = null;
						String orderUrl = null;
						String appId = null;
						String appType = null;
						List<HashMap<String, String>> pList = new ArrayList<HashMap<String, String>>();
						List<HashMap<String, String>> pListZero = new ArrayList<HashMap<String, String>>();

						// Each entry adds one map to pList, and entries whose type is "0" are also
						// added to pListZero.
						for (int i = 0; i < priceList.length(); i++) {
							JSONObject price = null;
							try {
								// A non-object entry aborts the whole call with AN.
								price = (JSONObject) priceList.get(i);
							} catch (Exception e) {
								result = ERROR_PREFIX + MSG_RESERVED_AN;
								return result;
							}

							try {
								productDesc = price.getString("productDesc");
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								pprice = price.getString("price");
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								productId = price.getString("productId");
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								time = price.getString("time");
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								orderWay = price.getString("orderWay");
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								orderUrl = price.getString("orderUrl");
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								time = price.getString("time");
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								payType1 = price.optString("type");
								Log.d("jdoe", " Type = " + payType1);
							} catch (Exception e) {
								Log.d("jdoe", "解析type报错");
								e.printStackTrace();
							}

							try {
								orderValue = price.getString("order");
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								unsubscribe = price.getString("unsubscribe");
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								url = price.getString("url");

							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								subId = price.getString("subId");
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								testCode = price.getString("testCode");
								orderData.setTestCode(testCode);
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								monthType = price.getString("monthType");
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								validityTime = price.getString("validityTime");
							} catch (Exception e) {
								Log.d("jdoe", "解析ValidityTime报错");
								e.printStackTrace();
							}

							try {
								phone = price.getString("phone");
							} catch (Exception e) {
								Log.d("jdoe", "解析Phone报错");
								e.printStackTrace();
							}

							try {
								desc = price.getString("desc");
								
								// Preference across entries: when currentPayType is empty, only
								// currentPayType takes the entry's type. "0" and "8" always
								// replace it, "6" replaces anything but "0", "1" replaces only
								// "6", and other types change nothing. Example: current "6" with
								// entry types "6","0","1" ends with payType "0".
								if (!TextUtils.isEmpty(payType1)) {
									if (TextUtils.isEmpty(currentPayType)) {
										currentPayType = payType1;
									} else if (payType1.equals("0")) {
										FeeManager.productDesc = desc;
										payType = payType1;
										orderData.setPayType(payType1);
										currentPayType = payType1;
									} else if (payType1.equals("1")) {
										if (!currentPayType.equals("0")
												&& currentPayType.equals("6")) {
											FeeManager.productDesc = desc;
											payType = payType1;
											orderData.setPayType(payType1);
											currentPayType = payType1;
										}
									} else if (payType1.equals("6")) {
										if (!currentPayType.equals("0")) {
											FeeManager.productDesc = desc;
											payType = payType1;
											orderData.setPayType(payType1);
											currentPayType = payType1;
										}
									} else if (payType1.equals("8")) {
										FeeManager.productDesc = desc;
										payType = payType1;
										orderData.setPayType(payType1);
										currentPayType = payType1;
									}
									
									// Copied for every entry with a non-empty type, so the last
									// such entry's values are kept.
									orderData.setMonthType(monthType);
									orderData.setValidityTime(validityTime);
								}
								

							} catch (Exception e) {
								Log.d("jdoe", "解析Desc报错");
								e.printStackTrace();
							}

							try {
								delivery = price.optString("delivery");
							} catch (Exception e) {
								Log.d("jdoe", "解析Delivery报错");
								e.printStackTrace();
							}

							try {
								appId = price.optString("appId");
								Log.d("rroe", " payCode = " + appId);
							} catch (Exception e) {
								Log.d("rroe", "解析payCode报错");
								e.printStackTrace();
							}

							try {
								appType = price.optString("appType");
								Log.d("rroe", " appType = " + appType);
							} catch (Exception e) {
								Log.d("rroe", "解析appType报错");
								e.printStackTrace();
							}

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("productDesc", productDesc);
							map.put("price", pprice);
							map.put("productId", productId);
							map.put("time", time);
							map.put("order", orderValue);
							map.put("unsubscribe", unsubscribe);
							map.put("url", url);
							map.put("subId", subId);
							map.put("testCode", testCode);
							map.put("monthType", monthType);
							map.put("validityTime", validityTime);
							map.put("phone", phone);
							map.put("desc", desc);
							map.put("delivery", delivery);
							map.put("type", payType1);
							map.put("orderWay", orderWay);
							map.put("orderUrl", orderUrl);
							map.put("appId", appId);
							map.put("appType", appType);
							pList.add(map);
							if (!TextUtils.isEmpty(payType1)
									&& payType1.equals("0")) {
								pListZero.add(map);
							}
						}

						// Stored only after every entry is read; an exception inside the loop
						// returns AN before this point.
						orderData.setProductList(pList);
						orderData.setOrderedProducts(pListZero);

					} catch (Exception e) {
						result = ERROR_PREFIX + MSG_RESERVED_AN;
						return result;
					}

					// Returns the static payType, which comes from orderInfo or from a price-list
					// entry adopted above.
					return payType;
				}

				// Server result 105 maps to AM, the same code used when no usable MDN exists after
				// login.
				case 105: {
					result = ERROR_PREFIX + MSG_RESERVED_AM;
					return result;
				}

				default: {
					result = ERROR_PREFIX + MSG_RESERVED_AL;
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = ERROR_PREFIX + MSG_RESERVED_AN;
			return result;
		}
	}

	/**
	 * Reads the payload's "function" array and passes each entry's "status" to the
	 * FeeFunctionPoint setter chosen by its "code", F001 to F016; unknown codes are ignored. If an
	 * entry fails to load, the previous entry's object is read again, and a field that fails to
	 * load stays null. A missing array leaves arrayFunction null, so the loop throws to the
	 * caller.
	 */
	private void applyFunctionStatus(JSONObject dataJson) {
		NaviManager naviMngr = NaviManager.getInstance();
		FeeFunctionPoint feeHelper = naviMngr.getFeeHelper();

		JSONObject function_status = null;
		JSONArray arrayFunction = null;

		try {
			arrayFunction = dataJson.getJSONArray("function");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		for (int j = 0; j < arrayFunction.length(); j++) {
			try {
				function_status = arrayFunction.getJSONObject(j);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String code = null;
			try {
				code = function_status.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String status = null;
			try {
				status = function_status.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if ("F001".equals(code)) {
				feeHelper.setFeeRealTimeNavi(status);
			} else if ("F002".equals(code)) {
				feeHelper.setFeeSecretary(status);
			} else if ("F003".equals(code)) {
				feeHelper.setFeeBusRoute(status);
			} else if ("F004".equals(code)) {
				feeHelper.setFeeTraffic(status);
			} else if ("F005".equals(code)) {
				feeHelper.setFeeFeedbackNew(status);
			} else if ("F006".equals(code)) {
				feeHelper.setFeeFeedbackAppend(status);
			} else if ("F007".equals(code)) {
				feeHelper.setFeeDownloadMap(status);
			} else if ("F008".equals(code)) {
				feeHelper.setFeeOnekeyNavi(status);
			} else if ("F009".equals(code)) {
				feeHelper.setFeeTraficReport(status);
			} else if ("F010".equals(code)) {
				feeHelper.setFeeSatellite(status);
			} else if ("F011".equals(code)) {
				feeHelper.setFeeWidget(status);
			} else if ("F012".equals(code)) {
				feeHelper.setFeeGathering(status);
			} else if ("F013".equals(code)) {
				feeHelper.setFeeMyPosition(status);
			} else if ("F014".equals(code)) {
				feeHelper.setFeeYourPosition(status);
			} else if ("F015".equals(code)) {
				feeHelper.setFeeDownloadRouteImg(status);
			} else if ("F016".equals(code)) {
				feeHelper.setFeeWeatherLayer(status);
			}

		}
	}

	public void queryOrder(Context activity, Handler handler2,
			boolean showDialog) {
		// Uses action flag MSG_RESERVED_Z (8217) and the handler passed in, not the instance
		// field.
		ExecutorService texec = Executors.newCachedThreadPool();
		new UserVerifyTask(activity, MSG_RESERVED_Z, handler2, showDialog)
				.executeOnExecutor(texec, new Object[0]);
	}

	public void queryOrderViaGateway(Context activity, Handler handler,
			boolean showDialog) {
		// Same flag and handler usage, but runs ProvinceListTask instead of UserVerifyTask.
		ExecutorService texec = Executors.newCachedThreadPool();
		new ProvinceListTask(activity, MSG_RESERVED_Z, handler, showDialog)
				.executeOnExecutor(texec, new Object[0]);
	}

	public void queryOrderWithHandler(final Context activity, Handler handler,
			final boolean showDialog) {
		// Action flag 0, with the handler passed in.
		ExecutorService texec = Executors.newCachedThreadPool();
		new UserVerifyTask(activity, 0, handler, showDialog)
				.executeOnExecutor(texec, new Object[0]);
	}
}
