package com.evleria.stubs;

/** Stand-in server handlers: the account, order, points, backup, download, update, push, ad, feedback, sharing and car-device servers. */
public class AccountHandlers {
	public static void register(StandInServer server) {
	}
}
