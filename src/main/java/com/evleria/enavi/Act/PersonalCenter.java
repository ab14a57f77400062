/*
 * Builds the personal "my" screen: the masked account number, the avatar, the integral total, an
 * unread-message badge, two lists of recommended apps built from the gateway client's orders, and
 * rows that open other screens. Background work reports back through Android handlers. The photo,
 * integral, login and order-loading work posts to handler. UserInfoTask posts to sysRegHandler,
 * and the dialogs in the 512 to 4096 range post to doorHandler. onResume refreshes the screen each
 * time it is shown. Changing the avatar runs from the getPhoto dialog through the camera or
 * gallery, an optional crop and PhotoUploadTask, and all of these share the file in
 * AppState.cacheFile.
 */
package com.evleria.enavi.Act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.camera.CameraListAct;
import com.evleria.chat.activity.Chat_MainActivity;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.util.ChatHelper;
import com.evleria.cheways.ChewaysHardwareManagerAct;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.fee.FeeFunctionPoint;
import com.evleria.fee.FeeManager;
import com.evleria.gateway.DoorBuyActivity;
import com.evleria.gateway.OrderManager;
import com.evleria.gateway.OrderProduct;
import com.evleria.integral.ThreadGetIntegralTotalData;
import com.evleria.maplet.Point2;
import com.evleria.maplet.offlinedownload.ProvinceListActivity;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.PoiBase;
import com.evleria.routeImg.RouteImgListAct;
import com.evleria.subway.SubWayActivity;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.OrderData;
import com.evleria.tools.ServerUrls;
import com.evleria.traffic.act.TrafficRuteActivity;
import com.evleria.tts.TtsManager;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommonDialogs;
import unnamed.AppState;
import unnamed.ProductBanners;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import unnamed.LoginController;
import unnamed.MessageDao;
import unnamed.PhotoDownloadTask;
import unnamed.PhotoUploadTask;
import unnamed.RegisterDialogs;
import unnamed.ReportExecutor;
import unnamed.RequestParams;
import unnamed.LocationMessage;
import unnamed.UpdateController;
import unnamed.UpdateDialogs;
import unnamed.UserInfoStore;
import unnamed.UserInfoTask;
import unnamed.ZoneKey;

/**
 * Each row registered in onCreate comes back to onClick, keyed by view id; most branches submit a
 * ZoneKey statistic before they navigate.
 */
public class PersonalCenter extends BaseActivity implements OnClickListener {
	/**
	 * These values are handed to UserInfoTask as a destination code and come back as msg.arg1 of
	 * message 589834 in sysRegHandler, which uses them to pick the screen to open once user info
	 * has been fetched.
	 */
	private static final int SYSREG_WODE_PERSONAL_INFO = 0;
	private static final int SYSREG_WODE_MY_INTRGRAL = 2;
	private static final int SYSREG_WODE_MY_INDENT = 3;
	private static final int SYSREG_WODE_MY_VIOLATION_QUERY = 4;
	private static final int DIALOG_PERSONALINFO_BASE = 0;
	private static final int DIALOG_GET_PHOTO = 0;

	/**
	 * onResume passes 0 to ThreadGetIntegralTotalData, and the matching case in handler expects
	 * msg.obj to be the total as a String.
	 */
	public static final int PERSONALINFO_INTEGRAL_TOTAL = 0; //获取个人信息-积分总数.
	
	/**
	 * Taken once, when the activity is constructed; used as the context for UserInfoStore and to
	 * launch NaviSetting, so that setting's result goes to the map activity rather than to this
	 * screen.
	 */
	private Activity mActivity = NaviManager.getInstance().getMapActivity();
	/**
	 * Holds the one decoded avatar bitmap; getBitmap recycles it before decoding a new one, and
	 * onDestroy recycles it on the way out.
	 */
	private Bitmap result = null;
	private TextView textTitle = null;
	private ImageButton imgBtnBack = null;
	private ImageView imgBtnPhoto = null;
	private LinearLayout recommendNativeReLayout = null;
	private LinearLayout recommendFunctionReLayout = null;
	private LinearLayout chewayslayout = null;
	private LinearLayout carwashlayout = null;

	private LinearLayout layoutAccount = null;
	private TextView textAccount = null;
	private View myMessageLayout = null;
	private LinearLayout myIndentLayout = null;
	private LinearLayout collectionLayout = null;
	private LinearLayout myIntrgralLayout = null;
	private LinearLayout activityLayout = null;
	private LinearLayout offlinelayout = null;
	private LinearLayout cameradoglayout = null;
	private LinearLayout querylayout = null;
	private LinearLayout buslayout = null;
	private LinearLayout integral_layout = null;
	private TextView integral_tv = null;
	/**
	 * Set to true when onResume starts a fetch thread and cleared when the total arrives, so at
	 * most one fetch runs at a time; a reply with a null obj leaves it true and stops later
	 * fetches.
	 */
	private boolean integralTotalFlag = false;
	private ThreadGetIntegralTotalData threads = null;
	/**
	 * The value 9 falls below 80, so onCreateDialog builds this dialog in its own local switch
	 * instead of passing it to a dialog factory.
	 */
	private static final int DIALOG_CAMERA_DOG = 9;
	private boolean isChecked = true;
	/**
	 * onActivityResult answers this request code by calling initData again, which reloads the
	 * account text and the avatar.
	 */
	private final int RETURN_FROM_PERSONINFO = 3;
	/**
	 * Handed to UpdateDialogs for dialog ids 512 to 4096, so download and purchase events from
	 * those dialogs arrive in DoorHandler.handleMsg.
	 */
	private DoorHandler doorHandler = new DoorHandler(this);
	ArrayList<HashMap<String, Object>> listItemstwo = null;
	/**
	 * Built in onCreate and reused by loadImage; the hot-icon placeholder covers the loading,
	 * failure and empty-URI cases.
	 */
	DisplayImageOptions options;
	private ImageView im_redImg;
	int msgsize;

