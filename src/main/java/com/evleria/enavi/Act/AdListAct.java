/*
 * Shows a list of ad announcements that are fetched in the background and displays a loading,
 * list, error or empty view. onCreate builds the views, then initData starts a fetch: StartLoadAD
 * shows the loading view and runs an AdFetchTask that is given getADHandler. The handler reads
 * each message's what code. On code 2 it stores the ads in the AdManager singleton and starts an
 * AdImageManager, and on code 5 it clears stored prefs. It then passes the same code to
 * setLoadState to pick the visible view. StopLoadAD cancels the task, drops queued result messages
 * and releases the image manager, and it runs before each new load and on destroy.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.ad.AdManager;
import com.evleria.ad.AdListAdapter;
import com.evleria.ad.AdInfo;
import com.evleria.ad.AdImageManager;
import com.evleria.ad.AdFetchTask;
import com.evleria.base.BaseActivity;
import com.evleria.widget.PaddingFixer;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdListAct extends BaseActivity {
	private Activity mActivity = null;
	private Context mContet = null;

	private ListView mAdList = null;
	private LinearLayout mLLLoading = null;
	private TextView mAdTips = null;
	/**
	 * One span shared by both error messages; tapping it restarts the load.
	 */
	private ClickableSpan mRetryCs = null;

	/**
	 * Kept so StopLoadAD can cancel a running fetch before a new one starts.
	 */
	private AdFetchTask mLoadADListTask = null;
	/**
	 * Created by the handler after a successful fetch and released on each stop or replacement.
	 */
	private AdImageManager mLoadADBannerTool = null;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Must run before setContentView, as Android requires window features to be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivity = this;
		mContet = this;

		setContentView(R.layout.ui_adlistview);

		// initView must come first because initData immediately calls setLoadState, which uses the
		// views found there.
		this.initView();
		this.initViewListener();
		this.initData();
	}

	@Override
	protected void saveData() {

	}

	/** 初始化View */
	private void initView() {
		((TextView) this.findViewById(R.id.title)).setText("活动公告");

		ImageButton imgBarLeft = ((ImageButton) findViewById(R.id.title_left));
		imgBarLeft.setImageResource(R.drawable.ui_title_btn_back);

		imgBarLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdListAct.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		ImageButton imgBarRight = ((ImageButton) findViewById(R.id.title_right));
		imgBarRight.setVisibility(View.INVISIBLE);

		mAdList = (ListView) findViewById(R.id.adList);
		// A transparent cache hint keeps the list background from turning solid while it scrolls.
		mAdList.setCacheColorHint(Color.TRANSPARENT);
		PaddingFixer.getInstance().fixListViewPadding(mAdList);

		mLLLoading = (LinearLayout) findViewById(R.id.ll_state);
		mLLLoading.setVisibility(View.GONE);

		mAdTips = (TextView) findViewById(R.id.tv_tips);
	}

	private void initViewListener() {
		mRetryCs = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				AdListAct.this.StopLoadAD();
				AdListAct.this.StartLoadAD(false);
			}
		};
	}

	/** 初始化数据 */
	private void initData() {
		this.StopLoadAD();
		this.StartLoadAD(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.StopLoadAD();
	}

	/**
	 * Codes: 2 loaded, 3 load failed, 4 network failed, 5 nothing to show; anything else, such as
	 * the 1 sent by StartLoadAD, shows the loading view. These are the same codes the handler
	 * receives as message what values.
	 */
	private void setLoadState(int pLoadState) {
		switch (pLoadState) {
			// 加载成功
			case 2: {
				// A new adapter is built from AdManager's current ads on each success.
				AdListAdapter AdListAdapter = new AdListAdapter(this.mActivity, this.mContet);
				AdListAdapter.setAds(AdManager.getInstance().getAds());
				AdListAdapter.notifyDataSetChanged();
				this.mAdList.setAdapter(AdListAdapter);

				// 处理KEYCODE_DPAD_CENTER
				this.mAdList.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// On D-pad center press, clicks the selected row's R.id.button view;
						// returning false still lets the list handle the key itself.
						if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
							if (v instanceof ListView) {
								ListView listView = (ListView) v;
								if (listView.getSelectedView() != null) {
									ImageView button = (ImageView) listView.getSelectedView().findViewById(
																												R.id.button);
									if (button != null) {
										button.performClick();
									}
								}
							}
						}
						return false;
					}
				});

				this.mLLLoading.setVisibility(View.GONE);
				this.mAdTips.setVisibility(View.GONE);
				this.mAdList.setVisibility(View.VISIBLE);
			}
				break;

			// 加载失败
			case 3: {
				SpannableString message = new SpannableString("加载失败，点击重新加载");
				// Offset 7 to length 11 styles the last four characters, the "reload" part, as the
				// tappable link.
				message.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 7, message.length(),
												Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				ForegroundColorSpan bgColor = new ForegroundColorSpan(Color.parseColor("#3996d7"));
				message.setSpan(bgColor, 7, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

				message.setSpan(this.mRetryCs, 7, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				this.mAdTips.setText(message);
				// Without LinkMovementMethod the ClickableSpan would not receive taps.
				this.mAdTips.setMovementMethod(LinkMovementMethod.getInstance());

				this.mLLLoading.setVisibility(View.GONE);
				this.mAdTips.setVisibility(View.VISIBLE);
				this.mAdList.setVisibility(View.GONE);
			}
				break;

			// 网络连接失败
			case 4: {
				SpannableString message = new SpannableString("网络连接失败，请稍后重试");
				// Offset 10 to length 12 covers the final two characters, the "retry" part.
				message.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 10, message.length(),
												Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				ForegroundColorSpan bgColor = new ForegroundColorSpan(Color.parseColor("#3996d7"));
				message.setSpan(bgColor, 10, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

				message.setSpan(this.mRetryCs, 10, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				this.mAdTips.setText(message);
				this.mAdTips.setMovementMethod(LinkMovementMethod.getInstance());

				this.mLLLoading.setVisibility(View.GONE);
				this.mAdTips.setVisibility(View.VISIBLE);
				this.mAdList.setVisibility(View.GONE);
			}
				break;

			// 暂无公告
			case 5: {
				// The empty case is plain text with no retry link.
				this.mAdTips.setText("暂无活动公告，感谢您的关注。");

				this.mLLLoading.setVisibility(View.GONE);
				this.mAdTips.setVisibility(View.VISIBLE);
				this.mAdList.setVisibility(View.GONE);
			}
				break;

			// 加载中
			default: {
				this.mLLLoading.setVisibility(View.VISIBLE);
				this.mAdTips.setVisibility(View.GONE);
				this.mAdList.setVisibility(View.GONE);
			}
				break;
		}
	}

	/** 取得广告列表 */
	public void StartLoadAD(boolean pIsThrough4G) {
		// StopLoadAD runs after the loading view is shown so an earlier task and its queued
		// messages cannot overwrite the new state.
		this.setLoadState(1);
		this.StopLoadAD();

		// Each load gets its own cached pool instead of AsyncTask's shared default executor.
		ExecutorService exec = Executors.newCachedThreadPool();
		this.mLoadADListTask = new AdFetchTask(this.mActivity, this.getADHandler, false);
		this.mLoadADListTask.executeOnExecutor(exec);
	}

	public void StopLoadAD() {
		if (this.mLoadADListTask != null) {
			this.mLoadADListTask.cancel(true);
		}
		this.mLoadADListTask = null;

		if (this.getADHandler != null) {
			// Only removes messages still queued; one already being handled is unaffected.
			this.getADHandler.removeMessages(2);
			this.getADHandler.removeMessages(3);
			this.getADHandler.removeMessages(4);
			this.getADHandler.removeMessages(5);
		}

		if (this.mLoadADBannerTool != null) {
			this.mLoadADBannerTool.release();
		}
		this.mLoadADBannerTool = null;
	}

	private Handler getADHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message pMsg) {
			// Messages arriving while the activity is finishing are ignored.
			if (AdListAct.this == null || AdListAct.this.isFinishing()) {
				return;
			}

			switch (pMsg.what) {
				case 2: {
					// Only a non-empty ArrayList whose first item is an AdInfo is stored.
					// Otherwise nothing changes, but setLoadState(2) below still shows whatever
					// AdManager already holds.
					if (pMsg.obj instanceof ArrayList<?> && ((ArrayList<AdInfo>) pMsg.obj).size() > 0
									&& ((ArrayList<?>) pMsg.obj).get(0) instanceof AdInfo) {
						AdManager.getInstance().setAds((ArrayList<AdInfo>) pMsg.obj);
						AdManager.getInstance().trimReadRecords(AdListAct.this.mActivity);
						// Releases the previous image manager so that only one is held at a time.
						if (AdListAct.this.mLoadADBannerTool != null) {
							AdListAct.this.mLoadADBannerTool.release();
						}
						AdListAct.this.mLoadADBannerTool = new AdImageManager(AdListAct.this.mActivity);
						AdListAct.this.mLoadADBannerTool.loadAdList();
					}
				}
					break;

				case 5: {
					// An empty result clears what AdManager stored in prefs for this activity.
					AdManager.getInstance().clearPrefs(AdListAct.this.mActivity);
				}
					break;
				default:
					break;
			}

			// Every message, whatever its code, ends here, and unknown codes fall through to the
			// loading view.
			AdListAct.this.setLoadState(pMsg.what);
		}
	};

}
