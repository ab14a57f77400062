/*
 * Builds the about screen. onCreate inflates the layout and registers every row, icon and footer
 * text as a click target, and init then shows the app version. onClick routes each tapped view id
 * to one of four actions: an analytics report plus a numbered dialog, a web page activity, the
 * dialer, or an SMS composer. onCreateDialog turns those dialog ids into dialogs from the shared
 * factories. The NHandler made in onCreate is passed to the update checker and the dialog
 * factories, and it answers update, progress and fee messages only while the activity is not
 * finishing.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.ActivityHandler;
import com.evleria.base.FeatureFlags;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.BuyForGnetActivity;
import com.evleria.fee.FeeFunctionPoint;
import com.evleria.tools.ServerUrls;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.CustomToast;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.CommonDialogs;
import unnamed.MapDialogs;
import unnamed.RequestParams;
import unnamed.UpdateDialogs;
import unnamed.UpdateController;
import unnamed.DeviceInfo;

/**
 * 关于页面
 */
public class EnaviHelp extends BaseActivity implements View.OnClickListener {
	// 当前版本
	private TextView enaviVersion = null;

	// 信息布局
	private LinearLayout evavi_introduce = null;// 简介
	private LinearLayout evavi_check_update = null;// 版本更新

	private LinearLayout feedbackLayout = null;
	private ImageView feedback = null;// 意见反馈

	private LinearLayout toFriendLayout = null;
	private ImageView toFriend = null;// 推荐给好友

	private LinearLayout toSignLayout = null;
	private ImageView toSign = null;// 签名

	private LinearLayout versionInfoLayout = null;
	private ImageView versionInfo = null;// 版本信息
	private LinearLayout enaviAboutLayout = null;
	private ImageView enaviAbout = null;
	private LinearLayout disclaimerLayout = null;
	private ImageView disclaimer = null;

	// 底部显示信息
	private TextView tvPhone = null;
	private TextView tvWeb = null;
	private TextView tvSina = null;
	private TextView tvTencen = null;

	private ImageButton imgBtnBack = null;

