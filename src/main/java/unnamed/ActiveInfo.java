/*
 * Holds the user's activity figures as strings: days used this month, total days used and an
 * activity message. The two fetch tasks write these values and callers read them through the plain
 * getters. The KEY_ constants are the JSON field names those tasks read from the server's data
 * object.
 */
package unnamed;

/**
 * 用户活动天数 业务
 * 
 */
public class ActiveInfo {

	/** 本月使用天数 */
	public final static String KEY_MONTH_DAYS = "monthdays";
	/** 累积使用天数 */
	public final static String KEY_ACT_DAYS = "actdays";
	/** 活动消息 */
	public final static String KEY_ACT_INFO = "actinfo";

	/**
	 * All three values stay null until a fetch task stores the matching field.
	 */
	private String activeMonth = null;
	private String activeAll = null;
	private String activeMessage = null;
	

	public String getActiveMonth() {
		return activeMonth;
	}

	public void setActiveMonth(String activeMonth) {
		this.activeMonth = activeMonth;
	}

	public String getActiveAll() {
		return activeAll;
	}

	public void setActiveAll(String activeAll) {
		this.activeAll = activeAll;
	}

	public String getActiveMessage() {
		return activeMessage;
	}

	public void setActiveMessage(String activeMessage) {
		this.activeMessage = activeMessage;
	}

	@Override
	public String toString() {
		return "UseActive [activeMonth=" + activeMonth + ", activeAll=" + activeAll + ", activeMessage=" + activeMessage + "]";
	}
	
	

}
