/*
 * Collects one navigation session's data for reporting through NaviStatusCallBack: start, end and
 * pause timestamps, distance, route points, version strings and comma-separated speed and time
 * lists. Setters store raw values and the getters convert them, parsing the strings on each read.
 * The writable flags keep only the first start/end pair and the first pause/resume pair. The
 * duration and distance getters also raise the flags that hasChanged reads, so hasChanged turns
 * true only after such a getter has seen a positive value.
 */
package com.evleria.antreport;

import com.evleria.navi.NaviStatusCallBack;

public class NaviReport implements NaviStatusCallBack {

	public long startTime = 0;
	public long endTime = 0;
	public long pauseStart = 0;
	public long pauseEnd = 0;
	/**
	 * Stays true until setEndTime runs once; after that both setStartTime and setEndTime are
	 * ignored.
	 */
	public boolean startTimeWritable = true;
	public boolean pauseWritable = true;
	public int totalDistance;

	/**
	 * These three flags are set only by their matching getters and are not reset by clear().
	 */
	private boolean distanceFlag = false;
	private boolean tripFlag = false;
	private boolean pauseFlag = false;

	private String startX = null;
	private String startY = null;
	private String endX = null;
	private String endY = null;
	private String viaX = null;
	private String viaY = null;
	private String timeList = null;
	private String speedList = null;

	private int pathType = 0;
	private int naviType = 0;
	private int reNaviNum = 0;

	private String appVersion = "";
	private String dataVersion = "";
	private String naviVersion = "";

	/** When the network (aps) and cell-net (cnet) location last answered, in ms. */
	private long locationTime = 0;
	private long cellLocationTime = 0;

	/**
	 * 判断是否需要上报导航数据
	 * 
	 * @return
	 */
	public boolean hasChanged() {
		// For example, after getTripTime reads start 1000 and end 4000, this returns true.
		return (distanceFlag || tripFlag || pauseFlag);
	}

	/**
	 * 上报时获取导航距离
	 * 
	 * @return
	 */
	public int getTotalDistance() {
		if (totalDistance > 0) {
			distanceFlag = true;
		}
		return totalDistance;
	}

	/**
	 * 上报时获取导航时间
	 * 
	 * @return
	 */
	public int getTripTime() {
		if (endTime - startTime > 0) {
			tripFlag = true;
		}
		// A zero or negative span becomes 0, e.g. start 5000 with end still 0 gives 0; a span
		// beyond int range is truncated by the cast.
		return (int) ((endTime - startTime) > 0 ? (endTime - startTime) : 0);
	}

	/**
	 * 上报时获取暂停时长
	 * 
	 * @return
	 */
	public int getPauseTime() {
		if (pauseEnd - pauseStart > 0) {
			pauseFlag = true;
		}
		// Same clamping as getTripTime: a resume never recorded or earlier than the pause yields
		// 0.
		return (int) ((pauseEnd - pauseStart) > 0 ? (pauseEnd - pauseStart) : 0);
	}

	/**
	 * 导航暂停时记录暂停的开始时间
	 * 
	 * @param pauseStart
	 */
	public void setPauseStart(long pauseStart) {
		if (pauseWritable) {
			this.pauseStart = pauseStart;
		}
	}

	/**
	 * 导航恢复时记录暂停的结束时间, 并且只记录第一次暂停
	 * 
	 * @param pauseEnd
	 */
	public void setPauseEnd(long pauseEnd) {
		if (pauseWritable) {
			// The first resume closes both pause setters, so later pauses and resumes do not
			// overwrite the recorded pair.
			this.pauseEnd = pauseEnd;
			if (pauseWritable) {
				pauseWritable = false;
			}
		}
	}

	/**
	 * 开始导航时记录开始时间
	 * 
	 * @param startTime
	 */
	public void setStartTime(long startTime) {
		if (startTimeWritable) {
			this.startTime = startTime;
		}
	}

	/**
	 * 结束导航时记录结束时间并停止记录
	 * 
	 * @param endTime
	 */
	public void setEndTime(long endTime) {
		if (startTimeWritable) {
			// The first end closes both setters, so a later restart cannot replace the recorded
			// trip.
			this.endTime = endTime;
			if (startTimeWritable) {
				startTimeWritable = false;
			}
		}
	}

	public void resetTotalDistance() {
		totalDistance = 0;
	}