	// event
	private Timer timer = null;
	/**
	 * The gate for the introduction row, shared with timer: enaviIntroduce clears it and a timer
	 * task sets it back after 500 ms, so taps inside that window report no event and open no new
	 * dialog.
	 */
	private boolean isOnclick = true;
	/**
	 * Replaced at the start of every onClick, so extras set by one tap never carry over into the
	 * next.
	 */
	private Intent intent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.enavi_help);
		// m_oHandler has to exist before init and before any click, because the update checker and
		// the dialog factories are handed this instance.
		m_oHandler = new NHandler(this);
		intent = new Intent();
		ScrollView scv = (ScrollView) findViewById(R.id.scrollView);
		// The scroll view's padding goes through the shared fixer before any content is bound.
		PaddingFixer.getInstance().fixScrollViewPadding(scv);
		// 初始化控件
		enaviVersion = (TextView) findViewById(R.id.enavi_version);
		evavi_introduce = (LinearLayout) findViewById(R.id.evavi_introduce);
		evavi_check_update = (LinearLayout) findViewById(R.id.evavi_check_update);

		// 意见反馈
		feedbackLayout = (LinearLayout) findViewById(R.id.feedbackLayout);
		// Each row layout is registered here and its inner icon in init, so onClick lists both ids
		// in each case and a tap on either does the same thing.
		feedbackLayout.setOnClickListener(this);
		feedback = (ImageView) findViewById(R.id.feedback);

		// 签名
		toSignLayout = (LinearLayout) findViewById(R.id.toSignLayout);
		toSignLayout.setOnClickListener(this);
		toFriend = (ImageView) findViewById(R.id.toFriend);

		// 推荐给好友
		toFriendLayout = (LinearLayout) findViewById(R.id.toFriendLayout);
		toFriendLayout.setOnClickListener(this);
		toSign = (ImageView) findViewById(R.id.toSign);

		// 版本信息
		versionInfoLayout = (LinearLayout) findViewById(R.id.versioninfoLayout);
		versionInfoLayout.setOnClickListener(this);
		versionInfo = (ImageView) findViewById(R.id.versioninfo);
		// 关于
		enaviAboutLayout = (LinearLayout) findViewById(R.id.enaviAboutLayout);
		enaviAboutLayout.setOnClickListener(this);
		enaviAbout = (ImageView) findViewById(R.id.enaviAbout);
		// 免责声明
		disclaimerLayout = (LinearLayout) findViewById(R.id.disclaimerLayout);
		disclaimerLayout.setOnClickListener(this);
		disclaimer = (ImageView) findViewById(R.id.disclaimer);

		tvPhone = (TextView) findViewById(R.id.phone);
		tvPhone.setOnClickListener(this);
		tvWeb = (TextView) findViewById(R.id.web);
		tvWeb.setOnClickListener(this);
		tvSina = (TextView) findViewById(R.id.sina);
		tvSina.setOnClickListener(this);
		tvTencen = (TextView) findViewById(R.id.tencent);
		tvTencen.setOnClickListener(this);

		// top
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("关于");

		imgBtnBack = (ImageButton) findViewById(R.id.title_left);
		imgBtnBack.setImageResource(R.drawable.ui_title_btn_back);
		imgBtnBack.setOnClickListener(this);

		ImageButton mapBtn = (ImageButton) findViewById(R.id.title_right);
		// INVISIBLE hides the right title button but keeps its space in the title bar, unlike
		// GONE.
		mapBtn.setVisibility(View.INVISIBLE);

		// init must come after every findViewById above, because it calls methods on those views
		// without null checks.
		init();
	}

	private void init() {
		// 设置版本号
		enaviVersion.setOnClickListener(this);
		evavi_introduce.setOnClickListener(this);
		evavi_check_update.setOnClickListener(this);
		feedback.setOnClickListener(this);
		toFriend.setOnClickListener(this);
		toSign.setOnClickListener(this);
		versionInfo.setOnClickListener(this);
		enaviAbout.setOnClickListener(this);
		disclaimer.setOnClickListener(this);

		DeviceInfo deviceInfo = new DeviceInfo(this);
		// The version text from DeviceInfo gets a "V" prefix, so "3.2" would display as "V3.2".
		enaviVersion.setText("V" + deviceInfo.getVersionString());

	}

	@Override
	public void onClick(View view) {
		intent = new Intent();
		switch (view.getId()) {
		case R.id.evavi_introduce:// 简介
			// Only while the gate is open does a tap report the event and rebuild dialog 98.
			// removeDialog drops the cached instance so that onCreateDialog makes it afresh.
			// enaviIntroduce runs on every tap but only re-arms the timer when the gate is open.
			if (isOnclick) {
				RequestParams params = new RequestParams();
				params.append("");
				NaviManager.getInstance().reportEvent(2130001, params);
				this.removeDialog(98);
				this.showDialog(98);
			}
			enaviIntroduce();
			break;
		case R.id.evavi_check_update:// 检查更新
			// The update check runs only when the map activity exists. Any app update already
			// running through its mapDownloader is cancelled before the new check starts.
			if (NaviManager.getInstance().getMapActivity() != null) {
				if (NaviManager.getInstance().getMapActivity().mapDownloader != null) {
					NaviManager.getInstance().getMapActivity().mapDownloader
							.cancelAppUpdate();
				}
				// The checker posts its results to m_oHandler, where NHandler hands them back to
				// UpdateController's own handlers.
				new UpdateController(this, m_oHandler, 0, false).checkAppUpdate();
				RequestParams params = new RequestParams();
				params.append("");
				NaviManager.getInstance().reportEvent(2130002, params);
			}
			break;
		case R.id.web:
			// The home page opens in WebViewNotForThirdParty, with its URL and title passed as
			// extras.
			intent.putExtra("url", ServerUrls.getInstance().getEnaviHome());
			intent.setClass(EnaviHelp.this, WebViewNotForThirdParty.class);
			intent.putExtra("topTitle", "示例应用");
			startActivity(intent);
			break;

		case R.id.phone:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			intent.setAction(Intent.ACTION_DIAL);
			Uri uri = Uri.parse("tel:4000000000");
			intent.setData(uri);
			startActivity(intent);
			break;

		case R.id.sina:// 新浪微博
			RequestParams params2 = new RequestParams();
			params2.append("");
			NaviManager.getInstance().reportEvent(2130005, params2);
			Bundle bundle3 = new Bundle();
			bundle3.putString("entry", "EnaviHelp");
			intent.setClass(this, WebViewNotForThirdParty.class);
			intent.putExtra("url", ServerUrls.getInstance().getWeiboSina());
			// These two flags, plus the "entry" bundle merged by putExtras, are extras for the web
			// view activity to read.
			intent.putExtra("isHideBottom", true);
			intent.putExtra("back_close_act", true);
			intent.putExtras(bundle3);
			startActivity(intent);
			break;

		case R.id.tencent:// 腾讯微博
			RequestParams params3 = new RequestParams();
			params3.append("");
			NaviManager.getInstance().reportEvent(2130006, params3);
			Bundle bundle4 = new Bundle();
			bundle4.putString("entry", "EnaviHelp");
			intent.setClass(this, WebViewNotForThirdParty.class);
			intent.putExtra("url", ServerUrls.getInstance().getWeiboTencent());
			intent.putExtra("isHideBottom", true);
			intent.putExtra("back_close_act", true);
			intent.putExtras(bundle4);
			startActivity(intent);
			break;

		case R.id.toFriendLayout:// 推荐给好友
		case R.id.toFriend:
			RequestParams params6 = new RequestParams();
			params6.append("");
			NaviManager.getInstance().reportEvent(2130008, params6);
			// reportEvent always runs, while the NetStat event is sent only when the stat feature
			// flag is on.
			if (FeatureFlags.getStatEnabled()) {
				NetStat.onEvent("0070021024", "推荐好友", null);
			}

			// This local intent shadows the field. ACTION_SENDTO with "smsto:" and no recipient
			// opens an SMS composer with only the body filled in.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", getString(R.string.ShareEnaviMessage));
			startActivity(intent);
			break;

		case R.id.toSignLayout:
		case R.id.toSign:
			Intent nIntent = new Intent(EnaviHelp.this,
					WebViewNotForThirdParty.class);
			// The server prefix is used as it is and "headers=" is appended directly, so the
			// prefix must already end where a query parameter can follow.
			nIntent.putExtra("url", ServerUrls.getInstance()
					.getCustomSignServer() + "headers=" + HttpHelper.buildEncodedInfo());
			nIntent.putExtra("isHideBottom", false);
			startActivity(nIntent);
			break;

		case R.id.feedbackLayout:
		case R.id.feedback:
			Intent sendIntent = new Intent(EnaviHelp.this,
					WebViewForThirdParty.class);
			sendIntent.putExtra("url", ServerUrls.getInstance().getAdviseUrl());
			sendIntent.putExtra("topTitle", "意见反馈");
			sendIntent.putExtra("isHideBottom", false);
			startActivity(sendIntent, true);
			break;

		case R.id.versioninfoLayout:// 版本信息
		case R.id.versioninfo:
			RequestParams params7 = new RequestParams();
			params7.append("");
			NaviManager.getInstance().reportEvent(2130009, params7);
			// This uses the same remove-then-show step as the introduction row, so dialog 308 is
			// rebuilt on every tap.
			removeDialog(308);
			showDialog(308);
			break;

		case R.id.enaviAboutLayout:// 关于
		case R.id.enaviAbout:
			RequestParams params8 = new RequestParams();
			params8.append("");
			NaviManager.getInstance().reportEvent(2130010, params8);
			removeDialog(307);
			showDialog(307);
			break;

		case R.id.disclaimerLayout:// 免责声明
		case R.id.disclaimer:
			RequestParams params9 = new RequestParams();
			params9.append("");
			NaviManager.getInstance().reportEvent(2130011, params9);
			removeDialog(309);
			showDialog(309);
			break;

		case R.id.title_left:
			// The back button in the title bar only finishes this activity.
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The id ranges overlap and are tried in order. Any id of 80 or more goes to
		// CommonDialogs first. An id of 256 or more falls through to MapDialogs only if that
		// returned null, and an id of 512 or more then goes to UpdateDialogs. For example, 308 is
		// tried with CommonDialogs and then with MapDialogs. When a factory returns null, its id
		// is removed so the next attempt starts fresh.
		if (id >= 80) {
			dialog = CommonDialogs.createDialogById(this, m_oHandler, id);
			if (dialog != null)
				return dialog;
			else
				removeDialog(id);
		}

		if (id >= 256) {
			dialog = MapDialogs.createDialog(this, id);
			if (dialog != null) {
				return dialog;
			} else {
				removeDialog(id);
			}
		}

		if (id >= 512) {
			dialog = UpdateDialogs.createDialog(this, m_oHandler, id);
			if (dialog != null)
				return dialog;
			else
				removeDialog(id);
		}

		// Ids below 80, and ids that no factory built, go to the superclass.
		dialog = super.onCreateDialog(id);
		return dialog;
	}

	@Override
	protected void saveData() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Result code 8205 with request code 8213 or 8214 is swallowed. These are the request
		// codes feeFailed uses for the purchase screens. Every other combination goes to the
		// superclass.
		switch (resultCode) {
		case 8205:
			switch (requestCode) {
			case 8213:
			case 8214:
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);
				break;
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}

	/**
	 * 消息处理类
	 */
	class NHandler extends ActivityHandler {
		/**
		 * Keeps the activity in m_oAct so that handleMsg can skip work once it is gone or
		 * finishing.
		 */
		public NHandler(Activity act) {
			m_oAct = act;
		}

		@Override
		public boolean handleMsg(Message msg) {
			// When the activity is missing or finishing, the message is reported as handled (true)
			// and nothing is done.
			if (m_oAct != null
					&& (m_oAct == null || !m_oAct.isFinishing())) {
				// Update messages are tried first and progress messages second; only messages that
				// neither of them claims reach the switch below.
				if (UpdateController
						.handleUpdateMessage(msg, m_oAct, EnaviHelp.this.m_oHandler)) {
					return true;
				}

				if (UpdateController.handleProgressMessage(msg, m_oAct)) {
					return true;
				}

				// msg.obj must be an Integer for 8196 and 8197, since a null or other type fails
				// the cast. With 8196, codes 8213 and 8214 go straight to the feedback methods.
				// With 8197, the fee helper is checked first.
				switch (msg.what) {
				case 8196:
					switch ((Integer) msg.obj) {
					case 8213:
						feeFeedbackNew();
						return true;
					case 8214:
						feeFeedbackAppend();
						return true;
					}
					// An obj other than 8213 or 8214 leaves the switch, and the method returns
					// false.
					break;
				case 8197:

					FeeFunctionPoint feeFunctionPoint = NaviManager
							.getInstance().getFeeHelper();
					switch ((Integer) msg.obj) {
					case 8213:
						// Calling "0".equals(...) means a null from the fee helper counts as not
						// "0", so that case goes to feeFailed instead of throwing.
						if ("0".equals(feeFunctionPoint.getFeeFeedbackNew())) {
							feeFeedbackNew();
						} else {
							feeFailed(msg);
						}
						return true;
					case 8214:
						if ("0".equals(feeFunctionPoint.getFeeFeedbackAppend())) {
							feeFeedbackAppend();
						} else {
							feeFailed(msg);
						}
						return true;
					}
					break;

				// 8198 shows a toast saying the network can't be reached right now.
				case 8198:
					CustomToast.makeToast(EnaviHelp.this,
							"网络暂时无法连接，请稍后再试！",
							Toast.LENGTH_SHORT).show();
					return true;
				}
				// false leaves any message not handled here to the caller.
				return false;

			} else {
				return true;
			}
		}

		private void feeFeedbackNew() {

		}

		private void feeFeedbackAppend() {

		}

		private void feeFailed(Message msg) {
			Intent intent = new Intent();
			// cxcc equal to "0" picks BuyActivity; any other non-null value picks
			// BuyForGnetActivity. Both start with CHECK_FEE set and use msg.obj as the request
			// code, so the result comes back to onActivityResult.
			if (HttpHelper.cxcc.equals("0")) {
				// 跳转购买中心
				intent.setClass(EnaviHelp.this, BuyActivity.class);
				intent.putExtra("CHECK_FEE", true);
				startActivityForResult(intent, (Integer) msg.obj);
			} else {
				// 跳转购买中心
				intent.setClass(EnaviHelp.this, BuyForGnetActivity.class);
				intent.putExtra("CHECK_FEE", true);
				startActivityForResult(intent, (Integer) msg.obj);
			}
		}
	}

	private void enaviIntroduce() {
		try {
			if (this.isOnclick) {
				// Timer.cancel ends the old timer's background thread before a new Timer is
				// created.
				if (timer != null) {
					this.timer.cancel();
					this.timer = null;
				}
				this.timer = new Timer();
				this.isOnclick = false;
				// 500 毫秒后才允许再次点击
				this.timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// This runs on the timer's thread after 500 ms and reopens the gate for
						// the introduction row.
						isOnclick = true;
					}
				}, 500L);
			}
		} catch (Exception e) {
		}
	}

}
