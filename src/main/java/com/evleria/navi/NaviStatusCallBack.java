/*
 * Contract for recording and reading navigation session status: start, via and end points, app and
 * data versions, path and navi types, the renavigation count, and time and speed samples. Point
 * setters take strings while the matching getters return ints or int arrays, so implementations
 * convert between them; clear resets the record.
 */
package com.evleria.navi;

public interface NaviStatusCallBack {
	public int getReNaviNum();
	public void setNaviStartPoint(String X, String Y);
	public void setNaviViaPoint(String X, String Y);
	public void setNaviEndPoint(String X, String Y);
	public void setAppVersion(String verStr);
	public void setDataVersion(String verStr);
	public void setPathType(int ipath);
	public void setNaviType(int iType);
	public void setReNaviNum(int iReNaviNum);
	public void setTime(String time);
	public void setSpeed(String speed);
	
	public void getNaviVer(String verStr);
	
	
	public int  getNaviType();
	
	public String getAppVer();

	public int getPathType();
	
	public int[] getStartX();
	public int[] getStartY();
	public int getViaPointX();
	public int getViaPointY();
	public int getEndPointX();
	public int getEndPointY();
	
	public String getNaviVer();
	
	public String getNaviDataVer();
	
	public long[] getNaviTime();
	public int[] getNaviSpeed();
	
	public void clear();

}
