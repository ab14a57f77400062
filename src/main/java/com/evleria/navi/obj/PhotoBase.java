/*
 * Serializable record holding an id, subject, nickname and integer lon/lat; the explicit
 * serialVersionUID keeps deserialization independent of a computed class hash.
 */
package com.evleria.navi.obj;

import java.io.Serializable;

public class PhotoBase implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public int id = 0;
	public String subject = "";
	public String nickname = "";
	public int lon = 0;
	public int lat = 0;
	
	public PhotoBase(int id, String subject, String nickname, int lon, int lat)
	{
		this.id = id;
		this.subject = subject;
		this.nickname= nickname;
		this.lon = lon;
		this.lat = lat;
	}
}
