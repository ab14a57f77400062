/*
 * Holds one query outcome: the plate, the vehicle identifiers, summary totals and the list of
 * violation records. QueryTask fills it through the setters and passes it to
 * CarQueryDatabase.saveQuery. The totals are kept as decimal strings, for example "9" points and
 * "350" fine, rather than as numbers.
 */
package com.evleria.query;

import org.json.JSONArray;

public class QueryResult {
	
	private String province;
	private String plateNumber;
	private String unpaidCount;
	private String totalPoints;
	private String totalFine;
	private String timestamp;
	private String voitureNo;
	private String engineNo;
	/**
	 * Each element is an object with time, city, location, reason, fine and point keys, plus a
	 * status label when the status code is 0, 1 or 2. For a no-record reply, QueryTask stores a
	 * single {"noresult":true} element instead.
	 */
	private JSONArray records;
	private String reserved1;
	private String reserved2;
	private String reserved3;
	private String reserved4;
	private String reserved5;
	private String reserved6;
	
	public void setProvince(String province){
		this.province = province;
	}
	public String getProvince(){
		return province;
	}
	
	public void setPlateNumber(String plateNumber){
		this.plateNumber = plateNumber;
	}
	public String getPlateNumber(){
		return plateNumber;
	}
	
	public void setUnpaidCount(String unpaidCount){
		this.unpaidCount = unpaidCount;
	}
	public String getUnpaidCount(){
		return unpaidCount;
	}
	
	public void setTotalPoints(String totalPoints){
		this.totalPoints = totalPoints;
	}
	public String getTotalPoints(){
		return totalPoints;
	}
	
	public void setTotalFine(String totalFine){
		this.totalFine = totalFine;
	}
	public String getTotalFine(){
		return totalFine;
	}
	
	public void setTimestamp(String timestamp){
		this.timestamp = timestamp;
	}
	public String getTimestamp(){
		return timestamp;
	}
	
	public void setRecords(JSONArray records){
		this.records = records;
	}
	public JSONArray getRecords(){
		return records;
	}
	
	public void setVoitureNo(String voitureNo){
		this.voitureNo = voitureNo;
	}
    public String getVoitureNo(){
		return voitureNo;
	}
    
    public void setEngineNo(String engineNo){
		this.engineNo = engineNo;
	}
    public String getEngineNo(){
		return engineNo;
	}
	

}
