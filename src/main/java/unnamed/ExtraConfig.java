/*
 * Holds the parsed configuration in a lazily created singleton: the version, enabled flag, range
 * offset, the UpdateWindow list and two collections of selected DownloadEntry rules.
 * collectTodayResults puts the rules of windows that contain today into a priority-keyed map.
 * collectResultsInRange lists the rules of windows whose start, moved back by the range offset, is
 * on or before today and whose end is on or after today. Dates use the yyyy_MM_dd form that
 * AdConfigParser produces.
 */
package unnamed;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/** 保存extra配置信息 */
public class ExtraConfig {
	private static ExtraConfig instance = null;
	//extra资源所在目录
	public static String extraPath = com.evleria.NaviManager.getInstance().getBasePath() + File.separator + "extra";
	
	private Vector<DownloadEntry> results = new Vector<DownloadEntry>();
	/**
	 * A TreeMap keeps the entries in ascending priority order; a second entry with the same
	 * priority replaces the first.
	 */
	private TreeMap<Integer,DownloadEntry> resultsByPriority = new TreeMap<Integer,DownloadEntry>();
	private boolean enabled = false;
	private String version = null;
	/**
	 * Stays -1 until an ahead tag is parsed. With -1, collectResultsInRange moves each start one
	 * day later (-1 * -1 = +1).
	 */
	private int rangeOffset=-1;
	private Vector<UpdateWindow> dateRanges=new Vector<UpdateWindow>();
	//默认采用的result
	private DownloadEntry defaultResult=new DownloadEntry();
	/**
	 * 获取单例类对象
	 * 
	 * @return 单例类对象
	 */
	public static ExtraConfig getInstance() {
		if (instance == null)
			instance = new ExtraConfig();
		return instance;
	}
	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public Map<Integer,DownloadEntry> getResultsByPriority(){
		return resultsByPriority;
	}
	
	public void putResultByPriority(Integer priority,DownloadEntry result){
		resultsByPriority.put(priority, result);
	}
	
	
	
	/**
	 * @return the results
	 */
	public Vector<DownloadEntry> getResults() {
		return results;
	}
	/**
	 * @param result the result to add
	 */
	public void addResult(DownloadEntry result) {
		results.add(result);
	}
	
	public int getRangeOffset() {
		return rangeOffset;
	}
	public void setRangeOffset(int rangeOffset) {
		this.rangeOffset = rangeOffset;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public Vector<UpdateWindow> getDateRanges() {
		return dateRanges;
	}
	
	public void addDateRange(UpdateWindow dateArea){
		this.dateRanges.add(dateArea);
	}
	
	/**
	 * Leaves results, version, enabled, rangeOffset and defaultResult untouched.
	 */
	public void clearAll(){
		dateRanges.clear();
		resultsByPriority.clear();
	}
	
	/**
	 * 通过当前日期，判断命中的资源，并将该资源加入到resultsByPriority中去
	 */
	public boolean collectTodayResults(){
		boolean re=false;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy_MM_dd");
		String currentDate=sdf.format(new Date());
		for(int i=0;i<dateRanges.size();i++){
			if(dateRanges.get(i).inDateRange(currentDate)){
				re=true;
				putResultByPriority(dateRanges.get(i).getIndex(), dateRanges.get(i).getRule());
			}
		}
		return re;
	}
	/**
	 * 整理出当天可选区间内的结果;
	 * @return 返回判定是否有满足当天的结果
	 */
	public boolean collectResultsInRange(){
		// Cleared first so the list holds only the windows matched by this call.
		results.clear();
		boolean re=false;
		Calendar calendar=Calendar.getInstance();
		for(int i=0;i<dateRanges.size();i++){
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy_MM_dd");
			try {
				// Today is formatted and parsed again to drop the time of day, so it compares
				// against the parsed bounds, which are at midnight.
				Date currentDate=sdf.parse(new SimpleDateFormat("yyyy_MM_dd").format(new Date()));
				calendar.setTime(sdf.parse(dateRanges.get(i).getDateRange()[0]));
				// For example, a window starting on the 10th with an offset of 3 counts from the
				// 7th.
				calendar.add(Calendar.DAY_OF_MONTH, this.getRangeOffset()*-1);
				Date startDate=calendar.getTime();
				Date endDate=sdf.parse(dateRanges.get(i).getDateRange()[1]);
				// Both bounds are inclusive.
				if(currentDate.compareTo(startDate)>=0&&currentDate.compareTo(endDate)<=0){
					re=true;
					addResult(dateRanges.get(i).getRule());
					re=true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return re;
	}
	/**
	 * @param defaultResult the defaultResult to set
	 */
	public void setDefaultResult(DownloadEntry defaultResult) {
		this.defaultResult = defaultResult;
	}
	/**
	 * @return the defaultResult
	 */
	public DownloadEntry getDefaultResult() {
		return defaultResult;
	}
}
