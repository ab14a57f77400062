/*
 * Holds user, password, mdn and imsi strings exactly as passed to the constructor.
 */
package com.evleria.navi.obj;

public class User {

	public String user; //电话号码或email
	public String password;
	public String mdn;
	public String imsi;
	
	
	public User( String user, String password, String mdn, String imsi)
	{
		this.user = user;
		this.password = password;
		this.mdn = mdn;
		this.imsi = imsi;
	}
}
