/*
 * Keeps the parsed rule state in a lazily created singleton: the indate entries added by
 * ParseRuleXml, plus the rule version, the ahead day count and the update flag. compareIndateShow
 * adds the entries active today to resultMap, keyed by grade. compareIndateCache rebuilds
 * cacheFiles from the entries whose window, opened ahead days early, contains today. clear empties
 * only indates and resultMap.
 */
package com.evleria.extra.data;

import android.util.Log;

import com.evleria.NaviManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/*
 *规则类中间过渡单例存储类
 */
public class RuleObjStore {
	
	private static RuleObjStore ruleObj = null;
	
	/**
	 * Computed once when the class loads. ParseRuleXml resolves result paths and checks
	 * containment against it.
	 */
	public static String extraDir = NaviManager.getInstance().getBasePath()
			+ File.separator + "extra";
	
	/**
	 * 各个可用的开机文件情况（即在indate区间内的缓存文件）
	 */
	private Vector<BootFileObj> cacheFiles= new Vector<BootFileObj>();
	/**
	 * 规则计算结果存储 key = 优先级，value = 各个可用的开机文件情况
	 */
	private TreeMap<Integer, BootFileObj> resultMap = new TreeMap<Integer, BootFileObj>();
	/**
	 * 服务器的规则文件是否需要更新
	 */
	private boolean bIsUpdate = false;
	/**
	 * rule.xml的目前版本
	 */
	private String strVersion = null;
	/**
	 * 提前使用时间
	 */
	private int nAhead = -1;
	/**
	 * 日期计算结果存储 
	 */
	private Vector<IndateObj> indates = new Vector<IndateObj>();
	/**
	 * 将要显示的文件
	 */
	private BootFileObj mShowBootFile = new BootFileObj();
	public static RuleObjStore getInstance(){
		if (ruleObj == null) {
			ruleObj = new RuleObjStore();
		}
		return ruleObj;
	}
	public boolean isIsUpdate() {
		return bIsUpdate;
	}
	public void setIsUpdate(boolean bIsUpdate) {
		this.bIsUpdate = bIsUpdate;
	}
	/**
	 * Returns the live map, so caller changes affect the store.
	 */
	public Map<Integer, BootFileObj> getResultMap() {
		return resultMap;
	}
	/**
	 * A repeated grade replaces the earlier boot file. As a TreeMap, its keys iterate in ascending
	 * grade order.
	 */
	public void putResultValue(Integer nGrade, BootFileObj mBootFile) {
		this.resultMap.put(nGrade, mBootFile);
	}
	public Vector<BootFileObj> getCacheFiles() {
		return cacheFiles;
	}
	public void addCacheFile(BootFileObj mBootFileObj) {
		this.cacheFiles.add(mBootFileObj);
	}	
	public int getAhead() {
		return nAhead;
	}
	public void setAhead(int ahead) {
		this.nAhead = ahead;
	}
	public String getRuleXmlVer() {
		return strVersion;
	}
	public void setRuleXmlVer(String strVersion) {
		this.strVersion = strVersion;
	}
	public Vector<IndateObj> getIndates() {
		return indates;
	}
	public void addIndate(IndateObj indateObj) {
		this.indates.add(indateObj);	
	}
	/**
	 * cacheFiles, version, ahead and the update flag are left as they are. compareIndateCache
	 * clears cacheFiles on its own.
	 */
	public void clear(){
		indates.clear();
		resultMap.clear();		
	}
	/**
	 * Adds every indate with a boot file active today to resultMap by priority. Returns whether
	 * any matched.
	 */
	public boolean compareIndateShow(){
		// resultMap is not cleared here, so repeated calls accumulate entries until clear is
		// called.
		boolean bRet = false;
		String strNow = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
		for(int j = 0; j < indates.size(); j++){
			if(indates.get(j).compareMinMax(strNow) && indates.get(j).getBootFile() != null){
				bRet = true;
				putResultValue(indates.get(j).getGrade(), indates.get(j).getBootFile());				
			}			
		}
		return bRet;
	}
	
	/**
	 * The start bound is moved back by getAhead days. With ahead 3, an entry starting on day D
	 * counts from D-3. With the default -1, it starts one day after D. The result is true for any
	 * entry in the window, even one without a boot file, though only entries with a boot file go
	 * into cacheFiles.
	 */
	public boolean compareIndateCache(){
		cacheFiles.clear();
		boolean bRet = false;
		Calendar c = Calendar.getInstance();  		
		for(int j = 0; j < indates.size(); j++){
			if(indates.get(j).getIndate()[0] == null || indates.get(j).getIndate()[1] == null){
				continue;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
			try {
				// Formatting and re-parsing drops the time of day, so the comparisons below are
				// whole-day.
				String strNow = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
				Date now = sdf.parse(strNow);
				Date minDate = sdf.parse(indates.get(j).getIndate()[0]);
				c.setTime(minDate);
				c.add(Calendar.DATE,getAhead()*(-1));
				minDate = c.getTime();
				Date maxDate = sdf.parse(indates.get(j).getIndate()[1]);
				Log.d("dazzling", "cachefile Now="+sdf.format(now)+" minDate="+sdf.format(minDate)+" maxDate="+sdf.format(maxDate));
				if (now.compareTo(minDate) >= 0 && now.compareTo(maxDate) <= 0) {
					bRet = true;
					if (indates.get(j).getBootFile() != null) {
						addCacheFile(indates.get(j).getBootFile());
						Log.d("dazzling", "Caceh file = "+indates.get(j).getBootFile().getmDirectory().getName()+" || "+indates.get(j).getBootFile().getmPortraitFile().getName()+" || "+indates.get(j).getBootFile().getmLandscapeFile().getName());
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
						
		}
		return bRet;
	}
	public void setShowBootFile(BootFileObj mBootFileObj) {
		mShowBootFile = mBootFileObj;
	}
	public BootFileObj getShowBootFile() {
		return mShowBootFile;
	}	
	
}
