package com.evleria.navi.pub;

/**
 * Fields default to empty strings rather than null.
 */
public class ServiceArea{
		/***service name**/ 
		public String    mServiceName = "";
		/***service distance**/
		public String    mServiceDest = "";
		/***service id***/
		public String    mServiceID = "";
		/***service icon***/
		public String    mServiceIcon = "";
	}
