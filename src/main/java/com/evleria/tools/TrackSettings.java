package com.evleria.tools;

/**
 * The bound car device: the terminal token that the car-device server gave at binding
 * (ChewaysManualBindAct), which the remote camera and photo screens send.
 */
public class TrackSettings {

	/** The terminal token of the bound device; empty while no device is bound. */
	public static String deviceId = "";
}
