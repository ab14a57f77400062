/*
 * Point of interest with a name, address, telephone number, integer x/y and an id. It can travel
 * either as a Parcelable or through Java serialization, and AroundPoi uses the latter.
 * writeToParcel and readFromParcel share a fixed field order ending with id, and CREATOR rebuilds
 * instances through the private Parcel constructor.
 */
package com.evleria.navi.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PoiBase implements Parcelable, Serializable {

	/**
	 * An explicit UID keeps Java deserialization of stored instances independent of a computed
	 * class hash.
	 */
	private static final long serialVersionUID = 1L;
	public String name = "";
	public String address = "";
	public String tel = "";
	public int x = 0;
	public int y = 0;
	public int id = 0;
	
	private PoiBase(Parcel in) {
		readFromParcel( in );
	}
	
	/**
	 * The five-argument form leaves id at its default of 0.
	 */
	public PoiBase(String name, String address, String tel, int x, int y)
	{
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.x = x;
		this.y = y;
	}
	
	public PoiBase(String name, String address, String tel, int x, int y , int id)
	{
		this.name = name;
		this.address = address;
		this.tel = tel;
		this.x = x;
		this.y = y;
		this.id = id;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString( name );
		out.writeString(address);
		out.writeString(tel);
		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(id);
	}
	
	
	public static final Parcelable.Creator<PoiBase> CREATOR = 
		new Parcelable.Creator<PoiBase>()
		{ 
			@Override
			public PoiBase createFromParcel(Parcel in) 
			{ 
				return new PoiBase(in); 
			} 
			
			@Override
			public PoiBase[] newArray(int size) 
			{ 
				return new PoiBase[size]; 
			} 
		}; 
		
	public void readFromParcel(Parcel in) { 
		name = in.readString();
		address = in.readString();
		tel = in.readString();
		x = in.readInt();
		y = in.readInt();
		id = in.readInt();
	} 
}
