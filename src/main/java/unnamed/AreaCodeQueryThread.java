/*
 * Looks up the numeric area code for a map position and reports a change of code. The thread
 * builds a query URL from the Location's longitude and latitude, fetches the reply as text and
 * reads the code that follows "AC=". When that code differs from AppState.mode, it posts message
 * 259 with the code to the handler and sets the code as the city code on the map controller.
 */
package unnamed;

import android.location.Location;
import android.os.Handler;

import com.evleria.NaviManager;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

/**
 * 根据坐标点计算区域码
 */
public class AreaCodeQueryThread extends Thread {
	
	private boolean cancelled = false;
	private Location location;
	private Handler handler;
	public AreaCodeQueryThread(Handler handler, Location location) {
		this.handler = handler;
		this.location = location;
	}
	
	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		// A cancel before the thread starts skips the network call entirely.
		if(cancelled) return;
		String urlStr = ServerUrls.getInstance().getCitycodeByPosition() + "&CX="  
		+ location.getLongitude() + "&CY=" + location.getLatitude() + "&DV=1001";

		String resStr = HttpHelper.getString(urlStr);
		
		String areaCodeText;
		// The code is read as the six characters after "AC=". For "x&AC=110000&..." the marker
		// sits at index 2, so characters 5 to 10 are parsed to 110000. The check below ignores a
		// marker at index 0, and a short or non-numeric tail throws into the empty catch.
		int index = resStr.indexOf("AC=");
		int start = index + 3;
		int end = index + 9;
		
		if(index > 0){
			try{
				int mode;
				areaCodeText = resStr.substring(start, end);
				mode = Integer.parseInt(areaCodeText);
				
				// notify only when the area code has changed
				if(AppState.mode != mode && !cancelled) {
					handler.sendMessage(handler.obtainMessage(259, mode));
					if(!cancelled) {
			        	//仅在自动计算区域码情况下才设置区域码
						NaviManager.getInstance().getMapController().setCityCode(mode);
					}
				}
				
			}catch(Exception e){}
			
		}
	}
}
