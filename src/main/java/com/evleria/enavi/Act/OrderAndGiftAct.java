/*
 * An entry screen for orders, gifts and car-wash orders. The order entry asks the fee manager for
 * the order state through handlerUnsubscribe. That handler opens a purchase page with request code
 * 8218 on replies 8196 or 8197, shows dialog 89 on 8198, and then passes every message to
 * LoginController. The gift and car-wash entries open WebViewNotForThirdParty with a URL made of a
 * server base plus query data built from the static fields of HttpHelper.
 */
package com.evleria.enavi.Act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.specialtopic.utils.MD5Util;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.PaddingFixer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoginController;
import unnamed.ReportExecutor;
import unnamed.ZoneKey;

/**
 * 我的订单及礼券
 */
public class OrderAndGiftAct extends BaseActivity implements OnClickListener {
	private static final int SYSREG_WODE_ORDER = 0;
	private static final int SYSREG_WODE_GIFT = 2;
	private static final int SYSREG_WODE_CARWASH = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_mine_order_gift);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		PaddingFixer.getInstance().fixScrollViewPadding(scrollView);
		findViewById(R.id.orderLayout).setOnClickListener(this);
		findViewById(R.id.giftLayout).setOnClickListener(this);
		findViewById(R.id.carwashLayout).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("订购与礼券");
		ImageButton imageBtn_left = (ImageButton) findViewById(R.id.title_left);
		imageBtn_left.setImageResource(R.drawable.ui_title_btn_back);
		imageBtn_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		case R.id.orderLayout:
			ZoneKey zoneKey = new ZoneKey(9, 24);
			ReportExecutor.getInstance().submit(zoneKey);
			NaviManager.getInstance().getFeeManager().setHandler(handlerUnsubscribe);
			NaviManager
					.getInstance()
					.getFeeManager()
					.queryOrder(this,
							handlerUnsubscribe, false);
			break;
		case R.id.giftLayout:
			// Replacing null with an empty string changes the shared static for every later
			// reader, not just this call.
			if (HttpHelper.mdn == null)
				HttpHelper.mdn = "";
			try {
				Intent intent = new Intent(this,
						WebViewNotForThirdParty.class);
				// The gift URL is the server base followed by the encrypted device JSON. If
				// createHeadJson returns null, string concatenation appends the text "null".
				intent.putExtra("url", ServerUrls.getInstance().getMyGiftServer()
						+ createHeadJson());
				intent.putExtra("isHideBottom", false);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.carwashLayout:
			if (HttpHelper.mdn == null)
				HttpHelper.mdn = "";
			try {
				//mobile=user mobile&sign=MD5(usermobile+secretkey).toUpperCase()
				String mdn = HttpHelper.mdn;
				// Any exception in this branch, including one from hashing, is only logged, and no
				// page opens.
				String s = mdn+"YOUR_SIGN_SECRET";
				String sign = MD5Util.getStringMD5(s).toUpperCase();
				String params = String.format("mobile=%s&sign=%s",mdn, sign);
				Intent intent = new Intent(this,
						WebViewNotForThirdParty.class);
				intent.putExtra("url", ServerUrls.getInstance().getMyCarwashOrderServer() + params);
				intent.putExtra("isHideBottom", false);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void saveData() {
	}

	/**
	 * Builds by hand a JSON string holding imsi and mdn, encrypts it with the default key, and
	 * appends it to the insurance server URL.
	 */
	private void GoToMyIndent() {
		if (HttpHelper.mdn == null)
			HttpHelper.mdn = "";
		try {
			String str = "{\"mobnaviimsi\":\"" + HttpHelper.imsi
					+ "\",\"mobnavimdn\":\"" + HttpHelper.mdn + "\"}";
			Intent intent = new Intent(this, WebViewNotForThirdParty.class);
			intent.putExtra("url",
					ServerUrls.getInstance().getMyInsuranceServer()
							+ DesCrypto.encryptWithDefaultKey(str));
			intent.putExtra("isHideBottom", false);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects nine HttpHelper fields into a JSON object and returns the encrypted text.
	 * org.json's put drops a key whose value is null, so null fields are left out. On any
	 * exception it logs and returns null.
	 */
	private String createHeadJson() {
		String headJson = null;
		JSONObject headObj = new JSONObject();
		try {
			headObj.put("userAgent", HttpHelper.userAgent);
			headObj.put("appinfo", HttpHelper.appInfo);
			headObj.put("imsi", HttpHelper.imsi);
			headObj.put("platformId", HttpHelper.platformId);
			headObj.put("mdn", HttpHelper.mdn);
			headObj.put("macAddr", HttpHelper.macAddr);
			headObj.put("cxcc", HttpHelper.cxcc);
			headObj.put("hostIp", HttpHelper.hostIp);
			headObj.put("sdkVersion", HttpHelper.sdkVersion);
			headJson = DesCrypto.encryptWithDefaultKey(headObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return headJson;
	}

	private Handler handlerUnsubscribe = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (OrderAndGiftAct.this == null
					|| OrderAndGiftAct.this != null
					&& OrderAndGiftAct.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			// 8196 and 8197 both open the purchase page, chosen by cxcc in the same way as on the
			// other screens, with request code 8218.
			case 8196:
			case 8197:
				Intent intent = new Intent();
				if (HttpHelper.cxcc.equals("0")) {
					intent.setClass(OrderAndGiftAct.this, BuyActivity.class);
					intent.putExtra("CHECK_FEE", true);
					startActivityForResult(intent, 8218);
				} else {
					intent.setClass(OrderAndGiftAct.this,
							BuyForGnetActivity.class);
					intent.putExtra("CHECK_FEE", true);
					startActivityForResult(intent, 8218);
				}
				break;
			case 8198:
				showDialog(89);
				break;
			}
			// LoginController sees every message after the switch, including ones already handled
			// above; its return value only ends the method early.
			if (LoginController.handleMessage(msg, OrderAndGiftAct.this,
					handlerUnsubscribe)) {
				return;
			}
		}
	};

}
