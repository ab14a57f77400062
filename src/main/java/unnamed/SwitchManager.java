/*
 * Lazily created singleton that reads and flips the stored switchInfo through a new StatsReporter
 * on each call, so the switch state lives only in preferences.
 */
package unnamed;

import android.content.Context;

/**
 * 单例开关管理器
 */
public class SwitchManager{

	private static SwitchManager instance = null;
	
	public static SwitchManager getInstance(){
		if(instance == null)instance = new SwitchManager();
		return instance;
	}
	
	public int getSwitchState(Context context){
		StatsReporter statsReporter = new StatsReporter(context);
		int result = 1;
		try{
			// A non-numeric stored value is logged and the result stays 1.
			result = Integer.valueOf(statsReporter.getSwitchInfo());
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return result;
	}
	
	public int toggleSwitch(Context context){
		StatsReporter statsReporter = new StatsReporter(context);
		// Worked case: a stored "1" writes "0" and returns 0. With nothing stored and cacheEnabled
		// true, the default "0" writes "1" and returns 1. Any value other than "1" becomes "1".
		if("1".equals(statsReporter.getSwitchInfo())){
			statsReporter.setSwitchInfo("0");
		}else{
			statsReporter.setSwitchInfo("1");
		}
		
		return Integer.valueOf(statsReporter.getSwitchInfo());
	}
	
}
