/*
 * Pairs a PoiBase with an integer distance so a nearby-search result can pass between Android
 * components as a Parcelable. writeToParcel stores the POI through Java serialization rather than
 * its own Parcelable form, then the distance, and readFromParcel must read them back in that same
 * order; CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.evleria.navi.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 周边搜索 POI 结构, 用于序列化传递
 */
public class AroundPoi implements Parcelable
{ 
	
    private PoiBase poi;
    private int distance;

    private AroundPoi(Parcel in) {
        readFromParcel(in); 
    }
    
    public AroundPoi(PoiBase poi, int distance) {
    	this.poi = poi;
    	this.distance = distance;
    }
    
    public PoiBase getPoi() {
    	return poi;
    }
    
    public int getDist() {
    	return distance;
    }
    
    public int describeContents() {
        return 0; 
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeSerializable(poi);
        out.writeInt(distance);
    }

    public static final Parcelable.Creator<AroundPoi> CREATOR 
            = new Parcelable.Creator<AroundPoi>() { 
        public AroundPoi createFromParcel(Parcel in) { 
            return new AroundPoi(in); 
        } 

        public AroundPoi[] newArray(int size) { 
            return new AroundPoi[size]; 
        } 
    };
    
    public void readFromParcel(Parcel in)  { 
    	// The cast holds because writeToParcel always writes a PoiBase here.
    	poi = (PoiBase) in.readSerializable();
        distance = in.readInt();
    } 
}
