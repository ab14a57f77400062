/*
 * Reads the version-check reply and turns it into dialog changes on the activity or numbered
 * messages to the handler. A null reply, or the text "null", shows dialog 524 when
 * UpdateController.forceUpdate is set and otherwise sends message 770. Any other reply needs a
 * prepared download directory and is parsed as semicolon-separated KEY=value pairs. Dialog 523 is
 * removed at the end, except when the directory cannot be prepared or parsing throws.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.evleria.fee.FeeManager;

import java.util.HashMap;

public class ResponseParser {

	private Activity activity;
	private Handler handler;
	
	public ResponseParser(Activity activity, Handler handler){
		this.activity = activity;
		this.handler = handler;
	}
	
	public void handleResponse(String response){
		if (response == null || response.equals("null")){
			if (UpdateController.forceUpdate){
				activity.removeDialog(523);
				activity.removeDialog(524);
				activity.showDialog(524);
			} else {
				handler.sendMessage(handler.obtainMessage(770));
			}
		} else {
			if (!UpdateDialogs.prepareDownloadDir(activity)){
				/* 更新目录不能创建 */
				return;
			}
			String[] tmp = response.split(";");
			int len = tmp.length;
			HashMap<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < len; i++){
				if (tmp[i] == null)
					continue;
				// A part with three pieces is rejoined, so "URL=a=b" stores "a=b" under URL. Parts
				// with no '=' or with more than one '=' inside the value are dropped.
				String[] tmpArr = tmp[i].split("=");
				if (tmpArr != null && tmpArr.length == 2){ 
					map.put(tmpArr[0], tmpArr[1]);
				} else if (tmpArr != null && tmpArr.length == 3){
					map.put(tmpArr[0], tmpArr[1] + "=" + tmpArr[2]);
				}
			}
			// The TIMESTAMP value is copied into FeeManager.pendingUrl before RES is checked; it
			// becomes null when absent.
			FeeManager.pendingUrl = map.get("TIMESTAMP");
			String res = map.get("RES");
			if (res == null){
				handler.sendMessage(handler.obtainMessage(769));
			} else {
				// RES 0 bundles the file details into message 772, RES 1 sends 770 and any other
				// number sends 769. A non-numeric RES throws NumberFormatException before dialog
				// 523 is removed.
				int ret = Integer.parseInt(res);
				if (ret == 0){
					Bundle bundle = new Bundle();
					bundle.putString("apk", map.get("FILENAME"));
					bundle.putString("version", map.get("VER"));
					bundle.putString("key", map.get("KEY"));
					bundle.putString("pack", map.get("PACK"));
					bundle.putString("all_size", map.get("FILESIZE"));
					handler.sendMessage(handler.obtainMessage(772, bundle));
				} else if (ret == 1){
					handler.sendMessage(handler.obtainMessage(770));
				} else{
					handler.sendMessage(handler.obtainMessage(769));
				}
			}
		}
		activity.removeDialog(523);
	}

}
