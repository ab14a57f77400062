package com.evleria.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native speech engine "tts2"/"tts2_u" (libtts2.so) behind com.evleria.tts.TTSEngine.
 * It speaks only with a voice pack: the source directory must hold the pack's Resource.irf. gen()
 * writes the prompt as a WAV clip (16 kHz mono, 16-bit, 200 ms of silence per character; it has no
 * voice to render) to the destination directory as "<id>.dat", the file the program plays, and keeps
 * the prompts in the order it spoke them.
 */
@Implements(className = "com.evleria.tts.TTSEngine")
public class ShadowTTSEngine {
	private static final int RATE = 16000;
	private static String srcDir, desDir;
	private static final List<String> spoken = new ArrayList<String>();

	@Resetter
	public static synchronized void reset() {
		srcDir = null;
		desDir = null;
		spoken.clear();
	}

	/** The prompts generated so far, oldest first. */
	public static synchronized List<String> spoken() {
		return new ArrayList<String>(spoken);
	}

	@Implementation
	protected static synchronized int gen(String words, int id) {
		if (srcDir == null || desDir == null || !new File(srcDir, "Resource.irf").isFile()) {
			return 0;
		}
		int data = words.length() * RATE / 5 * 2;
		byte[] wav = new byte[44 + data];
		put(wav, 0, "RIFF", 36 + data);
		put(wav, 8, "WAVEfmt ", 16);
		le(wav, 20, 1 | (1 << 16)); // PCM, mono
		le(wav, 24, RATE);
		le(wav, 28, RATE * 2);
		le(wav, 32, 2 | (16 << 16)); // block align, bits
		put(wav, 36, "data", data);
		try {
			FileOutputStream out = new FileOutputStream(new File(desDir, id + ".dat"));
			out.write(wav);
			out.close();
		} catch (IOException e) {
			return 0;
		}
		spoken.add(words);
		return 1;
	}

	private static void put(byte[] b, int at, String tag, int value) {
		for (int i = 0; i < tag.length(); i++) {
			b[at + i] = (byte) tag.charAt(i);
		}
		le(b, at + tag.length(), value);
	}

	private static void le(byte[] b, int at, int v) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (v >> (8 * i));
		}
	}

	@Implementation
	protected static synchronized void clean() {
		srcDir = null;
		desDir = null;
	}

	@Implementation
	protected static synchronized void setsrcdir(String dir) {
		srcDir = dir;
	}

	@Implementation
	protected static synchronized void setdesdir(String dir) {
		desDir = dir;
	}

	@Implementation
	protected static void setParam(int key, int value) {
	}
}
