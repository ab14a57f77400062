/*
 * A screen for querying a vehicle by its plate, engine and frame numbers. On creation it binds its
 * views, registers a receiver for "query.province.change" and starts ProvinceLoadTask. That task
 * posts to the violation city server and fills the static provinceNames list, showing dialog 0 or
 * 1 on failure. The query button uppercases the inputs, publishes them in the shared
 * CarQueryRecord, checks the plate length and runs a QueryTask whose messages go to QueryHandler.
 * QueryHandler opens Breakrule or NoResult for a result, and a result code of 10 from them closes
 * this screen.
 */
package com.evleria.query;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.ActivityHandler;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.SimpleAsyncTask;

/**
 * 
 * 车辆信息查询
 * 
 * 
 */
public class FirstQuery extends BaseActivity {

	// 查询内容容器
	private TextView cartypeText;
	/**
	 * Shows the current plate prefix: "沪" from initViews until the broadcast receiver writes a
	 * chosen name into it.
	 */
	private Button provinceButton;
	private LinearLayout queryButton;
	private EditText carNumInput;
	private EditText motorNumInput;
	private EditText frameNumInput;

	/**
	 * Stays null until the receiver reads a name; while it is null, both the stored record and the
	 * QueryTask fall back to "沪".
	 */
	private String provinceName;
	/**
	 * Hold the uppercased inputs from the most recent query click.
	 */
	private String carNum, motorNum, frameNum;
	/**
	 * Passed as the last QueryTask argument from this screen; NoResult passes the literal 1 in the
	 * same position.
	 */
	private final int defaultType = 0;
	private final int altType = 1;

	/**
	 * The "province" preferences file, read again on every province-change broadcast.
	 */
	private SharedPreferences provincePrefs;

	// 标题头
	private TextView titleText;
	private ImageButton backButton, rightButton;

	// 界面创建时即加载省级行政区数据
	private ProvinceLoadTask loadTask;
	/**
	 * Static, so the list is shared by all instances and outlives the activity; each successful
	 * load clears and refills it.
	 */
	public static ArrayList<String> provinceNames = new ArrayList<String>();

