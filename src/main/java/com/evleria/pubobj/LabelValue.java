/*
 * Pairs a label string with a value string; both are public and mutable after construction.
 */
package com.evleria.pubobj;

public class LabelValue {
	
	public LabelValue(String label ,String value){
		this.label = label;
		this.value = value;
	}
	public String label = null;
	public String value = null;
}
