package com.evleria.fee;

/**
 * The answer to a purchase or cancel request (PurchaseRequester): the server's version, result,
 * code, message, time stamp and type, the phone number (mdn), and the order's status (0 ordered,
 * 3 cancelled, -1 none).
 */
public class PurchaseResult {
	public String version;
	public int status;
	public boolean result;
	public int code;
	public String message;
	public String timestamp;
	public int type;
	public String mdn;
}
