package com.evleria.specialtopic.protocol;

/** The request of one image. */
public class ImageRequestor extends Requestor {
	public ImageRequestor(String url) {
		super(url);
	}
}
