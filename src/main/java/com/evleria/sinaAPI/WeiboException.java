package com.evleria.sinaAPI;

/**
 * This extends Throwable, not Exception, so catch (Exception) blocks do not catch it.
 */
public class WeiboException extends Throwable {
	private static final long serialVersionUID = 1L;

	// 错误码
	private int errorCode;

	// 错误描述
	private String detail;

	/**
	 * 构造一个错误对象
	 * 
	 * @param message
	 *            错误简式描述
	 * @param errorCode
	 *            错误码
	 * @param detail
	 *            错误详细描述
	 */
	public WeiboException(String message, int errorCode, String detail) {
		super(message);
		this.errorCode = errorCode;
		this.detail = detail;
	}

	/**
	 * 获取错误代码
	 */
	int getErrorCode() {
		return errorCode;
	}

	/**
	 * 获取错误详细描述
	 */
	String getDetail() {
		return detail;
	}
}
