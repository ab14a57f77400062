/*
 * Holds one optional string value per fee-controlled feature in sixteen private fields, each
 * exposed through a plain getter and setter pair. Nothing is computed or validated: a setter
 * stores exactly what it is given, and the matching getter hands the same reference back.
 * toString() prints every field in declaration order for logging.
 */
package com.evleria.fee;

/**
 * Title: FeeFunctionPoint.java
 * 
 * Description: 功能点
 * 
 */
public class FeeFunctionPoint {

	/**
	 * Every field starts as null and stays null until its setter runs, so any getter may return
	 * null and callers must handle it.
	 */
	private String feeRealTimeNavi = null;
	private String feeSecretary = null;
	private String feeBusRoute = null;
	private String feeTraffic = null;
	private String feeFeedbackNew = null;
	private String feeFeedbackAppend = null;
	private String feeDownloadMap = null;
	private String feeOnekeyNavi = null;
	private String feeTraficReport = null;
	private String feeSatellite = null;
	private String feeWidget = null;
	private String feeGathering = null;// 集合导航
	private String feeMyPosition = null;
	private String feeYourPosition = null;
	private String feeDownloadRouteImg = null;
	private String feeWeatherLayer = null;

	/**
	 * The fields are plain and unsynchronized, so a value set on one thread is not guaranteed
	 * visible on another without outside locking.
	 */
	public String getFeeRealTimeNavi() {
		return feeRealTimeNavi;
	}

	public void setFeeRealTimeNavi(String feeRealTimeNavi) {
		this.feeRealTimeNavi = feeRealTimeNavi;
	}

	public String getFeeSecretary() {
		return feeSecretary;
	}

	public void setFeeSecretary(String feeSecretary) {
		this.feeSecretary = feeSecretary;
	}

	public String getFeeBusRoute() {
		return feeBusRoute;
	}

	public void setFeeBusRoute(String feeBusRoute) {
		this.feeBusRoute = feeBusRoute;
	}

	public String getFeeTraffic() {
		return feeTraffic;
	}

	public void setFeeTraffic(String feeTraffic) {
		this.feeTraffic = feeTraffic;
	}

	public String getFeeFeedbackNew() {
		return feeFeedbackNew;
	}

	public void setFeeFeedbackNew(String feeFeedbackNew) {
		this.feeFeedbackNew = feeFeedbackNew;
	}

	public String getFeeFeedbackAppend() {
		return feeFeedbackAppend;
	}

	public void setFeeFeedbackAppend(String feeFeedbackAppend) {
		this.feeFeedbackAppend = feeFeedbackAppend;
	}

	public String getFeeDownloadMap() {
		return feeDownloadMap;
	}

	public void setFeeDownloadMap(String feeDownloadMap) {
		this.feeDownloadMap = feeDownloadMap;
	}

	public String getFeeOnekeyNavi() {
		return feeOnekeyNavi;
	}

	public void setFeeOnekeyNavi(String feeOnekeyNavi) {
		this.feeOnekeyNavi = feeOnekeyNavi;
	}

	/**
	 * Kept apart from feeTraffic; setting one of the two never touches the other.
	 */
	public String getFeeTraficReport() {
		return feeTraficReport;
	}

	public void setFeeTraficReport(String feeTraficReport) {
		this.feeTraficReport = feeTraficReport;
	}

	public String getFeeSatellite() {
		return feeSatellite;
	}

	public void setFeeSatellite(String feeSatellite) {
		this.feeSatellite = feeSatellite;
	}

	public String getFeeWidget() {
		return feeWidget;
	}

	public void setFeeWidget(String feeWidget) {
		this.feeWidget = feeWidget;
	}

	public String getFeeGathering() {
		return feeGathering;
	}

	public void setFeeGathering(String feeGathering) {
		this.feeGathering = feeGathering;
	}

	public String getFeeMyPosition() {
		return feeMyPosition;
	}

	public void setFeeMyPosition(String feeMyPosition) {
		this.feeMyPosition = feeMyPosition;
	}

	public String getFeeYourPosition() {
		return feeYourPosition;
	}

	public void setFeeYourPosition(String feeYourPosition) {
		this.feeYourPosition = feeYourPosition;
	}

	public String getFeeDownloadRouteImg() {
		return feeDownloadRouteImg;
	}

	public void setFeeDownloadRouteImg(String feeDownloadRouteImg) {
		this.feeDownloadRouteImg = feeDownloadRouteImg;
	}

	public String getFeeWeatherLayer() {
		return feeWeatherLayer;
	}

	public void setFeeWeatherLayer(String feeWeatherLayer) {
		this.feeWeatherLayer = feeWeatherLayer;
	}

	@Override
	public String toString() {
		// String concatenation renders an unset field as name=null. A field added to the class
		// must also be added here to show up in the output.
		return "FeeFunctionPoint [feeRealTimeNavi=" + feeRealTimeNavi + ", feeSecretary=" + feeSecretary + ", feeBusRoute=" + feeBusRoute + ", feeTraffic=" + feeTraffic + ", feeFeedbackNew=" + feeFeedbackNew
				+ ", feeFeedbackAppend=" + feeFeedbackAppend + ", feeDownloadMap=" + feeDownloadMap + ", feeOnekeyNavi=" + feeOnekeyNavi + ", feeTraficReport=" + feeTraficReport + ", feeSatellite="
				+ feeSatellite + ", feeWidget=" + feeWidget + ", feeGathering=" + feeGathering + ", feeMyPosition=" + feeMyPosition + ", feeYourPosition=" + feeYourPosition + ", feeDownloadRouteImg="
				+ feeDownloadRouteImg + ", feeWeatherLayer=" + feeWeatherLayer + "]";
	}

}
