/*
 * Fixed settings for the network statistics code.
 */
package com.mellerex.network.util;

public final class Constants
{
	public static final boolean DEBUG = false;
	
	/**
	 * Sent as the sdkVersion parameter in base batch uploads.
	 */
	public static final String SDK_VERSION = "A1.0.0.1";
	
	public static final int THREAD_NUM = 2;
	
	public static final int RECEIVE_VERIFYFACTOR = 290;
	
	public static final int TRANSMIT_VERIFY_FACTOR = 290;
	
	public static final String BATCH_STAT_URL = "http://upload.stats.example/statisGether/androidGzipGether.html";
}
