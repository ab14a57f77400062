/*
 * Parcelable record with integer fields NDTYPE and NDID, a string CN, integer lon/lat, an area
 * code, an address and a telephone number. writeToParcel and readFromParcel use the same fixed
 * order of ints and strings, so both must change together when a field is added or moved. CREATOR
 * rebuilds instances through the private Parcel constructor.
 */
package com.evleria.navi.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentObj implements Parcelable {
	
	public int NDTYPE = 0;
	public int NDID = 0;
	public String CN = null;
	public int lon = 0;
	public int lat = 0;
	public int areacode = 0;
	public String addr= "";
	public String tel = "";
	
	public ContentObj(int NDTYPE, int NDID , String CN,int lon, int lat, int areacode,String addr, String tel)
	{
		this.NDTYPE = NDTYPE;
		this.NDID = NDID;
		this.CN = CN;
		this.lon = lon;
		this.lat = lat;
		this.areacode = areacode;
		this.addr = addr;
		this.tel = tel;
	}
	
	private ContentObj(Parcel in) {
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt( NDTYPE );
		out.writeInt( NDID );
		out.writeString( CN);
		out.writeInt(lon);
		out.writeInt(lat);
		out.writeInt( areacode );
		out.writeString(addr);
		out.writeString(tel);	
	}

	public static final Parcelable.Creator<ContentObj> CREATOR 
	= new Parcelable.Creator<ContentObj>()
	{ 
		public ContentObj createFromParcel(Parcel in) { 
			return new ContentObj(in); 
		} 

		public ContentObj[] newArray(int size) { 
			return new ContentObj[size]; 
		} 
	};

	/**
	 * Overwrites every field, including the defaults declared above, with values read in write
	 * order.
	 */
	public void readFromParcel(Parcel in) { 
		this.NDTYPE = in.readInt();
		this.NDID = in.readInt();
		this.CN = in.readString();
		this.lon = in.readInt();
		this.lat = in.readInt();
		this.areacode = in.readInt();
		this.addr = in.readString();
		this.tel = in.readString();	
	} 

}
