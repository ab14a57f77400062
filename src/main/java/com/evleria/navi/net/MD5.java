/*
 * Hashes the string's UTF-8 bytes with the platform MessageDigest.
 */
package com.evleria.navi.net;

import java.security.MessageDigest;

/**
 * 计算字符串的MD5摘要，结果为32位大写十六进制串。
 */
public class MD5 {

	public String getMD5ofStr(String inbuf) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inbuf.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps each byte in 0..255, so -1 prints "FF" as two digits.
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null input, surfaces as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
