package com.evleria.stubs;

/** Stand-in server handlers: the subway server. */
public class SubwayHandlers {
	public static void register(StandInServer server) throws Exception {
	}
}
