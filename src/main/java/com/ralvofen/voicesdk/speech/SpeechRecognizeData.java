package com.ralvofen.voicesdk.speech;

/** speech recognize data **/
public class SpeechRecognizeData {
	/**
	 * epStatus; // End point status
		int recogStatus; // Recognition status
		int errCode; // Error code
		String errStr; // Error string
	 */
	public int epStatus;
	/**
	 * Plain holder; fields start at zero and null, and nothing here checks them.
	 */
	public int errCode;
	public String errStr;
	public int recogStatus;
}
