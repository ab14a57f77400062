package com.evleria.stubs;

/** Stand-in server handlers: the bus plan, line, station and route servers. */
public class BusHandlers {
	public static void register(StandInServer server) throws Exception {
	}
}
