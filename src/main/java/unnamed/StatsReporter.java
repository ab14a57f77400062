/*
 * Reads and writes push-message settings in the "pushMessage" preferences. Each getter returns the
 * stored string when it is non-empty and otherwise a built-in default, and each setter writes only
 * to preferences. enabled and pushType live only in the object, so they are lost when a new
 * StatsReporter is created.
 */
package unnamed;

import android.content.Context;

import com.evleria.base.FeatureFlags;

public class StatsReporter {

	private PrefsStore store;
	
	/**
	 * Defaults used when the preference is missing or empty: begin "8", end "20", interval "10",
	 * msgId "0".
	 */
	private String beginTime = "8";
	private String endTime = "20";
	private String intervalTime = "10";
	private String msgId = "0";
	private String switchInfo = "0";
	private boolean enabled = false;
	private String pushType = "2";
	
	public StatsReporter(Context context){
		store = new PrefsStore(context, "pushMessage");
	}

	public String getSwitchInfo() {
		// With FeatureFlags.cacheEnabled false the default becomes "1" instead of "0"; a stored
		// non-empty value wins either way.
		if(!FeatureFlags.cacheEnabled)switchInfo = "1";
		if (!"".equals(store.getString("switchInfo"))){
			switchInfo =  store.getString("switchInfo");
		}
		return switchInfo;
	}
	/**
	 * Setters leave the field alone; the next getter rereads preferences, so writing "" here
	 * brings back the default.
	 */
	public void setSwitchInfo(String switchInfo) {
		store.putString("switchInfo", switchInfo);
	}
	public String getBeginTime() {
		if (!"".equals(store.getString("beginTime"))){
			beginTime =  store.getString("beginTime");
		}
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		store.putString("beginTime", beginTime);
	}
	public String getEndTime() {
		if (!"".equals(store.getString("endTime"))){
			endTime =  store.getString("endTime");
		}
		return endTime;
	}
	public void setEndTime(String endTime) {
		store.putString("endTime", endTime);
	}
	public String getIntervalTime() {
		if (!"".equals(store.getString("intervalTime"))){
			intervalTime =  store.getString("intervalTime");
		}
		return intervalTime;
	}
	public void setIntervalTime(String intervalTime) {
		store.putString("intervalTime", intervalTime);
	}
	public String getMsgId() {
		if (!"".equals(store.getString("msgId"))){
			msgId =  store.getString("msgId");
		}
		return msgId;
	}
	public void setMsgId(String msgId) {
		store.putString("msgId", msgId);
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getPushType() {
		return pushType;
	}
	public void setPushType(String pushType) {
		this.pushType = pushType;
	}
	
	
}
