package com.evleria.specialtopic.protocol;

/** The answer to a Requestor: its body as read. */
public class Responsor {
	public void setData(byte[] data) {
	}
}
