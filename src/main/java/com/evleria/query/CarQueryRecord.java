/*
 * Plain holder for four strings (province, number, undeal, point), plus one static slot for
 * sharing a record; getInstance returns null until setInstance stores one.
 */
package com.evleria.query;

public class CarQueryRecord {
	
private String province, number,undeal, point;
	
	
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUndeal() {
		return undeal;
	}

	public void setUndeal(String undeal) {
		this.undeal = undeal;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public static CarQueryRecord getInstance() {
		return instance;
	}

	public static void setInstance(CarQueryRecord instance) {
		CarQueryRecord.instance = instance;
	}

	private static CarQueryRecord instance;
	
	
	
}
