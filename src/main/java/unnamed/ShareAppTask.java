/*
 * Background thread that makes one HTTP GET to the share-friend server and reports the outcome to
 * the given Handler as message codes. shareType 2 sends a share message carrying the device id,
 * app id and user fields, and shareType 1 fetches the share message. Any other value makes no
 * request and ends with code 3. cancel and abort clear running so that run posts no result, and
 * they post 3842 themselves.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

/**
 * 分享应用 请求线程
 */
public class ShareAppTask extends Thread {
	private Handler handler = null;
	private Activity activity = null;
	public boolean running = true;
	String result = null;
	int shareType = 0;
	private String userPhone = null;//手机号
	private String userName = null;//用户姓名
	private String senderPhone = null;//赠送人手机号码
	
	public ShareAppTask(Handler handler, Activity activity, int shareType,
			String userPhone, String userName, String senderPhone){
		this.handler = handler;
		this.activity = activity;
		this.shareType = shareType;
		this.userPhone = userPhone;
		this.userName = userName;
		this.senderPhone = senderPhone;
	}

	public void cancel() {
		abort();
	}
	
	public void abort() {
		running = false; 
		// The request in progress is not interrupted; only its result is dropped because running
		// is now false.
		handler.sendEmptyMessage(3842);
	}

	public void run() {
		try {
			String url = null;
			if(shareType == 2){
				// 发送消息
				handler.sendEmptyMessage(3841);
				TelephonyManager telManager = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = telManager.getDeviceId() != null ? telManager.getDeviceId() : null; 
				DeviceInfo devInfo = new DeviceInfo(activity);
				// Only userPhone is URL-encoded, and String.valueOf turns a null phone into the
				// text "null" before encoding; the other values are appended as they are.
				url = new StringBuffer().append(ServerUrls.getInstance().getShareFriendMsgServer())
				.append("?action=sendShareAppMsg")
				.append("&samClassid=10000039")
				.append("&samDeviceId=").append(deviceId)
				.append("&samUserId=").append(devInfo.getAppId())
				.append("&samUserPhonenum=").append(URLEncoder.encode(String.valueOf(userPhone), "UTF-8"))
				.append("&samUserName=").append(userName)
				.append("&samSenderPhonenum=").append(senderPhone)
				.toString();
				result = HttpHelper.getString(url);
			} else if(shareType == 1){
				this.handler.sendEmptyMessage(3869);
				url = new StringBuffer().append(ServerUrls.getInstance().getShareFriendMsgServer())
				.append("?action=getShareAppMsg")
				.append("&samClassid=10000039")
				.toString();
				result = HttpHelper.getString(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The checks run in order: null means the request failed (5 or 3); empty gives 4 or 2; any
		// text containing "error" gives 5 or 3; exactly "00" gives 7; text longer than 2
		// characters is sent as code 6 with the result as obj; the remaining 1 or 2 character
		// replies give 8 or 3, e.g. "ok" gives 8 for shareType 2.
		if (running) {
			if (result == null) {
				// http请求出现错误
				if(shareType == 2){
					this.handler.sendEmptyMessage(5);
				} else {
					this.handler.sendEmptyMessage(3);
				}
			} else if (result.length() == 0) {
				// 没有数据
				if(shareType == 2){
					this.handler.sendEmptyMessage(4);
				} else {
					this.handler.sendEmptyMessage(2);
				}
			} else if (result.contains("error")) {
				// server返回错误页面，请求错误
				if(shareType == 2){
					this.handler.sendEmptyMessage(5);
				} else {
					this.handler.sendEmptyMessage(3);
				}
			} else if ("00".equals(result)){
				//"00" 代表发送成功
				this.handler.sendEmptyMessage(7);
			} else if (result.length() > 2) {
				//有数据返回
				this.handler.sendMessage(this.handler.obtainMessage(
						6, result));
			} else {
				//error
				if(shareType == 2){
					this.handler.sendEmptyMessage(8);
				} else {
					this.handler.sendEmptyMessage(3);
				}
			} 
		}
	}
}
