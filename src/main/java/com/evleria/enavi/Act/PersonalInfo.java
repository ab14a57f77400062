/*
 * An Android activity that shows the signed-in user's profile (masked phone number, nickname,
 * signature, sex, city, avatar and first car plate) and lets each field be edited through dialogs.
 * Edits are held in the static m_* fields; isSaveData compares them with the record manager's
 * UserInfo, and the submit button sends the check-login message to mHandler only when that
 * comparison reports a change and chat is connected. Avatar changes run through a chain: photo
 * dialog, camera or gallery, crop intent, downsample and recompress in comp, write to
 * AppState.cacheFile, then PhotoUploadTask. mHandler reacts to result messages by refilling the
 * views from AppState.routeConfig and pushing avatar or profile changes to the chat client on
 * background threads. The car row either adds a car through AddCarTask or opens the
 * violation-query web page, running UserInfoTask first when the store has no entry for the current
 * IMSI.
 */
package com.evleria.enavi.Act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.chat.service.Chat_IMService;
import com.evleria.chat.util.ChatConfig;
import com.evleria.pubobj.RegionNode;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.CityList;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.CarInfo;
import com.evleria.widget.CarInfoEditDialog;
import com.evleria.widget.CityListAdapter;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.SingleGearLoadingDialog;
import com.evleria.widget.CustomToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.ChatContact;
import unnamed.CommonDialogs;
import unnamed.DialogHelper;
import unnamed.LoginController;
import unnamed.PermissionManager;
import unnamed.PhotoDownloadTask;
import unnamed.PhotoUploadTask;
import unnamed.RegisterDialogs;
import unnamed.ReportExecutor;
import unnamed.RequestParams;
import unnamed.UserInfo;
import unnamed.UserInfoStore;
import unnamed.UserInfoTask;
import unnamed.ZoneKey;

/**
 * Implements the permission callback so a camera permission grant can restart capture, and one
 * click listener that routes every tappable row by view id.
 */