	@Override
	public int getPathType() {
		return pathType;
	}

	@Override
	public int getNaviType() {
		return naviType;
	}

	@Override
	public int getReNaviNum() {
		return reNaviNum;
	}

	@Override
	public String getNaviDataVer() {
		return dataVersion;
	}

	@Override
	public String getNaviVer() {
		return naviVersion;
	}

	@Override
	public String getAppVer() {
		return appVersion;
	}

	@Override
	public int[] getNaviSpeed() {
		int[] speedArray = null;
		if (speedList != null) {
			// A speed list "30,45,0" yields {30, 45, 0}; any non-numeric entry makes parseInt
			// throw NumberFormatException.
			String[] sArray = speedList.split(",");
			speedArray = new int[sArray.length];
			for (int i = 0; i < sArray.length; i++) {
				speedArray[i] = Integer.parseInt(sArray[i]);
			}
		}
		return speedArray;
	}

	@Override
	public long[] getNaviTime() {
		long[] timeArray = null;
		if (timeList != null) {
			String[] tArray = timeList.split(",");
			timeArray = new long[tArray.length];
			for (int i = 0; i < tArray.length; i++) {
				timeArray[i] = Long.parseLong(tArray[i]);
			}
		}
		return timeArray;
	}

	@Override
	public int getViaPointX() {
		// An unset point gives 0; a set value that is not an integer string throws
		// NumberFormatException.
		return viaX != null ? Integer.parseInt(viaX) : 0;
	}

	@Override
	public int getViaPointY() {
		return viaY != null ? Integer.parseInt(viaY) : 0;
	}

	@Override
	public int getEndPointX() {
		return endX != null ? Integer.parseInt(endX) : 0;
	}

	@Override
	public int getEndPointY() {
		return endY != null ? Integer.parseInt(endY) : 0;
	}

	@Override
	public int[] getStartX() {
		int[] sArray = null;
		if (startX != null) {
			// Start coordinates may hold several comma-separated values, and each becomes one
			// array element in order.
			String[] temp = startX.split(",");
			sArray = new int[temp.length];
			for (int i = 0; i < sArray.length; i++) {
				sArray[i] = Integer.parseInt(temp[i]);
			}
		}
		return sArray;
	}

	@Override
	public int[] getStartY() {
		int[] sArray = null;
		if (startY != null) {
			String[] temp = startY.split(",");
			sArray = new int[temp.length];
			for (int i = 0; i < sArray.length; i++) {
				sArray[i] = Integer.parseInt(temp[i]);
			}
		}
		return sArray;
	}

	/**
	 * Storing a distance here does not raise distanceFlag; only getTotalDistance does.
	 */
	public void setTotalDistance(int totalDistance) {
		this.totalDistance = totalDistance;
	}

	public void recordLocationTime(long time) {
		locationTime = time;
	}

	public void recordCellLocationTime(long time) {
		cellLocationTime = time;
	}

	@Override
	public void setAppVersion(String appVer) {
		this.appVersion = appVer;
	}

	@Override
	public void setDataVersion(String dataVer) {
		this.dataVersion = dataVer;
	}

	@Override
	public void setNaviType(int type) {
		this.naviType = type;
	}

	@Override
	public void setPathType(int type) {
		this.pathType = type;
	}

	@Override
	public void setNaviEndPoint(String x, String y) {
		this.endX = x;
		this.endY = y;
	}

	@Override
	public void setNaviStartPoint(String x, String y) {
		this.startX = x;
		this.startY = y;
	}

	@Override
	public void setReNaviNum(int num) {
		this.reNaviNum = num;
	}

	@Override
	public void clear() {
		// Only route, list and type data are reset; times, distance, versions, writable flags and
		// change flags keep their values.
		startX = null;
		startY = null;
		endX = null;
		endY = null;
		viaX = null;
		viaY = null;
		timeList = null;
		speedList = null;
		pathType = 0;
		naviType = 0;
		reNaviNum = 0;
	}

	@Override
	public void setNaviViaPoint(String x, String y) {
		this.viaX = x;
		this.viaY = y;
	}

	@Override
	public void setSpeed(String speed) {
		this.speedList = speed;
	}

	@Override
	public void setTime(String time) {
		this.timeList = time;
	}

	@Override
	public void getNaviVer(String naviVer) {
		this.naviVersion = naviVer;
	}

}
