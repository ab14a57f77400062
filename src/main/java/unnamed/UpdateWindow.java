/*
 * Holds a yyyy_MM_dd date range with an index, a level, a category and a DownloadEntry rule, and
 * tests whether a date lies inside the range. Defaults are index -1, level 2 and category "C".
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateWindow {
	public String[] getDateRange() {
		return dateRange;
	}

	public void setDateRange(String start, String end) {
		dateRange[0] = start;
		dateRange[1] = end;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public DownloadEntry getRule() {
		return rule;
	}

	public void setRule(DownloadEntry rule) {
		this.rule = rule;
	}

	//Date range from yyyy_MM_dd to yyyy_MM_dd
	private String[] dateRange = new String[2];
	private int index = -1;
	private int level = 2;
	private DownloadEntry rule = null;
	private String category = "C";
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * Both bounds are inclusive, so a date equal to either end returns true. A string that fails
	 * to parse as yyyy_MM_dd, whether the argument or a stored bound, returns false instead of
	 * throwing.
	 */
	public boolean inDateRange(String dateString){
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
			Date curDate = sdf.parse(dateString);
			Date startCompareDate = sdf.parse(dateRange[0]);
			Date endCompareDate = sdf.parse(dateRange[1]);
			if (curDate.compareTo(startCompareDate) >= 0 && curDate.compareTo(endCompareDate) <= 0) return true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
}
