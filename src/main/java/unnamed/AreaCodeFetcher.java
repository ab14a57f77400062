package unnamed;

import android.os.Handler;

/**
 * Starts and cancels the request for the services of an area code.
 */
public class AreaCodeFetcher {
	
	private int areaCode = -1;
	private Handler handler;
	
	public AreaCodeFetcher(Handler handler, int areaCode) {
		this.handler = handler;
		this.areaCode = areaCode;
	}
	
	private AreaCodeRequestThread task;
	
	public void start() {
		cancel();
		task = new AreaCodeRequestThread(handler, areaCode);
		task.start();
	}
	
	public void cancel() {
		if(task != null) {
			task.cancel();
			task = null;
		}
		
	}

}
