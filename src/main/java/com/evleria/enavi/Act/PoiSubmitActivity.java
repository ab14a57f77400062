/*
 * A form for reporting a new place or correcting one, with name, address, description and phone
 * fields and a button that hands off to MapActivity to mark the point. The draft lives in the
 * shared AppState.userData: saveSubmitPoi fills it before leaving for the map, and onCreate reads
 * it back when the screen reopens. The marked PoiBase also travels through mEntity's bundle under
 * "submitPoi" via saveData and initData. submitData validates the fields, then a background thread
 * sends a GET request and posts the outcome to m_handler.
 */
package com.evleria.enavi.Act;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.MapConstants;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.pubobj.RegionNode;
import com.evleria.pubobj.PoiBase;
import com.evleria.specialtopic.utils.MD5Util;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import unnamed.AppState;

public class PoiSubmitActivity extends BaseActivity {
	/**
	 * Intent extra for the mode, also written into the saved bundle by saveData; 2 is the
	 * correction form, and any other value keeps the report form.
	 */
	public static final String POISUBMIT_TYPE = "POISUBMIT_TYPE";
	/**
	 * Dialog ids and handler message codes are separate namespaces, so DIALOG_SUBMIT_DATA sharing
	 * the value 2 with TOAST_SUBMIT_ERROR does not clash.
	 */
	private final static int DIALOG_SUBMIT_DATA = 2; // 提交数据提示框
	private final static int TOAST_SUBMIT_SUCC = 1; // 提交成功
	private final static int TOAST_SUBMIT_ERROR = 2; // 提交失败
	private PoiBase poi;
	private Button btn_submit = null;
	/**
	 * One toast instance is reused for every hint, so a new hint replaces the text of the one on
	 * screen.
	 */
	private Toast toast = null;
	private LinearLayout btn_label = null;
	private EditText edit_name = null;
	private EditText edit_address = null;
	private EditText edit_cont = null;
	private EditText edit_tel = null;
	private TextView text_label = null;
	/**
	 * True when reopened with the "back" extra or when initData finds a submitPoi; it decides
	 * whether onCreate clears userData.
	 */
	boolean bBack = false;
	/**
	 * Description limit; address and phone use LIMIT_COUNT2, and the name field has no length
	 * watcher.
	 */
	private static final int LIMIT_COUNT = 120;
	private static final int LIMIT_COUNT2 = 20;