public class PersonalInfo extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
android.view.View.OnClickListener{
	
	/**
	 * Pending sex while the sex dialog is open: 1 for the first list item, 0 for the second, -1
	 * when neither is chosen; copied into m_Sex only on confirm.
	 */
	static int selectedSex;
	static String regEx="[\u4e00-\u9fa5]";//正则表达式判断是否包含汉字
	/**
	 * Compiled once and shared; every caller matches it against a single character at a time, so
	 * find() here means that one character lies in the range.
	 */
	static Pattern pat=Pattern.compile(regEx);
	private static final int DIALOG_PERSONALINFO_BASE = 0;
	/**
	 * Dialog ids below 80 reach the local switch in onCreateDialog; larger ids go to the shared
	 * dialog factories.
	 */
	private static final int DIALOG_BACK = 2;//返回
	/** 头像**/
	private static final int DIALOG_GET_PHOTO = 0;
	/** 性别**/
	private static final int DIALOG_SEX = 1;
	/** 城市**/
	private static final int DIALOG_POSITION = 3;
	/** 昵称**/
	private static final int DIALOG_NICKNAME = 5;
	/** 签名**/
	private static final int DIALOG_SIGN = 6;
	/** 车牌号**/
	private static final int DIALOG_CAR_NUM = 7;

	/**
	 * The pending edits are static, so they outlive this activity instance; showUserInfo fills
	 * them from AppState.routeConfig only when the stored value is non-empty, and the back
	 * dialog's confirm clears them to "".
	 */
	public static String m_NickName = null;
	public static String m_Sign = null;
	public static String m_Sex = null;
	public static String m_City = null;
	public static String m_Car = null;
	public static String m_CarNum = null;
	/**
	 * Tag handed to UserInfoTask; it comes back as msg.arg1 with the 589834 message in
	 * sysRegHandler and there selects the violation query.
	 */
	private static final int SYSREG_WODE_MY_VIOLATION_QUERY = 4;
	private ImageButton imgBtnBack = null;
	private TextView tv_Submit=null;
	private RelativeLayout mainLayout = null;
	// 头像Layout
	private RelativeLayout layoutHeadPhoto = null;
	// 昵称Layout
	private RelativeLayout layoutNickname = null;
	// 签名Layout
	private RelativeLayout layoutSign = null;
	// 性别Layout
	private RelativeLayout layoutSex = null;
	// 城市Layout
	private RelativeLayout layoutCity = null;
	//车牌号layout
	private RelativeLayout layoutCarNum=null;
	// 头像
	private ImageButton imgBtnPhoto = null;
	// 用户ID
	private TextView textUserID = null;
	// 昵称
	private TextView textNickname = null;
	// 签名
	private TextView textSign = null;
	// 性别
	private TextView textSex = null;
	// 城市
	private TextView textCity = null;
	// 车牌号
	private TextView textCarNum=null;
	/**
	 * One-slot cache for getBitmap: once filled, later calls return it whatever path they pass,
	 * until the 589843 branch of mHandler recycles and clears it.
	 */
	private Bitmap bitmap=null;
	

	/**
	 * Built by getCityDialog: one string array of city names per province group, indexed like the
	 * adapter's group positions.
	 */
	private String[][] citysList = null;
	private Vector<RegionNode> cityVec = null;
	/**
	 * Request codes for onActivityResult; PHOTO_FROM_PHOTO marks the return from the crop step
	 * that both capture paths lead into.
	 */
	public static final int PHOTO_FROM_CAMERA = 1;/* 拍照 */
	public static final int PHOTO_FROM_ALBUM = 2;/* 相册选取 */
	public static final int PHOTO_FROM_PHOTO = 3;/* 拍照或从相册选取返回图片 */
	private int nNaviSetView = 0;
	private long currentTime = 0;
	/**
	 * The identity hash is passed to PermissionManager on request and on result, so both calls
	 * carry the same code for this instance.
	 */
	private int mCode = hashCode();
	/**
	 * Registered with the record manager in onCreate and passed to the dialog factories and
	 * PhotoDownloadTask, so login, profile and photo results all arrive here on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Activity active = PersonalInfo.this;
			// Messages can arrive after finish(); touching views of a finishing activity is
			// skipped.
			if (active == null || active.isFinishing()) {
				return;
			}
			
			// When LoginController consumes the message, the switch below only breaks, so nothing
			// else runs for those codes.
			if (LoginController.handleMessage(msg, PersonalInfo.this, mHandler))
					
			{
				switch (msg.what) {
				case 589825:
				case 589826:
				case 589827:
				case 589828:
					break;
				}

			} else {
				switch (msg.what) 
				{

					case 589837:
					case 589861:
						// Both codes redraw every field from AppState.routeConfig through
						// showUserInfo.
						showUserInfo();
						break;
					case 589842:
						// getBitmap returns the cached bitmap if one exists, so this file path is
						// decoded only when the cache is empty.
						imgBtnPhoto.setImageBitmap(getBitmap(PersonalCenter.getPhotoFile(AppState.routeConfig.getPhotoName()).getAbsolutePath()));
						break;
					case 589843:
						// Recycling and clearing the cache here is what forces getBitmap below to
						// decode the newly saved file instead of returning the old avatar.
						if (bitmap != null && !bitmap.isRecycled())
						{
							bitmap.recycle();
							bitmap = null;
						}
						
						// Same three-way choice as in showUserInfo: a decodable local file is
						// shown and cached for chat; an undecodable one triggers a download
						// without a handler; a missing photo name triggers a download that reports
						// back to mHandler. The last two show the default head image meanwhile.
						if (!TextUtils.isEmpty(AppState.routeConfig.getPhotoName())) {
							Bitmap bt = getBitmap(DialogHelper.getPhotoFile(AppState.routeConfig.getPhotoName()).getAbsolutePath());
							if (bt != null) {
								imgBtnPhoto.setImageBitmap(bt);
								Chat_IMService service = NaviManager.getInstance().getChatController().getChatService();
								if (service != null) {
									ChatContact ins = service.getImClient().fetchVCard(ChatConfig.getAccountInfoWithLocation());
									if (ins != null){
										ChatConfig.setAccountInfo(ins);
										String account = ins.account;
										// Stores the new avatar under the chat account so chat
										// views use it without another download.
										NaviManager.getInstance().getChatController().getChatHelper().cacheBitmap(account, bt);
									}
								}
							} else {
								ExecutorService exector = Executors.newCachedThreadPool();
								new PhotoDownloadTask(NaviManager.getInstance().getMapActivity(), null).executeOnExecutor(exector);
								imgBtnPhoto.setImageResource(R.drawable.ui_headimg_default);
							}
						} else {
							ExecutorService exector = Executors.newCachedThreadPool();
							new PhotoDownloadTask(PersonalInfo.this, mHandler).executeOnExecutor(exector);
							imgBtnPhoto.setImageResource(R.drawable.ui_headimg_default);
						}
						
						CustomToast.makeToast(PersonalInfo.this, "上传头像成功", 1).show();
						// The vCard refresh and photo-name update run off the UI thread; the
						// service is looked up again inside the thread because it may be null by
						// then.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Chat_IMService service = NaviManager.getInstance().getChatController().getChatService();
								if (service != null) {
									ChatContact ins = service.getImClient().fetchVCard(ChatConfig
											.getAccountInfoWithLocation());
									if(ins != null){
										ChatConfig.setAccountInfo(ins);
									}	
									service.getImClient().setPhotoName(AppState.routeConfig.getPhotoName());
								}
							}
						}).start();
						break;
					// Result of a profile save: the views are refreshed, the chat label takes the
					// new nickname, and the IM profile is updated on a worker thread with the
					// static nickname, sign and city.
					case 589856:
						showUserInfo();
						CustomToast.makeToast(PersonalInfo.this,"修改成功!",0).show();
						ChatConfig.getAccountInfoWithLocation().setLabelText(m_NickName);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								String city = "";
								if (!TextUtils.isEmpty(m_City)) {
									// m_City is a numeric area code in both places that set it to
									// a non-empty value (showUserInfo and the city dialog); a
									// non-numeric value would throw NumberFormatException on this
									// worker thread.
									RegionNode cityInfo = EnaviAplication.findCityByCode(Integer.parseInt(m_City));
									if (cityInfo != null && !TextUtils.isEmpty(cityInfo.name)) {
										city = cityInfo.name;
									}
								}
								String sign = "";
								if (m_Sign != null && !"".equals(m_Sign)) {
									sign = m_Sign;
								}
								
								Chat_IMService service = NaviManager.getInstance().getChatController().getChatService();
								if (service != null) {
									service.getImClient().saveProfile(m_NickName, m_Sign, m_City);
								}
								
							}
						}).start();
						
						
						break;
					default:
						break;
				}
			}
		}
	};
	/**
	 * Receives UserInfoTask results for the violation-query path: failures and timeouts become
	 * toasts, 589829 opens a registration or load screen, and 589834 carries the request tag in
	 * arg1.
	 */
	private Handler sysRegHandler = new Handler() {
		public void handleMessage(Message msg) {
			Activity active = PersonalInfo.this;
			if (active == null || active.isFinishing()) {
				return;
			}
			switch (msg.what) {
				case 589825:
				case 589828:
					CustomToast.makeToast(PersonalInfo.this,
							"网络访问失败，请稍后再试！", 0)
							.show();
					break;
				case 589826:
					CustomToast.makeToast(PersonalInfo.this,
							"网络访问超时，请稍后再试！", 0)
							.show();
					break;
				case 589829:
					Intent intent = new Intent();
					// The choice of next screen depends only on HttpHelper.cxcc being "0".
					if (HttpHelper.cxcc.equals("0")) {
						intent.setClass(PersonalInfo.this,RegisterByPhoneNumber.class);
					} else {
						intent.setClass(PersonalInfo.this, LoadActivity.class);
					}
					startActivity(intent);
					break;
				case 589834:
					switch (msg.arg1) {
						case SYSREG_WODE_MY_VIOLATION_QUERY: {
							//违章查询
							GoToMyViolationQuery();
							break;
						}
						default:
							break;
					}
				// The 589834 case falls through to default, which only breaks.
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_person_info);
		
		((TextView)findViewById(R.id.title)).setText("个人资料");
		
		// 绑定Activity
		NaviManager.getInstance().getRecordManager().setHandlerAndMode(mHandler,
				589847);
		NaviManager.getInstance().getRecordManager().checkAndStartLogin(this);
		
		//left btn
		imgBtnBack = (ImageButton)findViewById(R.id.title_left);
		imgBtnBack.setImageResource(R.drawable.ui_title_btn_back);
		imgBtnBack.setOnClickListener(this);
		
		//right btn
		tv_Submit = (TextView)findViewById(R.id.tv_submit);		
		ImageButton rightBtn = (ImageButton)findViewById(R.id.title_right);
		// The right image button is hidden; the text view tv_submit acts as the submit control in
		// its place.
		rightBtn.setVisibility(View.INVISIBLE);
		tv_Submit.setOnClickListener(this);
		
		// 用户ID
		textUserID = (TextView) findViewById(R.id.person_info_userID);
		// 头像
		imgBtnPhoto = (ImageButton) findViewById(R.id.person_info_imgPhoto);
		// 头像Layout
		layoutHeadPhoto = (RelativeLayout) findViewById(R.id.person_info_headPhotoLayout);
		// 昵称Layout
		layoutNickname = (RelativeLayout) findViewById(R.id.person_info_nicknameLayout);
		// 昵称
		textNickname = (TextView) findViewById(R.id.person_info_nicknameInfo);
		// 签名Layout
		layoutSign = (RelativeLayout) findViewById(R.id.person_info_signLayout);
		// 签名
		textSign = (TextView) findViewById(R.id.person_info_signInfo);
		// 性别Layout
		layoutSex = (RelativeLayout) findViewById(R.id.person_info_sexLayout);
		// 性别
		textSex = (TextView) findViewById(R.id.person_info_sexInfo);
		// 城市Layout
		layoutCity = (RelativeLayout) findViewById(R.id.person_info_cityLayout);
		// 城市
		textCity = (TextView) findViewById(R.id.person_info_cityInfo);
		// 车牌号Layout
		layoutCarNum = (RelativeLayout) findViewById(R.id.person_info_carNumEndLayout);
		// 车牌号
		textCarNum = (TextView) findViewById(R.id.person_info_carNumEnd);
		// Fills the car row from stored car records; onResume and AddCarTask repeat this so the
		// row follows additions.
		updateCarInfo();
		
		imgBtnPhoto.setOnClickListener(this);
		layoutHeadPhoto.setOnClickListener(this);
		layoutNickname.setOnClickListener(this);
		layoutSign.setOnClickListener(this);
		layoutSex.setOnClickListener(this);
		layoutCity.setOnClickListener(this);
		layoutCarNum.setOnClickListener(this);
	}

	/**
	 * Fills each view from AppState.routeConfig, showing 暂无 for empty values, and copies non-empty
	 * values into the pending m_* fields so later edits are compared against them.
	 */
	private void showUserInfo() {
		if (!TextUtils.isEmpty(AppState.routeConfig.getMdn())) {
			StringBuffer sdt = new StringBuffer();
			String str = AppState.routeConfig.getMdn();
			if (str != null && !"".equals(str)) {
				// 号码第4到第7位显示为X
				char[] sltopl = str.toCharArray();
				char[] sdtz = new char[11];
				for (int i = 0; i < sltopl.length; i++) {
					if (i > 2 && i < 7) {
						sdtz[i] = 'X';
					} else {
						sdtz[i] = sltopl[i];
					}
				}
				for (int i = 0; i < sdtz.length; i++) {
					sdt.append(sdtz[i]);
				}
			}

			textUserID.setText(sdt.toString());
		} else {
			textUserID.setText("暂无");
		}

		// A pending m_* value is overwritten only when the stored value is non-empty, so an empty
		// config leaves earlier edits in place.
		if (!TextUtils.isEmpty(AppState.routeConfig.getNickname())) {
			m_NickName = AppState.routeConfig.getNickname();
			textNickname.setText(m_NickName);
		} else {
			textNickname.setText("暂无");
		}

		if (!TextUtils.isEmpty(AppState.routeConfig.getSign())) {
			m_Sign = AppState.routeConfig.getSign();
			textSign.setText(m_Sign);
		} else {
			textSign.setText("暂无");
		}

		// "1" shows 男 and "0" shows 女; any other non-empty value shows 暂无 but is still kept in
		// m_Sex.
		if (!TextUtils.isEmpty(AppState.routeConfig.getSex())) {
			m_Sex = AppState.routeConfig.getSex();
			if (m_Sex.equals("1")) {
				textSex.setText("男");
			} else if (m_Sex.equals("0")) {
				textSex.setText("女");
			} else {
				textSex.setText("暂无");
			}
		} else {
			textSex.setText("暂无");
		}

		// The area code is parsed as an int to look up the city name; an unknown code shows 暂无
		// while m_City keeps the code.
		if (!TextUtils.isEmpty(AppState.routeConfig.getAreacode())) {
			m_City = AppState.routeConfig.getAreacode();
			RegionNode cityInfo = EnaviAplication
					.findCityByCode(Integer.parseInt(m_City));
			if (cityInfo != null && !TextUtils.isEmpty(cityInfo.name)) {
				textCity.setText(cityInfo.name);
			} else {
				textCity.setText("暂无");
			}
		} else {
			textCity.setText("暂无");
		}
		
		if (!TextUtils.isEmpty(AppState.routeConfig.getPhotoName())) {
			Bitmap bitmap = getBitmap(DialogHelper.getPhotoFile(AppState.routeConfig.getPhotoName()).getAbsolutePath());
			if (bitmap != null) {
				imgBtnPhoto.setImageBitmap(bitmap);
				Chat_IMService service = NaviManager.getInstance().getChatController().getChatService();
				if (service != null) {
					ChatContact ins = service.getImClient().fetchVCard(ChatConfig.getAccountInfoWithLocation());
					if (ins != null){
						ChatConfig.setAccountInfo(ins);
					}
				}
			} else {
				ExecutorService exector = Executors.newCachedThreadPool();
				new PhotoDownloadTask(NaviManager.getInstance().getMapActivity(), null).executeOnExecutor(exector);
				imgBtnPhoto.setImageResource(R.drawable.ui_headimg_default);
			}
		} else {
			ExecutorService exector = Executors.newCachedThreadPool();
			new PhotoDownloadTask(this, mHandler).executeOnExecutor(exector);
			imgBtnPhoto.setImageResource(R.drawable.ui_headimg_default);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both capture paths end in a crop request under PHOTO_FROM_PHOTO; only the crop result is
		// saved and uploaded. Results other than RESULT_OK are ignored.
		switch (requestCode) {
		case PHOTO_FROM_CAMERA:
			if (resultCode == RESULT_OK) {
				// The camera wrote the full image to AppState.cacheFile, so the crop reads it from
				// there rather than from the result intent.
				Uri uri = Uri.fromFile(AppState.cacheFile);
				startActivityForResult(startPhotoZoom(uri), PHOTO_FROM_PHOTO);
			}
			break;
		case PHOTO_FROM_ALBUM:
			if (resultCode == RESULT_OK) {
				startActivityForResult(startPhotoZoom(data.getData()),
						PHOTO_FROM_PHOTO);
			}
			break;
		case PHOTO_FROM_PHOTO:
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				// startPhotoZoom asks for return-data, so the cropped bitmap comes back in the
				// "data" extra.
				Bitmap bmp =  (Bitmap) extras.get("data");
		        bmp = comp(bmp);  
				try {
					FileOutputStream fos = new FileOutputStream(
							AppState.cacheFile);
					// PNG is lossless, so the quality argument is ignored; this overwrites the
					// camera output in cacheFile with the compressed crop.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush(); 
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Each upload gets a new cached thread pool; the result goes to the record
				// manager's handler, not directly to mHandler.
				ExecutorService exector = Executors.newCachedThreadPool();
				new PhotoUploadTask(this, 
						NaviManager.getInstance().getRecordManager().getHandler())
						        .executeOnExecutor(exector);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
		// Routing by id range: from 1048576 upward RegisterDialogs builds the dialog, from 80 up
		// CommonDialogs, below that the local switch. A factory returning null leads to
		// removeDialog and the base implementation.
		if (id >= 1048576) {
			dlg = RegisterDialogs.createDialog(this, mHandler, id);
			if (dlg != null) {
				return dlg;
			}
			removeDialog(id);
		} else if (id >= 80) {
			dlg = CommonDialogs.createDialogById(this, mHandler, id);
			if (dlg != null) {
				return dlg;
			}
			removeDialog(id);
		} else {
			switch (id) {
			case DIALOG_GET_PHOTO:
				return getPhotoDialog();
			case DIALOG_SEX:
				return getSexDialog();
			case DIALOG_BACK:
				return getDialogChatInfoBack();
			case DIALOG_POSITION:
				return getCityDialog();
			case DIALOG_NICKNAME:
				return getDialogNickName();
			case DIALOG_SIGN:
				return getSignDialog();
			case DIALOG_CAR_NUM:
				return getCarNUmEndDialog();
			default:
				break;
			}
		}
		dlg = super.onCreateDialog(id);
		return dlg;
	}
	
	//判断字符串是否是数字
    public boolean isNumber(String value) {
        // Accepts one or two ASCII digits only, e.g. "7" and "42" match while "123" and "" do not;
        // a null value throws from the matcher.
        return Pattern.compile("^[0-9]{1,2}$").matcher(value).matches();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always reported as handled; other keys go to the base class.
		boolean ret = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			int NaviSet = isSaveData();
			// Unchanged data (1) closes at once; no data (0) and changed data (2) both ask through
			// the back dialog. removeDialog before showDialog makes Android rebuild the dialog
			// instead of reusing its cached instance.
			if (NaviSet == 1) {
				finish();
			} else if (NaviSet == 2) {
				removeDialog(DIALOG_BACK);
				showDialog(DIALOG_BACK);
			}else{
				removeDialog(DIALOG_BACK);
				showDialog(DIALOG_BACK);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:// 返回按钮
			int NaviSet = isSaveData();
			if (NaviSet == 1) {
				finish();
			} else if (NaviSet == 2) {
				removeDialog(DIALOG_BACK);
				showDialog(DIALOG_BACK);
			}else{
				removeDialog(DIALOG_BACK);
				showDialog(DIALOG_BACK);
			}
			break;
		case R.id.person_info_headPhotoLayout:// 头像 弹窗选择
		case R.id.person_info_imgPhoto: {
			//上传头像
			RequestParams params = new RequestParams();
			params.append("");
			NaviManager.getInstance().reportEvent(2190001,params);
			// Changing the avatar needs a live chat connection; otherwise the toast tells a server
			// error from having no network at all.
			if(NaviManager.getInstance().getChatController().isConnected()){
				removeDialog(DIALOG_GET_PHOTO);
				showDialog(DIALOG_GET_PHOTO);
			}else{
				if(HttpHelper.isNetworkAvailable(NaviManager.getInstance().getContext())){
					CustomToast.makeToast(
							NaviManager.getInstance().getMapActivity(), NaviManager.getInstance()
									.getMapActivity().getResources()
									.getString(R.string.chat_neterror),
									0).show();
				}else{
					CustomToast.makeToast(
							NaviManager.getInstance().getMapActivity(), NaviManager.getInstance()
									.getMapActivity().getResources()
									.getString(R.string.chat_nonet),
									0).show();
				}
			}
			break;
		}
		case R.id.person_info_nicknameLayout: {// 昵称
			RequestParams params = new RequestParams();
			params.append("");
			NaviManager.getInstance().reportEvent(2190001,params);
			removeDialog(DIALOG_NICKNAME);
			showDialog(DIALOG_NICKNAME);
			break;
		}
		case R.id.person_info_signLayout: {// 签名
			RequestParams params = new RequestParams();
			params.append("");
			NaviManager.getInstance().reportEvent(2190001,params);
			removeDialog(DIALOG_SIGN);
			showDialog(DIALOG_SIGN);
			break;
		}
		case R.id.person_info_sexLayout: {// 性别
			RequestParams params = new RequestParams();
			params.append("");
			NaviManager.getInstance().reportEvent(2190001,params);
			removeDialog(DIALOG_SEX);
			showDialog(DIALOG_SEX);
			break;
		}
		case R.id.person_info_cityLayout: {// 切换城市
			RequestParams params = new RequestParams();
			params.append("");
			NaviManager.getInstance().reportEvent(2190001,params);
			removeDialog(DIALOG_POSITION);
			showDialog(DIALOG_POSITION);
			break;
		}
		case R.id.person_info_carNumEndLayout:// 车牌号
			// With no stored car the row opens an add dialog whose result is marked state 1 and
			// posted by AddCarTask; with one or more cars it leads to the violation query.
			if(EnaviAplication.getInstance().getCarInfoCount()==0){
				CarInfoEditDialog.create(this, null, new CarInfoEditDialog.OnDialogResultListener()
				{
					@Override
					public void OnDialogClick(CarInfo carInfo) 
					{
						carInfo.state = 1;
						ExecutorService exector = Executors.newCachedThreadPool();
						new AddCarTask(PersonalInfo.this).executeOnExecutor(exector,carInfo);
					}
				}, CarInfoEditDialog.MODE_ADD,null).show();
			}else{
				ZoneKey key = new ZoneKey(9, 13);
				ReportExecutor.getInstance().submit(key);
				// A stored entry for the current IMSI allows going straight to the page; otherwise
				// the entry is deleted and UserInfoTask runs first, its result reaching
				// sysRegHandler with the violation tag.
				if(UserInfoStore.getInstance(this).containsImsi(HttpHelper.imsi)){
					GoToMyViolationQuery();
				}else{			
					UserInfoStore.getInstance(this).deleteByImsi(HttpHelper.imsi);
					ExecutorService exector = Executors.newCachedThreadPool();
					new UserInfoTask(this, sysRegHandler,SYSREG_WODE_MY_VIOLATION_QUERY).executeOnExecutor(exector);
				}
			}
			break;
		case R.id.tv_submit: {
			//提交
			RequestParams params = new RequestParams();
			params.append("");
			NaviManager.getInstance().reportEvent(2190001,params);
			// Submitting, like changing the avatar, requires the chat connection.
			if(NaviManager.getInstance().getChatController().isConnected()){
				saveDataToDataBaseAndService(mHandler);
			}else{
				if(HttpHelper.isNetworkAvailable(NaviManager.getInstance().getContext())){
					CustomToast.makeToast(
							NaviManager.getInstance().getMapActivity(), NaviManager.getInstance()
									.getMapActivity().getResources()
									.getString(R.string.chat_neterror),
									0).show();
				}else{
					CustomToast.makeToast(
							NaviManager.getInstance().getMapActivity(), NaviManager.getInstance()
									.getMapActivity().getResources()
									.getString(R.string.chat_nonet),
									0).show();
				}
			}
			
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void saveData() {

	}

	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4, halving memory for the avatar; decodeFile
	 * returns null when the file is missing or not an image.
	 */
	private Bitmap createBitmap(String file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeFile(file, options);
	}

	/**
	 * Once the cache holds a bitmap, the file argument is ignored.
	 */
	private Bitmap getBitmap(String file) {
		if (bitmap == null) {
			bitmap = createBitmap(file);
		}
		return bitmap;
	}
	
	private Dialog getDialogChatInfoBack() {
		CustomAlertDialog builder = new CustomAlertDialog(PersonalInfo.this);
		builder.setTitle("提示");
		builder.setMessage("是否放弃本次修改？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			// Clearing the static edits before finishing means the next isSaveData call does not
			// see the abandoned values.
			public void onClick(DialogInterface dialog, int which) {
				m_NickName = "";
				m_Sign = "";
				m_Sex = "";
				m_City = "";
				m_Car = "";
				m_CarNum = "";
				finish();
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		return builder;
	}

	// 用户头像 相机拍照选照片
	public void toPhoneImage() {
		// Capture starts only when requestPermission returns true; otherwise
		// onRequestPermissionsResult calls this again for request code 124.
		if (PermissionManager.getInstance().requestPermission(this, 
				"头像", 
				"android.permission.CAMERA", mCode))
		{
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to AppState.cacheFile, which getPhotoDialog sets
			// before this can run.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(AppState.cacheFile));
			startActivityForResult(intent,
					PHOTO_FROM_CAMERA);
		}
	}

	public Dialog getPhotoDialog() {
		// Set before either option runs, so the camera output and the later crop save share the
		// same file.
		AppState.cacheFile = (PersonalCenter
				.getPhotoFile("photo"));
		final String[] str = { "拍照", "从相册获取" };
		CustomAlertDialog alertDialog = new CustomAlertDialog(
				PersonalInfo.this);
		alertDialog.setTitle("上传头像");

		alertDialog.setItems(str, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					toPhoneImage();
					break;
				case 1:
					Intent intent2 = new Intent(
							Intent.ACTION_PICK);
					intent2.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(Intent.createChooser(intent2,
							"选择图片"), PHOTO_FROM_ALBUM);
					break;
				default:
					break;
				}
			}
		})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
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

	/**
	 * Builds the two-item chooser; list position 0 maps to code "1" and position 1 to "0". A null
	 * m_Sex preselects the first item, and an unknown code preselects nothing (index -1). Example:
	 * m_Sex "0" gives which 1, selectedSex 0, and confirming shows 女 with m_Sex "0".
	 */
	private Dialog getSexDialog() {
		final String[] sex = { "男", "女" };
		int which = 0;
		if (m_Sex != null) {
			if (m_Sex.equals("1")) {
				which = 0;
			} else if (m_Sex.equals("0")) {
				which = 1;
			} else {
				which = -1;
			}
		}
		// Confirming without tapping an item keeps the preselected one, or no sex when none is.
		selectedSex = which == 0 ? 1 : (which == 1 ? 0 : -1);
		CustomAlertDialog alertDialog = new CustomAlertDialog(PersonalInfo.this);
		alertDialog.setTitle("性别");

		alertDialog.setSingleChoiceItems(sex, which,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							selectedSex = 1;
							break;
						case 1:
							selectedSex = 0;
							break;
						default:
							break;
						}
					}

				});

		alertDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (selectedSex == 0) {
							textSex.setText("女");
						} else if (selectedSex == 1) {
							textSex.setText("男");
						} else {
							m_Sex = "";
							textSex.setText("暂无");
						}
						// m_Sex ends up as the numeric code, or "" when no sex is chosen.
						m_Sex = selectedSex < 0 ? "" : Integer.toString(selectedSex);
					}
				});

		alertDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		return alertDialog;
	}

	/**
	 * Builds and shows a full-screen dialog with its own title bar and a two-level province/city
	 * list; choosing a city updates textCity and m_City and closes it.
	 */
	private Dialog getCityDialog() {

		final Dialog cityDlg = new Dialog(PersonalInfo.this,
				R.style.Dialog_Fullscreen);

		// 缓存城市列表
		final CityList cityList = NaviManager.getInstance().getStatsCollector();

		// Entry 0 of the city-name and city-code arrays is skipped, so group i corresponds to
		// index i+1; the click handler uses the same offset, e.g. groupPosition 0 reads
		// getCityCodes()[1].
		String[] groupList = new String[cityList.getCityNames().length - 1];
		citysList = new String[cityList.getCityNames().length - 1][];

		// group list value
		for (int i = 0; i < cityList.getCityNames().length - 1; i++) {
			groupList[i] = cityList.getCityNames()[i + 1];
			cityVec = cityList.getChildCities(cityList.getCityCodes()[i + 1]);
			citysList[i] = new String[cityVec.size()];
			// child list value
			for (int j = 0; j < cityVec.size(); j++) {
				citysList[i][j] = cityVec.get(j).name;
			}
		}

		ExpandableListView cityListView = new ExpandableListView(this);
		PaddingFixer.getInstance().fixListViewPadding(cityListView);
		cityListView.setGroupIndicator(null);
		cityListView.setDivider(null);
		cityListView.setAdapter(new CityListAdapter(this, groupList, citysList));
		// Only the first group starts expanded.
		cityListView.expandGroup(0);
		// A zero cache colour hint keeps the list background transparent while scrolling.
		cityListView.setCacheColorHint(0);
		// 点击城市后更新所选城市并关闭对话框
		cityListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						String cityName = "";
						String cityCode = "";
						int code = cityList.getCityCodes()[groupPosition + 1];
						// Child cities are fetched again for the clicked group instead of read
						// from citysList, so the RegionNode, and its AC code, matches the clicked
						// row.
						cityVec = cityList.getChildCities(code);
						RegionNode cityInfo = cityVec.get(childPosition);
						if (cityInfo.name != null && !"".equals(cityInfo.name)) {
							
							cityName = cityInfo.name;
							textCity.setText(cityName);
						} else {
							textCity.setText("暂无");
						}
						
						// The stored value is the numeric area code, not the name, matching what
						// showUserInfo parses.
						cityCode = Integer.toString(cityInfo.AC);
						m_City = cityCode;
						cityDlg.dismiss();
						return false;
					}
				});

		LinearLayout linearLayout = new LinearLayout(PersonalInfo.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		View titleView = LayoutInflater.from(this).inflate(R.layout.ui_title,
				null);
		((TextView) titleView.findViewById(R.id.title)).setText("切换城市");
	
		ImageButton backButton = (ImageButton)titleView.findViewById(R.id.title_left);
		backButton.setImageResource(R.drawable.ui_title_btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cityDlg.dismiss();
			}
		});
		
		((ImageButton)titleView.findViewById(R.id.title_right)).setVisibility(View.INVISIBLE);

		
		linearLayout.addView(titleView);
		linearLayout.addView(cityListView);
		cityDlg.setContentView(linearLayout);
		cityDlg.show();

		return cityDlg;
	}

	/**
	 * Edits the nickname in a single-line field limited to 10 characters and accepts it only when
	 * trimmed length is 2 to 10 and RegisterDialogs.isValidNickname passes.
	 */
	private Dialog getDialogNickName() {
		final EditText editTextNickName = new EditText(this);
		editTextNickName.setBackgroundResource(R.drawable.ui_input_and_btn);
		editTextNickName.setTextSize(16);
		editTextNickName.setTextColor(EnaviAplication.getInstance()
				.getResources().getColor(R.color.defaulttextcolor));
		editTextNickName.setFocusable(true);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		para.setMargins(20, 0, 20, 0);
		editTextNickName.setPadding(15, 5, 15, 5);
		editTextNickName.setLayoutParams(para);
		editTextNickName.setInputType(InputType.TYPE_CLASS_TEXT);

		if (!TextUtils.isEmpty(m_NickName)) {
			if (!"暂无".equals(m_NickName)) {
				editTextNickName.setText(m_NickName.trim());
			}
		}
		editTextNickName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Setting text inside onTextChanged calls the watcher again with 10 characters,
				// which stops the recursion; the caret is moved to the end because setText resets
				// it.
				if (s.length() > 10) {
					CustomToast.makeToastFromResource(PersonalInfo.this, R.string.ui_enavi_hint, 0).show();
					editTextNickName.setText(s.subSequence(0, 10));
					editTextNickName.setSelection(editTextNickName.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editTextNickName.setSelection(editTextNickName.getText().toString().length());
		CustomAlertDialog despositDiaog = new CustomAlertDialog(this);
		despositDiaog.setTitle("昵称");

		despositDiaog.addContentView(editTextNickName);

		despositDiaog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String nickName = editTextNickName.getText().toString()
								.trim();
						// Checks run in order: empty, then length, then the character rule; the
						// first failure shows its toast and leaves m_NickName unchanged.
						if (nickName == null || nickName.equals("")) {
							CustomToast.makeToast(PersonalInfo.this, "用户昵称不能为空",0).show();
							return;
						}
						if ((nickName.length() > 10)|| nickName.length() < 2) {
							CustomToast.makeToast(PersonalInfo.this, "用户昵称不符合要求，请输入2~10个字符",0).show();						
							return;
						}
						
						if(!RegisterDialogs.isValidNickname(nickName.trim())){
							CustomToast.makeToast(PersonalInfo.this, "用户昵称不符合要求，不能有特殊字符",0).show();						
							return;
						}
						
						if (nickName != null && !"".equals(nickName)) {
							textNickname.setText(nickName);
							m_NickName = nickName;
						} else {
							textNickname.setText("暂无");
						}
					}

				});
		despositDiaog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		return despositDiaog;
	}
	
	/**
	 * Edits the signature with a 30-character cap enforced while typing; an empty confirmed value
	 * is allowed and stored as "" with 暂无 shown.
	 */
	private Dialog getSignDialog() {
		final EditText editTextSign = new EditText(this);
		editTextSign.setBackgroundResource(R.drawable.ui_input_and_btn);
		editTextSign.setTextSize(16);
		editTextSign.setTextColor(EnaviAplication.getInstance().getResources()
				.getColor(R.color.defaulttextcolor));
		editTextSign.setFocusable(true);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		para.setMargins(20, 0, 20, 0);
		editTextSign.setPadding(15, 5, 15, 5);
		editTextSign.setLayoutParams(para);
		editTextSign.setInputType(InputType.TYPE_CLASS_TEXT);

		if (!TextUtils.isEmpty(m_Sign)) {
			if (!"暂无".equals(m_Sign)) {
				editTextSign.setText(m_Sign.trim());
			}
		}
		
		editTextSign.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 30) {
					CustomToast.makeToastFromResource(PersonalInfo.this, R.string.ui_enavi_hint, 0).show();
					editTextSign.setText(s.subSequence(0, 30));
					editTextSign.setSelection(editTextSign.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editTextSign.setSelection(editTextSign.getText().toString().length());
		CustomAlertDialog signDialog = new CustomAlertDialog(this);
		signDialog.setTitle("签名");

		signDialog.addContentView(editTextSign);

		signDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String sign = editTextSign.getText().toString().trim();
						if ((sign.length() > 30)
								|| sign.length() < 0) {
							CustomToast.makeToast(
									PersonalInfo.this,
									"用户签名不符合要求，请输入0~30个字符",
									0).show();
							return;
						}

						// A signature equal to the pending edit leaves it unchanged.
						if (sign.equals(m_Sign)) {
							return;
						}
						if (sign != null && !"".equals(sign)) {
							textSign.setText(sign);
							m_Sign = sign;
						} else {
							m_Sign = "";
							textSign.setText("暂无");
						}
					}

				});
		signDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		return signDialog;
	}
	
	/**
	 * Edits a plate number with the same 30-character typing cap, but confirm accepts only text
	 * passing getCarNumIsTrue.
	 */
	private Dialog getCarNUmEndDialog() {
		final EditText editTextSign = new EditText(this);
		editTextSign.setBackgroundResource(R.drawable.ui_input_and_btn);
		editTextSign.setTextSize(16);
		editTextSign.setTextColor(EnaviAplication.getInstance().getResources()
				.getColor(R.color.defaulttextcolor));
		editTextSign.setFocusable(true);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		para.setMargins(20, 0, 20, 0);
		editTextSign.setPadding(15, 5, 15, 5);
		editTextSign.setLayoutParams(para);
		editTextSign.setInputType(InputType.TYPE_CLASS_TEXT);

		if (!TextUtils.isEmpty(m_CarNum)) {
			if (!"暂无".equals(m_CarNum)) {
				editTextSign.setText(m_CarNum.trim());
			}
		}
		
		editTextSign.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 30) {
					CustomToast.makeToastFromResource(PersonalInfo.this, R.string.ui_enavi_hint, 0).show();
					editTextSign.setText(s.subSequence(0, 30));
					editTextSign.setSelection(editTextSign.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editTextSign.setSelection(editTextSign.getText().toString().length());
		CustomAlertDialog signDialog = new CustomAlertDialog(this);
		signDialog.setTitle("车牌号");

		signDialog.addContentView(editTextSign);

		signDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String sign = editTextSign.getText().toString().trim();
						if(!getCarNumIsTrue(sign)){
							CustomToast.makeToast(
									PersonalInfo.this,
									"用户车牌号不符合要求，请重新输入",
									0).show();
							return;
						}
						// A plate equal to the pending edit leaves it unchanged.
						if (sign.equals(m_CarNum)) {
							return;
						}
						if (sign != null && !"".equals(sign)) {
							textCarNum.setText(sign);
							m_CarNum = sign;
						} else {
							m_CarNum= "";
							textCarNum.setText("暂无");
						}
					}
				});
		signDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		return signDialog;
	}
	
	
	//整合车牌号判断方法
	public boolean getCarNumIsTrue(String carNum){
		// Valid means exactly 7 characters, the first matching pat and none of the other six
		// matching it; e.g. 京A12345 passes, while AB12345 fails at its first character.
		if(TextUtils.isEmpty(carNum)){
			return false;
		}else{
			if(carNum.length()!=7){
				return false;
			}else{
				char[] carNumChar=carNum.toCharArray();	
				if(pat.matcher(String.valueOf(carNumChar[0])).find() == false){//判断第一个字符是不是中文
					return false;
				}else{
					for(int i=1;i<carNumChar.length;i++){
						//判断除第一个字符外，有没有中文字符
						if(pat.matcher(String.valueOf(carNumChar[i])).find() == true){
							return false;
						}
					}
					return true;
				}
			}
		}
	}
	
	//判断字符串是否全部为汉字
	 public static boolean isContainsChinese(String str){  
	        // An empty string returns true because the loop never runs; any character outside the
	        // range returns false at once.
	        char[] ch=str.toCharArray();  
	        for(int i=0;i<ch.length;i++){  
	            char c=ch[i];  
	            Matcher mat=pat.matcher(String.valueOf(c));  
	            if(mat.find()==false){  
	                return false;  
	            }  
	        }  
	        return true;  
	    }  

	// 0: 无数据  1: 未修改  2: 已修改
	private int isSaveData() {
		// The outer test needs some pending field non-empty and not all of sex, sign, city and car
		// equal to 暂无; otherwise 0 is returned.
		int result = 0;
		if ((!TextUtils.isEmpty(m_Sex) || !TextUtils.isEmpty(m_NickName)
				|| !TextUtils.isEmpty(m_Sign) || !TextUtils.isEmpty(m_City)
				|| !TextUtils.isEmpty(m_Car))
				&& (!"暂无".equals(m_Sex) || !"暂无".equals(m_Sign)
				|| !"暂无".equals(m_City) || !"暂无".equals(m_Car))) {
			UserInfo user = NaviManager.getInstance().getRecordManager().getUserInfo();
			// Null, "" and 暂无 are all normalized to "" so they compare equal to an empty stored
			// value; the nickname is compared without this step.
			String m_sex = "";
			if ("暂无".equals(m_Sex) || m_Sex == null || "".equals(m_Sex)) {
				m_sex = "";
			} else {
				m_sex = m_Sex;
			}

			String m_sign = "";
			if ("暂无".equals(m_Sign) || m_Sign == null || "".equals(m_Sign)) {
				m_sign = "";
			} else {
				m_sign = m_Sign;
			}

			String m_city = "";
			if ("暂无".equals(m_City) || m_City == null || "".equals(m_City)) {
				m_city = "";
			} else {
				m_city = m_City;
			}

			String m_car = "";
			if ("暂无".equals(m_Car) || m_Car == null || "".equals(m_Car)) {
				m_car = "";
			} else {
				m_car = m_Car;
			}
			
			String m_carnum = "";
			if ("暂无".equals(m_CarNum) || m_CarNum== null || "".equals(m_CarNum)) {
				m_carnum = "";
			} else {
				m_carnum = m_CarNum;
			}

			// All six fields must match for 1; e.g. with every field equal but m_Sign changed from
			// "" to "hi", the sign check fails and the result is 2.
			if (user.getSex().equals(m_sex)
					&& user.getNickname().equals(m_NickName)
					&& user.getSign().equals(m_sign)
					&& user.getAreacode().equals(m_city)
					&& user.getCar().equals(m_car)
					&& user.getCarNumber().equals(m_carnum)) {
				result = 1;
			} else {
				result = 2;
			}
		}
		return result;
	}

	private void saveDataToDataBaseAndService(Handler handler) {
		// isSaveData runs again for each branch; 0 and 1 give the same toast.
		if (isSaveData() == 2) {
			// The upload flag is cleared with a synchronous commit before the message is sent, so
			// it reads false until a later step sets it.
			SharedPreferences sp = getSharedPreferences("userInfoUpload", 0);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("success", false);
			edit.commit();
			// the edits (m_*) go out as the profile update (RegisterTask), as the profile dialog sends them
			handler.sendEmptyMessage(LoginController.MSG_CHECK_LOGIN);
		} else if (isSaveData() == 0) {
			CustomToast.makeToast(this, "请修改数据后，再提交！",0).show();
		} else if (isSaveData() == 1) {
			CustomToast.makeToast(this, "请修改数据后，再提交！",0).show();
		}
	}

	/**
	 * Builds the system crop request: 1:1 aspect, 150x150 output, and return-data so the bitmap
	 * comes back in the result intent's "data" extra.
	 */
	public static Intent startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", "JPEG");
		return intent;
	}
	private Bitmap comp(Bitmap image) {  
		 
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        // If the JPEG at quality 100 exceeds 1024 KB it is re-encoded at 50 before the size is
        // measured.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if( baos.toByteArray().length / 1024>1024) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
       
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decode returns null and only fills outWidth and
        // outHeight; the stream is then spent, so a new one is built before the real decode.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
       
        float hh = 800f;
        float ww = 480f;
       
        // The sample size scales the longer side toward 480 wide or 800 high: a 1920x1080 image
        // gives 1920/480 = 4, while the 150x150 crop, being square, keeps 1.
        int be = 1;
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        // The decoder treats inSampleSize as a power of two, so a computed 3 decodes as 2.
        newOpts.inSampleSize = be;
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return compressImage(bitmap);
    }  
   
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Quality steps down 100, 90, 80 and so on until the JPEG is at most 100 KB; the first
        // pass repeats quality 100, so the first real reduction is to 90.
        while ( baos.toByteArray().length / 1024>100) {  
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The returned bitmap is decoded from the final JPEG bytes, so it carries that JPEG's
        // quality loss.
        return BitmapFactory.decodeStream(isBm, null, null);
    }
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the car row on every return to the screen, such as after the add dialog or the
		// violation page.
		updateCarInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) 
	{
		// PermissionManager handles the result first; only when it returns false does request code
		// 124 restart capture.
		if (!PermissionManager.getInstance().onRequestPermissionsResult(
				this, requestCode, permissions, grantResults, mCode) )
		{
			switch (requestCode) 
			{
				case 124:
					toPhoneImage();
					break;
			}
		}
	}

	/**
	 * Runs on the AddCarTask worker thread: posts the plate, engine number (plateSerial) and frame
	 * number (vin) with the encoded headers. On a true "result" the car is stored locally and the
	 * navigation config synced. The server "msg" is returned whether or not the add succeeded; an
	 * empty reply or bad JSON gives null.
	 */
	public String addCar(CarInfo carInfo) {
		String url = ServerUrls.getInstance().getAddcar();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("headers", HttpHelper.buildEncodedInfo()));			
		list.add(new BasicNameValuePair("plateNo", carInfo.plate));
		list.add(new BasicNameValuePair("engineNo", carInfo.plateSerial));
		list.add(new BasicNameValuePair("frameNo", carInfo.vin));
		String result = HttpHelper.postForm(list, url);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				if (json != null) {
					if (json.getBoolean("result")) {
						EnaviAplication.getInstance().insertCarInfo(carInfo);
						NaviManager.getInstance().syncNaviConfig();
					}
					return json.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Shows a loading dialog on the UI thread, calls addCar in the background, then shows the
	 * returned message or a network failure text and refreshes the car row.
	 */
	private class AddCarTask extends AsyncTask<CarInfo, Void, String> {
		private SingleGearLoadingDialog progressDialog;
		private Activity m_Acitvity;

		public AddCarTask(Activity activity) {
			m_Acitvity = activity;
		}

		@Override
		protected String doInBackground(CarInfo... params) {
			CarInfo carInfo = params[0];
			return addCar(carInfo);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A null or empty result, from no reply or unreadable JSON, gets the fixed failure
			// toast.
			if (!TextUtils.isEmpty(result)) {
				Toast.makeText(PersonalInfo.this, result, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(PersonalInfo.this, "添加车辆失败，请检查网络", Toast.LENGTH_LONG).show();
			}

			updateCarInfo();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new SingleGearLoadingDialog(m_Acitvity);
			progressDialog.setTitleText("请稍候");
			progressDialog.setMessageText("正在添加车辆信息……");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (!isCancelled()) {
				super.onProgressUpdate(values);
			}
		}
	}
	
	/**
	 * Only the first stored car's plate is shown; with no cars the row shows 暂无.
	 */
	public void updateCarInfo(){
		List<CarInfo> list = EnaviAplication.getInstance().getAllCarInfos();
		if(list != null && list.size() > 0){
			textCarNum.setText(list.get(0).plate);
		}else{
			textCarNum.setText("暂无");
		}
	}
	private void GoToMyViolationQuery() {
		Intent intent = new Intent(PersonalInfo.this, WebGroupAct.class);
		// The encoded device info is appended directly to the server address to form the page URL
		// opened in WebGroupAct.
		String url = ServerUrls.getInstance().getPeccancyqueryServer()
				+ HttpHelper.buildEncodedInfo();
		intent.putExtra("url",url);
		intent.putExtra("isHideBottom", false);
		intent.putExtra("title_back", true);
		startActivity(intent);
	}	
	
}
