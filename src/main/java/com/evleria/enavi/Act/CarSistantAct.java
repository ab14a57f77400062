/*
 * Shows one car-service product with its description, images, account link and an order button.
 * onCreate reads the product info and a centre point from the entity bundle when the "back" extra
 * is set, and from the launching intent otherwise. If no point arrives, it uses the most recent
 * location or the map centre, then publishes the point in AppState.companyPoi before building the
 * title and views. saveData writes the same two values back under the keys onCreate reads. Clicks
 * open shop search, the account page, the dialer or the purchase flow, and the unsubscribe
 * callbacks change myInfo.type and show a message dialog.
 */
package com.evleria.enavi.Act;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.fee.FeeManager;
import com.evleria.fee.FeeManager2;
import com.evleria.fee.FeeOperation;
import com.evleria.maplet.Point2;
import com.evleria.pubobj.CarSistantInfo;
import com.evleria.pubobj.PoiBase;
import com.evleria.specialtopic.utils.MD5Util;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.OrderData;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;

import unnamed.AppState;
import unnamed.CommonDialogs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import unnamed.ProductBanners;
import unnamed.RequestParams;

public class CarSistantAct extends BaseActivity implements View.OnClickListener,
		FeeManager2.UnsubscribeCallback {

	/**
	 * Local dialog ids for showDialog; onCreateDialog passes ids above 4096 to FeeManager, so
	 * these must stay at or below that.
	 */
	private final int DIALOG_MESSAGE = 0;
	private final int DIALOG_UNSUBSCRIBE = 1;
	private final int DIALOG_NET_ERROR = 3;
	public static final String CAR_SISTANT_INFO = "CAR_SISTANT_INFO";

	// layout
	LinearLayout ll_order;
	ImageView iv_bg, iv_icon, iv_order;
	RelativeLayout rl_accout, rl_findShop;
	TextView tv_des, tv_order;
	DisplayImageOptions optionsIcon, optionsBg;

	CarSistantInfo myInfo;
	PoiBase centerPoi;
	FeeOperation mFeeType;
	FeeManager2 mFeeBridge;
	/**
	 * Copied from myInfo in onCreate and passed to unsubscribe; stays null when no product info
	 * was supplied.
	 */
	String mCurrentProductId;

	// dataFrom service
	OrderData m_DataFromService = NaviManager.getInstance().getToolsHelper();
	/**
	 * Text for DIALOG_MESSAGE; it is set before the dialog is removed and shown again, so the
	 * rebuilt dialog uses the new text.
	 */
	String dialogMessage = "";

	@Override
	protected void saveData() {
		// The bundle is cleared first so that only the centre point and product info remain for a
		// later launch with the "back" extra.
		if (this.mEntity != null) {
			Bundle bundle = this.mEntity.getBundle();
			if (bundle != null) {
				bundle.clear();
				bundle.putSerializable("CENTER_POINT", centerPoi);
				bundle.putSerializable("CAR_SISTANT_INFO", myInfo);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_carsistant);

		optionsIcon = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_carsistant)
				.showImageForEmptyUri(R.drawable.ic_carsistant)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		optionsBg = new DisplayImageOptions.Builder().cacheInMemory(
				true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		Bundle bundle = null;
		// With the "back" extra, state comes from the bundle that saveData filled; otherwise it
		// comes from the launching intent's extras.
		if (this.getIntent().getBooleanExtra("back", false)) {
			bundle = mEntity.getBundle();
		} else {
			Intent gasIntent = getIntent();
			if (gasIntent != null) {
				bundle = gasIntent.getExtras();
			}
		}
		if (bundle != null) {
			centerPoi = (PoiBase) bundle.getSerializable("CENTER_POINT");
			myInfo = (CarSistantInfo) bundle
					.getSerializable(CarSistantAct.CAR_SISTANT_INFO);
			mCurrentProductId = myInfo != null ? myInfo.productId : null;
		}

		if (centerPoi == null) {
			centerPoi = new PoiBase();
			Location currentLocation = null;
			EnaviAplication enaviApp = EnaviAplication.getInstance();
			if (enaviApp != null) {
				currentLocation = enaviApp.getRecentLocation();
			}
			if (currentLocation != null) {
				// The int cast drops the fraction, so a longitude of 116.39 is stored as 116; the
				// map-centre fallback copies the Point2 coordinates unchanged.
				centerPoi.x = (int) currentLocation.getLongitude();
				centerPoi.y = (int) currentLocation.getLatitude();
			} else {
				Point2 pt = new Point2();
				NaviManager.getInstance().getMap().getCenter(pt);
				centerPoi.x = pt.x;
				centerPoi.y = pt.y;
			}
		}

		// A shared static field, so other code can read this screen's centre point once onCreate
		// has run.
		AppState.companyPoi = centerPoi;

		initTitle();
		initView();
	}

	private void initTitle() {
		View nav = findViewById(R.id.top_title);
		ImageButton left = (ImageButton) nav.findViewById(R.id.title_left);
		ImageButton right = (ImageButton) nav.findViewById(R.id.title_right);
		TextView title = (TextView) nav.findViewById(R.id.title);
		if (null != myInfo && !TextUtils.isEmpty(myInfo.productName)) {
			title.setText(myInfo.productName);
		} else {
			title.setText("去洗车");
		}
		left.setImageResource(R.drawable.ui_title_btn_back);
		right.setVisibility(View.INVISIBLE);

		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The back button calls onKeyDown with a null event, so it takes the same path as
				// the hardware back key.
				CarSistantAct.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_shop_layout: {
			ProductBanners.searchAround(this, centerPoi);
			RequestParams params = new RequestParams();
			params.append("");
			// Each handled tap starts its action first and then reports an event id with one empty
			// parameter.
			NaviManager.getInstance().reportEvent(2200001, params);
			break;
		}
		case R.id.my_accout_layout:
			if (null != myInfo && !TextUtils.isEmpty(myInfo.cardUrl)) {
				Intent intent2 = new Intent(this, WebViewForThirdParty.class);
				StringBuilder sb = new StringBuilder();
				// Builds cardUrl?mobile=<mdn>&sign=<upper-case MD5 of mdn followed by a constant
				// string>, with the mobile number appended unencoded.
				sb.append(myInfo.cardUrl)
						.append("?mobile=")
						.append(HttpHelper.mdn)
						.append("&sign=")
						.append(MD5Util.getStringMD5(
								HttpHelper.mdn + "YOUR_SIGN_KEY")
								.toUpperCase());

				intent2.putExtra("url", sb.toString());
				intent2.putExtra("DATA_POI", centerPoi);
				intent2.putExtra("back_close_act", false);
				this.startActivityForResult(intent2, 0);
				RequestParams params = new RequestParams();
				params.append("");
				NaviManager.getInstance().reportEvent(2200002, params);
			}
			break;

		case R.id.phone:
			if (null != myInfo && !TextUtils.isEmpty(myInfo.phone)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// Dashes are removed, so a number such as 010-1234 is dialled as 0101234.
				intent.setData(Uri.parse("tel:"
						+ myInfo.phone.replace("-", "")));
				this.startActivity(intent);
			}
			break;
		case R.id.bottom: {
			OrderClick();
			RequestParams params = new RequestParams();
			params.append("");
			NaviManager.getInstance().reportEvent(2200003, params);
			break;
		}
		default:
			break;
		}
	}
	
	private void OrderClick()
	{
		ProductBanners.startPurchase(this);
	}
	
	private void initView() {
		tv_des = (TextView) findViewById(R.id.des);

		rl_findShop = (RelativeLayout) findViewById(R.id.find_shop_layout);
		rl_accout = (RelativeLayout) findViewById(R.id.my_accout_layout);
		tv_order = (TextView) findViewById(R.id.ordertext);
		ll_order = (LinearLayout) findViewById(R.id.bottom);
		iv_order = (ImageView) findViewById(R.id.orderBtn);

		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		// Without product info, the shop, account and order rows get no click listener, and the
		// description and account row are hidden.
		if (null != myInfo) {

			if (TextUtils.isEmpty(myInfo.description)) {
				tv_des.setText("");
				tv_des.setVisibility(View.INVISIBLE);
			} else {
				tv_des.setText(myInfo.description);
				tv_des.setVisibility(View.VISIBLE);
			}

			// The account row is shown only when a card URL exists, which matches the check in
			// onClick.
			if (TextUtils.isEmpty(myInfo.cardUrl))
				rl_accout.setVisibility(View.GONE);
			else
				rl_accout.setVisibility(View.VISIBLE);

			rl_findShop.setOnClickListener(this);
			rl_accout.setOnClickListener(this);
			ll_order.setOnClickListener(this);
			String urlBg, urlIcon;
			urlBg = myInfo.bgImg;
			urlIcon = myInfo.iconImg;

			// Images load only for non-empty URLs; the icon options show a default drawable while
			// loading and for an empty URL, while the background options set none.
			if (!TextUtils.isEmpty(urlBg)) {
				ImageLoader.getInstance().displayImage(urlBg, iv_bg, optionsBg);
			}
			if (!TextUtils.isEmpty(urlIcon)) {
				ImageLoader.getInstance().displayImage(urlIcon, iv_icon,
						optionsIcon);
			}

			restView();
		} else {
			tv_des.setVisibility(View.INVISIBLE);
			rl_accout.setVisibility(View.INVISIBLE);
		}
	}

	private void restView() {
		if (null != myInfo) {
			// Type 0 hides the order bar; every other value shows it with the same purchase text.
			int flag = this.myInfo.type;
			switch (flag) {
			case 0:
				ll_order.setVisibility(View.INVISIBLE);
				break;
			case 3:
			case 6:
				ll_order.setVisibility(View.VISIBLE);
				tv_order.setText("立即抢购洗车券");
				break;
			case 7:
				ll_order.setVisibility(View.VISIBLE);
				tv_order.setText("立即抢购洗车券");
				break;
			default:
				ll_order.setVisibility(View.VISIBLE);
				tv_order.setText("立即抢购洗车券");
				break;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids above 4096 are built by FeeManager; the lower ids are handled by the switch below.
		if (id > 4096)
			return FeeManager.createDialog(this, id);

		CustomAlertDialog oAlertDialog;
		Dialog oDialog = null;

		switch (id) {
		case DIALOG_MESSAGE:
			oAlertDialog = new CustomAlertDialog(this);
			oDialog = oAlertDialog;
			oAlertDialog.setTitle("提示");
			oAlertDialog.setMessage(dialogMessage);
			oAlertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface relay, int which) {
					relay.cancel();
				}
			});
			oAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					switch (mFeeType) {
					default:
						break;
					}
				}
			});
			oAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning true consumes the search key, so it has no effect while this
					// dialog is open.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});
			break;
		case DIALOG_UNSUBSCRIBE:
			oAlertDialog = new CustomAlertDialog(this);
			oDialog = oAlertDialog;
			oAlertDialog.setTitle("提示");
			oAlertDialog.setPositiveBackground(R.drawable.btn_red_selector);
			oAlertDialog.setMessage("您确定要退订此业务吗？").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mFeeBridge.unsubscribe(mCurrentProductId);
						}
					})
					.setPositiveButtonRes(R.string.ui_cancle,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {			
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_SEARCH) {
								return true;
							}
							return false;
						}
					});
			break;
		case DIALOG_NET_ERROR:
			oDialog = CommonDialogs.createMessageDialog((Context) this,
					"网络暂时无法连接，请稍后再试！");
			break;

		}
		return oDialog;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// Switches on the result code, not the request code; 289 resets type to 0, which hides the
		// order bar through restView.
		switch (resultCode) {
		case 289:
			myInfo.type = 0;
			restView();
			break;

		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}

	@Override
	public void onFeeUnsubscribeSuccess(String code) {
		// Type 6 makes restView show the order bar again.
		myInfo.type = 6;
		restView();
		CustomToast.makeToast(this, "退订成功" + code, 1000).show();
		if(TextUtils.isEmpty(code))
		    dialogMessage = "退订成功";
		else
		    dialogMessage = code;
		mFeeType = FeeOperation.UNSUBSCRIBE_SUCCESS;
		// removeDialog discards the cached instance, so onCreateDialog runs again with the new
		// dialogMessage; showDialog alone would reuse the old text.
		removeDialog(DIALOG_MESSAGE);
		showDialog(DIALOG_MESSAGE);
	}

	@Override
	public void onFeeUnsubscribeErr(String errStr, int errorID) {
		CustomToast.makeToast(this, "退订失败 code=" + errorID + " msg=" + errStr,
				1000).show();
		// An empty error string falls back to a fixed failure message; otherwise the error text is
		// shown as it is.
		if(TextUtils.isEmpty(errStr))
		    dialogMessage = "退订失败。客服:4000000000";
		else
		    dialogMessage = errStr;
		mFeeType = FeeOperation.UNSUBSCRIBE_FAIL;
		removeDialog(DIALOG_MESSAGE);
		showDialog(DIALOG_MESSAGE);		
	}

}
