/*
 * Shows the purchase screen of the fee module. It lists either the user's existing orders or the
 * products that can be bought, and it can show a trial button. The screen reads the shared
 * OrderData from NaviManager and the static FeeManager.productDesc and FeeManager.payType. Tapping
 * a product copies that product's map into the shared OrderData and opens the DIALOG_TRIAL
 * confirmation. Its OK button sets the current order and starts AppFeeAuthInterface.startBuyThread
 * with this activity's handler. Results come back as messages with what 8192 or higher, which
 * FeeManager.handleDialogMessage turns into dialogs that onCreateDialog builds through
 * FeeManager.createDialog for ids above 4096.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.gateway.OrderManager;
import com.evleria.tools.OrderData;
import com.evleria.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.RequestParams;

public class BuyForGnetActivity extends BaseActivity implements OnClickListener {
	
	private LinearLayout trialButtonLayout = null;
	private LinearLayout trialSection = null;
	private LinearLayout buyLayout = null;
	private ImageButton backButton = null;
	protected TextView trialButton = null;
	protected TextView trialPhone = null;
	protected TextView trialText = null;
	protected LinearLayout orderLayout = null;
	private boolean checkFee = false;
	private boolean fromWidget = false;
	private String dialogMessage = null;
	/**
	 * Shared OrderData instance: product taps write the selected product's fields into it, and the
	 * trial and buy paths read the current order from it, so other holders of the same instance
	 * see these changes.
	 */
	private OrderData userData = NaviManager.getInstance().getToolsHelper();// 用户数据
	/**
	 * Holds the same map object as the tapped entry of the product list, not a copy.
	 */
	private Map<String, String> selectedOrder = null;// 选中的订购项
	private static String savedPhone = null;
	/**
	 * Same value as Activity.RESULT_CANCELED, so callers see an ordinary cancel.
	 */
	private static final int RESULT_CANCELED = 0;
	/**
	 * Local dialog ids stay below 4096 so onCreateDialog builds them here instead of passing them
	 * to FeeManager.createDialog.
	 */
	private static final int DIALOG_PROMPT = 1;
	private static final int DIALOG_UNSUBSCRIBE = 2;
	private static final int DIALOG_TRIAL = 3;
	private String inviteMdn;
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity.
	 * Messages whose what is below 8192 are ignored; the rest go to FeeManager, which shows the
	 * matching dialog on this activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 显示对话框
			if (msg.what >= 8192) {
				FeeManager.handleDialogMessage(BuyForGnetActivity.this, msg);
			}
		}
	};
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_buy_gnet);
		// Defaults the result to cancel; only the buy confirmation changes it to RESULT_OK, so a
		// back press or any other finish reports cancel.
		setResult(RESULT_CANCELED);
		((TextView)findViewById(R.id.title)).setText("订购信息");
        orderLayout = (LinearLayout) findViewById(R.id.ll_order);
        buyLayout = (LinearLayout) findViewById(R.id.buyLayout);

        backButton = (ImageButton) findViewById(R.id.title_left);
        backButton.setImageResource(R.drawable.ui_title_btn_back);
        backButton.setOnClickListener(this);

        ((ImageButton) findViewById(R.id.title_right)).setVisibility(View.INVISIBLE);
        
        trialSection = (LinearLayout) findViewById(R.id.ll_trial);
        trialButtonLayout = (LinearLayout) findViewById(R.id.trial);
        trialText = ((TextView) findViewById(R.id.trial_text));
        trialPhone = ((TextView) findViewById(R.id.trial_phone));
        trialButton = ((TextView) findViewById(R.id.trialBtn));
		StringBuilder desc = new StringBuilder();
		if (!TextUtils.isEmpty(FeeManager.productDesc)) {
			// Each dot becomes a slash, e.g. "a.b.c" is shown as "a/b/c".
			desc.append(FeeManager.productDesc.replaceAll("\\.", "/"));
		}
		trialText.setText(desc.toString());
		trialPhone.setText("详询：");
		// Without a stored phone, the fixed number is passed in both positions of createPhoneLink;
		// otherwise the user's phone goes first and the fixed number second.
		if(TextUtils.isEmpty(userData.getPhone())){
			trialPhone.append(PurchaseRequester.getInstance().createPhoneLink(BuyForGnetActivity.this, "4000000000", "4000000000"));
		}else{
			trialPhone.append(PurchaseRequester.getInstance().createPhoneLink(BuyForGnetActivity.this, userData.getPhone(), "4000000000"));
		}
		// LinkMovementMethod is required for the appended link spans to react to taps.
		trialPhone.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Trial action: on version string "201" it makes the test code the current order, starts
		// FeeManager polling with inviteMdn and reports an event; on any other version it closes
		// this screen and opens MapActivity. inviteMdn is assigned further down in onCreate, but
		// taps only arrive after onCreate returns, so it is already set.
		trialButtonLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					if(FeatureFlags.getVersionString().equals("201")){
						userData.setCurrentOrder(userData.getTestCode());
						FeeManager.startPolling(handler, inviteMdn);
						RequestParams data = new RequestParams();
						data.append("");
						NaviManager.getInstance().reportEvent(3200000, data);
					}else{
						finish();
						Intent intent = new Intent(BuyForGnetActivity.this, MapActivity.class);
						startActivity(intent);
					}
			}
		});
		
		// The text button only forwards to the layout's listener, so both views share one
		// behaviour.
		trialButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				trialButtonLayout.performClick();
			}
		});
		
		// Existing orders take priority: the trial section is hidden and one row is inflated per
		// ordered product.
		if(userData.getOrderedProducts()!=null&&userData.getOrderedProducts().size()>0){
			trialSection.setVisibility(View.GONE);
			orderLayout.setVisibility(View.VISIBLE);
			for(int i=0;i<userData.getOrderedProducts().size();i++){
				// Each element must be a HashMap<String,String>, or this cast throws
				// ClassCastException.
				HashMap<String,String> order = (HashMap<String,String>) userData.getOrderedProducts().get(i);
				LayoutInflater orderInflater=LayoutInflater.from(this);
				// With a null parent the row's root layout_ attributes are not applied; addView
				// below gives it default layout params.
				View orderItem=orderInflater.inflate(R.layout.ui_buy_item_new, null);
				TextView orderItemDesc=(TextView) orderItem.findViewById(R.id.buy_item_order);
				TextView orderItemInfo = (TextView) orderItem.findViewById(R.id.buy_item_orderinfo);
				TextView vaildTime = (TextView) orderItem.findViewById(R.id.buy_item_vaildtime);
				TextView price=(TextView) orderItem.findViewById(R.id.buy_item_price);
				ImageView icon = (ImageView) orderItem.findViewById(R.id.buy_item_orderIcon);
				icon.setVisibility(View.GONE);
				orderItemInfo.setText("详询：");
				// Per-order contact number: it uses the order's "phone" value and falls back to
				// the fixed number when that value is empty.
				if(TextUtils.isEmpty(order.get("phone"))){
					orderItemInfo.append(PurchaseRequester.getInstance().createPhoneLink(BuyForGnetActivity.this, "4000000000", "4000000000"));
				}else{
					orderItemInfo.append(PurchaseRequester.getInstance().createPhoneLink(BuyForGnetActivity.this, order.get("phone"), "4000000000"));
				}
				
				
				orderItemInfo.setMovementMethod(LinkMovementMethod.getInstance());
				desc = new StringBuilder();
				if (!TextUtils.isEmpty(order.get("desc"))) {
					desc.append(order.get("desc").replaceAll("\\.", "/"));
				}
				if(!TextUtils.isEmpty(order.get("productDesc"))){
					price.setText(order.get("productDesc"));
				}
				
				// The description is parsed as HTML, so tags inside "desc" are rendered rather
				// than shown as text.
				orderItemDesc.setText(Html.fromHtml(desc.toString()));
				
				if (!TextUtils.isEmpty(order.get("validityTime"))) {
					vaildTime.setText(Html.fromHtml("可使用到："+order.get("validityTime")));
					vaildTime.setVisibility(View.VISIBLE);
				}else {
					// INVISIBLE keeps the row height when there is no validity date, so rows stay
					// aligned.
					vaildTime.setVisibility(View.INVISIBLE);
				}
				orderLayout.addView(orderItem);
			}
		}
		
		// Integer.parseInt throws NumberFormatException if payType is not numeric.
		// updateLayoutVisibility at the end of onCreate sets this visibility again.
		if(!TextUtils.isEmpty(FeeManager.payType)&&Integer.parseInt(FeeManager.payType)==7){
			trialButtonLayout.setVisibility(View.VISIBLE);
		}else{
			trialButtonLayout.setVisibility(View.GONE);
		}
		
		// The purchasable list is built only when there are no existing orders, so the two lists
		// never appear together.
		if(userData.getOrderedProducts()==null||(userData.getOrderedProducts()!=null&&userData.getOrderedProducts().size()==0)){
			if(userData.getProductList()!=null&&userData.getProductList().size()>0){
				buyLayout.setVisibility(View.VISIBLE);
				for(int i=0;i<userData.getProductList().size();i++){
					final HashMap<String,String> item = (HashMap<String,String>) userData.getProductList().get(i);
					// Every product map must have a "type" key. Entries of type "0" are skipped
					// and get no row.
					if(item.get("type").equals("0")){
						continue;
					}
		        	LayoutInflater orderInflater=LayoutInflater.from(this);
					View orderItem=orderInflater.inflate(R.layout.ui_buy_item_new, null);
					TextView orderItemDesc=(TextView) orderItem.findViewById(R.id.buy_item_order);
					TextView orderItemInfo = (TextView) orderItem.findViewById(R.id.buy_item_orderinfo);
					orderItemInfo.setVisibility(View.GONE);
					TextView price=(TextView) orderItem.findViewById(R.id.buy_item_price);
					TextView vaildTime = (TextView) orderItem.findViewById(R.id.buy_item_vaildtime);
					
					desc = new StringBuilder();
					if (!TextUtils.isEmpty(item.get("desc"))) {
						desc.append(item.get("desc").replaceAll("\\.", "/"));
					}
					if(!TextUtils.isEmpty(item.get("productDesc"))){
						price.setText(item.get("productDesc"));
					}
					
					orderItemDesc.setText(Html.fromHtml(desc.toString()));
					vaildTime.setText(Html.fromHtml("可使用到："+item.get("time")));
					buyLayout.addView(orderItem);
					// A tap copies the product's fields into the shared userData before showing
					// the dialog. removeDialog comes first so onCreateDialog rebuilds the dialog
					// from the newly selected productDesc; without it, the cached dialog from an
					// earlier tap would show that product's text.
					orderItem.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							selectedOrder = item;
							String mothOfProgress = item.get("monthType");
							userData.setMonthType(mothOfProgress);
							userData.setTestCode(item.get("testCode"));
							userData.setOrder(item.get("order"));
							userData.setType(item.get("type"));
							userData.setUnsubscribe(item.get("unsubscribe"));
							userData.setProductDesc(item.get("productDesc"));
							userData.setOrderDesc(item.get("productDesc"));
							userData.setPrice(item.get("price"));
							userData.setProductId(item.get("productId"));
							userData.setSubId(item.get("subId"));
							userData.setUrl(item.get("url"));
							userData.setDelivery(item.get("delivery"));
							removeDialog(DIALOG_TRIAL);
							showDialog(DIALOG_TRIAL);
							// Static field, so the selected product id is visible to OrderManager
							// code outside this activity.
							OrderManager.productId = item.get("productId");
						}
					});
		        }
			}
		}
		
		Intent intent = getIntent();
		// Missing extras default to false for the flags and null for inviteMdn.
		checkFee = intent.getBooleanExtra("CHECK_FEE", false);
		fromWidget = intent.getBooleanExtra("WIDGET_SERVICE", false);
		inviteMdn = intent.getStringExtra("inviteMdn");

		
		// Routes FeeManager's callbacks to this handler so fee dialogs appear on this screen.
		NaviManager.getInstance().getFeeManager().setHandler(handler);

        updateLayoutVisibility();
	}
	
	@Override
	protected void saveData() {
	}


    // 根据计费状态显示试用和订购区域
    private void updateLayoutVisibility() {
        // Mapping of payType: 0 hides both trial and buy; 1 to 6 show buy only; 7 shows both; 8
        // shows buy and leaves the trial button as set earlier. An empty payType or any other
        // value changes nothing.
        if(!TextUtils.isEmpty(FeeManager.payType)){
        	switch(Integer.parseInt(FeeManager.payType)){
			case 0:{
				trialButtonLayout.setVisibility(View.GONE);
				buyLayout.setVisibility(View.GONE);
				break;
			}
			case 1:{
				trialButtonLayout.setVisibility(View.GONE);
				buyLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 2:{
				trialButtonLayout.setVisibility(View.GONE);
				buyLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 3:{
				trialButtonLayout.setVisibility(View.GONE);
				buyLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 4:{
				trialButtonLayout.setVisibility(View.GONE);
				buyLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 5:{
				trialButtonLayout.setVisibility(View.GONE);
				buyLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 6:{
				trialButtonLayout.setVisibility(View.GONE);
				buyLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 7:{// 可试用
				trialButtonLayout.setVisibility(View.VISIBLE);
				buyLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 8:{
				buyLayout.setVisibility(View.VISIBLE);
				break;
			}
			default:break;
			}
        }
    }

	/**
	 * Ids above 4096 belong to the fee module and are built by FeeManager; the rest are this
	 * activity's own dialogs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// 计费模块的对话框
		if(id>4096){
			dialog = FeeManager.createDialog(this, id);
		}else {
			switch (id) {
				case DIALOG_TRIAL: {
					dialog = new CustomAlertDialog(this);
					List<String> list = new ArrayList<String>();
					// Collects every run of digits in productDesc. Exactly two runs are read as
					// price and days, e.g. "20元30天" gives ["20","30"]. Any other count falls back
					// to the generic message. productDesc must be non-null, which the product tap
					// guarantees before showing the dialog.
					Pattern p = Pattern.compile("\\d+");
					Matcher m = p.matcher(userData.getProductDesc());
					while (m.find()) {
						list.add(m.group());
					}
					((CustomAlertDialog) dialog).setTitle("提示");
					((CustomAlertDialog) dialog).setPositiveBackground(R.drawable.btn_red_selector);
					if (list.size() == 2) {
						((CustomAlertDialog) dialog).setMessage("欢迎使用天翼导航"
								+ list.get(0).toString() + "元套餐，有效期"
								+ list.get(1).toString() + "天，点击【确定】完成订购，到期自动退订。");
					} else {
						((CustomAlertDialog) dialog).setMessage("欢迎使用天翼导航" + "，" + "点击确定订购生效。");
					}
					((CustomAlertDialog) dialog).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Reports the confirmation with the product id, or with an
									// empty value if reading it throws.
									RequestParams data = new RequestParams();
									try{
										data.append(userData.getProductId());
									}catch(Exception e){
										data.append("");
									}
									NaviManager.getInstance().reportEvent(
											340000, data);
									// 获取网络状态
									if (isNetworkAvailable()) {
										// payType "8" means no purchase is needed: it shows a
										// prompt whose OK button closes the screen instead of
										// buying.
										if(FeeManager.payType.equals("8")){
											dialogMessage = "您在活动期之内，不需要订购!";
											removeDialog(DIALOG_PROMPT);
											showDialog(DIALOG_PROMPT);
										}else{
											setResult(RESULT_OK);
											// The buy order becomes the current order before the
											// order request is sent, so the request (and code 4100
											// with its order number) is for it and not for an
											// earlier trial order.
											userData.setCurrentOrder(userData.getOrder());
											AppFeeAuthInterface.startBuyThread(handler);
										}
										
									} else {
										// Offline case: a message with what 8192 and code 4103 is
										// sent to the handler, which passes it to FeeManager to
										// show the matching dialog.
										Message msg = handler
												.obtainMessage(
														8192,
														Integer.valueOf(4103));
										handler.sendMessage(msg);
									}
								}
							});
					((CustomAlertDialog) dialog).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					break;
				}
				case DIALOG_UNSUBSCRIBE: {

					// Unsubscribe confirmation: OK registers the handler again, starts
					// FeeManager's timeout request and reports an event.
					dialog = new CustomAlertDialog(this);
					((CustomAlertDialog) dialog).setTitle("提示");
					((CustomAlertDialog) dialog)
							.setPositiveBackground(R.drawable.btn_red_selector);
					((CustomAlertDialog) dialog).setMessage("您确定要退订此业务吗？").setPositiveButton(
                            "确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    NaviManager.getInstance().getFeeManager().setHandler(handler);
                                    FeeManager.startTimeoutRequest(handler);

                                    RequestParams data = new RequestParams();
                                    data.append("");
                                    NaviManager.getInstance().reportEvent(3300000, data);
                                }
                            }).setPositiveButtonRes(R.string.ui_cancle,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                KeyEvent event) {
                            boolean consumed = false;
                            // Returning true for the search key consumes it, so pressing search
                            // does nothing while this dialog is open; other keys get default
                            // handling.
                            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                consumed = true;
                            }
                            return consumed;
                        }
                    });
					break;
				}
				// Shows whatever dialogMessage holds when it is built, so callers set the message
				// and call removeDialog before showDialog. OK closes the activity.
				case DIALOG_PROMPT: {
					dialog = new CustomAlertDialog(this);
					((CustomAlertDialog) dialog).setTitle("提示");
					((CustomAlertDialog) dialog).setMessage(dialogMessage);
					((CustomAlertDialog) dialog).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
					break;
				}
				default:
					// Unknown ids fall through to the base class.
					dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	public void onResume() {
		super.onResume();
	}
	
	

	public void onClick(View v) {
		switch(v.getId())
		{
			// Back button: reports cancel explicitly and closes the screen.
			case R.id.title_left:setResult(RESULT_CANCELED);finish();break;
			case R.id.trial:{
				userData.setCurrentOrder(userData.getTestCode());
				FeeManager.startPolling(handler, inviteMdn);
				RequestParams data = new RequestParams();
				data.append("");
				NaviManager.getInstance().reportEvent(3200000, data);
				break;}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child activity returning 279 makes this screen register its handler again and query
		// the order status, so the results update this screen.
		if (resultCode == 279) {
			NaviManager.getInstance().getFeeManager().setHandler(handler);
			NaviManager.getInstance().getFeeManager().queryOrder(this,handler,false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//得到网络连接信息
    public boolean isNetworkAvailable() {
      Context context = this;
      ConnectivityManager connectivity = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivity == null) {

      } else {
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null) {
          for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
              return true;
            }
          }
        }
      }
      return false;
    }

}
