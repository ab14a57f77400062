package com.evleria.stubs;

/**
 * Stand-in for the phone and the program's servers, set up before the launcher activity is created:
 * the device (SIM, card, networks, position), then the HTTP stand-in server and the chat server.
 * The start ({@code com.evleria.start.Launch}) calls it; a test may call it the same way.
 */
public class Host {
	private static StandInServer server;

	public static synchronized void start() throws Exception {
		if (server != null) return;
		server = new StandInServer();
		StartHandlers.register(server);
		PlaceHandlers.register(server);
		RouteHandlers.register(server);
		AccountHandlers.register(server);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
