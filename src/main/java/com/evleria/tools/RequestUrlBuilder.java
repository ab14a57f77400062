/*
 * Builds the payment page URL on the order server, with each query value encoded by Uri.encode.
 */
package com.evleria.tools;

import android.net.Uri;

public class RequestUrlBuilder {

	/**
	 * 订单的支付页面地址（订单服务器上），带订单号、手机号和产品号
	 */
	public String buildRequestUrl(String orderNo, String phone, String productId) {
		return ServerUrls.getInstance().getNmscOrderServer() + "pay?orderNo=" + Uri.encode(orderNo)
				+ "&phone=" + Uri.encode(phone) + "&productId=" + Uri.encode(productId);
	}
}
