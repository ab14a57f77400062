/*
 * Holds two public strings; the constructor puts its label argument in first and its value
 * argument in second.
 */
package com.evleria.pubobj;

public class StringTuple {
	public String first;
	public String second;
	
	public StringTuple(String label, String value) {
		first = label;
		second = value;
	}
}
