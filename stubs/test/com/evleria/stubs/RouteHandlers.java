package com.evleria.stubs;

/** Stand-in server handlers: the route, guidance-data, bus and subway servers. */
public class RouteHandlers {
	public static void register(StandInServer server) {
	}
}
