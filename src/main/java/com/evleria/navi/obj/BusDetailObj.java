/*
 * Carries named integer and string fields plus two parallel int arrays, lons and lats, across
 * Android components via Parcel. writeToParcel emits the scalar fields in a fixed order, then an
 * array length followed by both arrays, or just 0 when lons is null; readFromParcel must consume
 * exactly that sequence. CREATOR builds instances through the private Parcel constructor.
 */
package com.evleria.navi.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class BusDetailObj implements Parcelable {

	public int RT;
	public String RD;
	public String BN;
	public int	SX;
	public int 	SY;
	public String SSN;	
	public int	DX;
	public int DY;
	public String DSN;
	public int[] lons;
	public int[] lats;
	
	private BusDetailObj(Parcel in) {
		readFromParcel(in);
	}
	
	public BusDetailObj( int RT,
			 			 String RD,
			 			 String BN,
			 			 int  SX,
			 			 int SY,
			 			 String SSN,
			 			 int DX, 
			 			 int DY,
			 			 String DSN,
			 			 int[] lons,
			 			 int[] lats)
	{
		this.RT = RT;
		this.RD = RD;
		this.BN = BN;	
		this.SX = SX;
		this.SY = SY;
		this.SSN = SSN;
		this.DX = DX;
		this.DY = DY;
		this.DSN = DSN;
		this.lons = lons;
		this.lats = lats;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public void readFromParcel(Parcel in) {
		RT = in.readInt();
		RD = in.readString();
		BN = in.readString();
		SX = in.readInt();
		SY = in.readInt();
		SSN = in.readString();
		DX = in.readInt();
		DY = in.readInt();
		DSN = in.readString();
		// Arrays are allocated only when the count is positive and the remaining bytes could hold
		// two int arrays of that size (length <= dataAvail / 8); for example, 10 points need at
		// least 80 bytes. Otherwise lons and lats keep their current values, which are null on a
		// fresh object.
		int length = in.readInt();	
		
		if( length > 0 && length <= in.dataAvail() / 8 )
		{
			lons = new int[ length ];
			lats =  new int[ length ];
		
		
			in.readIntArray( lons );
			in.readIntArray( lats );
		}
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt( RT);
		out.writeString( RD );
		out.writeString(BN);
		out.writeInt( SX );
		out.writeInt( SY );
		out.writeString( SSN ); 
		out.writeInt( DX );
		out.writeInt( DY );
		out.writeString( DSN );
		// lats is written with the length taken from lons, so the two arrays are expected to match
		// in length, and lats must be non-null whenever lons is.
		if( lons != null)
		{
			out.writeInt( lons.length );
			out.writeIntArray( lons );
			out.writeIntArray( lats ); 
		}
		else
			out.writeInt( 0 );
	}

	public static final Parcelable.Creator<BusDetailObj> CREATOR = new Creator<BusDetailObj>()
	{
		
		@Override
		public BusDetailObj[] newArray(int size) {
			return new BusDetailObj[size];
		}
		

		@Override
		public BusDetailObj createFromParcel(Parcel in) {
			return new BusDetailObj(in);
		}
	};

}
