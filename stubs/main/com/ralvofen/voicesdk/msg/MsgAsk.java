// Stand-in for the voice-recognition SDK (com.ralvofen.voicesdk): a message to the voice-grammar
// server. Its raw data is the JSON text in UTF-8. Only the members that ViaVoiceRecognizer uses.
package com.ralvofen.voicesdk.msg;

import org.json.JSONObject;

import java.nio.charset.Charset;

public class MsgAsk {
	private final JSONObject body;

	public MsgAsk(JSONObject body) {
		this.body = body;
	}

	public byte[] prepareRawData() {
		return body == null ? null : body.toString().getBytes(Charset.forName("UTF-8"));
	}
}
