package com.evleria.specialtopic.protocol;

/** An image answer: the image file's bytes. */
public class ImageResponse extends Responsor {
	public byte[] imageData;

	@Override
	public void setData(byte[] data) {
		imageData = data;
	}
}