	BroadcastReceiver provinceChangeReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// If "name" is absent, provinceName goes back to null, so queries use "沪" again, while
			// the button keeps its previous text.
			if (intent.getAction().equals("query.province.change")) {
				provincePrefs = getSharedPreferences("province", 0);
				provinceName = provincePrefs.getString("name", null);
				if (provinceName != null)
					provinceButton.setText(provinceName);
			}
		}

	};

	/**
	 * The order matters: the handler must exist before any QueryTask, and views must be bound
	 * before the receiver can write provinceButton or listeners can be attached.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fisrtquery);

		// m_oHandler is the inherited handler field; every QueryTask started here receives it.
		m_oHandler = new QueryHandler(this, this);

		initViews();// 初始化控件
		IntentFilter filter = new IntentFilter("query.province.change");
		// Registered for this activity's whole lifetime; onDestroy unregisters it.
		registerReceiver(provinceChangeReceiver, filter);
		bindListeners();
		loadProvinces();
	}

	/**
	 * Cancels any running load before starting a new one, so a retry from dialog 0 or 1 never runs
	 * two loads at once; each run shows its own wait dialog.
	 */
	private void loadProvinces() {
		// 开始加载车牌前缀列表
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new ProvinceLoadTask();
		loadTask.execute();

	}

	private void cancelLoadTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling first makes onPostExecute skip its error dialogs once the activity is being
		// torn down.
		cancelLoadTask();
		unregisterReceiver(provinceChangeReceiver);
		super.onDestroy();
	}

	// 绑定各个组件的监听器
	private void bindListeners() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routes the title back button through the same back-key handling, with a null
				// event.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		provinceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started without a result request; the chosen province arrives only through the
				// "query.province.change" broadcast.
				Intent intent = new Intent(FirstQuery.this, ProvinceName.class);
				startActivity(intent);
			}

		});

		carNumInput.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

			}
		});
		// 查询
		queryButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The inputs are uppercased and written back with the cursor at the end, so the
				// user sees exactly what is sent.
				carNum = carNumInput.getText().toString().toUpperCase();
				motorNum = motorNumInput.getText().toString().toUpperCase();
				frameNum = frameNumInput.getText().toString().toUpperCase();
				carNumInput.setText(carNum);
				carNumInput.setSelection(carNumInput.getText().toString()
						.length());
				frameNumInput.setText(frameNum);
				frameNumInput.setSelection(frameNumInput.getText().toString()
						.length());
				motorNumInput.setText(motorNum);
				motorNumInput.setSelection(motorNumInput.getText().toString()
						.length());
				// The record is published through setInstance before validation, so even rejected
				// input replaces the shared record that NoResult later reads.
				CarQueryRecord cqr = new CarQueryRecord();

				if (provinceName != null) {
					cqr.setProvince(provinceName);
				} else {
					cqr.setProvince("沪");
				}
				cqr.setNumber(carNum);
				cqr.setUndeal(motorNum);
				cqr.setPoint(frameNum);
				CarQueryRecord.setInstance(cqr);
				// Empty input gets one message and lengths 1 to 5 get another; for example,
				// "A1234" (length 5) is rejected, while 6 or more characters pass.
				if (carNum.equals("")) {
					CustomToast.makeToast(FirstQuery.this, "车牌号不能为空，请输入车牌号",Toast.LENGTH_LONG).show();
					return;
				} else if (carNum.length() > 0 && carNum.length() < 6) {
					CustomToast.makeToast(FirstQuery.this, "车牌号长度不够，请输入6位车牌号", Toast.LENGTH_LONG).show();
					return;
				}
				// 有省份名用省份名，否则用默认的车牌号数据
				
				QueryTask searchTask = provinceName != null ? new QueryTask(
						FirstQuery.this, m_oHandler, provinceName, carNum,
						motorNum, frameNum, defaultType)
						: new QueryTask(FirstQuery.this, m_oHandler, "沪",
								carNum, motorNum, frameNum, defaultType);
				// 开一个缓存池 如果有线程就用 没有就创建 线程自动回收
				ExecutorService cachedThreadPool = Executors
						.newCachedThreadPool();
				// Dialog routing is enabled before the task starts; QueryHandler then passes each
				// message to DialogMessageRouter.showDialogFor.
				DialogMessageRouter msgr = new DialogMessageRouter();
				msgr.setDialogEnabled(true);
				// 执行查询
				searchTask.executeOnExecutor(cachedThreadPool);

			}

		});

	}

	private void initViews() {

		cartypeText = (TextView) this.findViewById(R.id.tv_cartype);
		provinceButton = (Button) this.findViewById(R.id.btn_province);
		queryButton = (LinearLayout) this.findViewById(R.id.btn_query);
		carNumInput = (EditText) this.findViewById(R.id.et_car_num);
		frameNumInput = (EditText) this.findViewById(R.id.et_frame_num);
		motorNumInput = (EditText) this.findViewById(R.id.et_motor_num);
		// The default prefix shown matches the "沪" fallback used when provinceName is null.
		provinceButton.setText("沪");
		backButton = (ImageButton) this.findViewById(R.id.title_left);
		backButton.setImageResource(R.drawable.ui_title_btn_back);
		rightButton = (ImageButton) this.findViewById(R.id.title_right);
		rightButton.setVisibility(View.INVISIBLE);
		titleText = (TextView) this.findViewById(R.id.title);
		titleText.setText("违章查询");
	}

	/**
	 * Result code 10 is what NoResult sets on back, and it is accepted whatever the request code.
	 * The screen then closes, first opening OnceQuery if isAlertEnabled(); other codes leave it
	 * open.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (resultCode == 10) {
			if (DialogMessageRouter.isAlertEnabled()) {
				Intent intent2 = new Intent(this, OnceQuery.class);
				this.startActivity(intent2);
			}
			// 返回后直接关闭
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 显示车牌号注意事项
	 */
	public void showPlateHint() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("注意");
		builder.setMessage("车牌号只能大写字母及数字且不能有空格");
		builder.setPositiveButton("确定", null);
		builder.create();
		builder.show();
	}

	/**
	 * Returns null only if UTF-8 is unsupported, which the Java platform rules out because UTF-8
	 * is a required charset.
	 */
	public String urlEncode(String str) {
		String urlEncode = null;

		try {
			urlEncode = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return urlEncode;
	}

	@Override
	protected void saveData() {

	}

	/**
	 * Ids above 524288 go to ErrorDialogs. Id 0 is the network-error prompt and id 1 is the
	 * server-error prompt; both retry through loadProvinces, and cancelling either acts as a back
	 * press. Dialogs created through showDialog are cached by the Activity per id.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog ret = null;
		if (id > 524288) {
			// 错误提示框
			ret = ErrorDialogs.createErrorDialog(this, id);
		} else {
			switch (id) {
			case 0:
				ret = new CustomAlertDialog(this);
				((CustomAlertDialog) ret).setTitle("提示");
				((CustomAlertDialog) ret)
						.setMessage(
								EnaviAplication.getInstance().getResources()
										.getString(R.string.ui_net_error))
						.setPositiveButton("重试",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// A retry reruns the whole load, including a new wait
										// dialog.
										loadProvinces();
									}
								})
						.setNegativeButton("退出",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// cancel() fires the OnCancelListener below, so "退出" ends
										// in the back-key handling.
										dialogInterface.cancel();
									}
								})
						.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								FirstQuery.this.onKeyDown(
										KeyEvent.KEYCODE_BACK, null);
							}
						});
				break;
			case 1:
				ret = new CustomAlertDialog(this);
				((CustomAlertDialog) ret).setTitle("提示");
				((CustomAlertDialog) ret)
						.setMessage(
								EnaviAplication.getInstance().getResources()
										.getString(R.string.ui_server_error))
						.setPositiveButton("重试",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										loadProvinces();
									}
								})
						.setNegativeButton("退出",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.cancel();
									}
								})
						.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								FirstQuery.this.onKeyDown(
										KeyEvent.KEYCODE_BACK, null);
							}
						});
				break;
			default:
				ret = super.onCreateDialog(id, args);
				break;
			}
		}

		return ret;
	}

	// 车牌前缀加载任务
	private class ProvinceLoadTask extends SimpleAsyncTask<Void, Void, String> {
		/**
		 * Created anew in each task's onPreExecute and dismissed in onPostExecute or onCancelled.
		 */
		private SingleGearLoadingDialog waitDialog;

		// 开始加载前
		@Override
		protected void onPreExecute() {
			waitDialog = new SingleGearLoadingDialog(FirstQuery.this);
			waitDialog.setTitle(R.string.ui_wait);
			waitDialog.setMessageText("正在获取支持的城市列表，请稍候");
			// Cancelling the wait dialog, for example with the back key, stops the task and closes
			// the whole screen.
			waitDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// 对话框被取消时停止任务并关闭界面
					if (!isCancelled()) {
						cancel(true);
					}

					FirstQuery.this.finish();
				}
			});
			// The dialog is shown only while the activity is not finishing.
			if (FirstQuery.this != null && !isFinishing()) {

				waitDialog.show();
			}
			super.onPreExecute();
		}

		// 后台执行的
		@Override
		protected String doInBackground(Void... params) {
			// Posts an empty body; any exception leaves sRet as "", which onPostExecute treats as
			// a network error (dialog 0).
			String sUrl = ServerUrls.getInstance().getViolationQueryCityServer();

			String sRet = "";
			try
			{
				sRet = HttpHelper.postString("",sUrl);
			}
			catch (Exception e)
			{
				
			}

			return sRet;
		}

		@Override
		protected void onPostExecute(String sHTML) {
			// The dialog is dismissed before the cancellation check, so it closes in both cases.
			if (waitDialog.isShowing() && !isFinishing()) {
				waitDialog.dismiss();
			}

			if (!isCancelled()) {

				// Response handling: null or "" shows dialog 0; "error=1000002" shows 1; any other
				// "error..." shows 0; the literal "null" shows 1; anything else is parsed as JSON.
				if (sHTML != null && !sHTML.equals("")) {
					if (sHTML.startsWith("error")) {
						if (sHTML.equals("error=1000000")) {
							FirstQuery.this
									.showDialog(0);
						} else if (sHTML.equals("error=1000002")) {
							FirstQuery.this
									.showDialog(1);
						} else {
							FirstQuery.this
									.showDialog(0);
						}
						return;
					}

					if (sHTML.equals("null")) {
						FirstQuery.this
								.showDialog(1);
						return;
					}
					//process province
					if (TextUtils.isEmpty(sHTML)) {

					} else {
						// Any parse failure, including a missing "result", "type" or "data" key,
						// ends in the catch below with dialog 1.
						try {
						
							JSONObject json = new JSONObject(sHTML);
							// Only result 0 is a success; every other value shows dialog 1.
							switch (json.getInt("result")) {
							case 0:// 成功

								JSONObject itemObj = null;
								int type = json.getInt("type");

								// For type 0, "data" is a plain object; for type 1, "data" is a
								// string decrypted with DesCrypto's default key and then parsed;
								// any other type shows dialog 1.
								switch (type) {
								case 0:// 明文
									itemObj = json.getJSONObject("data");
									break;
								case 1:// 密文
									String datajson = json.getString("data");
									itemObj = new JSONObject(DesCrypto.decryptWithDefaultKey(datajson));
									break;
								default:
									FirstQuery.this
											.showDialog(1);
									return;
								}

								if (itemObj != null) {
									JSONArray proviceList = itemObj
											.getJSONArray("proviceList");
									// org.json's getJSONArray throws when the key is missing, so
									// that case reaches the catch and shows dialog 1.
									if (proviceList != null) {
										// The list is cleared before the loop, so a failure
										// partway through leaves it partly filled.
										provinceNames.clear();
										for (int i = 0; i < proviceList
												.length(); i++) {
											// Each entry becomes the prefix followed by the name
											// in parentheses, for example prefix "X" and name "Y"
											// give "X(Y)"; a missing key drops that part, and an
											// entry with neither key adds "".
											StringBuilder sbPrefixVal = new StringBuilder();
											JSONObject obj = proviceList
													.getJSONObject(i);
											if (obj != null) {
												if (obj.has("prefix"))
													sbPrefixVal.append(obj
															.get("prefix"));

												if (obj.has("name")) {
													sbPrefixVal.append("(")
															.append(obj
																	.get("name"))
															.append(")");
												}

												provinceNames.add(sbPrefixVal
														.toString());
											}
										}
									} else
										FirstQuery.this
												.showDialog(1);
								} else
									FirstQuery.this
											.showDialog(1);

								break;
							case 101:
							case 111:
							case 201:
							default:
								FirstQuery.this
										.showDialog(1);
								break;
							}
						} catch (Exception e) {
							FirstQuery.this
									.showDialog(1);
						}
					}
				} else {
					FirstQuery.this
							.showDialog(0);
				}
			}
		}

		// 后台任务被取消时
		@Override
		protected void onCancelled(String sHTML) {
			// Closes the wait dialog when the task is cancelled, as long as the activity is still
			// active.
			if (FirstQuery.this != null && !isFinishing() && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			super.onCancelled(sHTML);
		}

	}

	class QueryHandler extends ActivityHandler {
		private Context m_oContext = null;

		public QueryHandler(Activity oAct, Context oContext) {
			this.m_oAct = oAct;
			this.m_oContext = oContext;
		}

		@Override
		public boolean handleMsg(Message msg) {
			// Returns false once the activity is gone or finishing, so late messages are not
			// handled.
			if (m_oAct == null || m_oAct.isFinishing()) {
				return false;
			} else {
				// Navigation happens only when showDialogFor returns true: 524307 opens Breakrule
				// with request 1, and 524303 opens NoResult with request 2.
				if (DialogMessageRouter.showDialogFor(msg, m_oAct)) {
					if (msg.what == 524307) {
						Intent intent = new Intent(m_oContext, Breakrule.class);		
						FirstQuery.this.startActivityForResult(intent, 1);
					}
					if (msg.what == 524303) {
						Intent intent = new Intent(m_oContext, NoResult.class);
						FirstQuery.this.startActivityForResult(intent, 2);
					}
				}
				return true;
			}
		};
	}
}
