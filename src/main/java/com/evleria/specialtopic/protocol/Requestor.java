package com.evleria.specialtopic.protocol;

/** A request of the topic layers' network layer: the address it fetches. */
public class Requestor {
	private final String url;

	public Requestor(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}
}
