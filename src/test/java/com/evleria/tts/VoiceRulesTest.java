package com.evleria.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evleria.navi.pub.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import org.junit.Test;

public class VoiceRulesTest {

	/** The voice indexes hold numbers least significant byte first; shorts and chars are unsigned. */
	@Test
	public void indexNumbersAreReadLittleEndian() throws Exception {
		LittleEndianInputStream in = new LittleEndianInputStream(new ByteArrayInputStream(
				new byte[] { 0x78, 0x56, 0x34, 0x12, (byte) 0xff, (byte) 0xff, 0x2d, 0x4e, 7 }));
		assertEquals(0x12345678, in.readInt());
		assertEquals(65535, in.readUnsignedShort());
		assertEquals('中', in.readChar());
		try {
			in.readInt();
			fail("a cut-off index must not read as a number");
		} catch (EOFException expected) {
		}
	}
}
