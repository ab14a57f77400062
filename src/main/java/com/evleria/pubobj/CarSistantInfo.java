package com.evleria.pubobj;

import java.io.Serializable;

/**
 * The car assistant product as the server describes it (ProductBanners): its name, id, text,
 * price, service phone, type (the product's state as the server gives it, -1 unknown), the
 * card page and the background and icon images. Passed to CarSistantAct in the intent.
 */
public class CarSistantInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String productName;
	public String productId;
	public String description;
	public String price;
	public String phone;
	public int type = -1;
	public String cardUrl;
	public String bgImg;
	public String iconImg;
}
