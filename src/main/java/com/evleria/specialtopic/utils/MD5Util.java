package com.evleria.specialtopic.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits: of a string's UTF-8 bytes, of a file, of a byte array.
 * A file that can't be read gives null.
 */
public class MD5Util {

	public static String getStringMD5(String text) {
		try {
			return getByteArrayMD5(text.getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	public static String getByteArrayMD5(byte[] data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHex(digest.digest(data));
		} catch (Exception e) {
			return null;
		}
	}

	public static String getFileMD5(String path) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				digest.update(buffer, 0, n);
			}
			in.close();
			return toHex(digest.digest());
		} catch (Exception e) {
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