	/**
	 * Shared by the login controller, the record manager, the gateway order loader, the photo
	 * download and upload tasks, the integral thread and the Register and Common dialog factories,
	 * so every case below runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (PersonalCenter.this == null || PersonalCenter.this.isFinishing())
				return;
			// The login controller sees each message first; when it consumes one, the switch below
			// is skipped.
			if (LoginController.handleMessage(msg, PersonalCenter.this, handler)) {
				return;
			}
			switch (msg.what) {
			case PERSONALINFO_INTEGRAL_TOTAL:
				if (msg.obj != null) {
					// The thread reference is dropped once its total arrives, so the next onResume
					// can start a fresh one.
					String total = (String) msg.obj;
					integral_tv.setText(total);
					integralTotalFlag = false;
					if (threads != null) {
						threads = null;
					}
				}
				break;
			// The download task has written the avatar file, so it is decoded from disk and shown.
			case 589842:
				imgBtnPhoto.setImageBitmap(getBitmap(getPhotoFile(AppState.routeConfig.getPhotoName()).getAbsolutePath()));
				break;
			case 589843:
				// getBitmap would recycle this bitmap as well; it is recycled here first, and the
				// decoded upload result then replaces it on screen.
				if (result != null && result.isRecycled() == false) {
					result.recycle();
					result = null;
				}
				imgBtnPhoto.setImageBitmap(getBitmap(getPhotoFile(AppState.routeConfig.getPhotoName()).getAbsolutePath()));
				CustomToast.makeText(PersonalCenter.this, "上传头像成功", Toast.LENGTH_LONG).show();
				break;
			// Another screen reports an edit, so the account and avatar are read again from
			// AppState.routeConfig.
			case 589856:
				initData();
				CustomToast.makeText(PersonalCenter.this, "修改成功", Toast.LENGTH_SHORT).show();
				break;
			case 589861:
				showOrderInfo();
				initData();
				break;
			// Posted after loadOrders finishes; both lists are rebuilt from scratch from the
			// gateway client's current orders.
			case 11534337:
				// 推荐应用列表
				if (PersonalCenter.this != null && !PersonalCenter.this.isFinishing()) {
					// Clearing first means a repeated order message replaces the rows instead of
					// adding them a second time.
					recommendNativeReLayout.removeAllViews();
					recommendFunctionReLayout.removeAllViews();
					if (NaviManager.getInstance().getGatewayClient().getOrders().size() > 0) {
						int functionCount = 0;
						int nativeCount = 0;
						for (int index = 0; index < NaviManager.getInstance().getGatewayClient().getOrders().size(); index++) {
							final OrderProduct appItem = (OrderProduct) NaviManager.getInstance().getGatewayClient().getOrders().get(index);
							// Only selected orders are shown. App type 0 goes to the function
							// list, type 2 to the native list, and every other type is skipped.
							if (!appItem.isSelected()) {
								continue;
							}
							switch (appItem.getAppType()) {
							case 0: {
								recommendFunctionReLayout.setVisibility(View.VISIBLE);
								// The first row of a list gets a divideline_new2 above it, later
								// rows get divideline_new1, and a closing new2 is added after the
								// loop; three items give new2, item, new1, item, new1, item, new2.
								if (functionCount == 0) {
									View line = View.inflate(PersonalCenter.this, R.layout.divideline_new2, null);
									recommendFunctionReLayout.addView(line);
								} else {
									View line = View.inflate(PersonalCenter.this, R.layout.divideline_new1, null);
									recommendFunctionReLayout.addView(line);
								}
								View itemView = View.inflate(PersonalCenter.this, R.layout.recommendfunction_new, null);
								ImageView icon = (ImageView) itemView.findViewById(R.id.recommendFunction_Image);
								// The hot icon is set at once, and loadImage later replaces it
								// with the fetched icon, grayed out when the app is not usable.
								icon.setImageDrawable(EnaviAplication.getInstance().getResources()
										.getDrawable(R.drawable.person_icon_hot));
								loadImage(appItem, icon);
								((TextView) itemView.findViewById(R.id.recommendFunctionText)).setText(appItem.getName());
								recommendFunctionReLayout.addView(itemView);
								itemView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The statistic is labelled with the product name as JSON;
										// if building the JSON fails, the key is still submitted
										// without a label.
										ZoneKey key = new ZoneKey(9, 9);
										JSONObject object = new JSONObject();
										try {
											object.put("name", appItem.getName());
											key.setLabel(object.toString());
										} catch (JSONException e) {
										}
										ReportExecutor.getInstance().submit(key);
										// The product is stored before any dialog opens, because
										// DoorHandler reads OrderManager.getCurrentProduct() for
										// its purchase and install messages.
										OrderManager.setCurrentProduct(appItem);
										// Order type 1 shows dialog 531. Otherwise an installed
										// package is launched, and if it is not installed the
										// downloaded apk is checked against the expected byte
										// size.
										if (appItem.getOrderType() == 1) {
											removeDialog(531);
											showDialog(531);
										} else if (checkInstall(appItem.getPackageName())) {
											openApp(appItem.getPackageName());
										} else {
											int size = appItem.getByteSize();
											File apk = getDoorAppFile(appItem.getName());
											if (apk != null && apk.exists()) {
												// The file must be exactly getByteSize() bytes long:
												// 2097152 of 2097152 installs it, while a partial
												// file of 1048576 bytes goes back to download dialog
												// 529.
												if (apk.length() == size) {
													installApk(apk);
												} else {
													removeDialog(529);
													showDialog(529);
												}
											} else {
												removeDialog(529);
												showDialog(529);
											}
										}
									}
								});
								functionCount++;
							}
								break;
							case 2: {
								recommendNativeReLayout.setVisibility(View.VISIBLE);
								if (nativeCount == 0) {
									View line = View.inflate(PersonalCenter.this, R.layout.divideline_new2, null);
									recommendNativeReLayout.addView(line);
								} else {
									View line = View.inflate(PersonalCenter.this, R.layout.divideline_new1, null);
									recommendNativeReLayout.addView(line);
								}
								View itemView = View.inflate(PersonalCenter.this, R.layout.recommendtype_new, null);
								ImageView icon = (ImageView) itemView.findViewById(R.id.recommendTypeText_Image);
								loadImage(appItem, icon);
								((TextView) itemView.findViewById(R.id.recommendTypeText)).setText(appItem.getName());
								recommendNativeReLayout.addView(itemView);
								itemView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A native row with this fixed URL opens the car assistant
										// at the user's position; any other non-empty URL opens in
										// the third-party web view; an empty URL opens a fixed
										// page in the browser.
										if (appItem.getUrl().trim().equals("native://com.lanraria.pages.chexiaomi")) {
											ZoneKey key = new ZoneKey(9, 27);
											ReportExecutor.getInstance().submit(key);
											PoiBase base = new PoiBase();
											Location location = null;
											EnaviAplication aplication = EnaviAplication.getInstance();
											if (aplication != null) {
												location = aplication.getRecentLocation();
											}
											if (location != null) {
												// The int cast keeps only whole degrees, so a
												// longitude of 116.39 becomes 116.
												base.x = (int) location.getLongitude();
												base.y = (int) location.getLatitude();
											} else {
												// 无定位时取地图中心点
												Point2 center = new Point2();
												// With no recent fix, the map centre is used;
												// getCenter fills the Point2 passed to it.
												NaviManager.getInstance().getMap().getCenter(center);
												base.x = center.x;
												base.y = center.y;
											}
											ProductBanners.openCarSistant(PersonalCenter.this, base);
										} else if (!TextUtils.isEmpty(appItem.getUrl())) {
											Intent intent = new Intent(NaviManager.getInstance().getMapActivity(),
													WebViewForThirdParty.class);
											intent.putExtra("url", appItem.getUrl());
											intent.putExtra("topTitle", appItem.getName());
											NaviManager.getInstance().getMapActivity().startActivity(intent, true);
										} else {
											Uri uri = Uri.parse("http://wap.navi.example/app/index.html?d");
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(intent);
										}
									}
								});
								nativeCount++;
							}
								break;
							default:
								break;
							}
						}
						// The closing divider is added only when the list got at least one row, so
						// an empty list stays empty.
						if (functionCount > 0) {
							View line = View.inflate(PersonalCenter.this, R.layout.divideline_new2, null);
							recommendFunctionReLayout.addView(line);
						}
						if (nativeCount > 0) {
							View line = View.inflate(PersonalCenter.this, R.layout.divideline_new2, null);
							recommendNativeReLayout.addView(line);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	@SuppressLint("CutPasteId")
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Window features must be requested before setContentView; Android throws if they are
		// requested afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_center_new);
	   	options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.person_icon_hot)
		.showImageOnFail(R.drawable.person_icon_hot)
		.showImageForEmptyUri(R.drawable.person_icon_hot)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// The handler and mode are registered before checkAndStartLogin so that the login reply
		// reaches handler.
		NaviManager.getInstance().getRecordManager().setHandlerAndMode(handler, 589847);
		
		NaviManager.getInstance().getRecordManager().checkAndStartLogin(this);
		textTitle = (TextView) findViewById(R.id.title);
		textTitle.setText("我的");
		ScrollView scro= (ScrollView) findViewById(R.id.scrollView);
        PaddingFixer.getInstance().fixScrollViewPadding(scro);
		imgBtnBack = (ImageButton) findViewById(R.id.title_left);
		imgBtnBack.setImageResource(R.drawable.ui_title_btn_back);
		imgBtnBack.setOnClickListener(this);

		findViewById(R.id.settingLayout).setOnClickListener(this);
		
		imgBtnPhoto = (ImageView) findViewById(R.id.imgPhoto);
		imgBtnPhoto.setOnClickListener(this);

		layoutAccount = (LinearLayout) findViewById(R.id.accountLayout);
		layoutAccount.setOnClickListener(this);
		textAccount = (TextView) findViewById(R.id.accountInfo);		
		
		integral_layout = (LinearLayout) findViewById(R.id.myIndentLayout);
		integral_tv = (TextView) findViewById(R.id.integral_tv);
		integral_layout.setOnClickListener(this);
		
		//我的信息
		im_redImg = (ImageView) findViewById(R.id.msgsize);
		// The badge stays hidden until onResume counts unread messages.
		im_redImg.setVisibility(View.GONE);
		myMessageLayout = findViewById(R.id.myMessageLayout);
		myMessageLayout.setOnClickListener(this);

		myIndentLayout = (LinearLayout) findViewById(R.id.myIndentLayout);
		myIndentLayout.setOnClickListener(this);
		
		
		collectionLayout = (LinearLayout) findViewById(R.id.collectionLayout);
		collectionLayout.setOnClickListener(this);
		
		myIntrgralLayout = (LinearLayout) findViewById(R.id.myIntrgralLayout);
		myIntrgralLayout.setOnClickListener(this);		
		
		activityLayout = (LinearLayout) findViewById(R.id.activityLayout);
		activityLayout.setOnClickListener(this);
		recommendNativeReLayout = (LinearLayout)findViewById(R.id.recommendNative);
		recommendFunctionReLayout = (LinearLayout)findViewById(R.id.recommendFunction);
		chewayslayout = (LinearLayout) findViewById(R.id.chewayslayout);
		chewayslayout.setOnClickListener(this);
		carwashlayout = (LinearLayout) findViewById(R.id.carwashlayout);
		carwashlayout.setOnClickListener(this);
		cameradoglayout = (LinearLayout) findViewById(R.id.cameradoglayout);
		cameradoglayout.setOnClickListener(this);
		
		
		offlinelayout = (LinearLayout) findViewById(R.id.offlinelayout);
		offlinelayout.setOnClickListener(this);
		querylayout = (LinearLayout) findViewById(R.id.querylayout);
		querylayout.setOnClickListener(this);
		
		buslayout = (LinearLayout) findViewById(R.id.buslayout);
		buslayout.setOnClickListener(this);
		
		findViewById(R.id.friendsLayout).setOnClickListener(this);
		
		findViewById(R.id.limitRelayout).setOnClickListener(this);
		// initData fills the account and avatar right away; onResume runs it again every time the
		// screen is shown.
		initData();
	}
	// 跳转至到我的信息页面
	private void GoToMyInfo() {
		Intent intent = new Intent(this, PersonalInfo.class);
		startActivity(intent);
	}
	// 跳转至到我的积分 
	private void GoToMyIntrgral() {
		Intent intent = new Intent(this, WebGroupAct.class);
		// The integral page URL comes from ServerUrls, and the web screen is told to keep its
		// bottom bar.
		String baseServer = ServerUrls.getInstance().getIntegralMyServer();
		intent.putExtra("url",baseServer);
		intent.putExtra("isHideBottom", false);
		startActivity(intent);
	}
	// 跳转至到我的订单界面	
	private void GoToMyIndent() {
		Intent intent = new Intent(mActivity, OrderAndGiftAct.class);
		startActivity(intent);
	}
	// 跳转至到违章查询界面
	private void GoToMyViolationQuery() {
		Intent intent = new Intent(this, WebGroupAct.class);
		String baseServer = ServerUrls.getInstance().getPeccancyqueryServer();
		// The encoded request info from HttpHelper is appended straight to the server URL.
		baseServer += HttpHelper.buildEncodedInfo();
		intent.putExtra("url", baseServer);
		intent.putExtra("isHideBottom", false);
		intent.putExtra("title_back", true);
		startActivity(intent);
	}
	
	private void feeTrafic() {
		Intent trafficIntent = new Intent().setClass(this,
				TrafficRuteActivity.class);
		// Request code 0 has no case in onActivityResult, so the result from the traffic screen is
		// not acted on.
		startActivityForResult(trafficIntent, 0);
	}

	/*
	 * 初始化父窗口的账号信息、头像
	 */
	private void initData() {
		// 初始化账号信息 -------------------------------------------------------------
		if (!TextUtils.isEmpty(AppState.routeConfig.getMdn())) {
			// The middle four digits are masked: "13812345678" becomes "138XXXX5678". masked has a
			// fixed length of 11, so the loop expects a number of at most 11 characters.
			StringBuffer bf = new StringBuffer();
			String str = AppState.routeConfig.getMdn();
			if (str != null && !"".equals(str)) {
				char[] c = str.toCharArray();
				char[] masked = new char[11];
				for (int i = 0; i < c.length; i++) {
					if (i > 2 && i < 7) {
						masked[i] = 'X';
					} else {
						masked[i] = c[i];
					}
				}
				for (int j = 0; j < masked.length; j++) {
					bf.append(masked[j]);
				}
			}
			textAccount.setText(bf.toString());
		} else {
			textAccount.setText("暂无");
		}
		// 初始化头像信息 ---------------------------------------------------------------
		if (!TextUtils.isEmpty(AppState.routeConfig.getPhotoName())) {
			if (isHasBitmap(AppState.routeConfig.getPhotoName())) {
				imgBtnPhoto.setImageBitmap(getBitmap(getPhotoFile(AppState.routeConfig.getPhotoName()).getAbsolutePath()));
			} else {
				// A new cached thread pool is created each time a task starts here.
				ExecutorService exec = Executors.newCachedThreadPool();
				new PhotoDownloadTask(this, handler).executeOnExecutor(exec);
				imgBtnPhoto.setImageResource(R.drawable.ui_headimg_default);
			}
		}
	}

