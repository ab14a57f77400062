// Stand-in for the billing SDK's answer object (com.welravia.inapppaylib), which the SDK hands to
// the caller's Handler in msg.obj. Only the member the callers read.
package com.welravia.inapppaylib.bean.response;

public class BaseResponse {
	private final String resMessage;

	public BaseResponse(String resMessage) {
		this.resMessage = resMessage;
	}

	public String getRes_message() {
		return resMessage;
	}
}
