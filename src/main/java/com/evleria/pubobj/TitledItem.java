/*
 * Serializable record of a title, a summary and a start and end position, each set and read
 * independently.
 */
package com.evleria.pubobj;

import java.io.Serializable;

public class TitledItem implements Serializable 
{
	private static final long serialVersionUID = 7593362248241240490L;
	private String  title;
	private String  summary;
	/**
	 * startPos and endPos are stored as given; nothing checks that startPos is at most endPos or
	 * that either falls inside title or summary.
	 */
	private int     startPos;
	private int     endPos;
		
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public int getStartPos() {
		return startPos;
	}
	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}
	public int getEndPos() {
		return endPos;
	}
	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}
}
