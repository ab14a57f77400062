/*
 * Builds the purchase screen. If the user already has ordered products, it lists them and a tap on
 * one offers to unsubscribe. Otherwise it lists purchasable products and a tap starts an order. A
 * trial entry is shown only when FeeManager.payType is 7. Each tap copies the chosen item's map
 * entries into orderInfo, and the ordering and dialog code later read them back from there.
 * Payment goes through FeeManager.startPayment with this activity's handler, and FeeManager2
 * reports trial and unsubscribe outcomes through the callbacks at the bottom. Each callback sets
 * dialogMessage and state, then rebuilds DIALOG_NOTICE, whose cancel listener uses state to decide
 * where to go next.
 */
package com.evleria.fee;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravia.inapppaylib.bean.response.BaseResponse;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.gateway.OrderManager;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.OrderData;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.RequestParams;
import unnamed.SdkOrderHelper;

/**
 * Implements both FeeManager2 callback interfaces so that the feeManager created in onCreate can
 * report trial and unsubscribe results back to this activity.
 */
public class BuyActivity extends BaseActivity
	implements FeeManager2.TrialCallback, FeeManager2.UnsubscribeCallback
{

	/**
	 * Taken from NaviManager when the activity is constructed. The row click handlers write the
	 * selected product into it, and the dialogs, requestOrder and placeOrder read it back.
	 */
	protected OrderData orderInfo = NaviManager.getInstance().getToolsHelper();
	protected LinearLayout buyLayout = null;
	protected LinearLayout trialLayout = null;
	protected TextView trialButton = null;
	protected TextView trialPhone = null;
	protected TextView trialText = null;
	protected LinearLayout orderLayout = null;
	protected LinearLayout trialContainer = null;
	private String inviteMdn;
	
	/**
	 * Local dialog ids stay at or below 4096, because onCreateDialog hands every id above 4096 to
	 * FeeManager.createDialog.
	 */
	protected static final int DIALOG_NOTICE = 0;
	protected static final int DIALOG_UNSUBSCRIBE = 1;
	protected static final int DIALOG_TRIAL_CONFIRM =3;
	protected static final int DIALOG_ORDER_CONFIRM = 4;
	public static final String INVITE_MDN_KEY = "inviteMdn";

	/**
	 * Receives messages from FeeManager.startPayment and from the app-wide fee manager it is
	 * registered with in onCreate. Codes of 8192 and above go straight to
	 * FeeManager.handleDialogMessage. Codes 292 and 293 are first rewritten into codes in that
	 * range. Any other code shows its BaseResponse text as a toast.
	 */
	protected Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			Log.d("shihua", msg.what + msg.obj.toString());
			if (msg.what >= 8192)
				// 交给FeeManager统一弹框处理
			{
				FeeManager.handleDialogMessage(BuyActivity.this, msg);
			}
			else
			{
				switch (msg.what)
				{
				
				case 292:
				{
					// For example, a message with code 292 becomes code 8192 carrying 4100 and is
					// handled at once, without being posted to the queue.
					Message handleMsg = handler.obtainMessage(
							8192, Integer.valueOf(4100));
					FeeManager.handleDialogMessage(BuyActivity.this, handleMsg);
				}
					break;
				case 293:
				{
					// Code 293 must carry a BaseResponse. Its response text becomes the object of
					// a new 8195 message.
					BaseResponse result = (BaseResponse) msg.obj;
					Message handleMsg = handler.obtainMessage(
							8195,
							result.getRes_message());
					FeeManager.handleDialogMessage(BuyActivity.this,
							handleMsg);
				}
					break;
				default:
				{ // 默认消息处理
					// A null object shows no toast.
					BaseResponse result = (BaseResponse) msg.obj;
					if (result != null)
					{
						CustomToast.makeToast(BuyActivity.this,
								result.getRes_message(), 1000).show();
					}
				}
					break;
				}
			}

		}
	};

	/**
	 * Read from the CHECK_FEE intent extra and false when the extra is absent.
	 */
	protected boolean checkFee = false;
	FeeManager2 feeManager;
	/**
	 * The outcome of the last fee operation. It is always assigned just before DIALOG_NOTICE is
	 * shown, and the notice's cancel listener switches on it.
	 */
	FeeOperation state;
	/**
	 * Text for DIALOG_NOTICE. It must be set before removeDialog and showDialog, because the
	 * rebuilt dialog reads it at creation time.
	 */
	protected String dialogMessage = null;
	/**
	 * The product id of the last tapped row. The unsubscribe dialog reads it when its confirm
	 * button is pressed, not when the dialog is built.
	 */
	String productId;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ui_buy_cnet);

		// The listeners are set before any click handler exists, so requestTrial and unsubscribe
		// always have a callback target.
		this.feeManager = new FeeManager2(this);
		this.feeManager.setTrialListener((FeeManager2.TrialCallback)this);
		this.feeManager.setUnsubscribeListener((FeeManager2.UnsubscribeCallback)this);
		
		Intent intent = getIntent();
		checkFee = intent.getBooleanExtra("CHECK_FEE", false);
		inviteMdn = intent.getStringExtra(INVITE_MDN_KEY);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("订购信息");
		ImageButton titleRight = (ImageButton) findViewById(R.id.title_right);
		titleRight.setVisibility(View.INVISIBLE);

		
		// Routes the app-wide fee manager's messages to this screen's handler.
		NaviManager.getInstance().getFeeManager().setHandler(handler);
		
		
		trialContainer = (LinearLayout) findViewById(R.id.ll_trial);
		orderLayout = (LinearLayout) findViewById(R.id.ll_order);
		trialLayout = (LinearLayout) findViewById(R.id.trial);
		trialText = (TextView) findViewById(R.id.trial_text);
		trialPhone = (TextView) findViewById(R.id.trial_phone);
		trialButton = (TextView) findViewById(R.id.trialBtn);

		StringBuilder desc = new StringBuilder();
		// replaceAll swaps every dot for a slash, so a productDesc of "5.30" shows as "5/30". An
		// empty or null productDesc leaves the text blank.
		if (TextUtils.isEmpty(FeeManager.productDesc) == false)
			desc.append(FeeManager.productDesc.replaceAll("\\.", "/"));
		trialText.setText(desc.toString());
		trialPhone.setText("详询：");
		// The phone link uses orderInfo's phone and falls back to the fixed number when that phone
		// is empty.
		if (TextUtils.isEmpty(orderInfo.getPhone()))
			trialPhone.append(PurchaseRequester.getInstance().createPhoneLink(
					this, "4000000000", "4000000000"));
		else
			trialPhone.append(PurchaseRequester.getInstance().createPhoneLink(
					this, orderInfo.getPhone(), "4000000000"));
		// Without LinkMovementMethod, the link spans appended above would not react to taps.
		trialPhone.setMovementMethod(LinkMovementMethod.getInstance());

		trialLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// On version "201", this requests a trial, whose result arrives in onTrialSuccess
				// or onTrialError, and reports event 3200000 with one empty parameter. On any
				// other version it closes this screen and opens MapActivity.
				if(FeatureFlags.getVersionString().equals("201")){
				    feeManager.requestTrial();
				    RequestParams data = new RequestParams();
				    data.append("");
				    NaviManager.getInstance().reportEvent(3200000,data);
				}
				else{
					BuyActivity.this.finish();
					BuyActivity.this.startActivity(new Intent(
							BuyActivity.this, MapActivity.class));
					
				}
				
			}
		});
		trialButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The button reuses the layout's click handler, so both share one behaviour.
				trialLayout.performClick();

			}
		});
		
		 // 板块2.订购
		if (orderInfo.getOrderedProducts() != null && orderInfo.getOrderedProducts().size() > 0)
		{
			// 隐藏试用栏，显示已订购业务
			trialContainer.setVisibility(View.GONE);
			orderLayout.setVisibility(View.VISIBLE);
			// Inflates one ui_buy_item_new row per ordered product and fills it from that
			// product's string map.
			for (int f = 0; f < orderInfo.getOrderedProducts().size(); f++)
			{
				// 动态加载布局并设置数据
				final HashMap<String, String> item = (HashMap<String, String>) orderInfo
						.getOrderedProducts().get(f);
				LayoutInflater inflater = LayoutInflater
						.from(BuyActivity.this);

				View v = inflater.inflate(R.layout.ui_buy_item_new, null);
				TextView order = (TextView) v
						.findViewById(R.id.buy_item_order);
				TextView validtime = (TextView) v
						.findViewById(R.id.buy_item_vaildtime);
				TextView orderinfo = (TextView) v
						.findViewById(R.id.buy_item_orderinfo);
				TextView price = (TextView) v
						.findViewById(R.id.buy_item_price);
				ImageView orderIcon = (ImageView) v.findViewById(R.id.buy_item_orderIcon);
				// A monthType of "0" hides the icon. Any other value shows the cancel icon.
				if(((String) item.get("monthType")).equals("0")){
					orderIcon.setVisibility(View.GONE);
				}
				else{
					orderIcon.setVisibility(View.VISIBLE);
					orderIcon.setBackgroundResource(R.drawable.order_cancel);
				}
				orderinfo.setText("详询：");
				// Same phone fallback as the trial section, but using the item's own "phone"
				// entry.
				if (TextUtils.isEmpty((String) item.get("phone")))
					orderinfo.append(PurchaseRequester.getInstance()
							.createPhoneLink(this, "4000000000",
									"4000000000"));
				else
					orderinfo.append(PurchaseRequester.getInstance()
							.createPhoneLink(this,
									(String) item.get("phone"),
									"4000000000"));
				orderinfo.setMovementMethod(LinkMovementMethod.getInstance());

				StringBuilder itemDesc = new StringBuilder();
				if (TextUtils.isEmpty((String) item.get("desc")) == false)
					itemDesc.append(((String) item.get("desc")).replaceAll("\\.", "/"));
				if (TextUtils.isEmpty((String) item.get("productDesc")) == false)
					price.setText((String) item.get("productDesc"));

				order.setText(itemDesc.toString());
				// The validity line is shown only when validityTime is non-empty. INVISIBLE keeps
				// the row height unchanged.
				if (TextUtils.isEmpty((String) item.get("validityTime")) == false)
				{
					validtime.setText(Html
							.fromHtml("可使用到："
									+ (String) item.get("validityTime")));
					validtime.setVisibility(View.VISIBLE);
				}
				else
					validtime.setVisibility(View.INVISIBLE);

				orderLayout.addView(v);
				v.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View v)
					{
						
						// When online, this copies the item into orderInfo and opens the
						// unsubscribe confirmation. When offline, it posts code 8192 with 4103,
						// which the handler forwards to FeeManager.
						if (isNetworkAvailable())
						{
							orderInfo.setMonthType( item.get("monthType"));
							orderInfo.setProductDesc( (String) item
									.get("productDesc"));
							orderInfo.setProductTitle( (String) item
									.get("productDesc"));
							orderInfo.setPrice( item.get("price"));
							orderInfo.setProductId( item.get("productId"));
							orderInfo.setTestCode((String)item.get("testCode"));
							orderInfo.setOrder((String)item.get("order"));
							orderInfo.setUnsubscribe((String)item.get("unsubscribe"));
							Log.d("xubin", " CommonD " + (String)item.get("unsubscribe"));
							// Here the current order is set from the item's "unsubscribe" entry,
							// whereas the ordering paths set it from getOrder().
							orderInfo.setCurrentOrder((String)item.get("unsubscribe"));
							orderInfo.setOrderWay((String)(item.get("orderWay")));
							orderInfo.setOrderUrl((String)(item.get("orderUrl")));
							
							productId = item.get("productId");
							
							// removeDialog discards the cached instance, so onCreateDialog builds
							// a fresh dialog on every tap instead of reusing the first one.
							removeDialog(BuyActivity.DIALOG_UNSUBSCRIBE);
							showDialog(BuyActivity.DIALOG_UNSUBSCRIBE);
							
						}
						else
						{
							//提示网络不通
							Message handleMsg = handler
									.obtainMessage(
											8192,
											Integer.valueOf(4103));
							handler.sendMessage(handleMsg);
						}

					}
				});
			}
		}
		
		//仅当计费类型为7时显示试用入口
		if (!TextUtils.isEmpty(FeeManager.payType)&&Integer.parseInt(FeeManager.payType) == 7)
		{
			// An empty payType, or any value other than 7, hides the trial entry.
			trialLayout.setVisibility(View.VISIBLE);
		} else
		{
			trialLayout.setVisibility(View.GONE);
		}

		// 板块3.点播
		buyLayout = (LinearLayout) findViewById(R.id.buyLayout);
		buyLayout.setVisibility(View.GONE);
		// The purchasable list is filled only when there are no ordered products (null or empty)
		// and the product list has at least one entry.
		if ((orderInfo.getOrderedProducts() == null || (orderInfo.getOrderedProducts() != null && orderInfo
				.getOrderedProducts().size() == 0))
				&& orderInfo.getProductList() != null && orderInfo.getProductList().size() > 0)
		{
			buyLayout.setVisibility(View.VISIBLE);
			for (int f = 0; f < orderInfo.getProductList().size(); f++)
			{
				final HashMap<String, String> item = (HashMap<String, String>) orderInfo
						.getProductList().get(f);
				// Items whose type is "0" get no row.
				if (!item.get("type").equals("0"))
				{
					LayoutInflater inflater = LayoutInflater
							.from(BuyActivity.this);

					View v = inflater.inflate(R.layout.ui_buy_item_new, null);
					TextView order = (TextView) v
							.findViewById(R.id.buy_item_order);

					TextView orderinfo = (TextView) v
							.findViewById(R.id.buy_item_orderinfo);
					TextView price = (TextView) v
							.findViewById(R.id.buy_item_price);

					// Purchasable rows hide the phone line that ordered rows show.
					orderinfo.setVisibility(View.GONE);

					TextView validtime = (TextView) v
							.findViewById(R.id.buy_item_vaildtime);

					StringBuilder itemDesc = new StringBuilder();
					if (TextUtils.isEmpty((String) item.get("desc")) == false)
						itemDesc.append(((String) item.get("desc")).replaceAll(
								"\\.", "/"));
					if (TextUtils.isEmpty((String) item.get("productDesc")) == false)
						price.setText((String) item.get("productDesc"));
					order.setText(Html.fromHtml(itemDesc.toString()));

					validtime.setText(Html.fromHtml("可使用到："
							+ (String) item.get("time")));
					buyLayout.addView(v);
					v.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							// Copies every field the order flow needs into orderInfo before
							// choosing an ordering path.
							String month = (String) item.get("monthType");
							orderInfo.setMonthType(month);
							orderInfo.setTestCode((String)item.get("testCode"));
							orderInfo.setOrder((String) (item.get("order")));
							orderInfo.setType( (String) item.get("type"));
							orderInfo.setUnsubscribe((String)item.get("unsubscribe"));
							orderInfo.setProductDesc( (String) item
									.get("productDesc"));
							orderInfo.setProductTitle( (String) item
									.get("productDesc"));
							orderInfo.setPrice( item.get("price"));
							orderInfo.setProductId( item.get("productId"));
							orderInfo.setSubId( item.get("subId"));
							orderInfo.setUrl( item.get("url"));
							orderInfo.setDelivery(((String) item.get("delivery")));
							orderInfo.setAppId(( (String) item
									.get("appId")));
							orderInfo.setAppType(( (String) item
									.get("appType")));
							
							productId =  item.get("productId");
							
							// With orderWay "1", SdkOrderHelper.createOrder runs only when
							// orderUrl contains "weather", and other URLs do nothing. With any
							// other orderWay, OrderManager.productId is set and placeOrder runs.
							if(item.get("orderWay") != null &&  ((String)item.get("orderWay")).equals("1")){
								if(( (String) item
										.get("orderUrl")).contains("weather")){
									SdkOrderHelper.getInstance().createOrder(BuyActivity.this);
								}
							}else{
								OrderManager.productId = (String) item
										.get("productId");
								placeOrder();
							}
						}
					});


				}
			}
		}

		ImageButton leftTitle = (ImageButton) findViewById(R.id.title_left);
		leftTitle.setImageResource(R.drawable.ui_title_btn_back);
		leftTitle.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// On version "201" all keys keep the default behaviour. Otherwise Back shows dialog 92 and
		// returns false, while other keys fall through to the superclass.
		String version = FeatureFlags.getVersionString();
		if (version.equals("201"))
		{
			result = super.onKeyDown(keyCode, event);
		}
		else
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Id 92 matches no local case, so onCreateDialog hands it to BaseActivity's
				// onCreateDialog.
				showDialog(92);
			}
			else
			{
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog d = null;
		// Ids above 4096 are built entirely by FeeManager.createDialog. Showing any id below that
		// lands in the switch that follows.
		if (id > 4096)
		{
			d = FeeManager.createDialog(this, id);
		}
		else
		{
			CustomAlertDialog builder = null;
			switch (id)
			{
			case DIALOG_TRIAL_CONFIRM:
			{
				// 从套餐信息中提取金额与天数
				List<String> regexs = new ArrayList<String>();
				// Collects every run of digits in productDesc. For example, a description
				// containing "10" and then "30" yields ["10", "30"], which fills the amount and
				// day count of the first message. Any other number of matches falls back to the
				// generic text.
				Pattern p = Pattern.compile("\\d+");
				Matcher m = p.matcher(orderInfo.getProductDesc());
				while( m.find()){
					regexs.add(m.group());
				}
				
				CustomAlertDialog builder1;
				builder1 = new CustomAlertDialog(this);
				d = builder1;
				builder1.setTitle("提示");
				if(regexs.size() ==2)
				builder1.setMessage("欢迎使用天翼导航"+regexs.get(0).toString()+"元套餐，有效期"+regexs.get(1).toString()+"天，点击【确定】完成订购，到期自动退订。");
				else
					builder1.setMessage("欢迎使用天翼导航，点击确定订购生效。");
				builder1.setPositiveButton("确定", 
						new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Reports event 340000 with the product id. If reading the id throws, an
						// empty parameter is sent instead.
						RequestParams data = new RequestParams();
						try{
							data.append(orderInfo.getProductId());
						}catch(Exception e)
						{
							data.append("");
						}
						NaviManager.getInstance().reportEvent(
								340000, data);
						
						if(isNetworkAvailable())
						{
							// A payType of "8" skips payment and shows the notice with
							// BUY_SUCCESS, so closing it follows the success path.
							if(FeeManager.payType.equals("8"))
							{
								dialogMessage = "您在活动期之内，不需要订购!";
								state = FeeOperation.BUY_SUCCESS;
								removeDialog(DIALOG_NOTICE);
								showDialog(DIALOG_NOTICE);
							} 
							else
							{
								orderInfo.setCurrentOrder(orderInfo.getOrder());
								// Price must parse as an int. Payment results come back to handler
								// as messages.
								FeeManager.startPayment(BuyActivity.this, handler,
										HttpHelper.mdn, orderInfo.getProductId(),
										Integer.parseInt(orderInfo.getPrice()));
							}

						}
						else
						{
							//提示网络不通
							Message handleMsg = handler
									.obtainMessage(
											8192,
											Integer.valueOf(4103));
							handler.sendMessage(handleMsg);
						}
						
					
					}
				});
				builder1.setNegativeButton("取消",new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
			}break;
			case DIALOG_UNSUBSCRIBE:
			{
				// Confirming calls feeManager.unsubscribe with the productId field as it stands at
				// press time. The result arrives in onFeeUnsubscribeSuccess or
				// onFeeUnsubscribeErr, and event 3300000 is then reported with one empty
				// parameter.
				CustomAlertDialog builder2 = new CustomAlertDialog(this);
				d = builder2;
				builder2.setTitle("提示");
				builder2.setPositiveBackground(R.drawable.btn_red_selector);
				builder2.setMessage("您确定要退订此业务吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								feeManager.unsubscribe(productId);
								RequestParams data = new RequestParams();
								data.append("");
								NaviManager.getInstance().reportEvent(3300000,data);
								
							}
						})
						.setNegativeButtonRes(R.string.ui_cancle,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
									}
								})
						.setOnKeyListener(new DialogInterface.OnKeyListener()
						{
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event)
							{
								// Consumes the search key so it has no effect while the dialog is
								// open. Every other key falls through.
								if (keyCode == KeyEvent.KEYCODE_SEARCH)
								{
									return true;
								}
								return false;
							}
						});
			}
				break;
			// The positive button calls cancel(), so both the button and the back key reach the
			// cancel listener below.
			case DIALOG_NOTICE:
				builder = new CustomAlertDialog(this);
				d = builder;
				builder.setTitle("提示");
				builder.setMessage(dialogMessage);
				builder.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.cancel();
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{

					@Override
					public void onCancel(DialogInterface dialog)
					{
						// After an unsubscribe success, this screen closes. After a trial or buy
						// success, version "201" returns result 8205 and closes, while other
						// versions open MapActivity and close. Failure states only dismiss the
						// dialog.
						switch (state)
						{
						case UNSUBSCRIBE_SUCCESS:
						{
							finish();
						}
							break;
						case TRIAL_SUCCESS:
						case BUY_SUCCESS:
						{
							String version = FeatureFlags.getVersionString();
							if (version.equals("201"))
							{
								BuyActivity.this
										.setResult(8205);
								BuyActivity.this.finish();
							}
							else
							{
								startActivity(new Intent(BuyActivity.this,
										MapActivity.class));
								BuyActivity.this.finish();
							}
						}
							break;
						default:
							break;

						}
					}

				});
				builder.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event)
					{
						if (keyCode == KeyEvent.KEYCODE_SEARCH)
						{
							return true;
						}
						return false;
					}
				});
				break;
			// Confirming here runs requestOrder, which uses the product already copied into
			// orderInfo.
			case DIALOG_ORDER_CONFIRM:
				CustomAlertDialog orderDialog;
				orderDialog = new CustomAlertDialog(this);
				d = orderDialog;
				orderDialog.setTitle("提示");
				orderDialog.setNegativeBackground(R.drawable.btn_red_selector);
				orderDialog.setMessage("欢迎使用天翼导航"+orderInfo.getProductDesc()+"套餐，点击【确定】马上订购。");
				orderDialog.setPositiveButton("确定",new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							    requestOrder();
							}
						});
				orderDialog.setNegativeButton("取消",new DialogInterface.OnClickListener()
							{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										
									}
							});
				break;
			// Any other local id is created by BaseActivity.
			default:
				super.onCreateDialog(id);
				d = super.onCreateDialog(id);
				break;
			}
		}
		return d;
	}

	@Override
	protected void saveData()
	{
		
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED. A null manager, a null array or no
	 * connected entry all give false.
	 */
	public boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager)BuyActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) 
		{
			NetworkInfo[] netinfo = cm.getAllNetworkInfo();
			if (netinfo != null) 
			{
				for (int i = 0; i < netinfo.length; i++) 
				{
					if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) 
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 289 from any child activity closes this screen as well. super is called for
		// every result code.
		switch (resultCode)
		{
		case 289:
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pay types "1" to "7" start payment and "8" shows the no-order-needed notice. Any other pay
	 * type, or no network, returns without any feedback.
	 */
	protected void requestOrder(){
		if (isNetworkAvailable())
		{
			if(FeeManager.payType.equals("1")
					||FeeManager.payType.equals("2")
							||FeeManager.payType.equals("3")
									||FeeManager.payType.equals("4")
											||FeeManager.payType.equals("5")
													||FeeManager.payType.equals("6")
													    ||FeeManager.payType.equals("7")
															){
			    orderInfo.setCurrentOrder(orderInfo.getOrder());
			    FeeManager.startPayment(BuyActivity.this, handler,
						HttpHelper.mdn, orderInfo.getProductId(),
						Integer.parseInt(orderInfo.getPrice()));
			}else if(FeeManager.payType.equals("8"))
			{
			    dialogMessage = "您在活动期之内，不需要订购!";
				state = FeeOperation.BUY_SUCCESS;
				removeDialog(DIALOG_NOTICE);
				showDialog(DIALOG_NOTICE);
			}

		}
	}
	
	/**
	 * Event 340000 is reported before the network check, so it is sent even when offline. When
	 * offline, the 8192/4103 message is posted to the handler.
	 */
	public void placeOrder(){
           
        RequestParams data = new RequestParams();
        
        try{
            data.append(orderInfo.getProductId());
        }catch(Exception e)
        {
            data.append("");
        }
        NaviManager.getInstance().reportEvent(
                340000, data);
        
    	if (isNetworkAvailable())
    	{
    		// A payType of "8" shows the notice with BUY_SUCCESS instead of charging.
    		if(FeeManager.payType.equals("8"))
    		{
    			dialogMessage = "您在活动期之内，不需要订购!";
    			state = FeeOperation.BUY_SUCCESS;
    			removeDialog(DIALOG_NOTICE);
    			showDialog(DIALOG_NOTICE);
    		} 
    		else
    		{
    			orderInfo.setCurrentOrder(orderInfo.getOrder());
    			// Records the item's order value as the current order before payment starts.
    			FeeManager.startPayment(BuyActivity.this, handler,
    					HttpHelper.mdn, orderInfo.getProductId(),
    					Integer.parseInt(orderInfo.getPrice()));
    		}

    	}
    	else
    	{
    		//提示网络不通
    		Message handleMsg = handler
    				.obtainMessage(
    						8192,
    						Integer.valueOf(4103));
    		handler.sendMessage(handleMsg);
    	}
    }

	@Override
	public void onFeeUnsubscribeSuccess(String message)
	{
		// Both pay type fields become "6". If the screen is rebuilt, the trial entry stays hidden
		// because it requires 7.
		FeeManager.currentPayType = "6";
		FeeManager.payType = "6"; 
		
		// The toast appears only when FeatureFlags.isLoginRequired() is true. The notice below is
		// shown in every case.
		if(FeatureFlags.isLoginRequired())
	    	CustomToast.makeToast(this,"退订成功"+message,1000).show();
	    // An empty server message falls back to the product's stored unsubscribe text.
	    if(TextUtils.isEmpty(message))
			dialogMessage = orderInfo.getUnsubscribe();
		else
		{
			dialogMessage =  message;
		}
		// UNSUBSCRIBE_SUCCESS makes closing the notice finish this screen.
		state = FeeOperation.UNSUBSCRIBE_SUCCESS;
		removeDialog(DIALOG_NOTICE);
		showDialog(DIALOG_NOTICE);
	}

	@Override
	public void onFeeUnsubscribeErr(String message, int code)
	{
		if(FeatureFlags.isLoginRequired())
			CustomToast.makeToast(this,"退订失败"+" code="+(code)+ " msg=" + message,1000).show();
		// Shows the fixed failure text when the message is empty. UNSUBSCRIBE_FAIL leaves the
		// screen open after the notice closes.
		if(TextUtils.isEmpty(message))
			dialogMessage = "退订失败。客服:4000000000";
		else
		{
			dialogMessage =  message;
		}
		state = FeeOperation.UNSUBSCRIBE_FAIL;
		removeDialog(DIALOG_NOTICE);
		showDialog(DIALOG_NOTICE);
	} 
	
	@Override
    public void onTrialSuccess(String message)
    {
		if(FeatureFlags.isLoginRequired())
			CustomToast.makeToast(this,"试用成功"+message,1000).show();
		// Uses the default success text when the message is empty. TRIAL_SUCCESS makes closing the
		// notice leave this screen, the same way as a purchase.
		if(TextUtils.isEmpty(message))
            dialogMessage = "试用激活成功，感谢您试用天翼导航业务。";
        else
        {
            dialogMessage =  message;
        }
        state = FeeOperation.TRIAL_SUCCESS;
        removeDialog(DIALOG_NOTICE);
        showDialog(DIALOG_NOTICE);
		
    }

    @Override
    public void onTrialError(String message, int code)
    {
		if(FeatureFlags.isLoginRequired())
			CustomToast.makeToast(this,"试用激活失败："+message,1000).show();
		// Uses the default failure text when the message is empty. TRIAL_FAIL leaves the screen
		// open after the notice closes.
		if(TextUtils.isEmpty(message))
            dialogMessage = "试用激活失败。客服:4000000000";
        else
        {
            dialogMessage =  message;
        }
        state = FeeOperation.TRIAL_FAIL;
        removeDialog(DIALOG_NOTICE);
        showDialog(DIALOG_NOTICE);

    }

}
