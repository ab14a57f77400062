package com.evleria.maplet;

/**
 * Base record with an int type and optional name, extended by RemoteRecord.
 */
public class NamedValue {
	public int type;
	public String name;
}
