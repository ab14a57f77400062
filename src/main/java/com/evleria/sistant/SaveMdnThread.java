/*
 * Asks the registration endpoint for the phone number on a background thread and, when the reply
 * holds a valid number, stores it and registers with it. It uses the same
 * progress-on-construction, Stop and isShow pattern as the destination fetch. On success it sends
 * MSG_IS_REGISTER, which handleMessageSistant answers by starting the destination fetch.
 */
package com.evleria.sistant;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.tools.NetTool;

public class SaveMdnThread extends Thread {
	
	private Context mContext;
	private Handler mhandler;

	public boolean isShow = true;

	public SaveMdnThread(Context context, Handler handler) {
		mContext = context;
		mhandler = handler;
		Log.d("ding"," SaveMdnThread-----------PROGRESS");
		// Posted at construction, before start, so the progress dialog shows at once.
		mhandler.sendMessage(handler.obtainMessage(SistantInterface.MSG_SISTANT_PROGRESS_DIALOG));
	}

	public void Stop(){
		isShow = false;
		Log.d("ding"," SaveMdnThread-----DISMISS------PROGRESS");
		// Only suppresses the isShow-gated messages; the request itself keeps running.
		mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_SISTANT_PROGRESS_DIALOG_DISMISS));
	}

	public void run() {
		try {			
			Log.d("ding"," SaveMdnThread-----------run");
			// The base address comes from the string resource through NaviManager's context, not
			// from Constant.
			String strContent = NetTool.getData(new StringBuffer()
					.append(NaviManager.getInstance().getContext().getString(R.string.enavi_server))
					.append("telecomnavi/register?ID=13&DV=1001")
					.toString());
			Log.d("ding","url2="+strContent);

			// Only null counts as a network error here; a blank reply fails the TEL search below
			// and ends as MSG_OTHER_ERROR.
			if (strContent==null) {						
				if(isShow)
				    mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_SISTANT_NET_ERROR));
			}else{
				if(isShow) {
					// Any reply beginning with "error" gives the same message, whatever code
					// follows.
					if(strContent.startsWith("error")){			
						mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_OTHER_ERROR));					
					}else{		
						int idx = strContent.indexOf("TEL=");
						// idx >= 0 accepts the tag anywhere, including at the start. Everything after the
						// tag must be the whole number.
						if (idx >= 0) {
							String phoneNumber = strContent.substring(idx + 4);
							// For example "A=1$TEL=13812345678" yields "13812345678", which
							// passes: 11 digits starting with 13. Any text after the number makes
							// the match fail.
							if (phoneNumber != null && phoneNumber.matches("^(13|15|18)\\d{9}$")) {
								// Overwrites the number the phone-number dialog stored before
								// starting this thread.
								NetTool.strMDN = phoneNumber;
								((BaseActivity) mContext).m_App.saveCardInfo(NetTool.strMDN, NetTool.strIMSI);
								((BaseActivity) mContext).m_App.autoReg();
								mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_IS_REGISTER));
								return;
							}
						}	

						// Reached when the reply has no TEL= tag or the number after it does not
						// match.
						mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_OTHER_ERROR));
					}					
				}
			}
		} catch (Exception e) {
			// Sent whether or not Stop was called.
			mhandler.sendMessage(mhandler.obtainMessage(SistantInterface.MSG_OTHER_ERROR));
		}			
	}
}
