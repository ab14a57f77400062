/*
 * Holds one car's plate, plate serial, VIN and state, and two cars count as equal when their
 * plates are equal.
 */
package com.evleria.widget;

public class CarInfo {
	public String plate;
	public String plateSerial;
	public String vin;
	public int state;
	
	public boolean isDefault(){
		return state==1;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == this) return true;
		if(o instanceof CarInfo){
			return ((CarInfo)o).plate.equals(plate);
		}
		return false;
	}
}
