/*
 * Holds one verification-code reply; requestVerificationCode fills every field from the server
 * JSON, using defaults for missing keys.
 */
package com.evleria.fee;

import java.io.Serializable;

public class VerificationResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public String result = "";// 表示下发短信是否成功
	public String code = "";// 错误码
	public String message = "";// 具体错误描述信息
	public String timestamp = "";// 服务器时间

	public VerificationResult() {
	}
}
