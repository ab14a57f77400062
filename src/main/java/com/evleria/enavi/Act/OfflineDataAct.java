/*
 * A menu for offline data with three entries: the offline map list, the route image list and the
 * camera list. When the version string is "201", the map and route entries do not open their lists
 * directly. Instead they ask the fee manager to query the order with request code 8216 (map) or
 * 8222 (route image). The reply arrives as a message on NewHandler, which opens the matching list,
 * opens a purchase page, or shows a network error toast. In onActivityResult, result code 8205
 * with request code 8216 or 8222 also opens the matching list. In other versions the lists open
 * directly.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.FeatureFlags;
import com.evleria.camera.CameraListAct;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.fee.FeeFunctionPoint;
import com.evleria.routeImg.RouteImgListAct;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomToast;

import unnamed.ReportExecutor;
import unnamed.ZoneKey;

public class OfflineDataAct extends BaseActivity implements OnClickListener {
    private RelativeLayout offlineRelayout, routeImgRelayout,
	    cameraRelayout;
    private TextView title;
    private ImageButton titleLeft, titleRight;
    private ImageView offlineIV, routeIV, cameraIV;
    /**
     * Given to the fee manager before each query so that replies reach this screen;
     * onActivityResult registers it again.
     */
    private Handler feeHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.layout_offlinedata);
	offlineRelayout = (RelativeLayout) findViewById(R.id.offlineRelayout);
	routeImgRelayout = (RelativeLayout) findViewById(R.id.routeImgRelayout);
	cameraRelayout = (RelativeLayout) findViewById(R.id.cameraImgRelayout);
	titleLeft = (ImageButton) findViewById(R.id.title_left);
	titleRight = (ImageButton) findViewById(R.id.title_right);
	offlineIV = (ImageView) findViewById(R.id.iv_map_new);
	routeIV = (ImageView) findViewById(R.id.iv_routeImg_new);
	cameraIV = (ImageView) findViewById(R.id.iv_cameraImg_new);
	offlineRelayout.setOnClickListener(this);
	routeImgRelayout.setOnClickListener(this);
	cameraRelayout.setOnClickListener(this);
	title = (TextView) findViewById(R.id.title);
	titleLeft.setImageResource(R.drawable.ui_title_btn_back);
	titleLeft.setOnClickListener(this);
	titleRight.setVisibility(View.INVISIBLE);
	title.setText("离线数据");
	feeHandler = new NewHandler(this);
    }

    @Override
    protected void saveData() {
    }

    @Override
    public void onResume() {
	super.onResume();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.offlineRelayout:
	    // Each tap first submits a ZoneKey to ReportExecutor; each entry uses a different pair of
	    // numbers.
	    ZoneKey zoneKey = new ZoneKey(9, 11);
	    ReportExecutor.getInstance().submit(zoneKey);
	    // The stat event is sent only when stat reporting is switched on.
	    if (FeatureFlags.getStatEnabled()) {
		NetStat.onEvent("0070021026", "离线地图", null);
	    }
	    if (FeatureFlags.getVersionString().equals("201")) {
		// The handler must be set before the query so that the reply message lands in NewHandler.
		NaviManager.getInstance().getFeeManager().setHandler(feeHandler);
		NaviManager.getInstance().getFeeManager()
			.queryOrderIfEnabled((Context) this, 8216);
	    } else {
		Intent i = new Intent(OfflineDataAct.this,
			com.evleria.maplet.offlinedownload.ProvinceListActivity.class);
		startActivityForResult(i, 0);
	    }
	    break;
	case R.id.routeImgRelayout:
	    zoneKey = new ZoneKey(9, 12);
	    ReportExecutor.getInstance().submit(zoneKey);
	    if (FeatureFlags.getVersionString().equals("201")) {
		NaviManager.getInstance().getFeeManager().setHandler(feeHandler);
		NaviManager.getInstance().getFeeManager()
			.queryOrderIfEnabled((Context) this, 8222);
	    } else {
		Intent i = new Intent(OfflineDataAct.this, RouteImgListAct.class);
		startActivityForResult(i, 0);
	    }
	    break;
	case R.id.cameraImgRelayout:
	    // The camera list has no fee check in any version.
	    Intent i = new Intent(OfflineDataAct.this, CameraListAct.class);
	    startActivityForResult(i, 0);
	    break;
	case R.id.title_left:
	    onKeyDown(KeyEvent.KEYCODE_BACK, null);
	    break;
	}
    }

    // 获取离线地图费用成功后，下载离线地图
    public void feeDownLoadMap() {
	Intent i = new Intent(OfflineDataAct.this,
		com.evleria.maplet.offlinedownload.ProvinceListActivity.class);
	startActivityForResult(i, 0);
    }

    // 获取路况图费用成功后，下载路况图
    public void feeDownLoadRouteImg() {
	Intent i = new Intent(OfflineDataAct.this, RouteImgListAct.class);
	startActivityForResult(i, 0);
    }

    // 获取 路况图/离线地图 费用失败，跳转到充值页面
    public void feeFailed(Message msg) {
	Intent intent = new Intent();
	if (HttpHelper.cxcc.equals("0")) {
	    intent.setClass(OfflineDataAct.this, BuyActivity.class);
	    intent.putExtra("CHECK_FEE", true);
	    startActivity(intent);
	} else {
	    intent.setClass(OfflineDataAct.this, BuyForGnetActivity.class);
	    intent.putExtra("CHECK_FEE", true);
	    startActivity(intent);
	}

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Only result code 8205 is handled. The handler is registered again, and then the request code
	// picks which list to open.
	switch (resultCode) {
	case 8205:
	    NaviManager.getInstance().getFeeManager()
		    .setHandler(feeHandler);
	    switch (requestCode) {
	    case 8216:
		feeDownLoadMap();
		break;
	    case 8222:
		feeDownLoadRouteImg();
		break;
	    }
	    break;
	}
    }

    /**
     * Applies fee-manager replies to this activity. msg.what picks the outcome, and msg.obj
     * carries the request code (8216 or 8222) as an Integer.
     */
    class NewHandler extends ActivityHandler {
	public NewHandler(Activity act) {
	    super.m_oAct = act;
	}

	@Override
	public boolean handleMsg(Message msg) {
	    // Drops replies once the activity is gone or finishing, so nothing is started from a
	    // closed screen.
	    if (m_oAct == null || m_oAct != null && m_oAct.isFinishing()) {
		return true;
	    }
	    FeeFunctionPoint feeFunction;
	    switch (msg.what) {
	    case 8196:
		// 8196 opens the list for the request code without any further check.
		switch ((Integer) msg.obj) {
		case 8216:
		    feeDownLoadMap();
		    break;
		case 8222:
		    feeDownLoadRouteImg();
		    break;
		}
		break;
	    // For 8197 the fee helper's flag decides: "0" opens the list, and any other value, null
	    // included, opens the purchase page.
	    case 8197:
		feeFunction = NaviManager.getInstance().getFeeHelper();
		switch ((Integer) msg.obj) {
		case 8216:
		    if ("0".equals(feeFunction.getFeeDownloadMap())) {
			feeDownLoadMap();
		    } else {
			feeFailed(msg);
		    }
		    break;
		case 8222:
		    if ("0".equals(feeFunction.getFeeDownloadRouteImg())) {
			feeDownLoadRouteImg();
		    } else {
			feeFailed(msg);
		    }
		    break;
		}
		break;
	    case 8198:
		CustomToast.makeToast(
			OfflineDataAct.this,
			"网络暂时无法连接，请稍后再试！",
			Toast.LENGTH_SHORT).show();
		break;
	    }
	    // Every message counts as handled, whether or not a case matched it.
	    return true;
	}
    }
}
