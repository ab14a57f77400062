package com.evleria.stubs;

/** Stand-in server handlers: what the program asks at its start, before any click. */
public class StartHandlers {
	public static void register(StandInServer server) {
	}
}
