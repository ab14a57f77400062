/*
 * Shows a web page in an EnaviWebGroup under a title bar, with an optional share button and an
 * optional back, forward, refresh and home bar. Settings come from intent extras or, when the
 * intent has "back" set to true and mEntity exists, from the bundle that saveData filled earlier,
 * which also holds the WebView's saved state. initWebView registers the activity as page-event
 * listener and a JavaScript bridge that holds the POI helper and title view, and it loads the URL
 * only on a fresh start. Page callbacks keep the title and the bottom buttons current. Dialog IDs
 * and activity results go to the helpers first and then to local handling.
 */
package com.evleria.enavi.Act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.evleria.widget.EnaviWebGroup;
import com.evleria.widget.EnaviWebview;

import org.json.JSONObject;

import unnamed.CommonDialogs;

/**
 * 
 * @ClassName: WebGroupAct
 * @Description: 显示URL
 */
public class WebGroupAct extends BaseActivity implements View.OnClickListener, EnaviWebview.WebViewEventListener {

    EnaviWebGroup mEnaviWeb;
    View mTitleView;
    /**
     * Start address; it also becomes the home URL that the Home button returns to.
     */
    public String strUrl = null;
    public String topTitle = null;
    private PoiBase savePoi = null;
    private ImageButton imgBtnBack = null;
    private ImageButton imgBtnRight = null;
    private TextView mTitle = null;
    private Intent intent = null;
    public static final String DATA_POI = "DATA_POI";
    public final static String SHARE = "isShowShare";
    public final static String BACK_CLOSE_ACT = "back_close_act";
    
    public final static String BOTTOM = "isHideBottom";
    
    public final static String TITLE_BACK = "title_back";

    /**
     * Text passed to the share helper; it is set only when the share button is shown, so a share
     * click does nothing otherwise.
     */
    private String TuCaoStrUrl = null;
    private boolean isShowShareButton = false;
    private boolean isCanBack = false;
    private boolean isShowBottom = false;
    /**
     * Page type compared with the WEBVIEW_TYPE_* constants in onCreate; 0 is the default when no
     * type is given.
     */
    private int m_Type = 0;
    
    private boolean isTitleBack = false;
    
    /**
     * 分享内容
     */
    PoiActions mPoiHelper = null;
    public static final int WEBVIEW_TYPE_ACTIVITY = 2; // 活动Web类型
    public static final int WEBVIEW_TYPE_SPECIAL = 1; // 专题Web类型
    
    public static final int WEBVIEW_ACT_FROM_INTENT_TITLE = 1; // 标题从INTENT
    public static final int WEBVIEW_ACT_FROM_WEB_TITLE = 0; // 从web中取

    public static final int WEBVIEW_SHOW_SHARE = 2; // 显示分享
    public static final int WEBVIEW_HIDE_SHARE = 3; // 隐藏分享

    /**
     * js方法
     */
    private EnaviJavaScriptInterface jsMethods;

