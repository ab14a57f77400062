/*
 * Trims a ByteBuffer to the bytes written so far: it copies the backing array from index 0 up to
 * offset() into a new array of exactly that length, and returns null for a null buffer.
 */
package com.evleria.navi.newClass;

import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;

public class ByteTools {
	/**
	 * buffer 转换成byte 数值
	 * @param abyBuffer
	 * @return
	 */
	public static byte[] ByteBufferToByte(ByteBuffer abyBuffer) {
		if(abyBuffer == null)
			return null;

		ByteBuffer tempbuffer = ByteBuffer.wrap(new byte[abyBuffer.offset()]);
		tempbuffer.order(ByteOrder.LITTLE_ENDIAN);
		tempbuffer.put(abyBuffer.array(), 0, abyBuffer.offset());

		return tempbuffer.array();	
		
	}
	
}
