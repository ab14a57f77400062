/*
 * Shows a web page inside the app. onCreate wires up the title bar and the bottom navigation
 * buttons. It then reads the url, title, type, POI and flags, either from the entity bundle (when
 * the intent has "back" set to true and mEntity is present) or from the intent extras. initWebView
 * then attaches a JavaScript interface that shares the same PoiActions, and either restores the
 * saved WebView state or loads the url. saveData writes the same keys plus the WebView state back
 * to the entity bundle, and webview callbacks keep the buttons and title current.
 */
package com.evleria.enavi.Act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapNaviState;
import com.evleria.maplet.offlinedownload.ProvinceListActivity;
import com.evleria.pubobj.PoiBase;
import com.evleria.weibo.WeiboDialog;
import com.evleria.sinaAPI.ShareHelper;
import com.evleria.tools.EnaviJavaScriptInterface;
import com.evleria.tools.PoiActions;
import com.evleria.widget.EnaviWebview;

import org.json.JSONObject;

import unnamed.CommonDialogs;

/**
 * WebView 显示页面
 */
public class WebViewAct extends BaseActivity implements View.OnClickListener, EnaviWebview.WebViewEventListener {
	/**
	 * Loaded on a fresh start and used as the home url; when sharing is enabled it also becomes
	 * the shared text.
	 */
	public String strUrl = null;
	public String topTitle = null;
	private PoiBase savePoi = null;
	
	EnaviWebview mEnaviWeb;
	View mTitleView;
	private ImageButton imgBtnBack = null;
	private ImageButton imgBtnRight = null;
	private TextView mTitle = null;
	private Intent intent = null;
	/**
	 * Copied from strUrl only when the share button is enabled; if it stays null, tapping the
	 * share button does nothing.
	 */
	private String TuCaoStrUrl = null;
	private boolean isShowShareButton = false;
	/**
	 * Defaults to true when the key is absent, in both the restore path and the intent path, and
	 * is passed to SetGoback.
	 */
	private boolean isCanBack = false;
	private boolean isShowBottom = false;

	/**
	 * Read from the "type" key: 1 clears a map state flag, 2 opens the province list, and the
	 * default 0 does neither.
	 */
	private int m_Type = 0;
	
	// POI 动作操作对象
	PoiActions mPoiHelper = null;
	
	/** JavaScript调用接口 */
	private EnaviJavaScriptInterface jsMethods;

	// Webview 操作类
	private LinearLayout layoutGoback = null;
	private ImageButton imgBtnGoback = null;
	private LinearLayout layoutGoforward = null;
	private ImageButton imgBtnGoforward = null;
	private LinearLayout layoutRefresh = null;
	private ImageButton imgBtnRefresh = null;
	private LinearLayout layoutHome = null;
	private ImageButton imgBtnHome = null;
	private LinearLayout layoutBottom = null;
	
	// webview
	public static final String DATA_POI = "DATA_POI";
	/**
	 * A true value under this key shows the bottom bar, because it is read into isShowBottom.
	 */
	public static final String BOTTOM = "isHideBottom";
	public static final String SHARE = "isShowShare";	
	public static final String CAN_GOBACK = "back_close_act";
	
	// 跳转相关
	public static final int WEBVIEW_ACT_FROM_WEB_TITLE = 0;
	public static final int WEBVIEW_ACT_FROM_INTENT_TITLE = 1;

	// 打开地图相关
	public static final int WEBVIEW_TYPE_SPECIAL = 1;
	
	// 打开离线地图
	public static final int WEBVIEW_TYPE_ACTIVITY = 2;
	
