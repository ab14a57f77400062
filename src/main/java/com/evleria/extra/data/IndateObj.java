/*
 * Ties a start/end date range, written as yyyy_MM_dd strings, to a priority grade and a
 * BootFileObj. compareMinMax tests a date against that range, and RuleObjStore uses it to pick the
 * boot files that are active today.
 */
package com.evleria.extra.data;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 *日期对象类
 */
public class IndateObj {
	/**
	 * Index 0 is the start and 1 the end. Both stay null until setIndate is called.
	 */
	private String []indate = new String [2];
	/**
	 * Stays -1 until set. RuleObjStore uses it as the resultMap key.
	 */
	private int nGrade = -1;
	private BootFileObj mBootFile = null;
	/**
	 * @return the indate
	 */
	public String[] getIndate() {
		return indate;
	}

	/**
	 * @param minIndate the start of the indate
	 * @param maxIndate the end of the indate
	 */
	public void setIndate(String minIndate, String maxIndate) {
		this.indate[0] = minIndate;
		this.indate[1] = maxIndate;
	}
	public int getGrade() {
		return nGrade;
	}
	public void setGrade(int nGrade) {
		this.nGrade = nGrade;
	}
	public BootFileObj getBootFile() {
		return mBootFile;
	}
	public void setBootFile(BootFileObj mBootFile) {
		this.mBootFile = mBootFile;
	}
	
	/**
	 * The range is inclusive at both ends, so a target equal to the end date still returns true.
	 * Returns false when either bound is unset or when any of the three strings fails to parse as
	 * yyyy_MM_dd.
	 */
	public boolean compareMinMax(String tar){
		boolean bRet = false;
		if (indate[0] == null || indate[1] == null) {
			return bRet;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
			Date tarDate = sdf.parse(tar);		
			Date minDate = sdf.parse(indate[0]);
			Date maxdate = sdf.parse(indate[1]);	
			Log.d("dazzling", "indate Now="+sdf.format(tarDate)+" minDate="+sdf.format(minDate)+" maxdate="+sdf.format(maxdate));
			if (tarDate.compareTo(minDate) >= 0 && tarDate.compareTo(maxdate) <= 0) {
				bRet = true;				
			}		
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return bRet;
	}
}
