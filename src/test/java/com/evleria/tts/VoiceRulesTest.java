package com.evleria.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evleria.navi.pub.LittleEndianInputStream;
import com.evleria.tts.download.TtsDownloadItem;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {

	/**
	 * The pack list: a pack whose directory would leave the voice data directory is dropped, an
	 * installed version older than the listed one asks for an update, and merging with the list on
	 * the phone keeps what the phone has installed (matched by name).
	 */
	@Test
	public void packListRules() throws Exception {
		String xml = "<ttsdata ver=\"2\"><tts ver=\"2.0\" current=\"1.0\"><name>A</name><filename>a</filename><fileSize>x</fileSize>"
				+ "<downloaded></downloaded></tts><tts ver=\"2.0\"><name>B</name><filename>../b</filename></tts>"
				+ "<tts ver=\"2.0\"><name>C</name><filename>c</filename><downloaded>0</downloaded></tts></ttsdata>";
		VoiceManifest list = TTSListActivity.TtsListStore.parseList(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(2, list.downloads.size());
		TtsDownloadItem a = list.downloads.get(0), c = list.downloads.get(1);
		assertEquals(TTSListActivity.TTS_DATA_DIR + "a", a.saveDir);
		assertTrue(a.needsUpdate && a.downloaded && a.size == 0);
		assertFalse(c.needsUpdate || c.downloaded);
		TtsDownloadItem onPhone = new TtsDownloadItem();
		onPhone.name = "C";
		onPhone.currentVersion = "1.0";
		onPhone.downloaded = true;
		TTSListActivity.TtsListStore.mergeLocalState(list.downloads, new ArrayList<TtsDownloadItem>(Arrays.asList(onPhone)));
		assertTrue(c.downloaded && c.needsUpdate && c.currentVersion.equals("1.0"));
	}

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
