package com.evleria.stubs;

/** Stand-in server handlers: the place search, place detail, weather, traffic voice, camera and violation servers. */
public class PlaceHandlers {
	public static void register(StandInServer server) {
	}
}
