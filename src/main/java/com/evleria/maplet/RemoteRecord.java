package com.evleria.maplet;

import unnamed.EndianByteBuffer;

public class RemoteRecord extends NamedValue {
	public int width;
	public int height;
	public int y;
	public int offsetY;
	public int x;
	public int zoom;
	public int id;

	public RemoteRecord() {

	}

	/**
	 * Fields are read in this fixed order and width. A zero string length leaves name null.
	 */
	public RemoteRecord(EndianByteBuffer buffer) {
		zoom = buffer.readInt();
		type = buffer.readUnsignedShort();
		x = buffer.readInt();
		y = buffer.readInt();
		offsetY = buffer.readInt();
		width = buffer.readInt();
		height = buffer.readUnsignedShort();

		int length = buffer.readUnsignedByte();
		if (length > 0)
			name = buffer.readString(length);
	}
}
