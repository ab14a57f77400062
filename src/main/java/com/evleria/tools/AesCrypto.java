/*
 * Encrypts and decrypts strings with a 128-bit AES key derived from a passphrase, and carries the
 * ciphertext as uppercase hex. encrypt and decrypt both turn the passphrase bytes into a key
 * through generateKey, then run aesEncrypt or aesDecrypt, then convert with bytesToHex or
 * hexToBytes. Given the same passphrase, decrypt reverses encrypt. toHex and fromHex use the same
 * hex coding on plain text, with no encryption.
 */
package com.evleria.tools;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

	private static final String HEX_CHARS = "0123456789ABCDEF";
	private static final String DEFAULT_KEY = "PLACEHOLDER_AES_KEY";

	/**
	 * AES加密
	 * 
	 * @param key
	 *            明文密码
	 * @param st
	 *            明文内容
	 * @return 密文内容
	 */
	public static String encrypt(String key, String st) throws Exception {
		// A null or empty passphrase falls back to DEFAULT_KEY. decrypt applies the same rule, so
		// both directions derive the same key.
		if (key == null || key.equals(""))
			key = DEFAULT_KEY;

		// key.getBytes() and st.getBytes() use the platform default charset, so the bytes of
		// non-ASCII text depend on the device's default encoding.
		byte[] rawKey = generateKey(key.getBytes());
		byte[] result = aesEncrypt(rawKey, st.getBytes());
		return bytesToHex(result);
	}

	/**
	 * AES解密
	 * 
	 * @param key
	 *            明文密码
	 * @param st
	 *            密文内容
	 * @return 明文内容
	 */
	public static String decrypt(String key, String st) throws Exception {
		if (key == null || key.equals(""))
			key = DEFAULT_KEY;

		byte[] rawKey = generateKey(key.getBytes());
		byte[] enc = hexToBytes(st);
		byte[] result = aesDecrypt(rawKey, enc);
		return new String(result);
	}

	/**
	 * 生成密钥
	 */
	private static byte[] generateKey(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		// The key bytes come from a SHA1PRNG generator seeded with the passphrase, and encrypt and
		// decrypt rely on the same seed giving the same 16-byte key.
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}

	/**
	 * AES加密
	 */
	private static byte[] aesEncrypt(byte[] raw, byte[] content)
			throws Exception {

		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// The bare "AES" transformation takes the provider's default mode and padding, and
		// aesDecrypt requests the same string so the two match.
		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(content);

		return encrypted;
	}

	/**
	 * AES解密
	 */
	private static byte[] aesDecrypt(byte[] raw, byte[] content)
			throws Exception {

		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(content);

		return decrypted;
	}

	/**
	 * 取得字符串十六进制
	 */
	public static String toHex(String str) {
		byte[] st = str.getBytes();
		return bytesToHex(st);
	}

	/**
	 * 十六进制转字符串
	 */
	public static String fromHex(String hex) {
		byte[] enc = hexToBytes(hex);
		return new String(enc);
	}

	/**
	 * 十六进制转字节
	 */
	public static byte[] hexToBytes(String hex) {
		// Each pair of hex characters becomes one byte, and halving the length drops an odd
		// trailing character. For example, "0AF" yields one byte, 0x0A.
		byte[] bts = new byte[hex.length() / 2];
		for (int i = 0; i < bts.length; i++) {
			bts[i] = (byte) Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16)
					.intValue();
		}
		return bts;
	}

	/**
	 * 字节取十六进制
	 */
	public static String bytesToHex(byte[] buf) {
		// A null array gives an empty string instead of an exception.
		if (buf == null) {
			return "";
		} else {
			StringBuffer result = new StringBuffer(2 * buf.length);
			for (int i = 0; i < buf.length; i++) {
				appendHex(result, buf[i]);
			}

			return result.toString();
		}
	}

	/**
	 * 追加字节的十六进制
	 */
	private static void appendHex(StringBuffer sb, byte b) {
		// The nibble is masked after the shift, so a negative byte such as -1 gives index 15 twice
		// ("FF") rather than a negative index.
		sb.append(HEX_CHARS.charAt((b >> 4) & 0x0f)).append(
				HEX_CHARS.charAt(b & 0x0f));
	}

}