	public static final int WEBVIEW_SHOW_SHARE = 2;
	public static final int WEBVIEW_HIDE_SHARE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web_load);

		mTitleView = findViewById(R.id.top_title); 
		
		// right button
		mTitle = (TextView) findViewById(R.id.title);
		imgBtnRight = (ImageButton)findViewById(R.id.title_right);
		imgBtnRight.setImageResource(R.drawable.integral_share);
		// Hidden until the extras are read, then shown again only if the share flag is true.
		imgBtnRight.setVisibility(View.INVISIBLE);
		imgBtnRight.setOnClickListener(this);
		
		// back button
		imgBtnBack = (ImageButton)findViewById(R.id.title_left);
		imgBtnBack.setImageResource(R.drawable.ui_title_btn_close);
		imgBtnBack.setOnClickListener(this);
		
		// 初始化Webview
		mEnaviWeb = (EnaviWebview) findViewById(R.id.myweb);
		
		// Bottom
		layoutBottom = (LinearLayout)findViewById(R.id.bottom);
		
		// 初始化Webview底部按钮
		layoutGoback = (LinearLayout)findViewById(R.id.layoutGoback);
		layoutGoback.setOnClickListener(this);
		imgBtnGoback = (ImageButton)findViewById(R.id.imgBtnGoback);
		imgBtnGoback.setOnClickListener(this);
		
		layoutGoforward = (LinearLayout)findViewById(R.id.layoutGoforward);
		layoutGoforward.setOnClickListener(this);
		imgBtnGoforward = (ImageButton)findViewById(R.id.imgBtnForward);
		imgBtnGoforward.setOnClickListener(this);
		
		layoutRefresh = (LinearLayout)findViewById(R.id.layoutRefresh);
		layoutRefresh.setOnClickListener(this);
		imgBtnRefresh = (ImageButton)findViewById(R.id.imgBtnRefresh);
		imgBtnRefresh.setOnClickListener(this);
		
		layoutHome = (LinearLayout)findViewById(R.id.layoutHome);
		layoutHome.setOnClickListener(this);
		imgBtnHome = (ImageButton)findViewById(R.id.imgBtnHome);
		imgBtnHome.setOnClickListener(this);
		
		// Extra Data
		intent = getIntent();
		Bundle data = null;
		// The same condition is checked again in initWebView, where it restores the WebView state
		// instead of loading the url.
		if (intent.getBooleanExtra("back", false) && mEntity != null) {
			data = mEntity.getBundle();
			// 从保存的状态中恢复数据
			strUrl = data.getString("url");
			topTitle = data.getString("topTitle");
			m_Type = data.getInt("type", 0);
			savePoi = (PoiBase) data.getSerializable(DATA_POI);
			isShowShareButton = data.getBoolean(SHARE, false);
			isCanBack = data.getBoolean(CAN_GOBACK, true);
			isShowBottom = data.getBoolean(BOTTOM, false);
		} 
		else {
			strUrl = intent.getStringExtra("url");
			topTitle = intent.getStringExtra("topTitle");
			m_Type = intent.getIntExtra("type", 0);
			savePoi = (PoiBase) intent.getSerializableExtra(DATA_POI);
			isShowShareButton = intent.getBooleanExtra(SHARE, false);
			isCanBack = intent.getBooleanExtra(CAN_GOBACK, true);
			isShowBottom = intent.getBooleanExtra(BOTTOM, false);
		}
		
		// 根据Intent数据，判断是否显示分享
		if (isShowShareButton) {
			imgBtnRight.setVisibility(View.VISIBLE);
		}
		else {
			imgBtnRight.setVisibility(View.INVISIBLE);
		}
		
		// A share url exists only when the button is shown, so the click handler's null check also
		// covers the hidden case.
		if (isShowShareButton) {
			TuCaoStrUrl = strUrl;
		}

		// 处理Intent地图显示相关
		if (m_Type == WEBVIEW_TYPE_SPECIAL) {
			// Clears bit 0x10000 (the same value as 65536L) of the map navigation state only when
			// it is set, then asks the map activity to refresh its flags.
			if ((MapNaviState.getState() & 0x10000L) > 0L) {
				MapNaviState.clearState(65536L);
				NaviManager.getInstance().getMapActivity().refreshFlags();
			}
		} 
		else if (m_Type == WEBVIEW_TYPE_ACTIVITY) {
			// The province list is opened on top of this activity, and the web page still loads
			// underneath it.
			Intent i = new Intent(this, ProvinceListActivity.class);
			startActivity(i);
		} 

		// 根据Intent数据，判断是否显示底部
		if (isShowBottom) {
			layoutBottom.setVisibility(View.VISIBLE);
		}
		else {
			layoutBottom.setVisibility(View.GONE);
		}

		// 初始化POI 处理类
		mPoiHelper = new PoiActions(this);
		mPoiHelper.setPoi(savePoi);
		
		initWebView();
		
		// 设置按钮UI状态
		refreshWebBtnUI();
	}

	/**
	 * 初始化 webView
	 */
	public void initWebView() {
        // Relies on intent, strUrl, isCanBack and mPoiHelper having been set by onCreate; the home
        // url set here is what the Home button reloads.
        mEnaviWeb.SetShowTopProress(true);
        mEnaviWeb.SetGoback(isCanBack);
        mEnaviWeb.setHomeUrl(strUrl);
        mEnaviWeb.SetOnWebViewEventListener(this);
        
        // 特殊处理状态恢复功能
        if (intent.getBooleanExtra("back", false) && mEntity != null) {
        	Bundle data = mEntity.getBundle();
        	// Webview需要Handle状态保存
        	if (mEnaviWeb.getWebView() != null) {
        		// Restores the history and page from the bundle that saveData filled; loadUrl is
        		// skipped on this path.
        		mEnaviWeb.getWebView().restoreState(data);
        	}
        }
        
        mEnaviWeb.clearCache(false);
        
        // The JS interface shares the POI helper and title view, so page scripts can act on the
        // POI passed in DATA_POI.
        jsMethods = new EnaviJavaScriptInterface(this, mEnaviWeb);
        jsMethods.setPoiDetailHelper(mPoiHelper);
        jsMethods.setTitleView(mTitleView);
        
        mEnaviWeb.initializeWebView(this, jsMethods, null, true, false, false);
        
		// 非状态恢复，需要显示Url
		if (intent.getBooleanExtra("back", false) && mEntity != null) {
			// 已在状态恢复中处理
		}
		else {
			// Runs only on a fresh start, when no saved state was restored.
			mEnaviWeb.loadUrl(strUrl);
		}	
	}

	/**
	 * Dialog ids are offered to the POI helper first. After that, ids above 2048 go to WeiboDialog
	 * (for example 2049 from the share button), ids from 80 to 2048 go to CommonDialogs, and lower
	 * ids go to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// 优先交由PoiHelper 处理
		Dialog dialog = null;
		if (mPoiHelper != null) {
			dialog = mPoiHelper.createDialog(id);
			if (dialog != null) {
				return dialog;
			}
		}

		if (id > 2048) {
			dialog = WeiboDialog.onCreateDialog(this, id);
		} else if (id >= 80) {
			dialog = CommonDialogs.createDialogById(this, m_oHandler, id);
			if (dialog != null) {
				return dialog;
			} else {
				// Removes the stale dialog id before falling back to the base class when
				// CommonDialogs has nothing for it.
				removeDialog(id);
				return super.onCreateDialog(id);
			}
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The JS interface gets the first chance at each result; if it does not consume it,
		// request 8218 reloads the current page.
		if (jsMethods != null && jsMethods.onActivityResult(requestCode,resultCode, data)) {
			return;
		}

		switch (requestCode) {
			case 8218:
				if (mEnaviWeb != null) {
					mEnaviWeb.refreshByUrl();
			    }
				break; 
		}
	}

	/** 按钮点击事件处理.
	 * 
	 * @param view
	 *            触发事件的控件对象
	 */
	@Override
	public void onClick(View view) {
		// Each bottom control has a layout and an image button that both map to the same action,
		// so the whole cell responds to taps.
		switch (view.getId()) {
		// Webview操作
		case R.id.layoutGoback:
		case R.id.imgBtnGoback:
			if (mEnaviWeb != null) {
				mEnaviWeb.goBack();
			}
			break;

		// Webview操作
		case R.id.layoutGoforward:
		case R.id.imgBtnForward:
			if (mEnaviWeb != null) {
				mEnaviWeb.goForward();
			}
			break;

		// Webview操作
		case R.id.layoutRefresh:
		case R.id.imgBtnRefresh:
			if (mEnaviWeb != null) {
				mEnaviWeb.refreshByUrl();
			}
			break;

		// Webview操作
		case R.id.layoutHome:
		case R.id.imgBtnHome:
			if (mEnaviWeb != null) {
				// Clears the history before loading the home url, so Back cannot return to earlier
				// pages; an empty home url leaves the page unchanged.
				if (!TextUtils.isEmpty(mEnaviWeb.getHomeUrl())) {
					mEnaviWeb.clearHistory();
					mEnaviWeb.loadUrl(mEnaviWeb.getHomeUrl());
				}
			}
			break;

		// Close按钮操作
		case R.id.title_left:
			finish();
			break;

		// 分享按钮操作
		case R.id.title_right:
			if (TuCaoStrUrl != null) {
				// Sets the static ShareHelper state before dialog 2049 is shown, which
				// onCreateDialog routes to WeiboDialog.
				ShareHelper.setShareText(TuCaoStrUrl);
				ShareHelper.setShareReady(true);
				ShareHelper.setShareBitmap((Bitmap) null);
				ShareHelper.setPointSelected(true);
				showDialog(2049);
			}
			break;

		}
	}

	/**
	 * 刷新 webView
	 */
	public void refreahWebView() {
     // Public reload hook that does the same as the refresh button.
     if (mEnaviWeb != null) {
    		mEnaviWeb.refreshByUrl();
       }
	}

	/**
	 * 刷新 webView 操作按钮
	 */
	private void refreshWebBtnUI() {
		// The selected state marks a button as active. Back and forward follow the WebView
		// history, while refresh and home are always selected; this runs at the end of onCreate
		// and after each page finishes loading.
		if (mEnaviWeb != null) {
			if (mEnaviWeb.canGoBack()) {
				imgBtnGoback.setSelected(true);
			}
			else {
				imgBtnGoback.setSelected(false);
			}
			
			if (mEnaviWeb.canGoForward()) {
				imgBtnGoforward.setSelected(true);
			}
			else {
				imgBtnGoforward.setSelected(false);
			}
		}
		else {
			imgBtnGoback.setSelected(false);
			imgBtnGoforward.setSelected(false);
		}
		
		imgBtnRefresh.setSelected(true);
		imgBtnHome.setSelected(true);
	}
	
	@Override
	public void onDestroy() {
		if (mEnaviWeb != null) {
			// Clears the cache with true here, unlike the false used during setup, before the
			// activity is torn down.
			mEnaviWeb.clearCache(true);
		}
		super.onDestroy();
	}

	@Override
	protected void saveData() {
		if (mEntity != null) {
			Bundle data = mEntity.getBundle();
			if (data != null) {
				// Clears stale keys before writing exactly the keys that onCreate reads on the
				// restore path.
				data.clear();
				data.putString("url", strUrl);
				data.putString("topTitle", topTitle);
				data.putInt("type", m_Type);
				data.putBoolean(SHARE, isShowShareButton);
				data.putBoolean(CAN_GOBACK, isCanBack);
				data.putBoolean(BOTTOM, isShowBottom);
				data.putSerializable(DATA_POI, savePoi);

				if (mEnaviWeb.getWebView() != null) {
					// Stores the WebView history in the same bundle that initWebView passes to
					// restoreState.
					mEnaviWeb.getWebView().saveState(data);
				}
			}
		}
	}
	
	@Override
	public void onWebViewPageFinished(WebView view, String curUrl) {
		//当页面加载结束时,重置按钮状态并更新
		refreshWebBtnUI();
	}

	/**
	 * Refresh, size change and error events are ignored by this activity.
	 */
	@Override
	public void onWebViewPageRefresh(WebView view) {
	}
	
	@Override
	public void onWebViewPageStart(WebView view) {
      //页面开始加载时,且分享按钮在显示时隐藏分享按钮
      if (imgBtnRight != null && imgBtnRight.getVisibility() == View.VISIBLE) {
          // Hides the share button when any page starts loading; nothing in this class makes it
          // visible again afterwards.
          imgBtnRight.setVisibility(View.INVISIBLE);
      }
	}
	

	@Override
	public void onWebViewSizeChange(WebView view, JSONObject obj) {

	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		// 优先使用传入的Title，如果没有，则使用Webpage的标题
		if (!TextUtils.isEmpty(topTitle)) {
			mTitle.setText(topTitle);
		} else if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		} else {
			mTitle.setText("浏览");
		}
	}

	@Override
	public void onReceivedError(WebView view, String url) {
	}
}
