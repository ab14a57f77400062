package com.evleria.pubobj;

/**
 * A banner of the places-around screen, as the server's list gives it: its id and type, the
 * title and image shown, and the action a tap starts (actionType, actionUrl).
 */
public class BannerItem {
	public String id;
	public int type;
	public String title;
	public String imageUrl;
	public int actionType;
	public String actionUrl;
}