    // 底部的按钮
    private LinearLayout layoutGoback = null;
    private ImageButton imgBtnGoback = null;
    private LinearLayout layoutGoforward = null;
    private ImageButton imgBtnGoforward = null;
    private LinearLayout layoutRefresh = null;
    private ImageButton imgBtnRefresh = null;
    private LinearLayout layoutHome = null;
    private ImageButton imgBtnHome = null;
    private LinearLayout layoutBottom = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.webgroup_load);
        mTitleView = findViewById(R.id.top_title);//top_title
        mTitle = (TextView) findViewById(R.id.title);
        /* 分享功能 Begin */
        imgBtnRight = (ImageButton) findViewById(R.id.title_right);
        imgBtnRight.setImageResource(R.drawable.integral_share);
        imgBtnRight.setVisibility(View.INVISIBLE);
        imgBtnRight.setOnClickListener(this);
        /* 分享功能 END */

        /* webbrowser Begin */
        mEnaviWeb = (EnaviWebGroup) findViewById(R.id.myweb);

        layoutBottom = (LinearLayout) findViewById(R.id.bottom);

        layoutGoback = (LinearLayout) findViewById(R.id.layoutGoback);
        layoutGoback.setOnClickListener(this);
        imgBtnGoback = (ImageButton) findViewById(R.id.imgBtnGoback);
        imgBtnGoback.setOnClickListener(this);

        layoutGoforward = (LinearLayout) findViewById(R.id.layoutGoforward);
        layoutGoforward.setOnClickListener(this);
        imgBtnGoforward = (ImageButton) findViewById(R.id.imgBtnForward);
        imgBtnGoforward.setOnClickListener(this);

        layoutRefresh = (LinearLayout) findViewById(R.id.layoutRefresh);
        layoutRefresh.setOnClickListener(this);
        imgBtnRefresh = (ImageButton) findViewById(R.id.imgBtnRefresh);
        imgBtnRefresh.setOnClickListener(this);

        layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
        layoutHome.setOnClickListener(this);
        imgBtnHome = (ImageButton) findViewById(R.id.imgBtnHome);
        imgBtnHome.setOnClickListener(this);

        /* webbrowser End */

        intent = getIntent();
        // Restoring needs both the "back" flag and a non-null mEntity. Both branches read the same
        // keys that saveData writes, with the same defaults: BACK_CLOSE_ACT defaults to true, the
        // other flags to false and the type to 0.
        if (intent.getBooleanExtra("back", false) && mEntity != null) {
            Bundle b = mEntity.getBundle();
            strUrl = b.getString("url");
            topTitle = b.getString("topTitle");
            m_Type = b.getInt("type", 0);
            savePoi = (PoiBase) b.getSerializable(DATA_POI);
            isShowShareButton = b.getBoolean(SHARE, false);
            isCanBack = b.getBoolean(BACK_CLOSE_ACT, true);
            isShowBottom = b.getBoolean(BOTTOM, false);
            isTitleBack = b.getBoolean(TITLE_BACK, false);
        } else {
            strUrl = intent.getStringExtra("url");
            topTitle = intent.getStringExtra("topTitle");
            m_Type = intent.getIntExtra("type", 0);
            savePoi = (PoiBase) intent.getSerializableExtra(DATA_POI);
            isShowShareButton = intent.getBooleanExtra(SHARE, false);
            isCanBack = intent.getBooleanExtra(BACK_CLOSE_ACT, true);
            isShowBottom = intent.getBooleanExtra(BOTTOM, false);
            isTitleBack = intent.getBooleanExtra(TITLE_BACK, false);
        }

        imgBtnBack = (ImageButton) findViewById(R.id.title_left);
        
        // isTitleBack chooses the back icon over the close icon and, in onClick, makes this button
        // behave like the back key.
        if (isTitleBack) {
            imgBtnBack.setImageResource(R.drawable.ui_title_btn_back);
        } else {
            imgBtnBack.setImageResource(R.drawable.ui_title_btn_close);
        }
        imgBtnBack.setOnClickListener(this);
        if (isShowShareButton) {
            imgBtnRight.setVisibility(View.VISIBLE);
        } else {
            imgBtnRight.setVisibility(View.INVISIBLE);
        }
        if (isShowShareButton) {
            TuCaoStrUrl = strUrl;
        }
        // Special type: if bit 0x10000 (65536) is set in MapNaviState, the same bit is cleared and
        // the map activity is asked to refresh its flags. Activity type opens ProvinceListActivity
        // on top of this page. Other types do neither.
        if (m_Type == WEBVIEW_TYPE_SPECIAL) {
            if ((MapNaviState.getState() & 0x10000L) > 0L) {
                MapNaviState.clearState(65536L);
                NaviManager.getInstance().getMapActivity().refreshFlags();
            }
        } else if (m_Type == WEBVIEW_TYPE_ACTIVITY) {
            Intent intent = new Intent(WebGroupAct.this, ProvinceListActivity.class);
            startActivity(intent);
        }
        if (isShowBottom) {
            layoutBottom.setVisibility(View.VISIBLE);
        } else {
            layoutBottom.setVisibility(View.GONE);
        }
        /* 分享功能 Begin */
        mPoiHelper = new PoiActions(this);
        mPoiHelper.setPoi(savePoi);

        initWebView();
        /* 分享功能 END */
        refreshWebBtnUI();
    }

    /**
     * 初始化webview
     */
    public void initWebView() {
        mEnaviWeb.setProgressBarVisible(true);
        // Home URL used later by the Home button.
        mEnaviWeb.setHomeUrl(strUrl);
        mEnaviWeb.setWebViewListener(this);
        // The same condition as the restore branch in onCreate; the WebView restores its state
        // from the bundle that saveData filled.
        if (intent.getBooleanExtra("back", false) && mEntity != null) {
            Bundle b = mEntity.getBundle();
            if (mEnaviWeb.getWebView() != null) {
                mEnaviWeb.getWebView().restoreState(b);
            }
        }
        mEnaviWeb.clearCache(false);

        jsMethods = new EnaviJavaScriptInterface(this, mEnaviWeb);
        jsMethods.setPoiDetailHelper(mPoiHelper);
        jsMethods.setTitleView(mTitleView);//　用于JS动态调用接口改变页面样式
        mEnaviWeb.setupWebViewWithOptions(this, jsMethods, null, true, false, false);

        // Exact opposite of the restore condition, so a page is either restored or loaded fresh,
        // never both.
        if (!intent.getBooleanExtra("back", false) || mEntity == null) {
            mEnaviWeb.loadUrl(strUrl);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 创建对话框
        Dialog ret = null;
        // The POI helper gets first chance at any ID. Past that, IDs above 2048 go to WeiboDialog
        // (e.g. 2049 from the share button). IDs from 80 to 2048 go to CommonDialogs, and a null
        // result there drops the ID and falls through to the superclass. IDs below 80 go straight
        // to the superclass.
        if (mPoiHelper != null) {
            ret = mPoiHelper.createDialog(id);
            if (ret != null) {
                return ret;
            }
        }
        if (id > 2048) {
            ret = WeiboDialog.onCreateDialog(this, id);
        } else {
            if (id >= 80) {
                ret = CommonDialogs.createDialogById(this, m_oHandler, id);
                if (ret == null) {
                    removeDialog(id);
                } else {
                    return ret;
                }
            }
            ret = super.onCreateDialog(id);
        }
        return ret;
    }

    /**
     * 返回代理
     */
    @Override
    @SuppressLint("ResourceAsColor")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true result from the JavaScript bridge means it consumed the result. Otherwise request
        // code 8218 reloads the page and every other code is ignored.
        if (jsMethods != null && jsMethods.onActivityResult(requestCode, resultCode, data)) {

        } else {

            switch (requestCode) {
                case 8218:
                    if (mEnaviWeb != null) {
                        mEnaviWeb.refresh();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each bottom action has a layout and an image button with the same effect, so either can
        // be tapped.
        switch (v.getId()) {
            case R.id.layoutGoback:
            case R.id.imgBtnGoback:
                if (mEnaviWeb != null) {
                    mEnaviWeb.goBack();
                }
                break;
            case R.id.layoutGoforward:
            case R.id.imgBtnForward:
                if (mEnaviWeb != null) {
                    mEnaviWeb.goForward();
                }
                break;
            case R.id.layoutRefresh:
            case R.id.imgBtnRefresh:
                if (mEnaviWeb != null) {
                    mEnaviWeb.refresh();
                }
                break;
            case R.id.layoutHome:
            case R.id.imgBtnHome:
                if (mEnaviWeb != null) {
                    // Home does nothing when no home URL is set; otherwise it clears the history
                    // before loading the home page.
                    if (!TextUtils.isEmpty(mEnaviWeb.getHomeUrl())) {
                        mEnaviWeb.clearHistory();
                        mEnaviWeb.loadUrl(mEnaviWeb.getHomeUrl());
                    }
                }
                break;
            case R.id.title_left:
                // 左上角的返回
                if (isTitleBack) {
                    // With isTitleBack the title button goes back a page in the web history when
                    // it can and otherwise falls through to the superclass's back-key handling;
                    // the null event is passed along as is.
                    onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } else {
                    finishToBack();
                }
                break;
            case R.id.title_right:
                // 分享
                if (TuCaoStrUrl != null) {
                    // Fills the shared share state with the page URL and no bitmap, then opens
                    // dialog 2049, which onCreateDialog sends to WeiboDialog unless the POI helper
                    // claims that ID.
                    ShareHelper.setShareText(TuCaoStrUrl);
                    ShareHelper.setShareReady(true);
                    ShareHelper.setShareBitmap((Bitmap) null);
                    ShareHelper.setPointSelected(true);
                    showDialog(2049);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 刷新按钮状态
     */
    private void refreshWebBtnUI() {
        // The selected state marks back and forward as usable according to the current history;
        // refresh and home are always marked selected.
        if (mEnaviWeb != null) {
            if (mEnaviWeb.canGoBack()) {
                imgBtnGoback.setSelected(true);
            } else {
                imgBtnGoback.setSelected(false);
            }

            if (mEnaviWeb.canGoForward()) {
                imgBtnGoforward.setSelected(true);
            } else {
                imgBtnGoforward.setSelected(false);
            }
        } else {
            imgBtnGoback.setSelected(false);
            imgBtnGoforward.setSelected(false);
        }

        imgBtnRefresh.setSelected(true);
        imgBtnHome.setSelected(true);
    }

    @Override
    public void onDestroy() {
        // 销毁后触发
        if (mEnaviWeb != null) {
            // Clears the cache, disk files included, before the superclass tears the activity
            // down.
            mEnaviWeb.clearCache(true);
        }
        super.onDestroy();
    }

    @Override
    protected void saveData() {
        // 保存数据
        if (mEntity == null)
            return;
        // The bundle is cleared first so no keys from an earlier save remain; the keys written
        // here must match the ones onCreate reads, and the WebView state is added to the same
        // bundle for initWebView to restore.
        Bundle bundle = mEntity.getBundle();
        if (bundle != null) {
            bundle.clear();
            bundle.putString("url", strUrl);
            bundle.putString("topTitle", topTitle);
            bundle.putInt("type", m_Type);
            bundle.putBoolean(SHARE, isShowShareButton);
            bundle.putBoolean(BACK_CLOSE_ACT, isCanBack);
            bundle.putBoolean(BOTTOM, isShowBottom);
            bundle.putBoolean(TITLE_BACK, isTitleBack);
            bundle.putSerializable(DATA_POI, savePoi);
            if (mEnaviWeb.getWebView() != null) {
                mEnaviWeb.getWebView().saveState(bundle);
            }
        }
    }

    @Override
    public void onWebViewPageStart(WebView view) {
        // Hides the share button whenever a new page starts loading.
        if (imgBtnRight != null && imgBtnRight.getVisibility() == View.VISIBLE)
            imgBtnRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onWebViewPageFinished(WebView view, String url) {
        // History may have changed after every page load, so the back and forward states are
        // recomputed here.
        refreshWebBtnUI();
    }

    @Override
    public void onWebViewPageRefresh(WebView view) {

    }

    @Override
    public void onWebViewSizeChange(WebView view, JSONObject jsonObject) {

    }

    @Override
    public void onReceivedError(WebView mWebView, String description) {

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // 标题
        if (!TextUtils.isEmpty(topTitle)) {
            mTitle.setText(topTitle);
        } else {
            if (!TextUtils.isEmpty(title)) {
                mTitle.setText(title); // 实时获取
            } else {
                mTitle.setText("浏览");
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the web history; only when there is none left does the
        // superclass handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mEnaviWeb.canGoBack()) {
            mEnaviWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
