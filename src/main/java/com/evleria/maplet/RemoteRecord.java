package com.evleria.maplet;

import unnamed.EndianByteBuffer;

public class RemoteRecord extends NamedValue {
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public int level;
	public int zoom;

	public RemoteRecord() {

	}

	/**
	 * Fields are read in this fixed order and width. A zero string length leaves text null.
	 */
	public RemoteRecord(EndianByteBuffer buffer) {
		zoom = buffer.readInt();
		type = buffer.readUnsignedShort();
		level = buffer.readInt();
		offsetX = buffer.readInt();
		offsetY = buffer.readInt();
		width = buffer.readInt();
		height = buffer.readUnsignedShort();

		int length = buffer.readUnsignedByte();
		if (length > 0)
			text = buffer.readString(length);
	}
}
