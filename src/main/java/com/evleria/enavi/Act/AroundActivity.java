/*
 * A nearby-search screen. The user picks a center (their own location, or the point held in
 * AppState.companyPoi) and searches around it by category code, by typed or spoken keyword, or for
 * bus stops; promoted banner tiles are fetched from a server and shown on top. Every entry method
 * first writes the search mode into shared fields (m_strCType, m_strOSA, m_strTypeName,
 * isBusSearch, isCarsistantSearch, bIsPreAround). It then either starts the search at once or,
 * when the center is the user's own location, calls startPos2MyLoc, whose location callback
 * dealSucLoc2Route reads those fields to replay the pending action. Full results come back through
 * NHandler, which opens AroundList; typing in the search dialog feeds nearby suggestions and
 * history actions through mSearch_Handler. The mode fields must be set before startPos2MyLoc is
 * called, because they are only read once a fix arrives.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapActivity;
import com.evleria.base.map.RouteMapState;
import com.evleria.maplet.Point2;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.BannerItem;
import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.XmlResponseParser;
import com.evleria.widget.MenuEntry;
import com.evleria.widget.MenuItemAdapter;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.IconTextItem;
import com.evleria.widget.ImageTextAdapter;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.PoiListItem;
import com.evleria.widget.SearchResultAdapter;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.RequestParams;
import unnamed.CommonDialogs;
import unnamed.JsonObjectRequest;
import unnamed.ProductBanners;
import unnamed.QueryTextUtils;
import unnamed.RecognitionCallback;
import unnamed.RequestError;
import unnamed.Response2;
import unnamed.ReportExecutor;
import unnamed.SearchManager;
import unnamed.SearchResult;
import unnamed.StreamRequest;
import unnamed.TtsVoiceManager;
import unnamed.UpdateController;
import unnamed.UpdateDialogs;
import unnamed.UserInfoTask;
import unnamed.VoiceRecognitionDialog;
import unnamed.ZoneKey;

/**
 * The activity is its own click listener, so every hot tile, category cell and title control
 * registered in intiListener goes through the one onClick switch keyed by view id.
 */
public class AroundActivity extends BaseActivity implements View.OnClickListener {

	ImageView IBTitleLeft;

	TextView mSearchText;

	View mSearchBtn;

	/**
	 * Its text is written by setCenterPoint and by the center dialog, and getSettingMe reads it
	 * back to tell whether the center is the user's position.
	 */
	TextView TVCenterP;// 中心点

	/**
	 * Hot tiles; a click reports the tile and runs a category search through getHotSearch with a
	 * fixed code.
	 */
	ImageView IVHotStation;// 热门加油
	ImageView IVHotHotel;// 热门酒店
	ImageView IVHotFood;// 热门美食
	ImageView IVHotATM;// 热门ATM
	ImageView IVHotWC;// 热门wc
	ImageView IVHotParking;// 热门停车场
	ImageView IVHotShop;// 热门购物
	ImageView IVHotScenic;// 热门景点

	/**
	 * Holds the banner rows; initBanner empties and refills it each time the banner list is
	 * rendered.
	 */
	LinearLayout hotLayout; // 热点添加的容器

	/**
	 * Each RelativeLayout and its TextView cells below map, in onClick, to one category code for
	 * getCodeSearch; the two digits in a field name give the cell's row and column in the layout.
	 */
	RelativeLayout RLStation;// 加油
	TextView TVStation00;
	TextView TVStation01;
	TextView TVStation10;

	RelativeLayout RLHotel;// 酒店
	TextView TVHotel00;
	TextView TVHotel01;
	TextView TVHotel02;
	TextView TVHotel10;
	TextView TVHotel11;

	RelativeLayout RLFood;// 美食
	TextView TVFood00;
	TextView TVFood01;
	TextView TVFood02;
	TextView TVFood10;
	TextView TVFood11;
	TextView TVFood12;
	TextView TVFood20;
	TextView TVFood21;

	RelativeLayout RLFun;// 娱乐
	TextView TVFun00;
	TextView TVFun01;
	TextView TVFun02;
	TextView TVFun10;
	TextView TVFun11;
	TextView TVFun12;

	RelativeLayout RLScenic;// 景点
	TextView TVScenic00;
	TextView TVScenic01;
	TextView TVScenic10;
	TextView TVScenic11;

	RelativeLayout RLLife;// 生活
	TextView TVLife00;
	TextView TVLife01;
	TextView TVLife02;
	TextView TVLife10;
	TextView TVLife11;
	TextView TVLife12;

	RelativeLayout RLCar;// 汽车
	TextView TVCar00;
	TextView TVCar01;
	TextView TVCar02;
	TextView TVCar10;
	TextView TVCar11;

	RelativeLayout RLTraffic; // 交通
	TextView TVTraffic00;
	TextView TVTraffic10;
	TextView TVTraffic20;
	TextView TVTraffic21;

	// 热点图片的显示选项
	DisplayImageOptions options;

	/**
	 * These ids are all below 80, so onCreateDialog reaches its local switch for them without
	 * first trying the shared dialog factories.
	 */
	public static final int DIALOG_AROUND_NO_RESULT = 11;
	private static final int DIALOG_EMPTY = 5;
	private static final int DIALOG_POS_ING = 13;
	private static final int DIALOG_POS_TIMEOUT = 14;
	private static final int DIALOG_SEARCH_KEY_ERR = 16;
	private static final int DIALOG_SEARCH_SHOW = 15;
	private static final int DIALOG_SET_CENTER = 7;

	/**
	 * Passed to UserInfoTask as the request tag and returned as msg.arg1 of message 0x0009000A, so
	 * sysRegHandler knows to continue into goToCarSistant.
	 */
	private static final int SYSREG_WODE_CARSISTANT = 0X00;

	// 公交搜索的加载框
	SingleGearLoadingDialog progressSearch;

	/**
	 * Last suggestion result; list taps index into it only while LISTTYPE is SEARCH_PRE, so
	 * positions match the rows that m_searchAdapter built from it.
	 */
	private SearchResult mASearchData;
	private boolean isASearchByType = true;

	// 当前中心点是否为我的位置
	private boolean bIsMyPos = false;
	/**
	 * When true, dealSucLoc2Route runs the nearby suggestion search into mSearch_Handler instead
	 * of a full search, because the location was requested by typing.
	 */
	private boolean bIsPreAround = false;

	// 是否等待定位结果后继续搜索
	private boolean m_bFirstLoc = false;
	/**
	 * At most one of these two is left true by the entry methods; dealSucLoc2Route checks them in
	 * order to resume a deferred bus lookup or car-assistant flow.
	 */
	private boolean isBusSearch = false;
	private boolean isCarsistantSearch = false;

	/**
	 * Search parameters kept as fields so that a search deferred until a location fix can be
	 * replayed; each entry method resets the ones it does not use to null.
	 */
	private String m_strOSA = null;
	private String m_strCType = null;
	private String m_strTypeName = null;
	/**
	 * Read by dialog 88 when it is built, to put the missing keyword into its message.
	 */
	private String m_strPoiKey = null;

	/**
	 * Built once in onCreate and reused by showMyToast whenever input runs past INPUT_MAX_LENGTH.
	 */
	private Toast toast;

	/**
	 * Tag on the banner request, so onDestroy can cancel it by tag through cancelAll.
	 */
	private final String GET_BANNER = "GET_BANNER";

	/**
	 * Receives the result of the UserInfoTask started by CarSistantCheckMdn: open a sign-in
	 * screen, show a network error toast, or continue the action named in arg1.
	 */
	private Handler sysRegHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the user has left; the isFinishing check skips all UI work
			// in that case.
			if (AroundActivity.this != null && !AroundActivity.this.isFinishing()) {
				switch (msg.what) {

				// Chooses the sign-in screen by HttpHelper.cxcc: RegisterByPhoneNumber when it
				// equals "0", LoadActivity otherwise.
				case 0x00090005:
				{
					Intent intent = new Intent();
					if(HttpHelper.cxcc.equals("0")){
						intent.setClass(AroundActivity.this, RegisterByPhoneNumber.class);
					}else{
						intent.setClass(AroundActivity.this, LoadActivity.class);
					}
					
					startActivity(intent);
				}
					break;
				// Codes 0x00090001 and 0x00090004 share the failure toast; 0x00090002 has its own
				// timeout toast.
				case 0x00090001:
				case 0x00090004:
					CustomToast.makeToast(AroundActivity.this, "网络访问失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				case 0x00090002:
					CustomToast.makeToast(AroundActivity.this, "网络访问超时，请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				// arg1 holds the tag given to UserInfoTask; only SYSREG_WODE_CARSISTANT is acted
				// on and other tags are dropped.
				case 0x0009000A:
					switch (msg.arg1) {
					case SYSREG_WODE_CARSISTANT:
						goToCarSistant();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				// Reached only inside the isFinishing guard, so the base handler also sees nothing
				// once the activity is closing.
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Created lazily by setScreen(true) while the locating dialog is built, and set back to null
	 * when released, so a later call makes a fresh lock.
	 */
	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * Whether mLBReceiver is registered; the success receiver, the timeout task and the dialog
	 * cancel listener all check it, so only the first of them unregisters.
	 */
	private boolean bRegister = false;
	/**
	 * Two-minute timeout for a pending location request; cancelled and nulled by whichever path
	 * ends the wait first.
	 */
	private Timer mGeoTimer = null;

	/**
	 * Waits for the first location broadcast after startPos2MyLoc registered it, then tears down
	 * the timer, registration, dialog and wake lock before handing the fix on.
	 */
	private BroadcastReceiver mLBReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Takes both network ("cur_loc") and GPS ("gps_loc") broadcasts; startPos2MyLoc adds
			// gps_loc to the filter only in GPS mode.
			if (intent != null && (intent.getAction().equals("cur_loc") || intent.getAction().equals("gps_loc"))) {
				// Cancelled first so the timeout task cannot fire after a location has already
				// arrived.
				if (mGeoTimer != null) {
					mGeoTimer.cancel();
					mGeoTimer = null;
				}
				if (bRegister) {
					try {
						LocalBroadcastManager.getInstance(AroundActivity.this).unregisterReceiver(mLBReceiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					bRegister = false;
				}
				AroundActivity.this.removeDialog(DIALOG_POS_ING);
				if (mWakeLock != null) {
					setScreen(false);
				}
				// The fix travels in the "curloc" extra; dealSucLoc2Route ignores a null location,
				// so a broadcast without it just ends the wait.
				Location mLocation = (Location) intent.getParcelableExtra("curloc");
				// 处理定位成功后的逻辑
				dealSucLoc2Route(mLocation);
			}
		}
	};
	/**
	 * what-code that the mGeoTimer task posts when a location request with a dialog runs out of
	 * time.
	 */
	private final int MSG_POS_TIMEOUT_MYLOCATION = 0;
	// 用来处理定位超时
	private Handler mTimeOutHandler = new Handler() {
		// Posted from the Timer thread in startPos2MyLoc; the dialog changes run through
		// runOnUiThread, and the timeout dialog is removed before being shown so onCreateDialog
		// builds it anew.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_POS_TIMEOUT_MYLOCATION:
				AroundActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AroundActivity.this.removeDialog(DIALOG_POS_ING);
						if (mWakeLock != null) {
							setScreen(false);
						}
						AroundActivity.this.removeDialog(DIALOG_POS_TIMEOUT);
						AroundActivity.this.showDialog(DIALOG_POS_TIMEOUT);
					}
				});
				break;
			}
		}
	};

