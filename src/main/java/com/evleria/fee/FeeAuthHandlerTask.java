/*
 * Runs a fee authorization check off the UI thread and reports the outcome to a Handler.
 * onPreExecute may show a cancellable progress dialog, and it arms a 30-second timeout.
 * doInBackground produces a result string from one of three sources: a cached result, a database
 * record from the current month, or a registration and order-info query to the server.
 * onPostExecute clears AppFeeAuthInterface.isAuthing, dismisses the dialog, stops the timer and
 * turns the result into an alert dialog or a Handler message. State is shared with other code
 * through static fields of AppFeeAuthInterface and NetTool.
 */
package com.evleria.fee;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.evleria.Constant;
import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.AppModel;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.NetTool;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

// 鉴权Task,preExecute中显示进度条提示,避免ui线程阻赛
class FeeAuthHandlerTask extends AsyncTask<Object, Void, String>
{
	/**
	 * Static, so it is shared by every instance: starting a new task cancels the timeout armed by
	 * an earlier one, and any task's onPostExecute clears it.
	 */
	private static Timer timer = null;
	private ProgressDialog m_ProgressDialog = null;
	private Context m_Context;
	private int m_Business;
	private Handler m_Handler = null;

	/**
	 * Result codes returned by doInBackground and compared in onPostExecute; the empty string
	 * marks a failed network probe.
	 */
	private final String RESULT_NETERROR = "";
	private final String RESULT_PROBATION = "0";
	private final String RESULT_BUY = "1";
	private final String RESULT_UNSUBSCRIBE = "2";
	private final String RESULT_NO_CDMA = "-1";
	private EnaviAplication m_App;
	public FeeAuthHandlerTask(Context context, int feeBusiness,
			Handler handler)
	{
		m_Context = context;
		m_Business = feeBusiness;
		m_Handler = handler;
		// The application object comes from NaviManager's context rather than the passed context,
		// which onPreExecute and onPostExecute allow to be null.
		m_App = (EnaviAplication)NaviManager.getInstance().getContext().getApplicationContext();
	}
	/**
	 * The dialog appears only when there is no cached 201 result, because doInBackground returns a
	 * cached result without any network wait.
	 */
	protected void onPreExecute()
	{
		// 非201版本不显示进度条
		if (m_Context != null
				&& AppModel.getCurAppFeeVersionType().equals("201")
				&& AppFeeAuthInterface.nativeAppFeeOrderInfo == null) {
			m_ProgressDialog = new ProgressDialog(m_Context);
			m_ProgressDialog.setTitle(R.string.ui_wait);
			m_ProgressDialog.setMessage("正在验证用户信息,请稍候...");
			m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task, so onCancelled clears the authing
					// flag and drops the dialog.
					FeeAuthHandlerTask.this.cancel(true);		
				}} );
			m_ProgressDialog.show();
		}
		//超时30秒判定操作失败
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				// Cancels the task and sends 8198 from the timer thread once 30000 ms pass, unless
				// onPostExecute cancelled this timer first.
				FeeAuthHandlerTask.this.cancel(true);
				m_Handler.sendEmptyMessage(8198);	
				
			}},30000);
		super.onPreExecute();
	}
	protected void onCancelled()
	{
		//清除标志位
		AppFeeAuthInterface.isAuthing = false;
		if (m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
		super.onCancelled();
	}
	protected void onProgressUpdate(Void... values) {
		if (!isCancelled()) {
			super.onProgressUpdate(values);
		}
	}
	/**
	 * Starts from "1" (RESULT_BUY), so any exception caught by the outer catch still yields "1",
	 * for example a server timestamp that Long.parseLong rejects.
	 */
	protected String doInBackground(Object... params)
	{
		String ltype = "1";
		try {
			Log.e("sinber", "FeeAuthHandlerTask start");
			// With a cached 201 result, that value is returned as is and isAuthing is never set.
			if (AppModel.getCurAppFeeVersionType().equals("201")
					&& AppFeeAuthInterface.nativeAppFeeOrderInfo != null) {
				ltype = AppFeeAuthInterface.nativeAppFeeOrderInfo;
			}
			else {
				// Cleared again in onPostExecute or onCancelled.
				AppFeeAuthInterface.isAuthing = true;
				
				String dbRecordResult = m_App.getLatestAuthRecordResult();
				
				Calendar c = Calendar.getInstance();
				// 数据库存在记录且与当前时间同年同月时，认为已订购
				if (dbRecordResult != null) {
					Calendar c_LAR = m_App.getLatestAuthRecordDate();

					// 时间戳不为空的时候使用时间戳
					if (AppFeeAuthInterface.serverTimeStamp != null) {
							// The server time in milliseconds replaces the device clock for both
							// the month check here and the record saved further down.
							c.setTimeInMillis(Long.parseLong(AppFeeAuthInterface.serverTimeStamp));
					}
					
					// Calendar.MONTH is zero-based on both sides, so a record whose YEAR and MONTH
					// both equal the current ones counts as bought with no server call.
					if (c.get(Calendar.YEAR) == c_LAR.get(Calendar.YEAR)
							&& c.get(Calendar.MONTH) == c_LAR.get(Calendar.MONTH))
						return RESULT_BUY;
				}
				String orderType;
				try {
					// Without an IMSI the task reports "-1" and skips all requests.
					if (NetTool.strIMSI == null)
						return RESULT_NO_CDMA;
					if (NetTool.strMDN == null) {
						NetTool.strMDN = m_App.getSimMdn();
					}
					if (NetTool.strMDN == null) {

						// The response is searched for "TEL=" to learn the phone number.
						String res = NetTool.getData(new StringBuffer().append(NaviManager.getInstance().getContext().getString(R.string.enavi_server)).append("telecomnavi/register?ID=13&DV=1001").toString());
						// Only the exact reply "error=1000000" triggers a probe of AppSI/GetTime.
						// If the probe fails the same way, the result is a network error. Every
						// other error counts as a server problem and returns RESULT_BUY.
						if (res.startsWith("error=")) {
							// 注册返回error，检测网络
							if (res.equals("error=1000000")) {
								String netTest = NetTool.getData(Constant.domain_enavi_server + "AppSI/GetTime");
								if (netTest.equals("error=1000000"))
									return RESULT_NETERROR;
							}
							// 网络正常说明服务器问题
							return RESULT_BUY;
						}
						// An index of 0 is rejected as well, so a reply beginning with "TEL="
						// returns RESULT_BUY.
						int idx = res.indexOf("TEL=");
						// 没有找到TEL字段
						if (idx <= 0)
							return RESULT_BUY;
						// Everything after "TEL=" up to the end of the reply is taken as the
						// number.
						String phoneNumber = res.substring(idx + 4);

						if (phoneNumber != null) {
							// Eleven digits starting with 13, 15 or 18 are stored as the MDN.
							// Exactly eleven zeros means "-1". Any other value leaves the MDN null
							// and continues to autoReg.
							if (phoneNumber.matches("^(13|15|18)\\d{9}$"))
								NetTool.strMDN = phoneNumber;
							else if (phoneNumber.equals("00000000000"))
								return RESULT_NO_CDMA;
						}
						m_App.autoReg();// 启动自动注册过程
					}
					
					//计费鉴权
					String result = NetTool.getData(new StringBuffer().append(Constant.domain_enavi_server).append("evleria_nmsc/GetOrderInfo?ID=60&flag=1").toString());
					Log.e("sinber", "NetTool.strMDN"+NetTool.strMDN);
                    Log.e("sinber", "NetTool.strIMSI"+NetTool.strIMSI);
					Log.e("sinber", result);
					// Same error handling as the registration request above.
					if (result.startsWith("error=")) {
						// 返回error，检测网络
						if (result.equals("error=1000000")) {
							String netTest = NetTool.getData(Constant.domain_enavi_server + "AppSI/GetTime");
							if (netTest.equals("error=1000000"))
								return RESULT_NETERROR;
						}
						// 网络正常说明服务器问题
						return RESULT_BUY;
					}
					// These static fields are read later by UnsubscribeThread to pick its
					// messages.
					AppFeeAuthInterface.appAuthMessage = result;
					final String sPDID = "$PDCTID=";
					// The product id is the 21 characters after "$PDCTID="; a reply too short for
					// this throws, and the inner catch turns that into RESULT_BUY.
					int spIndex = result.indexOf(sPDID) + sPDID.length();
					AppFeeAuthInterface.ProductId = result.substring(spIndex, spIndex + 21);
					// Takes the text after the first '=' of the third '$'-separated field; for
					// "a$b$MSG=text" this gives "text".
					AppFeeAuthInterface.userMsg = result.split("\\$")[2].split("=")[1];
					if(result != null&&result.length()>0)
					{
						String sType = "$LTYPE=";
						// Reads the single character at index 7, which is the one right after
						// "$LTYPE=" when the reply starts with that marker.
						orderType = result.substring(sType.length(), sType.length()+1);
					}
					else
						orderType = "";
					AppFeeAuthInterface.feeOrderInfo = orderType;
					Log.e("sinber", orderType);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("sinber", "错误发生在FeeAuthHandlerTask的服务器鉴权过程，错误信息：" + e.getMessage());
					return RESULT_BUY;
				}
				// Type "1" saves a record when none exists or when the stored MONTH differs; the
				// year is not compared here.
				if (orderType.equals("1")) {
					// 已订购时，没有记录或跨月则保存鉴权记录
					//没有记录则插入一条记录
					Calendar c_AR = m_App.getLatestAuthRecordDate();
					if (c_AR == null){
						m_App.saveAuthRecord(NetTool.strMDN, orderType, AppFeeAuthInterface.ProductId,String.valueOf(c.getTimeInMillis()));
					}
					else {
						if (c.get(Calendar.MONTH) != c_AR.get(Calendar.MONTH)) {
							// 跨月的情况更新记录
							m_App.saveAuthRecord(NetTool.strMDN, orderType,AppFeeAuthInterface.ProductId,String.valueOf(c.getTimeInMillis()));
						}
					}

				}
				else{
					// Other order types delete the record, so the next run cannot take the
					// same-month shortcut.
					m_App.clearAuthRecord();
				}
				ltype = orderType;

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return ltype;
	}
	protected void onPostExecute(String result)
	{
		//清除标志位
		AppFeeAuthInterface.isAuthing = false;
		// 进度条，详见preExecute
		if (m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
		// 取消超时定时器
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		Log.e("sinber", "FeeAuthHandlerTask end :" + result);
		
		// Results from a cancelled task, or with no handler, produce no message or dialog.
		if (!isCancelled() && m_Handler != null) {

			if (result.equals(RESULT_NETERROR)) {// 测试网络出现异常
				// Without a context the message goes out at once; with one, it is sent only after
				// the user presses the button.
				if (m_Context == null)
					m_Handler.sendEmptyMessage(8199);
				else {
					new AlertDialog.Builder(m_Context)
							.setTitle("提示：")
							.setMessage("网络连接异常，请检查网络后再试。")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											m_Handler.sendEmptyMessage(8199);
										}
									})
							.setOnKeyListener(
									new DialogInterface.OnKeyListener()
									{
										@Override
										public boolean onKey(
												DialogInterface dialog, int keyCode, KeyEvent event)
										{
											// Swallows only the search key; other keys keep their
											// default handling.
											if (keyCode == KeyEvent.KEYCODE_SEARCH)
												// 屏蔽搜索键
												return true;
											else
												return false;
										}
									}).show();
				}
			}
			else if (result.equals(RESULT_NO_CDMA)) {// 非中国电信CDMA
				if (m_Context == null)
					m_Handler.sendEmptyMessage(8200);
				else {
					// 非中国电信CDMA,直接退出
					new AlertDialog.Builder(m_Context)
							.setTitle("警告")
							.setMessage("本服务只支持中国电信CDMA用户，应用退出。")
							.setPositiveButton("确定",

									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											m_Handler.sendEmptyMessage(8200);
										}
									})
							.setOnKeyListener(
									new DialogInterface.OnKeyListener()
									{
										@Override
										public boolean onKey(
												DialogInterface dialog, int keyCode, KeyEvent event)
										{
											// Any key on this warning calls NaviManager's finalize
											// and is consumed.
											NaviManager.getInstance().finalize();
											return true;
										}
									}).show();

				}

			}
			else {
				// 201版本在本地记录鉴权结果
				if (AppModel.getCurAppFeeVersionType().equals("201")) {
					// Caching the result makes the next 201 run return it without a dialog or
					// network; here the business code travels as the message object.
					AppFeeAuthInterface.nativeAppFeeOrderInfo = result;
					if (result.equals(RESULT_BUY)) {
						Message message = m_Handler.obtainMessage(
								8196, Integer
										.valueOf(m_Business));
						m_Handler.sendMessage(message);
					}
					else {
						Message message = m_Handler.obtainMessage(
								8197, Integer
										.valueOf(m_Business));
						m_Handler.sendMessage(message);
					}
				}
				else if (result.equals(RESULT_BUY))
					m_Handler.sendEmptyMessage(8196);
				else
					m_Handler.sendEmptyMessage(8197);
			}
		}
	}
}
