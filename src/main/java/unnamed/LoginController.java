/*
 * Drives the SIM-based login and account flows. Each start method launches an AsyncTask on a new
 * cached thread pool, and results come back as the MSG_ constants on the handler given to
 * setHandlerAndMode. The entry checks compare HttpHelper.imsi against UserInfoStore and then
 * branch on the record manager's mode, which is compared against these same constants. The static
 * handleMessage turns result messages into dialogs, a forwarded MSG_NEXT_STEP or a new sync.
 * requestLoginState asks the server for the phone number of the current SIM, and saveUserInfo
 * copies a profile into AppState.routeConfig, which PasswordRecoveryTask later reads back.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.chat.util.ChatConfig;
import com.evleria.gateway.OrderManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.DeviceInfo2;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {
	
	/**
	 * Target for result messages sent here and by the tasks started here; each send in this class
	 * is guarded against null. Tasks capture the handler when they are built, so changing it later
	 * does not redirect a running task.
	 */
	private Handler handler = null;
	private Context context;
	/**
	 * The record manager's mode is compared against MSG_ constants (MSG_STATE_ACTIVE,
	 * MSG_STATE_PENDING, MSG_SHOW_DIALOG_O, MSG_LOGIN_REQUIRED) in the checks below.
	 */
	private int mode;
	/**
	 * Only the task from startLoginTask is tracked here, so cancelTasks can stop it; tasks from
	 * the other start methods are not kept.
	 */
	private LoginFlowTask activeLoginTask = null;
	/**
	 * Replaced by startFetchTask, which cancels the previous fetch first, so at most one tracked
	 * fetch exists per instance.
	 */
	private ProfileLoadTask activeFetchTask = null;
	private String pendingNumber = null;
	
	/**
	 * Static and never cleared in this class, so the guarded fetch in checkAndStartLogin runs at
	 * most once per process; the unguarded fetch calls still run every time.
	 */
	private static boolean taskStarted = false;
	
	/**
	 * Codes run upward from 0x90000, except that MSG_SHOW_DIALOG_K (0x90013) is declared before L
	 * and M. The record manager's mode is also compared against some of these values, so
	 * renumbering one affects both uses.
	 */
	public static final int MSG_INIT = 0x90000;// 589824
	public static final int MSG_SHOW_DIALOG_A = 0x90001;// 589825
	public static final int MSG_SHOW_DIALOG_B = 0x90002;// 589826
	public static final int MSG_SHOW_DIALOG_C = 0x90003;// 589827
	public static final int MSG_SHOW_DIALOG_D = 0x90004;// 589828
	public static final int MSG_SHOW_DIALOG_E = 0x90005;// 589829
	public static final int MSG_SELECT_ACCOUNT = 0x90006;// 589830
	public static final int MSG_SHOW_DIALOG_F = 0x90007;// 589831
	public static final int MSG_NICKNAME_DUPLICATE = 0x90008;// 589832
	public static final int MSG_REFRESH_CHAT = 0x90009;// 589833
	public static final int MSG_SHOW_NETWORK_ERROR = 0x9000a;// 589834
	public static final int MSG_SHOW_DIALOG_G = 0x9000b;// 589835
	public static final int MSG_LOGIN_SUCCESS = 0x9000c;// 589836
	public static final int MSG_NEXT_STEP = 0x9000d;// 589837
	public static final int MSG_SHOW_DIALOG_H = 0x9000e;// 589838
	public static final int MSG_SHOW_DIALOG_I = 0x9000f;// 589839
	public static final int MSG_SHOW_DIALOG_J = 0x90010;// 589840
	public static final int MSG_SHOW_DIALOG_K = 0x90013;// 589843
	public static final int MSG_SHOW_DIALOG_L = 0x90011;// 589841
	public static final int MSG_SHOW_DIALOG_M = 0x90012;// 589842
	public static final int MSG_SHOW_DIALOG_N = 0x90014;// 589844
	public static final int MSG_SHOW_DIALOG_O = 0x90015;// 589845
	public static final int MSG_SHOW_DIALOG_P = 0x90016;// 589846
	public static final int MSG_STATE_ACTIVE = 0x90017;// 589847
	public static final int MSG_SHOW_DIALOG_Q = 0x90018;// 589848
	public static final int MSG_SHOW_DIALOG_R = 0x90019;// 589849
	public static final int MSG_SHOW_DIALOG_S = 0x9001a;// 589850
	public static final int MSG_SHOW_DIALOG_T = 0x9001b;// 589851
	public static final int MSG_EMPTY_STATE = 0x9001c;// 589852
	public static final int MSG_STATE_G = 0x9001d;// 589853
	public static final int MSG_STATE_PENDING = 0x9001e;// 589854
	public static final int MSG_CHECK_LOGIN = 0x9001f;// 589855
	public static final int MSG_REFRESH_ACCOUNT = 0x90020;// 589856
	public static final int MSG_SEND_CODE_SUCCESS = 0x90021;// 589857
	public static final int MSG_RESEND_CODE = 0x90022;// 589858
	public static final int MSG_STATE_K = 0x90023;// 589859
	public static final int MSG_STATE_L = 0x90024;// 589860
	public static final int MSG_STATE_NEEDS_LOGIN = 0x90025;// 589861
	/**
	 * Alias with the same value 0x90025, so a switch cannot list both names as separate cases.
	 */
	public static final int MSG_LOGIN_REQUIRED = MSG_STATE_NEEDS_LOGIN;
    /**
     * Error results are this prefix followed by a decimal code. For example, ERROR_PREFIX +
     * ERROR_CODE_REJECTED gives "error=589928"; PasswordRecoveryTask detects such replies with
     * startsWith(ERROR_PREFIX).
     */
    public static final String ERROR_PREFIX = "error=";
    public static final int ERROR_CODE_NO_RESULT = 0x90065;// 589925
    public static final int ERROR_CODE_UNKNOWN_TYPE = 0x90066;// 589926
    public static final int ERROR_CODE_PARSE = 0x90067;// 589927
    public static final int ERROR_CODE_REJECTED = 0x90068;// 589928
    public static final int ERROR_CODE_LOGGED_OUT = 0x9006a;// 589930
    public static final int ERROR_CODE_RESERVED = 0x9006c;// 589932
    
    
    private UserInfo userInfo = null;

    public UserInfo getUserInfo() {
    	// Never returns null: a null field, left by setUserInfo(null) or a null load from
    	// UserInfoStore, is replaced with an empty UserInfo.
    	if (userInfo == null) {
    		setUserInfo(new UserInfo());
    	}
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public LoginController() {
    	setUserInfo(new UserInfo());
	}

	public void setHandlerAndMode(Handler handler, int mode) {
		this.handler = handler;
		this.mode = mode;
	}

	public Handler getHandler() {
		if (handler != null)
			return handler;
		else return null;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getMode() {
		return mode;
	}

	/**
	 * 检查登录状态
	 */
	public boolean checkAndStartLogin(Activity act) {
		// Does nothing without a cached IMSI. The result is false on every path, so the caller
		// learns the outcome only from handler messages or from a started fetch.
		if(HttpHelper.imsi != null && HttpHelper.imsi != ""){
			// For a SIM missing from the store, any leftover record for it is deleted and a
			// profile fetch starts without touching taskStarted.
			if (!UserInfoStore.getInstance(act).containsImsi(HttpHelper.imsi)){
				UserInfoStore.getInstance(act).deleteByImsi(HttpHelper.imsi);
				ExecutorService exe = Executors.newCachedThreadPool();
				startFetchTask().executeOnExecutor(exe);
			}else {
				// A null profile or an empty nickname falls through to the unconditional fetch in
				// the final else.
				userInfo = UserInfoStore.getInstance(act).loadUserInfo();
				if (userInfo != null && userInfo.getNickname() != null && !userInfo.getNickname().equals("")) {
					// In MSG_LOGIN_REQUIRED mode the nickname is published to chat, the one-time
					// fetch starts and the profile is copied to routeConfig. MSG_LOGIN_REQUIRED is
					// sent only once both password and MDN are present.
					if (NaviManager.getInstance().getRecordManager().getMode() == LoginController.MSG_LOGIN_REQUIRED) {
						ChatConfig.userNickname = userInfo.getNickname();
						if (!LoginController.taskStarted) {
							LoginController.taskStarted = true;
							ExecutorService thread = Executors.newCachedThreadPool();
							startFetchTask().executeOnExecutor(thread);
						}
						saveUserInfo(userInfo);
						// Reloads from the store once when either credential is missing; if the
						// reload still lacks one, no message is sent.
						if (userInfo.getPassword() == null || userInfo.getMdn() == null) {
							userInfo = UserInfoStore.getInstance(act).loadUserInfo();
						}
						if (userInfo.getPassword() != null
								&& userInfo.getMdn() != null) {
							if(handler != null)handler.sendEmptyMessage(LoginController.MSG_LOGIN_REQUIRED);
						}
					}
					// This chain runs whatever the block above did. A mode of MSG_LOGIN_REQUIRED
					// matches none of its tests, so it also reaches the final else and sends
					// MSG_SHOW_NETWORK_ERROR.
					if (NaviManager.getInstance().getRecordManager().getMode() == LoginController.MSG_STATE_ACTIVE) {
						if(handler != null)handler.sendEmptyMessage(LoginController.MSG_LOGIN_SUCCESS);
						if(!LoginController.taskStarted){
							LoginController.taskStarted = true;
							ExecutorService thread = Executors.newCachedThreadPool();
							startFetchTask().executeOnExecutor(thread);
						}
						saveUserInfo(userInfo);
					}else if (NaviManager.getInstance().getRecordManager().getMode() == LoginController.MSG_STATE_PENDING) {
						if(handler != null)handler.sendEmptyMessage(LoginController.MSG_SHOW_DIALOG_T);
					} else{
						if(handler != null)handler.sendEmptyMessage(LoginController.MSG_SHOW_NETWORK_ERROR);
					}
				} else {
					// With no usable nickname, the profile is fetched on every call, outside the
					// taskStarted guard.
					ExecutorService thread = Executors.newCachedThreadPool();
					startFetchTask().executeOnExecutor(thread);
				}
			}
		}
		return false;
	}
	
	public void loadUserInfo(Activity act) {
		// Can leave userInfo null if the store returns null; getUserInfo recreates an empty one in
		// that case.
		userInfo = UserInfoStore.getInstance(act).loadUserInfo();
	}
	
	public void cancelTasks(){
		// Cancels only the login task; the fetch task has its own cancelFetchTask. The task is
		// cancelled even when no handler is set.
		if(activeLoginTask != null){
			activeLoginTask.cancel(true);
			activeLoginTask = null;
		}
		if(handler == null)return;
		// Drops queued messages from MSG_SHOW_DIALOG_A through MSG_STATE_PENDING. MSG_INIT and the
		// codes from MSG_CHECK_LOGIN upward stay queued.
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_A);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_B);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_C);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_D);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_E);
		handler.removeMessages(LoginController.MSG_SELECT_ACCOUNT);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_F);
		handler.removeMessages(LoginController.MSG_NICKNAME_DUPLICATE);
		handler.removeMessages(LoginController.MSG_REFRESH_CHAT);
		handler.removeMessages(LoginController.MSG_SHOW_NETWORK_ERROR);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_G);
		handler.removeMessages(LoginController.MSG_LOGIN_SUCCESS);
		handler.removeMessages(LoginController.MSG_NEXT_STEP);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_H);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_I);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_J);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_L);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_M);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_K);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_N);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_O);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_P);
		handler.removeMessages(LoginController.MSG_STATE_ACTIVE);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_Q);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_R);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_S);
		handler.removeMessages(LoginController.MSG_SHOW_DIALOG_T);
		handler.removeMessages(LoginController.MSG_EMPTY_STATE);
		handler.removeMessages(LoginController.MSG_STATE_G);
		handler.removeMessages(LoginController.MSG_STATE_PENDING);
	}
	
	/**
	 * 异步方式启动登录流程
	 */
	public void startLoginTask(Activity context , boolean isSMS){
		// Follows checkAndStartLogin without the fetch and save steps. An unknown SIM starts a
		// LoginFlowTask that gets the isSMS flag. A known SIM with a nickname answers from the
		// record manager's mode, and a known SIM without one starts a LoginFlowTask built without
		// the flag.
		if(HttpHelper.imsi != null && HttpHelper.imsi != ""){
			if (!UserInfoStore.getInstance(context).containsImsi(HttpHelper.imsi)){
				ExecutorService exe = Executors.newCachedThreadPool();
				activeLoginTask = new LoginFlowTask(context, handler , isSMS);
				activeLoginTask.executeOnExecutor(exe);
	
			}else {
				userInfo = UserInfoStore.getInstance(context).loadUserInfo();
				if (userInfo.getNickname() != null && !userInfo.getNickname().equals("")) {
					if (NaviManager.getInstance().getRecordManager().getMode() == LoginController.MSG_STATE_ACTIVE) {
						if(handler != null)handler.sendEmptyMessage(LoginController.MSG_LOGIN_SUCCESS);
					}else if (NaviManager.getInstance().getRecordManager().getMode() == LoginController.MSG_STATE_PENDING) {
						if(handler != null)handler.sendEmptyMessage(LoginController.MSG_SHOW_DIALOG_T);
					}else if(NaviManager.getInstance().getRecordManager().getMode() == LoginController.MSG_SHOW_DIALOG_O){
						// A mode of MSG_SHOW_DIALOG_O maps to MSG_SELECT_ACCOUNT, a branch
						// checkAndStartLogin does not have.
						if(handler != null)handler.sendEmptyMessage(LoginController.MSG_SELECT_ACCOUNT);
					}else {
						if(handler != null)handler.sendEmptyMessage(LoginController.MSG_SHOW_NETWORK_ERROR);
					}
				}else{
					ExecutorService exe = Executors.newCachedThreadPool();
					activeLoginTask = new LoginFlowTask(context,handler);
					activeLoginTask.executeOnExecutor(exe);
				}
				
				
			}
		}
	}
	
	public boolean isLoggedIn(Context act){
		// True only when the cached IMSI is non-empty, the store contains it, and the loaded
		// profile has a non-empty nickname. Replaces userInfo as a side effect, possibly with
		// null.
		boolean loggedIn = false;
		if(HttpHelper.imsi != null && HttpHelper.imsi != ""){
			if (UserInfoStore.getInstance(act).containsImsi(HttpHelper.imsi)){
				userInfo = UserInfoStore.getInstance(act).loadUserInfo();
				if(userInfo != null){
					if (userInfo.getNickname() != null && !userInfo.getNickname().equals("")) {
						loggedIn = true;
					}
				}
			}
		}
		return loggedIn;
	}
	
	public void cancelFetchTask(){
		if(activeFetchTask != null){
			activeFetchTask.cancel(true);
			activeFetchTask = null;
		}
	}

	public ProfileLoadTask startFetchTask(){
		// Returns the task unstarted, so every caller must call executeOnExecutor. The task
		// captures NaviManager's context and the current handler.
		cancelFetchTask();
		activeFetchTask = new ProfileLoadTask(NaviManager.getInstance().getContext(), handler);
		return activeFetchTask;
	}
	
	/**
	 * The two sync variants differ only in the boolean given to RegisterTask. handleMessage uses
	 * startSync for MSG_REFRESH_CHAT and startForcedSync for MSG_CHECK_LOGIN.
	 */
	public void startSync(Context context) {
		ExecutorService exe = Executors.newCachedThreadPool();
		new RegisterTask(context, handler, false).executeOnExecutor(exe);
	}
	
	public void startForcedSync(Context context) {
		ExecutorService exe = Executors.newCachedThreadPool();
		new RegisterTask(context, handler, true).executeOnExecutor(exe);
	}
	
	public void startCheck(Context context) {
		// Builds the task without a handler; startCheckWithHandler passes one explicitly instead
		// of using the field.
		ExecutorService exe = Executors.newCachedThreadPool();
		new UserInfoUploadTask(context).executeOnExecutor(exe);
	}
	
	public void startCheckWithHandler(Context context , Handler handler) {
		ExecutorService exe = Executors.newCachedThreadPool();
		new UserInfoUploadTask(context , handler).executeOnExecutor(exe);
	}

	public void startRegisterTask(Context context, String tmpMDN) {
		// Each start method from here on builds a fresh cached thread pool per call and keeps no
		// reference to the task, so cancelTasks cannot stop it.
		ExecutorService exe = Executors.newCachedThreadPool();
		VerifyCodeTask task = new VerifyCodeTask(context , handler ,tmpMDN);
		task.executeOnExecutor(exe);
	}

	public void startUpdateTask(Context context , String mdn , String nn , String pwd , String checkCode) {
		ExecutorService exe = Executors.newCachedThreadPool();
		// The constructor takes checkCode before nickname and password, an order different from
		// this method's parameters.
		AccountRegisterTask task = new AccountRegisterTask(context , handler , mdn , checkCode , nn , pwd);
		task.executeOnExecutor(exe);
	}
	
	public void startPasswordRecovery(Context context, String mobileNumber) {
		ExecutorService exe = Executors.newCachedThreadPool();
		// On a result of 0 the task sends MSG_SEND_CODE_SUCCESS, which handleMessage turns into
		// MSG_RESEND_CODE.
		PasswordRecoveryTask pwr = new PasswordRecoveryTask(context, handler,
				mobileNumber);
		pwr.executeOnExecutor(exe);
	}

	public void startSendCode(Context context, String phoneNumber , String cxcc) {
		ExecutorService exe = Executors.newCachedThreadPool();
		PhoneBindTask task = new PhoneBindTask(context, handler, phoneNumber , cxcc);
		task.executeOnExecutor(exe);
	}
	
	public void startLoginRequest(Context context , String str , String pwd) {
		ExecutorService exe = Executors.newCachedThreadPool();
		LoginTask pwr = new LoginTask(context, handler, str , pwd);
		pwr.executeOnExecutor(exe);
	}
	
	/**
	 * 处理任务结果消息，已处理时返回true
	 */
	public static boolean handleMessage(Message msg, Activity act, Handler handler) {
		// Returns false for codes it does not list, including MSG_NEXT_STEP and MSG_RESEND_CODE
		// that it posts itself, so the caller handles those. Each dialog case removes before
		// showing, so the dialog is rebuilt rather than reused.
		switch (msg.what) {
		
		case MSG_SHOW_DIALOG_A:
			act.removeDialog(RegisterDialogs.DIALOG_NETWORK_RETRY);
			act.showDialog(RegisterDialogs.DIALOG_NETWORK_RETRY);
			break;
		case MSG_SHOW_DIALOG_B:
			act.removeDialog(RegisterDialogs.DIALOG_NETWORK_BUSY);
			act.showDialog(RegisterDialogs.DIALOG_NETWORK_BUSY);
			break;
		case MSG_SHOW_DIALOG_C:
			act.removeDialog(RegisterDialogs.DIALOG_SERVER_BUSY);
			act.showDialog(RegisterDialogs.DIALOG_SERVER_BUSY);
			break;
		case MSG_SHOW_DIALOG_D:
			act.removeDialog(RegisterDialogs.DIALOG_SERVER_BUSY_RETRY);
			act.showDialog(RegisterDialogs.DIALOG_SERVER_BUSY_RETRY);
			break;
		case MSG_SHOW_DIALOG_E:
			act.removeDialog(RegisterDialogs.DIALOG_REGISTER);
			act.showDialog(RegisterDialogs.DIALOG_REGISTER);
			break;
		// Three outcomes collapse into one MSG_NEXT_STEP, and the receiver tells them apart only
		// by arg1 and by obj. obj carries the record manager's mode at this moment.
		case MSG_SELECT_ACCOUNT:
		case MSG_SHOW_NETWORK_ERROR:
		case MSG_LOGIN_SUCCESS:
			act.removeDialog(RegisterDialogs.DIALOG_REGISTER);
			act.removeDialog(RegisterDialogs.DIALOG_MODIFY);
			Message loginMSG = new Message();
			loginMSG.what = LoginController.MSG_NEXT_STEP;
			loginMSG.arg1 = msg.arg1;
			loginMSG.obj = NaviManager.getInstance().getRecordManager().getMode();
			handler.sendMessage(loginMSG);
			break;
		case MSG_SHOW_DIALOG_F:
			act.removeDialog(RegisterDialogs.DIALOG_IMSI_MISSING);
			act.showDialog(RegisterDialogs.DIALOG_IMSI_MISSING);
			break;
		case MSG_NICKNAME_DUPLICATE:
			act.removeDialog(RegisterDialogs.DIALOG_NICKNAME_EXISTS);
			act.showDialog(RegisterDialogs.DIALOG_NICKNAME_EXISTS);
			CustomToast.makeToast(act, "昵称重复", Toast.LENGTH_SHORT).show();
			break;
		// Rebinds the record manager to this handler while keeping its mode, so the RegisterTask
		// results land on this handler.
		case MSG_REFRESH_CHAT:
			NaviManager
					.getInstance()
					.getRecordManager()
					.setHandlerAndMode(
							handler,
							NaviManager.getInstance().getRecordManager()
									.getMode());
			NaviManager
					.getInstance()
					.getRecordManager()
					.startSync(act);
			break;
		case MSG_SHOW_DIALOG_G:
			act.removeDialog(RegisterDialogs.DIALOG_SERVER_BUSY);
			act.showDialog(RegisterDialogs.DIALOG_SERVER_BUSY);
			break;
		case MSG_SHOW_DIALOG_Q:
			act.removeDialog(RegisterDialogs.DIALOG_EMAIL_INVALID);
			act.showDialog(RegisterDialogs.DIALOG_EMAIL_INVALID);
			break;
		case MSG_SHOW_DIALOG_R:
			act.removeDialog(RegisterDialogs.DIALOG_NICKNAME_INVALID);
			act.showDialog(RegisterDialogs.DIALOG_NICKNAME_INVALID);
			break;
		case MSG_SHOW_DIALOG_S:
			act.removeDialog(RegisterDialogs.DIALOG_PHONE_MISSING);
			act.showDialog(RegisterDialogs.DIALOG_PHONE_MISSING);
			break;
		case MSG_SHOW_DIALOG_T:
			act.removeDialog(RegisterDialogs.DIALOG_MODIFY);
			act.showDialog(RegisterDialogs.DIALOG_MODIFY);
			break;
		case MSG_EMPTY_STATE:
			break;
		case MSG_CHECK_LOGIN:
			NaviManager
					.getInstance()
					.getRecordManager()
					.setHandlerAndMode(
							handler,
							NaviManager.getInstance().getRecordManager()
									.getMode());
			NaviManager
					.getInstance()
					.getRecordManager()
					.startForcedSync(act);
			break;
		// Re-posted as MSG_RESEND_CODE for the caller, since this switch returns false for that
		// code.
		case MSG_SEND_CODE_SUCCESS:			
			handler.sendEmptyMessage(MSG_RESEND_CODE);
			break;
		default:
			return false;
		}
		return true;
	}
	
	/*
     * 向服务器查询当前SIM卡的登录状态，成功时返回手机号码
	 */
    public static String requestLoginState() {
    	// Returns one of three shapes: an 11-digit number starting with 1, an empty string when
    	// the server gave no such number, or ERROR_PREFIX plus a code. It starts as
    	// "error=589928", which is returned when no IMSI can be found.
    	String info = ERROR_PREFIX + ERROR_CODE_REJECTED;
    	// Fills the IMSI cache from the device on first use; an empty read leaves it unset.
    	if (TextUtils.isEmpty(HttpHelper.imsi)) {
    		final TelephonyManager manager = (TelephonyManager) NaviManager.getInstance().getContext()
    				.getSystemService(Context.TELEPHONY_SERVICE);
    		final String imsi = DeviceInfo2.getImsi(NaviManager.getInstance().getContext());
    		if (!TextUtils.isEmpty(imsi)) {
    			HttpHelper.imsi = imsi;
    		}
    	}
		if (!TextUtils.isEmpty(HttpHelper.imsi)) {
			EnaviAplication app = (EnaviAplication) NaviManager.getInstance().getContext().getApplicationContext();
			
			// Posts an empty body to the registration URL; a null or empty reply becomes
			// "error=589925".
			info = HttpHelper.postString("", ServerUrls.getInstance().getUserRegSystem());
			if (info == null || info.equals(""))
			{
				info = ERROR_PREFIX + ERROR_CODE_NO_RESULT;
			} else if (info.startsWith("error")) {
				if (info.equals("error=1000000"))
				{
					info = ERROR_PREFIX + ERROR_CODE_NO_RESULT;
				} else if (info.equals("error=1000002"))
				{
					info = ERROR_PREFIX + ERROR_CODE_UNKNOWN_TYPE;
				} else {
					info = ERROR_PREFIX + ERROR_CODE_NO_RESULT;
				}
			} else
			{
				if(!TextUtils.isEmpty(info)){
					// Any exception in here, such as a missing "result" or "data" field or a
					// failed decryption, yields "error=589927".
					try{
						JSONObject json = new JSONObject(info);
						int result = json.getInt("result");
						switch (result) {
							// Results 0 and 116 share this path. 117 clears the stored MDN, 102
							// maps to 589928, and all others map to 589926.
							case 0:
							case 116: {
								// Type 0 carries data as a JSON object, and type 1 as a DES string
								// decrypted with the default key. Any other type returns 589926 at
								// once, without saving anything.
								final int type = json.getInt("type");
								// Each field read has its own empty catch, so a missing field
								// keeps its default: "" for mdn and "-1" for nwf and muid.
								String mdn = "";
								String nwf = "-1";
								String muid = "-1";
								switch(type){
									case 0: {
										JSONObject data = json.getJSONObject("data");
										try{
											mdn = data.getString("mdn");
										}catch(JSONException ex){}
										try{
											nwf = data.getString("nwf");
										}catch(JSONException ex){}
										try{
											muid = data.getString("muid");
										}catch(JSONException ex){}
										try{
											// The uid goes into the record manager's UserInfo, not
											// into this instance's.
											NaviManager.getInstance().getRecordManager().getUserInfo().setUid(data.getString("uid"));
										}catch(JSONException ex){}
										int gateway=0;
										JSONObject visit = data.optJSONObject("visit");
										if(visit!=null)gateway = visit.optInt("gateway");
										// Only a gateway value of 1 sets OrderManager.flag;
										// nothing here sets it back to false.
										if(gateway==1)OrderManager.flag=true;
										break;
									}
									case 1: {
										String encodedData = json.getString("data");
										String decryptedData = DesCrypto.decryptWithDefaultKey(encodedData);
										JSONObject data = new JSONObject(decryptedData);
										try{
											mdn = data.getString("mdn");
										}catch(JSONException ex){}
										try{
											nwf = data.getString("nwf");
										}catch(JSONException ex){}
										try{
											muid = data.getString("muid");
										}catch(JSONException ex){}
										try{
											NaviManager.getInstance().getRecordManager().getUserInfo().setUid(data.getString("uid"));
										}catch(JSONException ex){}
										int gateway=0;
										try{
											JSONObject visit = data.optJSONObject("visit");
											if(visit!=null)gateway = visit.optInt("gateway");
										}catch(Exception ex){}
										if(gateway==1)OrderManager.flag=true;
										break;
									}
									default:{
										info = ERROR_PREFIX + ERROR_CODE_UNKNOWN_TYPE;
										return info;
									}
								}
								
								// Example: an mdn of eleven digits starting with 1 becomes the
								// return value and HttpHelper.mdn, and the navi config is synced.
								// A ten-digit or empty mdn returns "" and leaves HttpHelper.mdn as
								// it was, though nwf and muid are still stored and saved.
								if(mdn != null && mdn.matches("^(1)\\d{10}$")){
									info = mdn;
									HttpHelper.mdn = mdn;
									HttpHelper.cxcc = nwf;
									HttpHelper.cityCode = muid;
									app.saveSimRegistration();
									NaviManager.getInstance().syncNaviConfig();
								}else{
									HttpHelper.cxcc = nwf;
									HttpHelper.cityCode = muid;
									app.saveSimRegistration();
									info = "";
								}
								break;
							}
							case 117: {
								// cxcc "0" is the value PasswordRecoveryTask checks when it
								// chooses RegisterByPhoneNumber.
								HttpHelper.mdn = "";
								HttpHelper.cxcc = "0";
								app.saveSimRegistration();
								info = ERROR_PREFIX + ERROR_CODE_LOGGED_OUT;
								break;
							}
							case 102: {
								info = ERROR_PREFIX + ERROR_CODE_REJECTED;
								break;
							}
							case 118:
							case 201:
								info = ERROR_PREFIX + ERROR_CODE_UNKNOWN_TYPE;
								break;
							default:
								info = ERROR_PREFIX + ERROR_CODE_UNKNOWN_TYPE;
								break;
						}
					}catch(Exception e){
						info = ERROR_PREFIX + ERROR_CODE_PARSE;
					}
				}else{
					info = ERROR_PREFIX + ERROR_CODE_UNKNOWN_TYPE;
				}
			}
		}
		return info;
	}
    
    /*
     * 检测当前网络是否为CDMA
     * 如果为CDMA则返回true
     * 否则返回false
     */
    public static boolean isCdmaNetwork() {
    	// Returns false when the cell location is null, since instanceof fails on null.
    	TelephonyManager manager = (TelephonyManager) NaviManager
				.getInstance().getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager.getCellLocation() instanceof CdmaCellLocation) {
			return true;
		}
		return false;
    }
    
    public String getPendingNumber() {
		return pendingNumber;
	}

	public void setPendingNumber(String pendingNumber) {
		this.pendingNumber = pendingNumber;
	}

	/**
	 * @param userInfo
	 * 更新信息到 userprofile 
	 */
	public static void saveUserInfo(UserInfo userInfo){
		// Copies 15 profile fields into the shared AppState.routeConfig; a null userInfo throws.
		// PasswordRecoveryTask reads nickname, password, email, sex, age, areacode and car back
		// from there.
		AppState.routeConfig.setNickname(userInfo.getNickname());
		AppState.routeConfig.setMdn(userInfo.getMdn());//手机号码
		AppState.routeConfig.setAreacode(userInfo.getAreacode());
		AppState.routeConfig.setImsi(userInfo.getImsi());
		AppState.routeConfig.setPassword(userInfo.getPassword());
		AppState.routeConfig.setEmail(userInfo.getEmail());
		AppState.routeConfig.setGrade(userInfo.getGrade());
		AppState.routeConfig.setLevel(userInfo.getLevel());
		AppState.routeConfig.setScore(userInfo.getScore());
		AppState.routeConfig.setAge(userInfo.getAge());
		AppState.routeConfig.setSex(userInfo.getSex());
		AppState.routeConfig.setCar(userInfo.getCar());
		AppState.routeConfig.setSign(userInfo.getSign());
		AppState.routeConfig.setPhotoName(userInfo.getPhotoName());
		AppState.routeConfig.setCarNumber(userInfo.getCarNumber());
	}

}
