package com.evleria.tool;

/**
 * One row of the telephony APN table, as ApnHelper reads it (_id, name, user, apn, proxy, port,
 * mcc, mnc, numeric).
 */
public class ApnInfo
{
	private int id;
	private String name;
	private String user;
	private String apn;
	private String proxy;
	private String port;
	private String mcc;
	private String mnc;
	private String numeric;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public void setApn(String apn)
	{
		this.apn = apn;
	}

	public String getProxy()
	{
		return proxy;
	}

	public void setProxy(String proxy)
	{
		this.proxy = proxy;
	}

	public void setPort(String port)
	{
		this.port = port;
	}

	public void setMcc(String mcc)
	{
		this.mcc = mcc;
	}

	public void setMnc(String mnc)
	{
		this.mnc = mnc;
	}

	public void setNumeric(String numeric)
	{
		this.numeric = numeric;
	}
}