	/**
	 * Set when the input box is emptied, so a suggestion result (0x0F12) that arrives late is
	 * dropped instead of replacing the history list; cleared again when a new query is typed.
	 */
	private boolean b_StopSearchPre = false;

	/**
	 * Serves the search dialog: 0x0F12 carries a suggestion SearchResult, 100 and 101 are
	 * history-row events from ImageTextAdapter, and 102 clears all history.
	 */
	private Handler mSearch_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Rebuilds the list from the new result: the overlay is updated, the adapter emptied,
			// one row added per POI, and the list shown or hidden by count.
			case 0x0F12:
				if (b_StopSearchPre) {
					return;
				}
				if (msg.obj instanceof SearchResult) {
					mASearchData = (SearchResult) msg.obj;
					// Puts the suggestion result on the map controller's overlay even when it
					// holds no POIs.
					NaviManager.getInstance().getMapController().setRouteOverlay(mASearchData);
					m_searchAdapter.clear();
					m_searchAdapter.notifyDataSetChanged();
					ArrayList<PoiBase> pois = mASearchData.getPois();
					// Rows are added in result order, so a list position equals the index into
					// mASearchData.getPois() that the item click handler uses.
					if (pois != null && pois.size() > 0)// 有结果
					{
						for (int i = 0; i < pois.size(); i++) {
							m_searchAdapter.addItem(new PoiListItem(getResources().getDrawable(R.drawable.poiicon201),
									pois.get(i), false, -1, -1, pois.get(i).distance));
						}
						m_lvPoiList.setAdapter(m_searchAdapter);
						m_searchAdapter.notifyDataSetChanged();
						m_lvPoiList.postInvalidate();
						m_lvPoiList.setVisibility(View.VISIBLE);
					} else {

						m_lvPoiList.setVisibility(View.GONE);

					}
				}
				break;
			// A history row was tapped and a search is started: msg.obj is the row index as shown,
			// and since rows are listed in reverse, this maps it back to the stored order.
			case 100: // 历史
				if (m_etSearchInput == null) {
					return;
				}
				if (msg.obj == null || !(msg.obj instanceof Integer)) {
					return;
				}
				int iClickPos = (Integer) msg.obj;
				if (newstrings != null && newstrings.size() > iClickPos) {
					// Undoes the reversed display; for example with 3 stored entries, tapping row
					// 0 gives pos 2, the entry that was stored last.
					int pos = newstrings.size() - iClickPos - 1;
					if (!TextUtils.isEmpty(newstrings.get(pos))) {
						m_etSearchInput.setText(newstrings.get(pos).toString());
						m_etSearchInput.setSelection(m_etSearchInput.getText().toString().length());
						RequestParams sb = new RequestParams();
						sb.append("");
						// Reported with value 1 to mark a tap that also searches; case 101 reports
						// the same key with value 0.
						ZoneKey zky = new ZoneKey(8, 3);
						JSONObject obj = new JSONObject();
						try {
							obj.put("value", 1);
							zky.setLabel(obj.toString());
						} catch (JSONException e) {
						}
						ReportExecutor.getInstance().submit(zky);
						getASearchByKey(m_etSearchInput.getText().toString());
					}
				}
				break;
			// Same index mapping as case 100, but it only fills the input box and reports; no
			// search is started.
			case 101: // 历史
				if (m_etSearchInput == null) {
					return;
				}
				if (msg.obj == null || !(msg.obj instanceof Integer)) {
					return;
				}
				int iClickPosPre = (Integer) msg.obj;
				if (newstrings != null && newstrings.size() > iClickPosPre) {
					int pos = newstrings.size() - iClickPosPre - 1;
					if (!TextUtils.isEmpty(newstrings.get(pos))) {
						m_etSearchInput.setText(newstrings.get(pos).toString());
						m_etSearchInput.setSelection(m_etSearchInput.getText().toString().length());
					}

					ZoneKey zky = new ZoneKey(8, 3);
					JSONObject obj = new JSONObject();
					try {
						obj.put("value", 0);
						zky.setLabel(obj.toString());
					} catch (JSONException e) {
					}
					ReportExecutor.getInstance().submit(zky);
				}
				break;

