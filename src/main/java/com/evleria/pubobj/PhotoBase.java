package com.evleria.pubobj;

import java.io.Serializable;

/**
 * @file PhotoBase.java
 * @brief Data structure of photo base.
 */
public class PhotoBase implements Serializable {

	/**
	 * Changing this id makes photos serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public int id;					// id of photo
	public String subject;			// subject of photo
	public String nickname;			// nickname of photo-post user
	/**
	 * Coordinates are integers, and the constructor stores them unscaled.
	 */
	public int lon = 0;				// longitude of photo
	public int lat = 0;				// latitude of photo
	
	public PhotoBase(int id, String subject, String nickname, int lon, int lat) {
		this.id = id;
		this.subject = subject;
		this.nickname = nickname;
		this.lon = lon;
		this.lat = lat;
	}

}