	public static final int PHOTO_FROM_CAMERA = 1;
	public static final int PHOTO_FROM_ALBUM = 2;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		showOrderInfo();
		switch (requestCode) {
		// The camera wrote to AppState.cacheFile. The crop intent reads and rewrites that file,
		// and its result comes back as PHOTO_FROM_ALBUM, so both the camera path and the gallery
		// path end in an upload.
		case PHOTO_FROM_CAMERA:
			if (resultCode == RESULT_OK) {
				startActivityForResult(
						Intent.createChooser(startPhotoZoom(Uri.fromFile(AppState.cacheFile)), "选择图片"), PHOTO_FROM_ALBUM);

			}
			break;
		case PHOTO_FROM_ALBUM:
			if (resultCode == RESULT_OK) {
				// PhotoUploadTask reports success as message 589843, which redraws the avatar and
				// shows a toast.
				ExecutorService exec = Executors.newCachedThreadPool();
				new PhotoUploadTask(this, handler).executeOnExecutor(exec);
			}
			break;
			case RETURN_FROM_PERSONINFO:
				// 从个人信息界面返回成功刷新父窗口
				initData();
				break;
			// 8218 is the request code handlerUnsubscribe uses when it opens a purchase screen.
			case 8218:
				showOrderInfo();
			break;
		}

	}
	/**
	 * Receives UserInfoTask results: timeout and failure codes show toasts, 589834 opens the
	 * screen named by msg.arg1, and 589829 opens phone registration when HttpHelper.cxcc is "0"
	 * and the login screen otherwise.
	 */
	private Handler sysRegHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (PersonalCenter.this == null || PersonalCenter.this.isFinishing())
				return;
			switch (msg.what) {
			case 589826:
				CustomToast.makeText(PersonalCenter.this,
						"网络访问超时，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 589825:
			case 589828:
				CustomToast.makeText(PersonalCenter.this, "网络访问失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 589834:
				switch (msg.arg1) {
				case SYSREG_WODE_PERSONAL_INFO:// 我的信息
					GoToMyInfo();
					break;
				case SYSREG_WODE_MY_INTRGRAL://我的积分
					GoToMyIntrgral();	
				   break;
				case SYSREG_WODE_MY_INDENT:// 我的订单
					GoToMyIndent();
					break;
				case SYSREG_WODE_MY_VIOLATION_QUERY: // 违章查询
					GoToMyViolationQuery();
					break;
				default:
					break;
				}
				break;
			case 589829:
				Intent intent = new Intent();
				if(HttpHelper.cxcc.equals("0")){
					intent.setClass(PersonalCenter.this, RegisterByPhoneNumber.class);
				}
				else{
					intent.setClass(PersonalCenter.this, LoadActivity.class);
				}
			    startActivity(intent);				
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bottom:{
			ZoneKey key = new ZoneKey(9, 24);
			ReportExecutor.getInstance().submit(key);
			// The fee manager's replies go to handlerUnsubscribe: 8196 or 8197 opens a purchase
			// screen, and 8198 shows dialog 89.
			NaviManager.getInstance().getFeeManager().setHandler(handlerUnsubscribe);
			NaviManager.getInstance().getFeeManager().queryOrder(this, handlerUnsubscribe, false);	
			break;}
		case R.id.collectionLayout:{
			//我的收藏统计
			ZoneKey key = new ZoneKey(9, 6);
			ReportExecutor.getInstance().submit(key);
			if (FeatureFlags.getStatEnabled())
				NetStat.onEvent("0070021022", "地图菜单收藏夹", null);
			Intent myCollectionIntent = new Intent(this, CollectionList.class);
			myCollectionIntent.putExtra("entry", "SearchPoi");
			myCollectionIntent.putExtra("showHistory", true);
			myCollectionIntent.putExtra("PoiListType", 1);
			startActivityForResult(myCollectionIntent, 0);
			break;}
		case R.id.imgPhoto:
		case R.id.accountLayout:
		case R.id.accoutbtn:{
			// The avatar and the account row submit different statistics but then share one path:
			// if the store holds no record for the current IMSI, it is cleared and fetched before
			// the info screen opens.
			if(v.getId() == R.id.imgPhoto) {
				//修改头像统计
				ZoneKey key = new ZoneKey(9, 2);
				ReportExecutor.getInstance().submit(key);
			} else {
				ZoneKey key = new ZoneKey(9, 3);
				ReportExecutor.getInstance().submit(key);
			}
			if (!UserInfoStore.getInstance(mActivity).containsImsi(
					HttpHelper.imsi)) {
				UserInfoStore.getInstance(mActivity).deleteByImsi(HttpHelper.imsi);
				ExecutorService exec = Executors.newCachedThreadPool();
				new UserInfoTask(this, sysRegHandler,
						SYSREG_WODE_PERSONAL_INFO).executeOnExecutor(exec);
			} else {
				GoToMyInfo();
			}
			break;}
		case R.id.title_left:
			// The title's back button goes through onKeyDown as a back key, so it behaves like the
			// hardware key.
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		case R.id.myMessageLayout:{
			//消息中心统计
			ZoneKey key = new ZoneKey(9, 4);
			ReportExecutor.getInstance().submit(key);
			startActivity(new Intent(this, MessageBoxAct.class));
			break;}
		case R.id.myIndentLayout://我的订单
		{
			//我的订单统计
			ZoneKey key = new ZoneKey(9, 5);
			ReportExecutor.getInstance().submit(key);
			// The order, integral and violation-query rows follow the same pattern: go straight to
			// the target when user info for this IMSI is stored, or else fetch it and let
			// sysRegHandler navigate.
			if (UserInfoStore.getInstance(mActivity).containsImsi(
					HttpHelper.imsi)) {
				GoToMyIndent();
			} else {
				UserInfoStore.getInstance(mActivity).deleteByImsi(HttpHelper.imsi);
				ExecutorService exec = Executors.newCachedThreadPool();
				new UserInfoTask(this, sysRegHandler, SYSREG_WODE_MY_INDENT)
				.executeOnExecutor(exec);
			}		
		}
		break;
		case R.id.myIntrgralLayout:
		{
			//我的积分统计
			ZoneKey key = new ZoneKey(9, 7);
			ReportExecutor.getInstance().submit(key);
			if (UserInfoStore.getInstance(mActivity).containsImsi(
					HttpHelper.imsi)) {
				GoToMyIntrgral();
			} else {
				UserInfoStore.getInstance(mActivity).deleteByImsi(HttpHelper.imsi);
				ExecutorService exec = Executors.newCachedThreadPool();
				new UserInfoTask(this, sysRegHandler, SYSREG_WODE_MY_INTRGRAL)
				.executeOnExecutor(exec);
			}		
		}
		break;
		case R.id.activityLayout:
			{
				//我的活动统计
				ZoneKey key = new ZoneKey(9, 8);
				ReportExecutor.getInstance().submit(key);
				Intent intent = new Intent(this, WebViewNotForThirdParty.class);
				String baseServer = ServerUrls.getInstance().getEnaviServer();
				intent.putExtra("url", baseServer);
				intent.putExtra("isHideBottom", false);
				startActivity(intent);	
			}
			break;
		case R.id.offlinelayout:
			{
				//离线数据统计
				ZoneKey key = new ZoneKey(9, 10);
				ReportExecutor.getInstance().submit(key);
				Intent offlineintent = new Intent(this, OfflineDataAct.class);
				startActivity(offlineintent);
			} 
			break;
		case R.id.querylayout: {
			//违章查询统计
			ZoneKey key = new ZoneKey(9, 13);
			ReportExecutor.getInstance().submit(key);
			if (UserInfoStore.getInstance(mActivity).containsImsi(HttpHelper.imsi)) {
				GoToMyViolationQuery();
			} else {
				UserInfoStore.getInstance(mActivity).deleteByImsi(HttpHelper.imsi);
				ExecutorService exec = Executors.newCachedThreadPool();
				new UserInfoTask(this, sysRegHandler, SYSREG_WODE_MY_VIOLATION_QUERY).executeOnExecutor(exec);
			}		
		}
		break;
		case R.id.subwaylayout://地铁查询统计
		{
			ZoneKey key = new ZoneKey(9, 14);
			ReportExecutor.getInstance().submit(key);
			Intent subWayIntent = new Intent(this, SubWayActivity.class);
			startActivityForResult(subWayIntent, 0);
		}
		break;
		case R.id.buslayout://公交查询
			Intent PublicTrafficIntent = new Intent(this, PublicTrafficAct.class);
			startActivity(PublicTrafficIntent);
		break;
		case R.id.morelayout:{
			//更多口统计
			ZoneKey key = new ZoneKey(9, 16);
			ReportExecutor.getInstance().submit(key);
			Intent moreIntent = new Intent(this, PersonCenterMoreAct.class);
			startActivity(moreIntent);
			}
		break;
		case R.id.myshareLayout:
			{
				ZoneKey key = new ZoneKey(9, 19);
				ReportExecutor.getInstance().submit(key);
				startActivity(new Intent(this, PersonalShareAct.class));
			}
			break;
		case R.id.mypointLayout:
			{
				//我的地点统计
				ZoneKey key = new ZoneKey(9, 23);
				ReportExecutor.getInstance().submit(key);
				Intent intent = new Intent(this, DestinationActivity.class);
				startActivityForResult(intent, 0);
			}
			break; 
		case R.id.carwashlayout:
			Intent wash_intent = new Intent(this, WebViewForThirdParty.class);
			wash_intent.putExtra("url", ServerUrls.getInstance().getCarwashServer());
			wash_intent.putExtra("topTitle", "洗车券");
			NaviManager.getInstance().getMapActivity().startActivity(wash_intent,  true);
			break;
		case R.id.chewayslayout:
			startActivity(new Intent(this, ChewaysHardwareManagerAct.class));
			break;
		case R.id.friendsLayout:
			{
				//好友位置统计
				ZoneKey key = new ZoneKey(9, 26);
				ReportExecutor.getInstance().submit(key);
				//先做判断，该用户有没有登录
				if(NaviManager.getInstance().getChatController().getChatService() == null){
					if (UserInfoStore.getInstance(
							NaviManager.getInstance().getContext()).loadUserInfo() != null) {
						Intent intent2 = new Intent(this, Chat_IMService.class);
						intent2.setPackage(getPackageName());
						startService(intent2);
						((EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext()).bindChatService();
					}
				}
				
				Intent intent = new Intent();
				intent.setClass(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
				NaviManager.getInstance().getMapActivity().startActivity(intent);
				
			}
			break;
		case R.id.settingLayout:
			{
				//设置统计
				ZoneKey key = new ZoneKey(9, 1);
				ReportExecutor.getInstance().submit(key);
				settingOnClick();
			}
			break;
		case R.id.cameradoglayout:
			if (!NaviManager.getInstance().checkCameraFile()) {
				removeDialog(DIALOG_CAMERA_DOG);
				showDialog(DIALOG_CAMERA_DOG);
			} else {
				Intent intentCamera = new Intent(this, CameradogActivity.class);
				startActivity(intentCamera);
			}
			break;
		case R.id.limitRelayout:
			{
				//限行提示
				ZoneKey key = new ZoneKey(9, 17);
				ReportExecutor.getInstance().submit(key);
				// With no first city choice, the code falls back to 11 * 10000 = 110000, giving a
				// URL that ends in "?areacode=110000".
				int defaultCityId = 11;
				int cityId = defaultCityId * 10000;
				if(m_App.getCityChoices().get(0)!=null){
					cityId = ((RegionNode) m_App.getCityChoices().get(0)).AC;
				}
				
				Intent intent = new Intent(NaviManager.getInstance().getMapActivity(), WebViewAct.class);
				intent.putExtra("isHideBottom", false);
				intent.putExtra("back_close_act", false);
				StringBuffer buf = new StringBuffer();
				buf.append(ServerUrls.getInstance().getCarlimitServer()).append("?areacode=").append(cityId);
				intent.putExtra("url", buf.toString());
				startActivityForResult(intent, 0);
				break;
			}
		default:
			break;
		}
	}


	/**
	 * 设置布局点击事件处理
	 * 
	 */
	private void settingOnClick() {
		// The settings event is reported with one empty parameter; NaviSetting is started from
		// mActivity, so its result goes to the map activity.
		RequestParams params = new RequestParams();
		params.append("");
		NaviManager.getInstance().reportEvent(2020020, params);
		Intent intent = new Intent(mActivity, NaviSetting.class);
		mActivity.startActivityForResult(intent, 0);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if(id>= 1048576){
			dialog = RegisterDialogs.createDialog(this, handler, id);
			if(dialog != null){
				return dialog;
			}
			removeDialog(id);
		} else if(id> 4096){
			return FeeManager.createDialog(this, id);
		}
		else if(id >= 512){
			dialog = UpdateDialogs.createDialog(this, doorHandler, id);//更新，下载更新包
			if(dialog != null){
				return dialog;
			}
			removeDialog(id);
		}
		else if(id >= 80){
			dialog = CommonDialogs.createDialogById(this, handler, id);
			if(dialog != null){
				return dialog;
			}
			removeDialog(id);
		}else{
			switch(id){
			case DIALOG_CAMERA_DOG:
				final CustomAlertDialog alertDialog =new CustomAlertDialog(this);
				dialog = alertDialog;
				alertDialog.setTitle("电子眼");
				alertDialog.setMessage("电子眼模式开启后,在地图首页中会自动根据用户行驶方向检测前方是否有电子眼摄像头.该功能需要下载离线电子眼数据");
				alertDialog.setPositiveButton("下载",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(PersonalCenter.this, CameraListAct.class));
							}
						});
				alertDialog.setPositiveButtonRes(R.string.ui_cancle,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
				break;
			case DIALOG_GET_PHOTO:
				// Id 0 builds the avatar source chooser.
				return getPhoto(this);
			default:
				dialog = super.onCreateDialog(id);
			}
			
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * 头像上传事件
	 * 
	 * @param act
	 *            触发提示框的界面
	 */
	public static Dialog getPhoto(final Activity act) {
		// AppState.cacheFile is set to photo/photo.jpg before the chooser appears, so the camera
		// output, the crop and the upload all use the same file. Taking a photo returns
		// PHOTO_FROM_CAMERA, and picking from the gallery returns PHOTO_FROM_ALBUM.
		final String[] items = new String[] { "拍照", "从相册获取" };
		AppState.cacheFile = getPhotoFile("photo");
		final CustomAlertDialog alertDialog  = new com.evleria.widget.CustomAlertDialog(act);
		alertDialog.setTitle("上传头像");
		alertDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AppState.cacheFile));
					act.startActivityForResult(intent, PHOTO_FROM_CAMERA);
				}
					break;
				case 1: {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					act.startActivityForResult(Intent.createChooser(intent, "选择图片"), PHOTO_FROM_ALBUM);
				}
					break;
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		return alertDialog;
	}

	@Override
	public void onDestroy() {
		// The avatar bitmap is recycled and any order loading in progress is cancelled before the
		// activity is torn down.
		if (result != null && result.isRecycled() == false) {
			result.recycle();
		}
		NaviManager.getInstance().getGatewayClient().cancel();
		super.onDestroy();

	}

	// ----------------------以下是裁剪部分代码-------------------------

	public static Intent startPhotoZoom(Uri uri) {
		// The crop asks for a square 200x200 JPEG written to AppState.cacheFile. return-data is
		// false, so the image goes to that file and not into the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AppState.cacheFile));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG"); // 图片格式
		return intent;
	}

	/**
	 * The path is resolved as <basePath>/photo/<fileName>.jpg, so "photo" gives
	 * <basePath>/photo/photo.jpg. mkdir creates only the last folder, so the base path must
	 * already exist.
	 */
	public static File getPhotoFile(String fileName) {
		String streamPath = NaviManager.getInstance().getBasePath();
		File photoDir = new File(streamPath, "photo");
		if (!photoDir.exists()) {
			photoDir.mkdir();
		}
		return new File(photoDir.getAbsolutePath() + File.separator
				+ fileName + ".jpg");
	}
	

	public boolean isHasBitmap(String fileName) {
		File f = getPhotoFile(fileName);
		// The result is true only when the avatar file exists and is a regular file.
		return f.isFile() && f.exists();

	}
	private Handler handlerOrder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (PersonalCenter.this == null || PersonalCenter.this.isFinishing())
				return;
			showOrderInfo();
		}
	};
	private void showOrderInfo() {
	}
	
	@Override
	protected void saveData() {
		
	}

	/**
	 * The doorApp folder is created so that downloaded apks can be found by getDoorAppFile. Orders
	 * are reloaded when OrderManager.needRefresh is set, and their reply rebuilds the recommended
	 * lists.
	 */
	@Override
	public void onResume() {
		//初始化下载路径
		File f = new File(NaviManager.getInstance().getBasePath() + "/doorApp/");
		if (!f.exists()) {
			f.mkdirs();
		}

		if (OrderManager.needRefresh) {
			NaviManager.getInstance().getGatewayClient().loadOrders(handler);
		}
		if (TextUtils.isEmpty(AppState.routeConfig.getMdn()) && !TextUtils.isEmpty(HttpHelper.mdn)) {
			// signed in since: the profile is loaded as onCreate loads it, and its answer shows it here
			NaviManager.getInstance().getRecordManager().setHandlerAndMode(handler, 589847);
			NaviManager.getInstance().getRecordManager().checkAndStartLogin(this);
		}
		initData();
		showOrderInfo();
		
		// A new integral fetch starts only when none is running; see integralTotalFlag.
		if(!integralTotalFlag){
			threads = new ThreadGetIntegralTotalData(handler, 0);
			threads.start();
			integralTotalFlag = true;
		}
		
		// The red dot is shown when the unread count is greater than zero and hidden otherwise.
		msgsize=messageTools.countUnread();
    	
		if(msgsize>0){
       		im_redImg.setVisibility(View.VISIBLE);
       	}else{
       		im_redImg.setVisibility(View.GONE);
       	}
		super.onResume();
	}

	MessageDao messageTools = new MessageDao();

	/**
	 * Decoding as RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888. decodeFile returns
	 * null for a missing or unreadable file, and result is then null.
	 */
	private void createBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		result = BitmapFactory.decodeFile(path, options);
		
	}

	/**
	 * Any earlier bitmap is recycled first, so a fresh decode happens on every call. The caller
	 * must show the returned bitmap at once, because the one currently on screen may now be
	 * recycled.
	 */
	private Bitmap getBitmap(String path) {
		if (result != null && result.isRecycled() == false) {
			result.recycle();
			result = null;
		}
		if (result == null) {
			createBitmap(path);
		}
		return result;
	}
	/**
	 * 更新用户信息。
	 */
	public void refreshUserInfo() {
		// Public entry point for reloading the account and avatar from outside this activity.
		initData();
		showOrderInfo();
	}
	public void goToCreateGroup() {
		// Opens the chat screen in create-meeting mode; it is not added to history, and back skips
		// home.
		Intent intent = new Intent();
		intent.setAction("CHAT_CREAT_MEETING_ACTION");
		intent.setClass(this, Chat_MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isAddToHistory", false);
		bundle.putBoolean("isBackSkipHome", true);
		intent.putExtras(bundle);
		NaviManager.getInstance().getMapActivity().startActivity(intent);
		
	}

	public void goToMyPoistion() {
		
		GemoPoint myPoint = NaviManager.getInstance().getMapController().getCurrentPoint();
		
		// With no current point, a toast is shown and nothing opens. Otherwise the point's
		// coordinates are sent to the chat screen as strings, with share type 1.
		if(myPoint==null){
			Toast.makeText(NaviManager.getInstance().getContext(), "未获取到位置信息", Toast.LENGTH_SHORT).show();
		}else{
			LocationMessage sd = new LocationMessage();
			sd.startX = myPoint.x+"";
			sd.startY = myPoint.y+"";
			sd.startName = myPoint.m_sName;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("ROUTLINE_FRIEND", sd);
			bundle.putBoolean("isAddToHistory", false);
			bundle.putInt("CHAT_SHARE_TYPE", 1);
			intent.putExtra("ROUT_BANDLE", bundle);
			intent.setAction("SHARE_FRIEND_ACTION");
			intent.setClass(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
			NaviManager.getInstance().getMapActivity().startActivity(intent);
		}
	}

	public void goToYourPoistion() {
		if(isChecked){
		}
		
		// Share type 2 opens the chat share screen without a location.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("CHAT_SHARE_TYPE", 2);
		bundle.putBoolean("isAddToHistory", false);
		intent.putExtra("ROUT_BANDLE", bundle);
		intent.setAction("SHARE_FRIEND_ACTION");
		intent.setClass(NaviManager.getInstance().getMapActivity(), Chat_MainActivity.class);
		NaviManager.getInstance().getMapActivity().startActivity(intent);
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	private boolean checkInstall(String pkName) {
		PackageInfo mapPInfo = null;
		try {
			// getPackageInfo throws NameNotFoundException for an uninstalled package, so mapPInfo
			// stays null and the result is false.
			mapPInfo = getPackageManager().getPackageInfo(pkName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (mapPInfo == null) {
			return false;
		}
		return true;
	}
	private boolean checkUpdate(String pkName, String newversionCode) {
		int installCode = 0;
		PackageInfo mapPInfo = null;
		try {
			// The package must be installed and newversionCode must be numeric; "12" against an
			// installed versionCode of 10 gives true.
			mapPInfo = getPackageManager().getPackageInfo(pkName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		installCode = mapPInfo.versionCode;
		if (Integer.parseInt(newversionCode) > installCode) {
			return true;
		} else {
			return false;
		}
	}

	private boolean checkFileUpdate(String fileName, String newversionCode) {
		int filecode = 0;
		// This does the same comparison against the versionCode read from an apk file on disk
		// rather than from an installed package.
		PackageInfo pInfo = getPackageManager().getPackageArchiveInfo(fileName,
				PackageManager.GET_ACTIVITIES);
		filecode = pInfo.versionCode;
		if (Integer.parseInt(newversionCode) > filecode) {
			return true;
		} else {
			return false;
		}
	}
	private void openApp(String pkName) {
        // The package's launch intent is started.
        Intent iVW = getPackageManager().
        getLaunchIntentForPackage(pkName);
        startActivity(iVW);
	}
	private File getDoorAppFile(String name) {
		// The apk is returned only when its canonical path lies inside the doorApp folder; a name
		// such as "../x" resolves outside it, and the method returns null, as it also does on an
		// IOException.
		File dir = new File(NaviManager.getInstance().getBasePath() + "/doorApp/");
		File apk = new File(dir, name + ".apk");
		try {
			String dirPath = dir.getCanonicalPath();
			if (apk.getCanonicalPath().startsWith(dirPath + File.separator)) {
				return apk;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void installApk(File file) {
		// The file is handed to the system installer through ACTION_VIEW with the Android package
		// archive MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void loadImage(final OrderProduct appItem, final ImageView imageView) {
		ImageLoader.getInstance().displayImage(appItem.getIcon(), imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				BitmapDrawable drawable = new BitmapDrawable(loadedImage);
				// 未安装或需付费的功能应用显示处理后的图标
				if (appItem.getAppType() == 0 && (!checkInstall(appItem.getPackageName()) || appItem.getOrderType() != 0)) {
					Drawable grayDrawable = ChatHelper.toGrayDrawable(drawable);
					imageView.setImageDrawable(grayDrawable);
				} else {
					imageView.setImageDrawable(drawable);
				}
			}
		});
	}

	/**
	 * Handles download and purchase events from the update dialogs. UpdateController sees each
	 * message first, and handleMsg returns true for every message.
	 */
	class DoorHandler extends ActivityHandler {
		public DoorHandler(Activity act) {
			m_oAct = act;
		}

		@Override
		public boolean handleMsg(Message msg) {
			if (UpdateController.handleUpdateMessage(msg, m_oAct, doorHandler))
				return true;
			switch (msg.what) {
			case 777://购买

				OrderData toolsHelper = NaviManager.getInstance().getToolsHelper();
				// The current product's order list, descriptions and phone are copied into shared
				// helpers before DoorBuyActivity starts, since that screen reads its data from
				// them.
				toolsHelper.setItems(OrderManager.getCurrentProduct().getOrderList());
				toolsHelper.setProductDesc(OrderManager.getCurrentProduct().getProductDesc());
				toolsHelper.setPhone(OrderManager.getCurrentProduct().getPhone());
				FeeManager.productDesc = OrderManager.getCurrentProduct().getDesc();

				Intent intent = new Intent(PersonalCenter.this,
						DoorBuyActivity.class);
				startActivity(intent);
				break;

			case 779: {

				removeDialog(530);

				// On completion, the download dialog is removed and the apk is installed when
				// getDoorAppFile accepts the product name.
				File sb = getDoorAppFile(OrderManager.getCurrentProduct().getName());
				if (sb != null) {
					installApk(sb);
				}
			}
				break;

			case 783:// 下载失败
			{
				// After a failed download, the partial file is stopped and deleted, a spoken
				// message plays, and the download dialog is shown again from the start.
				UpdateController.downloader.stop();
				UpdateController.downloader.deleteFile();
				TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1, "继续下载出错，请重新下载", -1L, false);
				removeDialog(529);
				removeDialog(530);
				showDialog(529);
			}
				break;
			case 787:// 下载过程中更新进度条
			{
				long downloadedSize = UpdateController.downloader.getDownloadedBytes();
				// A total of 0 or -1 means the size is unknown, so no progress is shown. A
				// download larger than the total is stopped and deleted. Otherwise 3145728 of
				// 12582912 bytes gives 100 * 3145728 / 12582912 = 25 and the text
				// "3072KB/12288KB".
				if ((UpdateController.totalSize == 0 || UpdateController.totalSize == -1)) {
					break;
				} else if (downloadedSize > UpdateController.totalSize) {
					UpdateController.downloader.stop();
					UpdateController.downloader.deleteFile();
					TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1, "下载文件出错，需重新下载", -1L, false);
				} else {
					int p = (int) (100L * downloadedSize / UpdateController.totalSize);
					UpdateController.progressBar.setProgress(p);
					String detailedProgress = downloadedSize / 1024 + "KB"
							+ "/" + UpdateController.totalSize / 1024
							+ "KB";
					UpdateController.progressText.setText(detailedProgress);
				}
			}
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * For message 8196, msg.obj is a function code that runs right away. For 8197 the same codes
	 * run only when the matching fee flag is "0", and feeFailed handles the rest. 8198 shows a
	 * network toast.
	 */
	class NewHandler extends ActivityHandler {
		public NewHandler(Activity act) {
			m_oAct = act;
		}
		@Override
		public boolean handleMsg(Message msg) {
			if (m_oAct == null || (m_oAct != null && m_oAct.isFinishing()))
				return true;
			switch (msg.what) {
			case 8196:
				switch ((Integer) (Integer) msg.obj) {
				case 8215:
					feeTrafic();
					break;
				case 8216:
					feeDownLoadMap();
					break;
				case 8219:
					goToCreateGroup();
					break;
				case 8220:
					goToMyPoistion();
					break;
				case 8221:
					goToYourPoistion();
					break;
				case 8222:
					feeDownLoadRouteImg();
					break;
				default:
					break;
				}
				break;
			case 8197: {

				FeeFunctionPoint feeHelper = NaviManager.getInstance().getFeeHelper();
				switch ((Integer) (Integer) msg.obj) {
				case 8215: {
					if ("0".equals(feeHelper.getFeeTraffic())) {
						feeTrafic();
					} else {
						feeFailed(msg);
					}
				}
					break;
				case 8216: {
					if ("0".equals(feeHelper.getFeeDownloadMap())) {
						feeDownLoadMap();
					} else {
						feeFailed(msg);
					}
				}
					break;

				case 8222: {
					if ("0".equals(feeHelper.getFeeDownloadRouteImg())) {
						feeDownLoadRouteImg();
					} else {
						feeFailed(msg);
					}
				}
					break;

				case 8219: {
					if ("0".equals(feeHelper.getFeeGathering())) {
						goToCreateGroup();
					} else {
						feeFailed(msg);
					}
				}
					break;
				case 8220: {
					if ("0".equals(feeHelper.getFeeMyPosition())) {
						goToMyPoistion();
					} else {
						feeFailed(msg);
					}
				}
					break;
				case 8221: {
					if ("0".equals(feeHelper.getFeeYourPosition())) {
						goToYourPoistion();
					} else {
						feeFailed(msg);
					}
				}
					break;

				default:
					break;
				}
			}
				break;
				case 8198:
			{
					CustomToast.makeText(PersonalCenter.this,
						"网络暂时无法连接，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
			return true;
		}
		
		private void feeDownLoadMap() {
			// 跳转至地图下载
			Intent downloadIntent = new Intent(PersonalCenter.this, ProvinceListActivity.class);
			startActivityForResult(downloadIntent, 0);

		}
		
		private void feeDownLoadRouteImg() {
			// 跳转至路口图片下载
			Intent routeImgIntent = new Intent(PersonalCenter.this, RouteImgListAct.class);
			startActivityForResult(routeImgIntent, 0);

		}
		
		/**
		 * HttpHelper.cxcc decides the purchase screen: "0" opens BuyActivity and any other value
		 * opens BuyForGnetActivity, both with CHECK_FEE set.
		 */
		private void feeFailed(Message msg) {
			// 提示用户办理业务
			Intent intentOrder = new Intent();
			if(HttpHelper.cxcc.equals("0")){
				intentOrder.setClass(PersonalCenter.this, BuyActivity.class);
				intentOrder.putExtra("CHECK_FEE", true);
				startActivity(intentOrder);
			}
			else {
				intentOrder.setClass(PersonalCenter.this, BuyForGnetActivity.class);
				intentOrder.putExtra("CHECK_FEE", true);
				startActivity(intentOrder);
			}
			
		}
	}
	
	/**
	 * Purchase screens opened here use request code 8218, which onActivityResult handles. This
	 * handler passes messages to the login controller only after its own switch has run.
	 */
	private Handler handlerUnsubscribe = new Handler() {
		public void handleMessage(Message msg) {
			if (PersonalCenter.this == null || PersonalCenter.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 8196:
			case 8197: {
				Intent intentOrder = new Intent();
				if(HttpHelper.cxcc.equals("0")){
					intentOrder.setClass(PersonalCenter.this, BuyActivity.class);
					intentOrder.putExtra("CHECK_FEE", true);
					startActivityForResult(intentOrder, 8218);
				}
				else {
					intentOrder.setClass(PersonalCenter.this, BuyForGnetActivity.class);
					intentOrder.putExtra("CHECK_FEE", true);
					startActivityForResult(intentOrder, 8218);
				}

			}
				break;
			case 8198:
				PersonalCenter.this.showDialog(89);
				break;
			default:
				break;
			}
			if (LoginController.handleMessage(msg, PersonalCenter.this,
					handlerUnsubscribe)) {
				return;
			}
		};
	};
}