			// Clears the stored history and drops newstrings, so later 100 and 101 messages fail
			// their null check and do nothing.
			case 102:
				((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).clearAllSearchHistory();
				newstrings = null;
				if (m_lvPoiList != null) {
					m_lvPoiList.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * History adapter; rebuilt whenever the search dialog is created or the input is emptied.
	 */
	private ImageTextAdapter m_HisAdapter = null;

	// 列表类型：历史、联想
	private final int SEARCH_HIS = 0;
	/**
	 * LISTTYPE holds one of these two and decides whether a list tap reads mASearchData
	 * (SEARCH_PRE) or is left to the history adapter (SEARCH_HIS).
	 */
	private final int SEARCH_PRE = 1;

	// 当前列表类型
	private int LISTTYPE = SEARCH_HIS;

	/**
	 * Left empty; this screen keeps nothing extra when BaseActivity asks it to save.
	 */
	@Override
	protected void saveData() {

	}

	public AroundActivity() {
		super();
	}

	public boolean isASearchByType() {
		return isASearchByType;
	}

	public void setAroundSearchByType(boolean isASearchByType) {
		this.isASearchByType = isASearchByType;
	}

	/**
	 * True only when the center label holds the exact my-position text that setCenterPoint and the
	 * center dialog write.
	 */
	private boolean getSettingMe() {
		return TVCenterP != null && TVCenterP.getText().toString().equals("我的位置");
	}

	/**
	 * Builds the center label from AppState.companyPoi, with null meaning the user's own position,
	 * and sets bIsMyPos to match.
	 */
	private void setCenterPoint() {
		String mCenter = null;
		if (AppState.companyPoi == null) {
			mCenter = "我的位置";
			bIsMyPos = true;
		} else {
			// An unnamed point gets a placeholder name, which is also written back into the shared
			// AppState.companyPoi.
			if (TextUtils.isEmpty(AppState.companyPoi.name)) {
				AppState.companyPoi.name = "地图点选地点";
			}
			mCenter = AppState.companyPoi.name.replaceAll("\\(", "（").replaceAll("\\)", "）");
			bIsMyPos = false;
		}

		// Parentheses were converted to full-width above, so both kinds are caught. Labels over 7
		// chars are cut before the first "（" (if it is not at index 0), then capped at 7 chars
		// plus "…"; for example "ABCDEFGH（X）" becomes "ABCDEFGH" and then "ABCDEFG…".
		if (mCenter.length() > 7) {
			if (mCenter.indexOf("（") > 0) {
				mCenter = mCenter.substring(0, mCenter.indexOf("（"));
				if (mCenter.length() > 7) {
					mCenter = mCenter.substring(0, 7) + "…";
				}
			} else {
				mCenter = mCenter.substring(0, 7) + "…";
			}
		}
		TVCenterP.setText(new StringBuffer().append(mCenter));
		mSearchText.setText("在" + mCenter + "搜索");
	}

	/**
	 * Drops the search dialog first so it is rebuilt with fresh history on the next show; request
	 * 4096 carries voice results and resultCode 264 asks to refresh the center label.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		removeDialog(DIALOG_SEARCH_SHOW);
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 4096) {
				ArrayList<String> results = NaviManager.getInstance().getVoiceRecognition().getVoiceRecognitionResult(requestCode, resultCode, data);
				// Exactly one non-blank voice result runs a keyword search; anything else is
				// handed to the map controller as candidates and dialog 109 is shown, which the
				// shared factory builds since 109 is at least 80.
				if (null != results && results.size() == 1 && results.get(0) != null && !results.get(0).trim().equals("")) {
					getASearchByKey(results.get(0));
				} else {
					NaviManager.getInstance().getMapController().replaceRecentNames(results);
					removeDialog(109);
					showDialog(109);
				}
				return;
			}
			break;
		// resultCode 264 returns without calling super, as the voice branch does.
		case 264:
			setCenterPoint();
			return;
		}
		// Other results, including failed voice results, fall through to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With true, the screen-bright lock is released if held and then acquired again, so it stays
	 * held once no matter how often the dialog is rebuilt; with false it is released and dropped.
	 */
	private void setScreen(boolean bKeepBright) {
		if (mWakeLock == null) {
			PowerManager pManager = (PowerManager) getSystemService(POWER_SERVICE);
			if (pManager != null) {
				mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getPackageName());
			}
		}
		if (mWakeLock != null) {
			if (bKeepBright) {
				if (mWakeLock.isHeld()) {
					mWakeLock.release();
				}
				mWakeLock.acquire();

			} else {
				if (mWakeLock != null) {
					mWakeLock.release();
					mWakeLock = null;
				}
			}
		}
	}

	/**
	 * Dialog ids are routed by range: above 0x8000 to TtsVoiceManager, 0x200 and above to
	 * UpdateDialogs, 80 and above to CommonDialogs. Ids 88 and 89 reach the local switch only
	 * when the factory returns null for them.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mRetDiag = null;
		// Ranges are tested from the top down, so an id is claimed by the first range it falls in
		// and only ids below 0x200 reach CommonDialogs.
		if (id > 0X8000) {
			mRetDiag = TtsVoiceManager.createDialog(this, id);
			if (mRetDiag == null) {
				removeDialog(id);
			}
			return mRetDiag;
		} else if (id >= 0X200) {

			// A null dialog leads to removeDialog, so that a later showDialog with the same id
			// asks the factory again rather than reusing nothing.
			mRetDiag = UpdateDialogs.createDialog(this, m_oHandler, id);
			if (mRetDiag == null) {
				removeDialog(id);
			}
			return mRetDiag;
		} else if (id >= 80) {
			// Ids from 80 to 0x1FF that CommonDialogs does not know continue into the local switch
			// below.
			mRetDiag = CommonDialogs.createDialogById(this, m_oHandler, id);
			if (mRetDiag != null) {
				return mRetDiag;
			} else {
				removeDialog(id);
			}
		}
		// Only ids the factories did not claim get here; anything not listed returns null.
		switch (id) {
		case DIALOG_EMPTY:
			mRetDiag = CommonDialogs.createMessageDialog(this, "输入不能为空。");
			break;
		case DIALOG_SEARCH_KEY_ERR:
			mRetDiag = CommonDialogs.createMessageDialog(this, "没有有效内容。");
			break;
		case DIALOG_AROUND_NO_RESULT:
			mRetDiag = CommonDialogs.createMessageDialog(this, "未搜索到相关地点。");
			break;
		case 88:
			// The keyword is read when the dialog is built; callers that want the current text
			// remove the dialog before showing it, as NHandler does for 3859.
			mRetDiag = CommonDialogs.createMessageDialog(this, new StringBuffer("未查询到包含").append(m_strPoiKey).append("的地点").toString());
			break;
		case 89:
			mRetDiag = CommonDialogs.createMessageDialog(this, "网络暂时无法连接，请稍后再试！");
			break;
		// A single OK button; the key listener swallows MENU and SEARCH so they do nothing while
		// the notice is up.
		case DIALOG_POS_TIMEOUT:
			CustomAlertDialog customAlertDialog = new CustomAlertDialog(this);
			customAlertDialog.setTitle("提示");
			customAlertDialog.setMessage("定位超时，请重新定位。");
			customAlertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			customAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});
			mRetDiag = customAlertDialog;
			break;
		// Building this dialog keeps the screen bright through setScreen(true); every path that
		// ends the wait turns the wake lock off again.
		case DIALOG_POS_ING:
			setScreen(true);
			SingleGearLoadingDialog loadingDialog = new SingleGearLoadingDialog(this);
			loadingDialog.setTitleText("提示");
			loadingDialog.setMessageText("正在定位...");
			// A user cancel abandons the locate: the timer is stopped, the receiver unregistered
			// and the wake lock released, the same teardown the success receiver performs.
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mGeoTimer != null) {
						mGeoTimer.cancel();
						mGeoTimer = null;
					}
					if (bRegister) {
						try {
							LocalBroadcastManager.getInstance(AroundActivity.this).unregisterReceiver(mLBReceiver);
						} catch (Exception e) {
							e.printStackTrace();
						}
						bRegister = false;
					}
					setScreen(false);
				}
			});
			// MENU and SEARCH are consumed; BACK still reaches the dialog and triggers the cancel
			// listener above.
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});

			mRetDiag = loadingDialog;
			break;
		case DIALOG_SEARCH_SHOW:
			mRetDiag = getSearchDialog(this);
			break;
		// index maps a row to an action number. When the center is already the user's position,
		// option 0 is left out and the rows shift: there, which 0 means index[0] = 1, keyword
		// search.
		case DIALOG_SET_CENTER:
			String[] textArray = new String[] { "我的位置", "关键字搜索", "在地图上选点", "从收藏夹中选择", "从历史记录中选择" };
			MenuItemAdapter adapter = new MenuItemAdapter(this, android.R.layout.simple_list_item_single_choice);
			int[] index;
			// Option 0 is offered only when the center is a stored point, since choosing my
			// position again would change nothing.
			if (!bIsMyPos) {
				index = new int[] { 0, 1, 2, 3, 4 };
				adapter.addItem(new MenuEntry(0, null, "我的位置", null, R.color.defaulttextcolor));
			} else {
				index = new int[] { 1, 2, 3, 4 };
			}
			adapter.addItem(new MenuEntry(1, null, "关键字搜索", null, R.color.defaulttextcolor));
			adapter.addItem(new MenuEntry(2, null, "在地图上点选", null, R.color.defaulttextcolor));
			adapter.addItem(new MenuEntry(3, null, "从收藏夹中选择", null, R.color.defaulttextcolor));
			adapter.addItem(new MenuEntry(4, null, "从历史记录中选择", null, R.color.defaulttextcolor));

			CustomAlertDialog alertDialog = new CustomAlertDialog(this);
			mRetDiag = alertDialog;
			alertDialog.setTitle("设置中心点");
			alertDialog.setAdapter(adapter, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each branch reports ZoneKey(7,1) with value equal to the action number
					// before acting.
					switch (index[which]) {
					case 0:// 我的位置
					{
						ZoneKey zky = new ZoneKey(7, 1);
						JSONObject obj = new JSONObject();
						try {
							obj.put("value", 0);
							zky.setLabel(obj.toString());
						} catch (JSONException e) {
						}
						ReportExecutor.getInstance().submit(zky);
						// Only the flag and labels change here; AppState.companyPoi keeps its
						// value.
						bIsMyPos = true;
						TVCenterP.setText("我的位置");
						mSearchText.setText("在我的位置搜索");
					}
						break;
					case 1:// 关键字搜索
					{
						ZoneKey zky = new ZoneKey(7, 1);
						JSONObject obj = new JSONObject();
						try {
							obj.put("value", 1);
							zky.setLabel(obj.toString());
						} catch (JSONException e) {
						}
						ReportExecutor.getInstance().submit(zky);
						Intent intent = new Intent(AroundActivity.this, AroundPoiSearch.class);
						intent.putExtra("entry", "AroundPoi");
						// The selection pages are started with request code 0; when they finish
						// with resultCode 264, onActivityResult refreshes the label.
						startActivityForResult(intent, 0);
					}
						break;
					case 2:// 在地图上选点
					{
						ZoneKey zky = new ZoneKey(7, 1);
						JSONObject obj = new JSONObject();
						try {
							obj.put("value", 2);
							zky.setLabel(obj.toString());
						} catch (JSONException e) {
						}
						ReportExecutor.getInstance().submit(zky);
						Intent intent = new Intent(AroundActivity.this, MapActivity.class);
						// The map picker is started without a result, so the label is refreshed by
						// setCenterPoint when another path triggers it.
						intent.putExtra("intent", MSG_ACT_RC_AROUND_POI_MAPSELECT);
						startActivity(intent);
					}
						break;
					case 3:// 从收藏夹中选择
					{
						ZoneKey zky = new ZoneKey(7, 1);
						JSONObject obj = new JSONObject();
						try {
							obj.put("value", 3);
							zky.setLabel(obj.toString());
						} catch (JSONException e) {
						}
						ReportExecutor.getInstance().submit(zky);
						Intent intent = new Intent();
						intent.setClass(AroundActivity.this, CollectionList.class);
						intent.putExtra("PoiListType", 3);
						intent.putExtra("entry", "AroundPoi");
						startActivityForResult(intent, 0);
					}
						break;
					case 4:// 从历史记录中选择
					{
						ZoneKey zky = new ZoneKey(7, 1);
						JSONObject obj = new JSONObject();
						try {
							obj.put("value", 4);
							zky.setLabel(obj.toString());
						} catch (JSONException e) {
						}
						ReportExecutor.getInstance().submit(zky);
						Intent intent = new Intent();
						intent.setClass(AroundActivity.this, HistoryList.class);
						intent.putExtra("entry", "AroundPoi");
						intent.putExtra("PoiListType", 2);
						startActivityForResult(intent, 0);
					}
						break;
					}
					// Removed after every choice, so the next showDialog rebuilds the menu against
					// the current bIsMyPos.
					removeDialog(DIALOG_SET_CENTER);
				}
			});
			alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
		default:
			break;
		}
		return mRetDiag;
	}

	/**
	 * Order matters: the handler exists before initForBundle may start a search with it, views are
	 * bound before listeners and labels use them, and the center label is set after initForBundle
	 * may have stored a point from the intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_oHandler = new NHandler(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_around2);
		initView();
		intiListener();
		// Reads launch extras: a center point, then at most one of keyword, type code or region
		// type, which may start a search at once.
		initForBundle();
		setCenterPoint();

		// The same toast is reused by showMyToast for input-length warnings.
		toast = CustomToast.makeToastFromResource(this, R.string.ui_enavi_hint, Toast.LENGTH_SHORT);

		// Runs last because it reads the center state set just above to choose the banner query
		// point.
		getBanner();
	}

	// 获取热点
	private void getBanner() {
		// 已有缓存的热点数据则先显示一次
		if (NaviManager.getInstance().getPubObjList().size() != 0) {
			// Cached banners are drawn right away; the network response replaces them by
			// rebuilding the rows.
			initBanner();
		}
		// The query point is chosen in order: a set center point, then the most recent fix when
		// centered on the user, else the map center; each coordinate is divided by 3600000.0.
		StringBuffer bannerServer = new StringBuffer().append(ServerUrls.getInstance().getBannerServer());
		Location loc = null;
		EnaviAplication enavi = EnaviAplication.getInstance();
		if (enavi != null) {
			loc = enavi.getRecentLocation();
		}
		String channel = ChannelUtil.getMetaData(EnaviAplication.getInstance(), "UMENG_CHANNEL");
		String x = null, y = null;
		if (AppState.companyPoi != null) {// 有中心点则以中心点获取热点
			x = String.valueOf(AppState.companyPoi.x / 3600000.0d);
			y = String.valueOf(AppState.companyPoi.y / 3600000.0d);
		} else if (bIsMyPos && loc != null) {// 否则用最近的定位点
			x = String.valueOf(loc.getLongitude() / 3600000.0d);
			y = String.valueOf(loc.getLatitude() / 3600000.0d);
		} else {
			Point2 oPoint2 = new Point2();
			NaviManager.getInstance().getMap().getCenter(oPoint2);
			x = String.valueOf(oPoint2.x / 3600000.0d);
			y = String.valueOf(oPoint2.y / 3600000.0d);
		}
		// sign is the plain concatenation x + y + channel, appended after the same three values as
		// parameters.
		bannerServer.append("x=").append(x).append("&y=").append(y).append("&channel=").append(channel).append("&sign=")
				.append(x + y + channel);
		String url = bannerServer.toString();
		JsonObjectRequest bannerRequest = new JsonObjectRequest(0, url, new Response2.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Only code "1" with a data array replaces the banners; other codes, or a missing
				// code (read as "-1"), leave the current list untouched.
				String code = response.optString("code", "-1");
				if (code.equals("1")) {
					JSONArray array = response.optJSONArray("data");
					if (array != null) {
						int length = array.length();
						ArrayList<BannerItem> bannerList = NaviManager.getInstance().getPubObjList();
						// The list returned by NaviManager is cleared and refilled in place rather
						// than replaced with a new one.
						bannerList.clear();
						for (int i = 0; i < length; i++) {
							JSONObject obj = array.optJSONObject(i);
							if (obj != null) {
								BannerItem item = new BannerItem();
								item.id = obj.optString("id", "");
								item.title = obj.optString("title", "");
								item.imageUrl = obj.optString("imageurl", "");
								// type and action fields are read as strings and parsed with
								// Integer.valueOf, using "-1" when absent; url fields default to
								// "".
								item.type = Integer.valueOf(obj.optString("type", "-1"));
								JSONObject action = obj.optJSONObject("action");
								if (action != null) {
									item.actionType = Integer.valueOf(action.optString("type", "-1"));
									item.actionUrl = action.optString("url", "");
								}
								bannerList.add(item);
							}
						}
						// The response can land after the screen is closing; views are only
						// rebuilt while the activity is not finishing.
						if (AroundActivity.this != null && !AroundActivity.this.isFinishing()) {
							initBanner();
						}
					}
				}
			}
		}, new Response2.ErrorListener() {
			// Errors are ignored, so any cached banners already on screen stay.
			@Override
			public void onErrorResponse(RequestError error) {
			}
		});
		// Tagged so onDestroy can drop the request if the screen closes first.
		bannerRequest.setTag(GET_BANNER);
		EnaviAplication.getInstance().getRequestQueue().add(bannerRequest);
	}

	// 初始化头部热点标签
	private void initBanner() {
		// Lays out banners two per row; for example 5 items give 2 full rows (items 0–1 and 2–3)
		// and one single row holding item 4.
		final ArrayList<BannerItem> list = NaviManager.getInstance().getPubObjList();
		// 加载图片时显示的图片
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ui_hot_red).showImageOnFail(R.drawable.ui_hot_red).showImageForEmptyUri(R.drawable.ui_hot_red)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		int size = list.size();
		if (size > 0) {
			hotLayout.clearFocus();
			hotLayout.removeAllViews();
			// 每行放两个热点
			int pairCount = size / 2;
			// Rows are removed above first, so calling this twice (cache, then network) does not
			// double the rows.
			for (int i = 0; i < pairCount; i++) {
				View v = LayoutInflater.from(this).inflate(R.layout.layout_banner2, null);
				final LinearLayout layout0 = (LinearLayout) v.findViewById(R.id.layout0);
				final ImageView icon0 = (ImageView) v.findViewById(R.id.icon0);
				final TextView text0 = (TextView) v.findViewById(R.id.text0);

				final LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.layout1);
				final ImageView icon1 = (ImageView) v.findViewById(R.id.icon1);
				final TextView text1 = (TextView) v.findViewById(R.id.text1);

				final BannerItem mBanner0 = list.get(i * 2);
				final BannerItem mBanner1 = list.get(i * 2 + 1);
				text0.setText(mBanner0.title);
				text1.setText(mBanner1.title);
				layout0.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						bannerActicon(mBanner0);
					}
				});
				layout1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						bannerActicon(mBanner1);
					}
				});
				ImageLoader.getInstance().displayImage(mBanner0.imageUrl, icon0, options);
				ImageLoader.getInstance().displayImage(mBanner1.imageUrl, icon1, options);
				hotLayout.addView(v);
			}
			// An odd count leaves one item, shown in a single-item layout.
			if (size % 2 != 0) {
				View v = LayoutInflater.from(this).inflate(R.layout.layout_banner1, null);
				final LinearLayout layout0 = (LinearLayout) v.findViewById(R.id.layout0);
				final ImageView icon0 = (ImageView) v.findViewById(R.id.icon0);
				final TextView text0 = (TextView) v.findViewById(R.id.text0);
				final BannerItem mBanner0 = list.get(size - 1);
				text0.setText(mBanner0.title);
				layout0.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						bannerActicon(mBanner0);
					}
				});
				hotLayout.addView(v);
				ImageLoader.getInstance().displayImage(mBanner0.imageUrl, icon0, options);
			}
		}

	}

	/**
	 * Reports the tap with the banner title and id, then acts on actionType: 1 opens the URL in
	 * the in-app web view, 2 opens it with ACTION_VIEW, 4 either runs the car-assistant flow or
	 * opens a fixed page; 0 and other values do nothing.
	 */
	private void bannerActicon(BannerItem banner) {
		// 上报点击热点
		ZoneKey zky = new ZoneKey(7, 4);
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", banner.title);
			obj.put("id", banner.id);
			zky.setLabel(obj.toString());
		} catch (JSONException e) {
		}
		ReportExecutor.getInstance().submit(zky);
		// case 0 is grouped with default, so unknown action types behave like 0.
		switch (banner.actionType) {
		case 0:
		default:
			break;
		case 1:
			Intent intent = new Intent();
			intent.putExtra("url", banner.actionUrl);
			intent.putExtra("topTitle", banner.title);
			intent.setClass(this, WebViewNotForThirdParty.class);
			startActivity(intent);
			break;
		case 2: // 打开浏览器
			Uri uri = Uri.parse(banner.actionUrl);
			Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent1);
			break;
		case 4:
			// Compared after trim() against one fixed native string; any other type-4 URL falls
			// back to the fixed page in the else branch.
			if (banner.actionUrl.trim().equals("native://com.lanraria.pages.chexiaomi")) {
				CarSistantCheckLoc();
			} else {
				Uri uri2 = Uri.parse("http://portal.example/nav/index.html?d");
				Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
				startActivity(intent2);
			}

			break;
		}
	}

	/**
	 * Sets car-assistant mode so that, when a fix is needed first, dealSucLoc2Route resumes with
	 * CarSistantCheckMdn.
	 */
	private void CarSistantCheckLoc() {
		bIsPreAround = false;
		m_strOSA = null;
		m_strTypeName = null;
		m_strCType = null;
		isCarsistantSearch = true;
		isBusSearch = false;
		// Centered on the user, the location comes first and a dialog is shown; otherwise the
		// stored point is used at once.
		if (bIsMyPos) {
			m_bFirstLoc = true;
			startPos2MyLoc(false, true);
		} else {
			CarSistantCheckMdn();
		}
	}

	/**
	 * An empty HttpHelper.mdn starts a UserInfoTask on a newly created thread pool; its reply on
	 * sysRegHandler (0x0009000A with this tag) leads to goToCarSistant.
	 */
	private void CarSistantCheckMdn() {
		if (TextUtils.isEmpty(HttpHelper.mdn)) {
			// A new cached thread pool is made on every call and handed only to this task.
			ExecutorService exec = Executors.newCachedThreadPool();
			new UserInfoTask(this, sysRegHandler, SYSREG_WODE_CARSISTANT).executeOnExecutor(exec);
		} else {
			goToCarSistant();
		}
	}

	/**
	 * Reports event 2200005 and opens the car assistant with the current center; in my-position
	 * mode dealSucLoc2Route has already stored the fix in AppState.companyPoi.
	 */
	private void goToCarSistant() {
		// 上报事件
		RequestParams sb = new RequestParams();
		sb.append("");
		NaviManager.getInstance().reportEvent(2200005, sb);

		// RequestParams holds a single empty entry, so the event carries no extra parameters.
		ProductBanners.openCarSistant(this, AppState.companyPoi);
	}

	/**
	 * The keys are checked in priority order: "typeName" wins over "typeCode", which wins over
	 * "ctype"; "aroundpoi" is read independently.
	 */
	private void initForBundle() {
		Bundle bundleRet = AroundActivity.this.getIntent().getExtras();
		if (bundleRet != null) {
			// Stored before setCenterPoint runs in onCreate, so a passed point becomes the label.
			if (bundleRet.containsKey("aroundpoi")) {
				AppState.companyPoi = (PoiBase) bundleRet.getSerializable("aroundpoi");
			}
			// A keyword from the caller goes through the same checks as a typed one.
			if (bundleRet.containsKey("typeName")) {
				getASearchByKey(bundleRet.getString("typeName"));
			} else if (bundleRet.containsKey("typeCode")) {
				isCarsistantSearch = false;
				isBusSearch = false;
				m_strOSA = String.valueOf(bundleRet.getInt("typeCode"));
				m_strTypeName = null;
				m_strCType = null;
				NaviManager.getInstance().getMapController().setEndPending(true);
				// "1501" is widened to "1501,1503" and "1401" to "1400,1401" before searching;
				// other codes are searched as given.
				if (m_strOSA != null && m_strOSA.equals("1501")) {
					m_strOSA = "1501,1503";
					NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
				} else if (m_strOSA != null && m_strOSA.equals("1401")) {
					m_strOSA = "1400,1401";
					NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
				} else {
					NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
				}
			} else if (bundleRet.containsKey("ctype")) {
				String cType = bundleRet.getString("ctype");
				if (!TextUtils.isEmpty(cType)) {
					getASearchByType(cType);
				}
			}

		}
	}

	/**
	 * Binds every view once; later code relies on these fields being non-null, because
	 * intiListener registers on each of them.
	 */
	private void initView() {
		IBTitleLeft = (ImageView) findViewById(R.id.title_left);
		IBTitleLeft.setImageResource(R.drawable.ui_title_btn_back);

		mSearchText = (TextView) findViewById(R.id.searchText);
		mSearchBtn = findViewById(R.id.btnSearch);

		TVCenterP = (TextView) findViewById(R.id.tv_centerp);

		IVHotStation = (ImageView) findViewById(R.id.hot_station);// 热门加油
		IVHotHotel = (ImageView) findViewById(R.id.hot_hotel);// 热门酒店
		IVHotFood = (ImageView) findViewById(R.id.hot_food);// 热门美食
		IVHotATM = (ImageView) findViewById(R.id.hot_atm);// 热门ATM
		IVHotWC = (ImageView) findViewById(R.id.hot_wc);// 热门wc
		IVHotParking = (ImageView) findViewById(R.id.hot_parking);// 热门停车场
		IVHotShop = (ImageView) findViewById(R.id.hot_shop);// 热门购物
		IVHotScenic = (ImageView) findViewById(R.id.hot_scenic);// 热门景点

		hotLayout = (LinearLayout) findViewById(R.id.hot_layout);

		RLStation = (RelativeLayout) findViewById(R.id.ll_station);// 加油
		TVStation00 = (TextView) findViewById(R.id.ll_station_00);
		TVStation01 = (TextView) findViewById(R.id.ll_station_01);
		TVStation10 = (TextView) findViewById(R.id.ll_station_10);

		RLHotel = (RelativeLayout) findViewById(R.id.ll_hotel);// 酒店
		TVHotel00 = (TextView) findViewById(R.id.ll_hotel_00);
		TVHotel01 = (TextView) findViewById(R.id.ll_hotel_01);
		TVHotel02 = (TextView) findViewById(R.id.ll_hotel_02);
		TVHotel10 = (TextView) findViewById(R.id.ll_hotel_10);
		TVHotel11 = (TextView) findViewById(R.id.ll_hotel_11);

		RLFood = (RelativeLayout) findViewById(R.id.ll_food);// 美食
		TVFood00 = (TextView) findViewById(R.id.ll_food_00);
		TVFood01 = (TextView) findViewById(R.id.ll_food_01);
		TVFood02 = (TextView) findViewById(R.id.ll_food_02);
		TVFood10 = (TextView) findViewById(R.id.ll_food_10);
		TVFood11 = (TextView) findViewById(R.id.ll_food_11);
		TVFood12 = (TextView) findViewById(R.id.ll_food_12);
		TVFood20 = (TextView) findViewById(R.id.ll_food_20);
		TVFood21 = (TextView) findViewById(R.id.ll_food_21);

		RLFun = (RelativeLayout) findViewById(R.id.ll_fun);// 娱乐
		TVFun00 = (TextView) findViewById(R.id.ll_fun_00);
		TVFun01 = (TextView) findViewById(R.id.ll_fun_01);
		TVFun02 = (TextView) findViewById(R.id.ll_fun_02);
		TVFun10 = (TextView) findViewById(R.id.ll_fun_10);
		TVFun11 = (TextView) findViewById(R.id.ll_fun_11);
		TVFun12 = (TextView) findViewById(R.id.ll_fun_12);

		RLCar = (RelativeLayout) findViewById(R.id.ll_car);// 汽车
		TVCar00 = (TextView) findViewById(R.id.ll_car_00);
		TVCar01 = (TextView) findViewById(R.id.ll_car_01);
		TVCar02 = (TextView) findViewById(R.id.ll_car_02);
		TVCar10 = (TextView) findViewById(R.id.ll_car_10);
		TVCar11 = (TextView) findViewById(R.id.ll_car_11);

		RLScenic = (RelativeLayout) findViewById(R.id.ll_scenic);// 景点
		TVScenic00 = (TextView) findViewById(R.id.ll_scenic_00);
		TVScenic01 = (TextView) findViewById(R.id.ll_scenic_01);
		TVScenic10 = (TextView) findViewById(R.id.ll_scenic_10);
		TVScenic11 = (TextView) findViewById(R.id.ll_scenic_11);

		RLLife = (RelativeLayout) findViewById(R.id.ll_life);// 生活
		TVLife00 = (TextView) findViewById(R.id.ll_life_00);
		TVLife01 = (TextView) findViewById(R.id.ll_life_01);
		TVLife02 = (TextView) findViewById(R.id.ll_life_02);
		TVLife10 = (TextView) findViewById(R.id.ll_life_10);
		TVLife11 = (TextView) findViewById(R.id.ll_life_11);
		TVLife12 = (TextView) findViewById(R.id.ll_life_12);

		RLTraffic = (RelativeLayout) findViewById(R.id.ll_traffic); // 交通
		TVTraffic00 = (TextView) findViewById(R.id.ll_traffic_00);
		TVTraffic10 = (TextView) findViewById(R.id.ll_traffic_10);
		TVTraffic20 = (TextView) findViewById(R.id.ll_traffic_20);
		TVTraffic21 = (TextView) findViewById(R.id.ll_traffic_21);

	}

	/**
	 * Every view is registered with this activity, and onClick tells them apart by id.
	 */
	private void intiListener() {
		IBTitleLeft.setOnClickListener(this);
		mSearchText.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		TVCenterP.setOnClickListener(this);
		IVHotStation.setOnClickListener(this);// 热门加油
		IVHotHotel.setOnClickListener(this);// 热门酒店
		IVHotFood.setOnClickListener(this);// 热门美食
		IVHotATM.setOnClickListener(this);// 热门ATM
		IVHotWC.setOnClickListener(this);// 热门wc
		IVHotParking.setOnClickListener(this);// 热门停车场
		IVHotShop.setOnClickListener(this);// 热门购物
		IVHotScenic.setOnClickListener(this);// 热门景点
		RLStation.setOnClickListener(this);// 加油
		TVStation00.setOnClickListener(this);
		TVStation01.setOnClickListener(this);
		TVStation10.setOnClickListener(this);

		RLHotel.setOnClickListener(this);// 酒店
		TVHotel00.setOnClickListener(this);
		TVHotel01.setOnClickListener(this);
		TVHotel02.setOnClickListener(this);
		TVHotel10.setOnClickListener(this);
		TVHotel11.setOnClickListener(this);

		RLFood.setOnClickListener(this);// 美食
		TVFood00.setOnClickListener(this);
		TVFood01.setOnClickListener(this);
		TVFood02.setOnClickListener(this);
		TVFood10.setOnClickListener(this);
		TVFood11.setOnClickListener(this);
		TVFood12.setOnClickListener(this);
		TVFood20.setOnClickListener(this);
		TVFood21.setOnClickListener(this);

		RLFun.setOnClickListener(this);// 娱乐
		TVFun00.setOnClickListener(this);
		TVFun01.setOnClickListener(this);
		TVFun02.setOnClickListener(this);
		TVFun10.setOnClickListener(this);
		TVFun11.setOnClickListener(this);
		TVFun12.setOnClickListener(this);

		RLCar.setOnClickListener(this);// 汽车
		TVCar00.setOnClickListener(this);
		TVCar01.setOnClickListener(this);
		TVCar02.setOnClickListener(this);
		TVCar10.setOnClickListener(this);
		TVCar11.setOnClickListener(this);

		RLScenic.setOnClickListener(this);// 景点
		TVScenic00.setOnClickListener(this);
		TVScenic01.setOnClickListener(this);
		TVScenic10.setOnClickListener(this);
		TVScenic11.setOnClickListener(this);

		RLLife.setOnClickListener(this);// 生活
		TVLife00.setOnClickListener(this);
		TVLife01.setOnClickListener(this);
		TVLife02.setOnClickListener(this);
		TVLife10.setOnClickListener(this);
		TVLife11.setOnClickListener(this);
		TVLife12.setOnClickListener(this);

		RLTraffic.setOnClickListener(this);// 交通
		TVTraffic00.setOnClickListener(this);
		TVTraffic10.setOnClickListener(this);
		TVTraffic20.setOnClickListener(this);
		TVTraffic21.setOnClickListener(this);

	}

	/**
	 * Hot tiles go through getHotSearch (reported as 7,2) and category cells through getCodeSearch
	 * (reported as 7,3); both end in getASearchByType. The same code can sit on two views, such as
	 * "060000" on hot_parking and ll_car_00.
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.title_left:
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
			break;
		// All three open the search dialog, removing it first so it is rebuilt with current
		// history and center.
		case R.id.title_right:
		case R.id.searchText:
		case R.id.btnSearch: {
			ZoneKey zky = new ZoneKey(7, 5);
			ReportExecutor.getInstance().submit(zky);
			removeDialog(DIALOG_SEARCH_SHOW);
			showDialog(DIALOG_SEARCH_SHOW);
		}
			break;
		case R.id.ll_traffic:// 交通
			getCodeSearch("250000");
			break;
		// DIALOG_SET_CENTER is removed, but the click goes straight to the location page through
		// pageJump rather than showing the menu.
		case R.id.tv_centerp: {
			removeDialog(DIALOG_SET_CENTER);
			// 点击后直接进入位置选择页面
			pageJump();
		}
			break;
		// Codes are six-digit strings; the existing Chinese notes name the category of each tile.
		case R.id.hot_station:// 热门加油
			getHotSearch("010000");
			break;
		case R.id.hot_hotel:// 热门酒店
			getHotSearch("020000");
			break;
		case R.id.hot_food:// 热门美食
			getHotSearch("030000");
			break;
		case R.id.hot_atm:// 热门ATM
			getHotSearch("040000");
			break;
		case R.id.hot_wc:// 热门wc
			getHotSearch("050000");
			break;
		case R.id.hot_parking:// 热门停车场
			getHotSearch("060000");
			break;
		case R.id.hot_shop:// 热门购物
			getHotSearch("070000");
			break;
		case R.id.hot_scenic:// 热门景点
			getHotSearch("120000");
			break;
		// The car group header uses its own code, while its cells reuse codes that other groups
		// also use.
		case R.id.ll_car:// 汽车
			getCodeSearch("260000");
			break;
		case R.id.ll_station:// 加油
			getCodeSearch("010000");
			break;
		case R.id.ll_station_00:
			getCodeSearch("010300");
			break;
		case R.id.ll_station_01:
			getCodeSearch("010200");
			break;
		case R.id.ll_station_10:
			getCodeSearch("010100");
			break;
		case R.id.ll_hotel:// 酒店
			getCodeSearch("020000");
			break;
		case R.id.ll_hotel_00:
			getCodeSearch("020100");
			break;
		case R.id.ll_hotel_01:
			getCodeSearch("020300");
			break;
		case R.id.ll_hotel_02:
			getCodeSearch("020200");
			break;
		case R.id.ll_hotel_10:
			getCodeSearch("020400");
			break;
		case R.id.ll_hotel_11:
			getCodeSearch("020500");
			break;
		case R.id.ll_food:// 美食
			getCodeSearch("030000");
			break;
		case R.id.ll_food_00:
			getCodeSearch("030100");
			break;
		case R.id.ll_food_01:
			getCodeSearch("030200");
			break;
		case R.id.ll_food_02:
			getCodeSearch("031000");
			break;
		case R.id.ll_food_10:
			getCodeSearch("030400");
			break;
		case R.id.ll_food_11:
			getCodeSearch("030300");
			break;
		case R.id.ll_food_12:
			getCodeSearch("030700");
			break;
		case R.id.ll_food_20:
			getCodeSearch("030203");
			break;
		case R.id.ll_food_21:
			getCodeSearch("030101");
			break;
		case R.id.ll_fun:// 娱乐
			getCodeSearch("140000");
			break;
		case R.id.ll_fun_00:
			getCodeSearch("140100");
			break;
		case R.id.ll_fun_01:
			getCodeSearch("140200");
			break;
		case R.id.ll_fun_02:
			getCodeSearch("140300");
			break;
		case R.id.ll_fun_10:
			getCodeSearch("140400");
			break;
		case R.id.ll_fun_11:
			getCodeSearch("140500");
			break;
		case R.id.ll_fun_12:
			getCodeSearch("140600");
			break;
		case R.id.ll_car_00:
			getCodeSearch("060000");
			break;
		case R.id.ll_car_01:
			getCodeSearch("080000");
			break;
		case R.id.ll_car_02:
			getCodeSearch("090000");
			break;
		case R.id.ll_car_10:
			getCodeSearch("110000");
			break;
		case R.id.ll_car_11:
			getCodeSearch("130000");
			break;

		case R.id.ll_scenic:// 景点
			getCodeSearch("120000");
			break;
		case R.id.ll_scenic_00:
			getCodeSearch("120100");
			break;
		case R.id.ll_scenic_01:
			getCodeSearch("120401");
			break;
		case R.id.ll_scenic_10:
			getCodeSearch("120300");
			break;
		case R.id.ll_scenic_11:
			getCodeSearch("120400");
			break;
		case R.id.ll_life:// 生活
			getCodeSearch("240000");
			break;
		case R.id.ll_life_00:
			getCodeSearch("050000");
			break;
		case R.id.ll_life_01:
			getCodeSearch("040000");
			break;
		case R.id.ll_life_02:
			getCodeSearch("150000");
			break;
		case R.id.ll_life_10:
			getCodeSearch("170000");
			break;
		case R.id.ll_life_11:
			getCodeSearch("160000");
			break;
		case R.id.ll_life_12:
			getCodeSearch("070000");
			break;
		// Reported with code "190000" under the category key, but handled by findBus instead of a
		// category search.
		case R.id.ll_traffic_00:// 公交站点搜索
		{
			ZoneKey zky = new ZoneKey(7, 3);
			JSONObject obj = new JSONObject();
			try {
				obj.put("code", "190000");
				zky.setLabel(obj.toString());
			} catch (JSONException e) {
			}
			ReportExecutor.getInstance().submit(zky);
			findBus();
		}
			break;
		case R.id.ll_traffic_10:
			getCodeSearch("200000");
			break;
		case R.id.ll_traffic_20:
			getCodeSearch("220000");
			break;
		case R.id.ll_traffic_21:
			getCodeSearch("230000");
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only while a search is waiting (m_bFirstLoc) and the fix is non-null; it anchors the
	 * map on the fix, then replays whichever mode the entry method stored.
	 */
	private void dealSucLoc2Route(Location mLocation) {
		if (mLocation != null && m_bFirstLoc) {
			removeDialog(DIALOG_POS_ING);
			if (mWakeLock != null) {
				setScreen(false);
			}

			// Longitude and latitude are truncated to int for the anchor point and for the
			// my-position POI below.
			GemoPoint anchorPoint = new GemoPoint((int) (mLocation.getLongitude()), (int) (mLocation.getLatitude()), MapConstants.getLocationSourceType(mLocation),
					9);
			NaviManager.getInstance().getMapController().setAnchorPoint(anchorPoint);
			NaviManager.getInstance().getMapActivity().sendPanelMessage(7, mLocation);
			// The fix becomes AppState.companyPoi; setCenterPoint then sees a non-null point and
			// sets bIsMyPos to false, so later searches use this point without locating again.
			if (bIsMyPos) {
				PoiBase personPoi = new PoiBase("我的位置", null, null, (int) (mLocation.getLongitude()), (int) (mLocation.getLatitude()));
				NaviManager.getInstance().setLastPoi(personPoi);
				AppState.companyPoi = personPoi;
				setCenterPoint();
			}
			// Replay order: suggestion search, bus lookup, car assistant, region search by
			// m_strCType, then keyword search by m_strOSA and m_strTypeName.
			if (bIsPreAround) {
				SearchManager.getInstance().startNearbySearch(mSearch_Handler, m_strTypeName);
			} else {
				if (isBusSearch) {
					findBus();
				} else if (isCarsistantSearch) {
					CarSistantCheckMdn();
				} else if (!TextUtils.isEmpty(m_strCType)) {
					NaviManager.getInstance().startSearchTaskByRegion(m_oHandler, m_strOSA, m_strCType);
				} else {
					if (!TextUtils.isEmpty(m_strOSA)) {
						if (m_strOSA.equals("1501")) {
							m_strOSA = "1501,1503";
							NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
						} else if (m_strOSA.equals("1400")) {
							m_strOSA = "1400,1401";
							NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
						} else {
							NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
						}
					} else {
						NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
					}
				}
			}
			// Cleared last, so a second broadcast does not run the same search again.
			m_bFirstLoc = false;
		}
	}

	/**
	 * Without a location service nothing happens. A recent fix is used at once unless GPS mode
	 * needs a GPS-provider fix; otherwise it listens for a location broadcast with a 120000 ms
	 * (two-minute) timeout.
	 */
	private void startPos2MyLoc(boolean isGpsMode, final boolean bNeedDialog) {
		if (((EnaviAplication) this.getApplication()).getLocationService() != null) {
			Location mLocation = ((EnaviAplication) this.getApplication()).getRecentLocation();

			// In GPS mode a cached fix from another provider is not accepted, so the wait starts
			// even though a location exists.
			if (mLocation == null || (isGpsMode && !mLocation.getProvider().equals(
					LocationManager.GPS_PROVIDER))) {
				// 没有获取到定位点，注册广播等待定位结果
				IntentFilter filter = new IntentFilter();
				if (isGpsMode) {
					filter.addAction("gps_loc");
				}
				filter.addAction("cur_loc");
				// 注册监听器
				if (!bRegister) {
					// Guarded by bRegister, so repeated calls while waiting do not register the
					// receiver twice.
					try {
						LocalBroadcastManager.getInstance(AroundActivity.this).registerReceiver(mLBReceiver, filter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					bRegister = true;
				}
				// The network location service is started only outside GPS mode; GPS mode waits
				// for the broadcast without starting anything here.
				if (!isGpsMode) {
					((EnaviAplication) this.getApplication()).startCnetLocationService();
				}

				// An older timer is cancelled so only the newest request can time out.
				if (mGeoTimer != null) {
					mGeoTimer.cancel();
					mGeoTimer = null;
				}
				// A fresh Timer is needed, because a cancelled Timer cannot schedule again.
				mGeoTimer = new Timer();
				// Typed suggestions pass false: no dialog is shown, and on timeout the receiver is
				// unregistered with no message.
				if (bNeedDialog) {
					removeDialog(DIALOG_POS_ING);
					showDialog(DIALOG_POS_ING);
				}
				// Runs on the Timer's own thread; it unregisters the receiver and, when a dialog
				// was shown, posts to mTimeOutHandler, which switches to the UI thread.
				mGeoTimer.schedule(new TimerTask() {
					@Override
					public void run() {

						if (bRegister) {
							try {
								LocalBroadcastManager.getInstance(AroundActivity.this).unregisterReceiver(mLBReceiver);
							} catch (Exception e) {
								e.printStackTrace();
							}
							bRegister = false;
						}
						// The message is removed before being sent, so at most one timeout dialog
						// is queued.
						if (bNeedDialog) {
							mTimeOutHandler.removeMessages(MSG_POS_TIMEOUT_MYLOCATION);
							mTimeOutHandler.sendEmptyMessage(MSG_POS_TIMEOUT_MYLOCATION);
						}
					}
				}, 120000);
			} else {
				// 处理定位成功后的逻辑
				dealSucLoc2Route(mLocation);
			}
		}
	}

	/**
	 * These views belong to the search dialog and are bound again each time getSearchDialog builds
	 * it.
	 */
	private SearchResultAdapter m_searchAdapter;
	private EditText m_etSearchInput;
	private ListView m_lvPoiList;

	private ImageView m_BtnVoiceSearch;

	private View m_rlSearchInput;
	private ImageButton m_BtnSearch;

	/**
	 * mLastSearchKey is the last normalized query sent straight to the nearby search; typing that
	 * text again starts nothing new.
	 */
	private String mLastInputKey;
	private String mLastSearchKey;

	private void showMyToast() {
		toast.setText(R.string.ui_enavi_hint);
		toast.show();
	}

	/**
	 * Snapshot of stored history; shown in reverse, which is why the 100 and 101 handlers flip the
	 * index.
	 */
	private List<String> newstrings;

	/**
	 * Input above 20 characters is cut back to 20 and a hint toast is shown.
	 */
	private int INPUT_MAX_LENGTH = 20;

	/**
	 * Builds the full-screen search dialog and wires input, voice, suggestions and history; fields
	 * set here are read by mSearch_Handler and the text listeners.
	 */
	private Dialog getSearchDialog(final Activity act) {
		Dialog mRetDialog = new Dialog(act, R.style.ActivityToTsTranslucent);
		int mCityCode = 110000;
		try {
			// Uses the city choice under key 4 for the map level; if it is missing, or the lookup
			// throws, 110000 is kept.
			mCityCode = (m_App.getCityChoices().get(Integer.valueOf(4)) != null) ? ((RegionNode) m_App.getCityChoices().get(Integer.valueOf(4))).AC : 110000;
		} catch (Exception e) {
		}
		// The map level is set before any search can run from this dialog.
		NaviManager.getInstance().getMapController().setMapLevel(mCityCode);
		LayoutInflater mferInflater = LayoutInflater.from(act);
		View mSearchView = mferInflater.inflate(R.layout.ui_navipoisearch, null);

		// titlebar开始
		View mLeft = (View) mSearchView.findViewById(R.id.title_left);

		mLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		// The same list shows history or suggestions; LISTTYPE records which one it holds.
		m_lvPoiList = (ListView) mSearchView.findViewById(R.id.poilist);

		PaddingFixer.getInstance().fixListViewPadding(m_lvPoiList);

		m_searchAdapter = new SearchResultAdapter(AroundActivity.this);
		m_etSearchInput = (EditText) mSearchView.findViewById(R.id.searchInput);
		// 提示文字：斜体、15dip
		SpannableString ss = new SpannableString("输入关键字");
		ss.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, "输入关键字".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// true代表大小单位为dip
		ss.setSpan(new AbsoluteSizeSpan(15, true), 0, "输入关键字".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置EditText的提示文字
		m_etSearchInput.setHint(ss);
		// 设置提示文字的颜色
		m_etSearchInput.setHintTextColor(Color.argb(130, 128, 128, 128));
		m_BtnSearch = (ImageButton) mSearchView.findViewById(R.id.btnSearch);

		((EditText) m_etSearchInput).setSingleLine(true);

		// 声音按钮
		m_BtnVoiceSearch = (ImageView) mSearchView.findViewById(R.id.Img_sound);
		m_BtnVoiceSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZoneKey zky = new ZoneKey(8, 1);
				ReportExecutor.getInstance().submit(zky);
				// The recognized text is put into the box, which fires onTextChanged and so starts
				// a suggestion search like typing would.
				VoiceRecognitionDialog.showVoiceDialog(AroundActivity.this, new RecognitionCallback() {

					@Override
					public void doAfter() {
						// 开始填入文本
						m_etSearchInput.setText(RecognitionCallback.DATA_BACK);
						m_etSearchInput.setSelection(RecognitionCallback.DATA_BACK.length());

						// The shared static result is reset after use, so the next recognition
						// does not reuse it.
						RecognitionCallback.DATA_BACK = "";
					}

				}).show();
			}
		});

		// A tap on the input's container is forwarded to the EditText.
		m_rlSearchInput = mSearchView.findViewById(R.id.InputLayout);
		m_rlSearchInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_etSearchInput.performClick();
			}
		});

		// 默认显示为历史
		LISTTYPE = 0;
		// ImageTextAdapter gets mSearch_Handler so history-row taps arrive as messages 100, 101
		// and 102.
		m_HisAdapter = new ImageTextAdapter(act, mSearch_Handler);
		newstrings = m_App.getSearchHistory();
		if (newstrings != null && newstrings.size() > 0) {
			// Added from last to first, so the most recently stored entry is the top row.
			for (int i = newstrings.size() - 1; i >= 0; i--) {
				m_HisAdapter.addItem(new IconTextItem(EnaviAplication.getInstance().getResources().getDrawable(R.drawable.item_searchkey), newstrings.get(i), false,
						Color.rgb(0x68, 0x70, 0x78)));
			}
			// A trailing clear-all row follows the history rows.
			m_HisAdapter.addItem(new IconTextItem(act.getResources().getDrawable(R.drawable.ui_route_history_delete), true, "清空历史记录", true, Color.rgb(0x68, 0x70, 0x78)));
			m_lvPoiList.setAdapter(m_HisAdapter);
			m_HisAdapter.notifyDataSetChanged();
			m_lvPoiList.setVisibility(View.VISIBLE);
			LISTTYPE = SEARCH_HIS;
		} else {
			m_lvPoiList.setVisibility(View.GONE);
			LISTTYPE = SEARCH_PRE;
		}

		// The keyboard's search key triggers the editor action listener below.
		m_etSearchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		m_etSearchInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {

			}

			// A non-empty change starts a nearby suggestion search; emptying the box stops
			// suggestions and shows history again.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					// setText here fires this listener again with the shortened text.
					if (s.length() > INPUT_MAX_LENGTH) {
						showMyToast();
						m_etSearchInput.setText(s.subSequence(0, INPUT_MAX_LENGTH));
						m_etSearchInput.setSelection(m_etSearchInput.getText().toString().length());
					}
					// Normalized text decides whether a search runs; input that normalizes to
					// empty changes nothing.
					CharSequence szInput = QueryTextUtils.normalizeText(s);
					if (!TextUtils.isEmpty(szInput)) {
						mLastInputKey = s.toString();
						String szQuery = szInput.toString();
						// Skips the search when the normalized query equals the last one sent.
						if (TextUtils.isEmpty(mLastSearchKey) || !mLastSearchKey.equals(szQuery)) {
							// 联想搜索期间先隐藏列表
							m_lvPoiList.setVisibility(View.GONE);
							NaviManager.getInstance().getMapController().setEndPending(false);
							b_StopSearchPre = false;
							LISTTYPE = SEARCH_PRE;
							m_strTypeName = szQuery;
							isCarsistantSearch = false;
							isBusSearch = false;
							m_strOSA = null;
							m_strCType = null;
							bIsPreAround = true;
							AppState.lastQuery = szQuery;
							// With a stored center the search starts now; centered on the user, a
							// silent location request is made and dealSucLoc2Route runs the search
							// because bIsPreAround is true.
							if (!bIsMyPos && AppState.companyPoi != null) {
								SearchManager.getInstance().startNearbySearch(mSearch_Handler, m_strTypeName);
								mLastSearchKey = szQuery;
							} else {
								m_bFirstLoc = true;
								startPos2MyLoc(false, false);
							}
						}
					}
				} else {
					// Setting the flag first means a suggestion result still in flight is ignored
					// instead of replacing the rebuilt history.
					b_StopSearchPre = true;
					m_HisAdapter.clear();
					m_HisAdapter.notifyDataSetChanged();
					newstrings = m_App.getSearchHistory();
					AppState.lastQuery = s.toString();
					if (newstrings != null && newstrings.size() > 0) {
						for (int i = newstrings.size() - 1; i >= 0; i--) {
							m_HisAdapter.addItem(new IconTextItem(EnaviAplication.getInstance().getResources().getDrawable(R.drawable.item_searchkey), newstrings.get(i), false,
									Color.rgb(0x68, 0x70, 0x78)));
						}
						m_HisAdapter.addItem(new IconTextItem(getResources().getDrawable(R.drawable.ui_route_history_delete), true, "清空历史记录", true, Color.rgb(0x68, 0x70,
								0x78)));
						m_lvPoiList.setAdapter(m_HisAdapter);
						m_HisAdapter.notifyDataSetChanged();
						m_lvPoiList.postInvalidate();
						m_lvPoiList.setVisibility(View.VISIBLE);
						LISTTYPE = SEARCH_HIS;
					} else {
						m_lvPoiList.setVisibility(View.GONE);
						LISTTYPE = SEARCH_PRE;
					}
				}

			}

		});
		// The keyboard's search action runs the same committed keyword search as the search
		// button, without the report.
		m_etSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					getASearchByKey(m_etSearchInput.getText().toString());
					return true;
				}
				return false;
			}
		});

		m_lvPoiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// Only suggestion rows are handled here, and only for positions inside the current
				// result; history rows are handled through the adapter's messages.
				if (LISTTYPE == SEARCH_PRE && mASearchData != null && mASearchData.getPois() != null && position <= mASearchData.getPois().size() - 1) {
					PoiBase item = mASearchData.getPois().get(position);
					{
						// 上报联想结果中的点选
						ZoneKey zky = new ZoneKey(8, 4);
						JSONObject obj = new JSONObject();
						try {
							obj.put("key", m_etSearchInput.getText().toString());
							obj.put("index", position);
							obj.put("citycode", NaviManager.getInstance().getMapController().getMapLevel());
							zky.setLabel(obj.toString());
						} catch (JSONException e) {
						}
						ReportExecutor.getInstance().submit(zky);
						// The chosen POI is recorded and its name added to search history before
						// leaving.
						NaviManager.getInstance().getMapActivity().m_App.addPoiRecord(item, false);
						((EnaviAplication) getApplicationContext()).addSearchHistory(item.name);
						Intent it = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("poi", mASearchData.getPois());
						bundle.putInt("PoiListType", 0);
						bundle.putInt("PoiListItem", position);
						bundle.putInt("PoiListEntry", 2);
						it.putExtras(bundle);
						// The map gets the full suggestion list plus the tapped position, so it
						// can show the selected point among its neighbours.
						NaviManager.getInstance().getMapController().setPlanningMode(2);
						NaviManager.getInstance().getMapController().setRouteOverlay(mASearchData);
						it.setClass(AroundActivity.this, MapActivity.class);
						it.putExtra("intent", MSG_ACT_RC_ROUTE_POILIST);
						AppState.lastQuery = m_etSearchInput.getText().toString();
						startActivity(it, false);
					}
				}
			}
		});
		m_BtnSearch = (ImageButton) mSearchView.findViewById(R.id.btnSearch);
		// Runs the committed search and then reports the typed text with the current map level.
		m_BtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getASearchByKey(m_etSearchInput.getText().toString());
				// 上报手动搜索
				ZoneKey zky = new ZoneKey(8, 2);
				JSONObject obj = new JSONObject();
				try {
					obj.put("key", m_etSearchInput.getText().toString());
					obj.put("citycode", NaviManager.getInstance().getMapController().getMapLevel());
					zky.setLabel(obj.toString());
				} catch (JSONException e) {
				}
				ReportExecutor.getInstance().submit(zky);
			}
		});

		mRetDialog.setContentView(mSearchView);

		// The keyboard is raised on show only when there is no history to show instead.
		mRetDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				newstrings = ((EnaviAplication) act.getApplicationContext()).getSearchHistory();
				if (newstrings == null || newstrings.size() <= 0) {
					// 如果没有搜过显示键盘
					InputMethodManager imm = (InputMethodManager) m_etSearchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		// Cancelling removes the dialog, so the next showDialog rebuilds it with current state.
		mRetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				act.removeDialog(DIALOG_SEARCH_SHOW);
			}
		});

		mRetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

		return mRetDialog;
	}

	/**
	 * Committed keyword search: blank input shows DIALOG_EMPTY, input that normalizes to empty
	 * shows DIALOG_SEARCH_KEY_ERR, otherwise keyword mode is stored and the search runs now or
	 * after locating.
	 */
	public void getASearchByKey(String keyword) {
		SearchManager.getInstance().releaseCitySearch();
		// The city search is released before validation, so even rejected input ends any running
		// city search.
		if (keyword == null || keyword.trim().equals("")) {
			showDialog(DIALOG_EMPTY);
		} else {
			String m_strKeyword = QueryTextUtils.normalizeText(keyword).toString();
			if (TextUtils.isEmpty(m_strKeyword)) {
				showDialog(DIALOG_SEARCH_KEY_ERR);
			} else {
				m_strTypeName = m_strKeyword;
				isCarsistantSearch = false;
				isBusSearch = false;
				m_strOSA = null;
				m_strCType = null;
				// End-pending true marks this as a committed search; NHandler then saves
				// AppState.lastQuery to history when results arrive, while typed suggestions set
				// it to false.
				NaviManager.getInstance().getMapController().setEndPending(true);
				AppState.lastQuery = m_strTypeName;
				bIsPreAround = false;
				// Centered on the user, the location is fetched first with a dialog, and
				// dealSucLoc2Route replays the search.
				if (bIsMyPos) {
					m_bFirstLoc = true;
					startPos2MyLoc(false, true);
				} else {
					if (m_strOSA != null && m_strOSA.equals("1501")) {
						m_strOSA = "1501,1503";
						NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
					} else if (m_strOSA != null && m_strOSA.equals("1400")) {
						m_strOSA = "1400,1401";
						NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
					} else {
						NaviManager.getInstance().startSearchTask(m_oHandler, m_strOSA, m_strTypeName);
					}

					// Searching around a stored point also records that point through
					// addPoiRecord.
					if (AppState.companyPoi != null) {
						((EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext()).addPoiRecord(AppState.companyPoi, false);
					}
				}
			}
		}
	}

	/**
	 * 热门搜索
	 * 
	 * @param code 分类编码
	 */
	private void getHotSearch(String code) {
		// 上报热门标签
		ZoneKey zky = new ZoneKey(7, 2);
		// Reported under key 7,2 with the code; the search itself is the same as a category
		// cell's.
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", code);
			zky.setLabel(obj.toString());
		} catch (JSONException e) {
		}
		ReportExecutor.getInstance().submit(zky);

		// Runs the same category search as getCodeSearch; only the report key differs.
		getASearchByType(code);
	}

	/***
	 * code搜索
	 * 
	 * @param code 分类编码
	 */
	private void getCodeSearch(String code) {
		// 上报分类
		ZoneKey zky = new ZoneKey(7, 3);
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", code);
			zky.setLabel(obj.toString());
		} catch (JSONException e) {
		}
		ReportExecutor.getInstance().submit(zky);

		getASearchByType(code);
	}

	/**
	 * Category search around the center; the parameter shares its name with the field, so the
	 * field is written through this.
	 */
	private void getASearchByType(String m_strCType) {
		bIsPreAround = false;
		m_strOSA = null;
		m_strTypeName = null;
		isCarsistantSearch = false;
		isBusSearch = false;
		// Stored so dealSucLoc2Route can replay the region search when a location was needed
		// first.
		this.m_strCType = m_strCType;
		if (bIsMyPos) {
			m_bFirstLoc = true;
			startPos2MyLoc(false, true);
		} else {
			NaviManager.getInstance().startSearchTaskByRegion(m_oHandler, m_strOSA, this.m_strCType);
		}
	}

	/**
	 * Bus-stop lookup. Centered on the user it locates first; otherwise it queries the around
	 * server at the stored point and opens AroundList with the parsed stops.
	 */
	private void findBus() {
		bIsPreAround = false;
		m_strOSA = null;
		m_strTypeName = null;
		isCarsistantSearch = false;
		isBusSearch = true;
		m_strCType = null;
		if (bIsMyPos) {
			m_bFirstLoc = true;
			startPos2MyLoc(false, true);
		} else {
			// With no stored point and not centered on the user, nothing is requested.
			if (AppState.companyPoi != null) {

				StringBuilder url = new StringBuilder();
				url.append(ServerUrls.getInstance().getAroundServer()).append("lon=");
				try {
					// Each coordinate is encrypted with DesCrypto; if that throws, the plain value
					// is appended instead.
					url.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.companyPoi.x / 3600000.0d)));
				} catch (Exception e) {
					url.append(AppState.companyPoi.x / 3600000.0d);
				}
				url.append("&lat=");
				try {
					url.append(DesCrypto.encryptWithDefaultKey(String.valueOf(AppState.companyPoi.y / 3600000.0d)));
				} catch (Exception e) {
					url.append(AppState.companyPoi.y / 3600000.0d);
				}
				// Fixed query: radius "1000", type "2", XML format and all data types.
				url.append("&r=").append("1000").append("&type=").append("2").append("&format=").append("Xml").append("&data_type=all");
				String bus_url = url.toString();
				// On success the loading dialog is closed, the XML is parsed, and AroundList opens
				// only when at least one stop was parsed.
				final StreamRequest request = new StreamRequest(0, bus_url, new Response2.Listener<InputStream>() {
					@Override
					public void onResponse(InputStream inputStream) {
						if (progressSearch != null) {
							if (progressSearch.isShowing()) {
								progressSearch.dismiss();
								progressSearch = null;
							}
						}
						// A null stream shows the toast; the parse result below then decides
						// whether a second toast follows.
						if (inputStream == null) {
							CustomToast.makeToast(AroundActivity.this, "没有获取到数据", 1000).show();
						}
						// Results are labelled with a fixed category name, which also becomes
						// AppState.lastQuery.
						SearchResult data = XmlResponseParser.parseBusLinePois(inputStream);
						if (data != null && data.getPois().size() > 0) {
							Intent intent = new Intent();
							intent.setClass(AroundActivity.this, AroundList.class);
							intent.putExtra("PoiListType", 0);
							intent.putExtra("entry", "SearchPoi");
							intent.putExtra("PoiListEntry", 2);
							AppState.lastQuery = "公交地铁站";
							data.setCategoryName(AppState.lastQuery);
							intent.putExtra("AroundSearchData", data);
							startActivityForResult(intent, 0);
						} else {
							CustomToast.makeToast(AroundActivity.this, "没有获取到数据", 1000).show();
						}
					}
				}, new Response2.ErrorListener() {
					@Override
					public void onErrorResponse(RequestError error) {
						if (progressSearch != null) {
							if (progressSearch.isShowing()) {
								progressSearch.dismiss();
								progressSearch = null;
							}
						}
						// A network error shows dialog 89; since 89 is at least 80, CommonDialogs
						// is tried first before the local message.
						showDialog(89);
					}
				});
				// Queued before the loading dialog exists; the callbacks check progressSearch for
				// null before closing it.
				EnaviAplication.getInstance().getRequestQueue().add(request);

				// 显示加载框
				progressSearch = new SingleGearLoadingDialog(this);
				progressSearch.setTitleText("请等待");
				progressSearch.setMessageText("正在努力为您搜索…");

				// 取消加载框时取消请求
				progressSearch.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling the loading dialog cancels the queued request.
					@Override
					public void onCancel(DialogInterface dialog) {
						if (request != null) {
							request.cancel();
						}
					}
				});
				progressSearch.show();
			}

		}
	}

	/**
	 * Handles search-task messages: UpdateController gets first claim, then 3845 opens the result
	 * list and 3859 shows an error, either as text or as a dialog id.
	 */
	class NHandler extends ActivityHandler {
		public NHandler(Activity act) {
			m_oAct = act;
		}

		@Override
		public boolean handleMsg(Message msg) {
			boolean ret = false;
			if (m_oAct != null && (m_oAct == null || !m_oAct.isFinishing())) {
				// Update and progress messages are consumed before the search codes are checked.
				if (UpdateController.handleUpdateMessage(msg, m_oAct, AroundActivity.this.m_oHandler)) {
					ret = true;
				} else if (UpdateController.handleProgressMessage(msg, m_oAct)) {
					ret = true;
				} else {
					switch (msg.what) {
					// Needs a SearchResult in msg.obj; the message counts as handled even without
					// one.
					case 3845:
						if (msg.obj != null && msg.obj instanceof SearchResult) {
							Intent it = new Intent();
							SearchResult data = (SearchResult) msg.obj;
							it.setClass(AroundActivity.this, AroundList.class);
							it.putExtra("PoiListType", 0);
							it.putExtra("entry", "SearchPoi");
							it.putExtra("PoiListEntry", 2);
							// History is saved only for committed searches (end pending) that had
							// a non-empty query.
							if (NaviManager.getInstance().getMapController().isEndPending() && !TextUtils.isEmpty(AppState.lastQuery)) {
								// 为有效搜索（正确搜索到结果）
								((EnaviAplication) getApplicationContext()).addSearchHistory(AppState.lastQuery);
							}
							// After saving, lastQuery takes the result's category name.
							AppState.lastQuery = data.getCategoryName();
							it.putExtra("AroundSearchData", data);
							startActivityForResult(it, 0);
						}
						ret = true;
						break;
					// A String is shown as a message; anything else is read as a dialog id and
					// removed before showing, so dialogs like 88 are rebuilt with current text.
					case 3859:
						if (msg.obj instanceof String) {
							CommonDialogs.createMessageDialog(m_oAct, msg.obj.toString()).show();
						} else {
							m_oAct.removeDialog(Integer.parseInt(msg.obj.toString()));
							m_oAct.showDialog(Integer.parseInt(msg.obj.toString()));
						}
						// Either way the running search task is cancelled.
						if (NaviManager.getInstance().getSearchTask() != null) {
							NaviManager.getInstance().getSearchTask().cancel();
						}
						ret = true;
						break;
					}
				}
			}
			return ret;
		}
	}

	/**
	 * Releases the city search and cancels the banner request so its response cannot rebuild views
	 * after the screen is gone.
	 */
	@Override
	public void onDestroy() {
		SearchManager.getInstance().releaseCitySearch();
		EnaviAplication.getInstance().getRequestQueue().cancelAll(GET_BANNER);
		super.onDestroy();
	}

	/**
	 * Opens the point-selection page for this screen, setting shared RouteMapState flags first so
	 * that page starts in the right mode.
	 */
	private void pageJump() {
		Intent it = new Intent();
		it.setClass(this, RoutePoiSearchNew.class);
		it.putExtra("entry", "AroundPoi");
		it.putExtra("PoiListType", 0);
		it.putExtra("type", 2);
		it.putExtra("className", "");

		// sPoiSelectionActive mirrors bIsMyPos at the moment of the jump.
		RouteMapState.sDisplayMode = 3;
		RouteMapState.sPoiSelectionActive = bIsMyPos;
		RouteMapState.sLastMode = 2;
		RouteMapState.sMapReady = true;

		startActivityForResult(it, 0);
	}
}