	int nPoitype = 1; // 用户行为标记

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.poisubmit);
		if (MapConstants.sdkAtLeast14) {
			this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		} else {
			this.setTheme(android.R.style.Theme_NoTitleBar);
		}
		
		if (getIntent() != null) {
			// Defaults to 1 when the extra is absent.
			nPoitype = getIntent().getIntExtra(POISUBMIT_TYPE, 1);
		}

		initData();

		toast = CustomToast.makeToastFromResource(this, R.string.ui_enavi_hint, Toast.LENGTH_SHORT);

		View top_title = findViewById(R.id.top_title);
		ImageButton title_left = (ImageButton) top_title
				.findViewById(R.id.title_left);
		ImageButton title_right = (ImageButton) top_title
				.findViewById(R.id.title_right);
		TextView title = (TextView) top_title.findViewById(R.id.title);

		title_left.setImageResource(R.drawable.ui_title_btn_back);
		title_right.setVisibility(View.INVISIBLE);
		title_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PoiSubmitActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		edit_name = (EditText) findViewById(R.id.name);
		edit_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edit_address = (EditText) findViewById(R.id.address);
		edit_address.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edit_cont = (EditText) findViewById(R.id.cont);
		edit_cont.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edit_tel = (EditText) findViewById(R.id.tel);
		edit_tel.setImeOptions(EditorInfo.IME_ACTION_DONE);
		text_label = (TextView) findViewById(R.id.label);

		edit_address.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cuts overlong input back to the limit: pasting 25 characters resets the text to
				// the first 20, which triggers onTextChanged again at length 20 without another
				// cut. setSelection then puts the cursor back at the end after setText.
				if (s.length() > LIMIT_COUNT2) {
					showMyToast();
					edit_address.setText(s.subSequence(0, LIMIT_COUNT2));
					edit_address
							.setSelection(edit_address.getText().length());
				}
			}

			private void showMyToast() {
				toast.setText(R.string.ui_enavi_hint);
				toast.show();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		edit_tel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same 20-character cut as the address field, applied to the phone number.
				if (s.length() > LIMIT_COUNT2) {
					showMyToast();
					edit_tel.setText(s.subSequence(0, LIMIT_COUNT2));
					edit_tel
							.setSelection(edit_tel.getText().length());
				}
			}

			private void showMyToast() {
				toast.setText(R.string.ui_enavi_hint);
				toast.show();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edit_cont.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edit_cont.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The Done key on the description submits the form; returning false leaves the
				// editor action unconsumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// 处理事件
					submitData();
				}
				return false;
			}

		});
		edit_cont.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Description text is cut to 120 characters in the same way as the shorter fields.
				if (s.length() > LIMIT_COUNT) {
					showMyToast();
					edit_cont.setText(s.subSequence(0, LIMIT_COUNT));
					edit_cont.setSelection(edit_cont.getText().length());
				}
			}

			private void showMyToast() {
				toast.setText(R.string.ui_enavi_hint);
				toast.show();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		// Must run after initData. A poi restored there sets bBack, so it is not wiped here. A
		// fresh open clears any earlier draft and takes its type.
		if (!bBack) {
			AppState.userData.clear();
			AppState.userData.setSearchType(nPoitype);
		}

		// In correction mode homePoi becomes the selected point, so the marker check in submitData
		// passes. Only name, address and phone are prefilled, and each only when not empty.
		if (nPoitype == 2) {
			// 用已标注的地点填充表单
			if (AppState.homePoi != null) {
				AppState.userData.setSelectedPoi(AppState.homePoi);
				text_label.setText("已标注");
				if (!TextUtils.isEmpty(AppState.homePoi.name)) {
					edit_name.setText(AppState.homePoi.name);
					edit_name.setSelection(edit_name.getText().length());
				}
				if (!TextUtils.isEmpty(AppState.homePoi.address)) {
					edit_address.setText(AppState.homePoi.address);
				}
				if (!TextUtils.isEmpty(AppState.homePoi.tel)) {
					edit_tel.setText(AppState.homePoi.tel);
				}
			}
		} else {
			// Report mode restores each saved draft field only when it is non-null; the label
			// shows as marked once a point has been selected.
			if (AppState.userData.getName() != null) {
				edit_name.setText(AppState.userData.getName());
				edit_name.setSelection(edit_name.getText().length());
			}
			if (AppState.userData.getAddress() != null) {
				edit_address.setText(AppState.userData.getAddress());
			}
			if (AppState.userData.getContent() != null) {
				edit_cont.setText(AppState.userData.getContent());
			}
			if (AppState.userData.getTel() != null) {
				edit_tel.setText(AppState.userData.getTel());
			}
			if (AppState.userData.getSelectedPoi() != null) {
				text_label.setText("已标注");
			}
		}

		btn_submit = (Button) findViewById(R.id.btn_submit);
		// The title follows userData's search type, which equals nPoitype after a fresh open but
		// keeps the saved value on restore.
		if (AppState.userData.getSearchType() == 2) {
			title.setText("我要纠错");
			btn_submit.setText("提交");
		} else {
			title.setText("地点上报");
			btn_submit.setText("提交");
		}
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitData();
			}
		});

		btn_label = (LinearLayout) findViewById(R.id.btn_label);
		btn_label.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Stores the typed fields in userData so the report branch above can refill them
				// when this screen opens again.
				saveSubmitPoi();

				Intent it = new Intent();
				// Clears tempPoi and records this screen as the last query before MapActivity is
				// opened with MSG_ACT_POISUBMIT_SET_POI.
				AppState.tempPoi = null;
				NaviManager.getInstance().getMapController().setLastQuery("PoiSubmitActivity");
				it.putExtra("intent", MSG_ACT_POISUBMIT_SET_POI);
				it.setClass(PoiSubmitActivity.this, MapActivity.class);
				PoiSubmitActivity.this.startActivity(it);
			}
		});
	}

	private void initData() {
		// The "back" extra picks the source: mEntity's saved bundle, as written by saveData, or
		// the incoming intent extras.
		bBack = getIntent().getBooleanExtra("back", false);
		Bundle bandle = null;
		if (bBack) {
			bandle = mEntity.getBundle();
		} else {
			bandle = getIntent().getExtras();
		}

		if (null != bandle) {
			if (bandle.containsKey("submitPoi")) {
				poi = (PoiBase) bandle.getSerializable("submitPoi");

				AppState.userData.setSelectedPoi(poi);
				// Finding a poi forces bBack true even on a fresh intent, so onCreate keeps
				// userData instead of clearing it.
				bBack = true;
			}
		}
	}

	private void saveSubmitPoi() {
		AppState.userData.setName(edit_name.getText().toString());
		AppState.userData.setAddress(edit_address.getText().toString());
		AppState.userData.setContent(edit_cont.getText().toString());
		AppState.userData.setTel(edit_tel.getText().toString());
		AppState.userData.setSearchType(nPoitype);
	}

	/**
	 * 提交
	 */
	private void submitData() {
		// Checks run in order: name, name characters, address, address characters, then the map
		// marker. The first failure shows its toast and nothing is sent.
		if (edit_name.getText().toString().equals("")
				|| (edit_name.getText().length() == 0)) {
			toast.setText("请填写地点名称");
			toast.show();
		} else if (ChannelUtil.containsSpecialChars(edit_name.getText().toString())) {
			toast.setText("地点名称含有特殊字符，请重新输入");
			toast.show();
		} else if (edit_address.getText().toString().equals("")
				|| (edit_address.getText().length() == 0)) {
			toast.setText("请填写地点地址");
			toast.show();
		} else if (ChannelUtil.containsSpecialChars(edit_address.getText().toString())) {
			toast.setText("地点地址含有特殊字符，请重新输入");
			toast.show();
		} else if (null == AppState.userData.getSelectedPoi()) {
			toast.setText("请在地图上标注地点");
			toast.show();
		} else {
			// The waiting dialog is shown here and removed by the worker thread after the request,
			// whatever the result.
			showDialog(DIALOG_SUBMIT_DATA);

			new Thread() {
				public void run() {
					StringBuffer url = new StringBuffer();
					String poiUrl = ServerUrls.getInstance().getPoiNoExist();

					url.append(poiUrl);
					// Type 2 adds ctag=0 and type 1 adds ctag=-2; any other type adds no ctag.
					if (AppState.userData.getSearchType() == 2) {
						url.append("&ctag=0");
					} else if (AppState.userData.getSearchType() == 1) {
						url.append("&ctag=-2");
					}

					url.append("&cn=");
					url.append(Uri.encode(edit_name.getText().toString()));
					url.append("&tc=00000000");

					// Only the first city choice is used; its AC code is appended when that entry
					// is non-null.
					RegionNode mCityInfo = (RegionNode) m_App.getCityChoices().get(0);
					if (null != mCityInfo) {
						url.append("&cc=");
						url.append(mCityInfo.AC);
					}
					url.append("&tel=");
					url.append(Uri.encode(edit_tel.getText().toString()));
					url.append("&x=");
					// The stored integer coordinate is divided by 3,600,000; for example,
					// 419,040,000 is sent as 116.4.
					url.append(AppState.userData.getSelectedPoi().x / 3600000.0d);
					url.append("&y=");
					url.append(AppState.userData.getSelectedPoi().y / 3600000.0d);
					url.append("&addr=");
					// Name, address, tel and saleInfo are read from the fields at send time.
					url.append(Uri.encode(edit_address.getText().toString()));
					url.append("&lUser=");
					url.append("示例应用");
					url.append("&lTel=");
					url.append(HttpHelper.mdn);
					url.append("&saleInfo=");
					url.append(Uri.encode(edit_cont.getText().toString()));
					url.append("&guid=");
					// The guid is the MD5 of the whole URL built so far, so any change to a
					// parameter or its order changes it.
					url.append(MD5Util.getStringMD5(url.toString()));

					// Success requires "保存成功" in the response at an index above 0. A match at
					// position 0, or no match, posts the error message.
					if ((HttpHelper.getString(url.toString()))
							.indexOf("保存成功") > 0) {
						Message m = m_handler.obtainMessage(TOAST_SUBMIT_SUCC);
						m_handler.sendMessage(m);
					} else {
						Message m = m_handler.obtainMessage(TOAST_SUBMIT_ERROR);
						m_handler.sendMessage(m);
					}
					removeDialog(DIALOG_SUBMIT_DATA);
				}
			}.start();
		}
	}

	/**
	 * Runs on the main thread. Success shows a toast and calls finishToBack; failure only shows a
	 * toast and leaves the form filled so it can be sent again.
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (PoiSubmitActivity.this == null
					|| PoiSubmitActivity.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case TOAST_SUBMIT_SUCC:
				CustomToast.makeToast(PoiSubmitActivity.this, "提交成功",
						Toast.LENGTH_LONG).show();
				finishToBack();
				break;
			case TOAST_SUBMIT_ERROR:
				CustomToast.makeToast(PoiSubmitActivity.this, "提交失败",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		} 
	};
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_SUBMIT_DATA: // 提交数据
			SingleGearLoadingDialog ld = new SingleGearLoadingDialog(this);
			ld.setTitleText("请等待");
			ld.setMessageText("正在提交数据…");
			dialog = ld;
			((SingleGearLoadingDialog) dialog).setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// While submitting, the search and menu keys are swallowed; all other keys,
					// including back, fall through, and cancelling does nothing extra.
					if (KeyEvent.KEYCODE_SEARCH == keyCode
							|| KeyEvent.KEYCODE_MENU == keyCode) {
						return true;
					}
					return false;
				}
			});
			((SingleGearLoadingDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void saveData() {
		// Clears the saved bundle and stores poi and the mode. poi is only set in initData, so a
		// point picked after opening is carried by userData, not by this bundle.
		if (null != mEntity) {
			Bundle bandle = mEntity.getBundle();
			if (null != bandle) {
				bandle.clear();
				bandle.putSerializable("submitPoi", poi);
				bandle.putInt(POISUBMIT_TYPE, nPoitype);
			}
		}
	}

}
