/*
 * Encrypts and decrypts strings with DES/CBC/PKCS5Padding and an 8-byte zero IV, using a key built
 * from the UTF-8 bytes of either a caller key or DEFAULT_KEY. Each of the four cipher methods
 * builds its key through SecretKeyFactory and wraps the encoded bytes in a SecretKeySpec. It then
 * runs a single doFinal, and ciphertext travels as uppercase hex through bytesToHex and
 * hexToBytes. Text is encoded and decoded as UTF-8 in both directions, so non-ASCII text survives
 * a round trip under the same key. main runs one round trip with the default key and prints each
 * stage.
 */
package com.evleria.tools;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCrypto {

	/**
	 * The key used by encryptWithDefaultKey and decryptWithDefaultKey, so hex made by one can be
	 * read by the other.
	 */
	private static String DEFAULT_KEY = "PLACEHOLDER_DES_KEY";

	/**
	 * The plaintext comes first and the key second, which is the reverse of the argument order in
	 * AesCrypto.
	 */
	public static String encrypt(String mPassword, String key) throws Exception {
		// The IV is eight zero bytes, matching the DES block size, and every decrypt method builds
		// the same IV, so output from either encrypt method decrypts under the matching key.
		IvParameterSpec iv = new IvParameterSpec(new byte[8]);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// DESKeySpec reads only the first 8 bytes of the key and throws InvalidKeyException if it
		// has fewer than 8.
		DESKeySpec mDesKeySpec = new DESKeySpec(key.getBytes("utf-8"));
		keyFactory.generateSecret(mDesKeySpec);
		SecretKey mSecretKey = keyFactory.generateSecret(mDesKeySpec);

		SecretKeySpec mKey = new SecretKeySpec(mSecretKey.getEncoded(), "DES");

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, mKey, iv);
		// PKCS5 padding rounds the output up to the next multiple of 8 bytes: 5 bytes become 8,
		// and 8 bytes become 16. The hex form then doubles that, so 16 bytes become 32 characters.
		byte mEncryptByte[] = cipher.doFinal(mPassword.getBytes("utf-8"));

		return bytesToHex(mEncryptByte);

	}
	
	public static String encryptWithDefaultKey(String mPassword) throws Exception {
		IvParameterSpec iv = new IvParameterSpec(new byte[8]);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		DESKeySpec mDesKeySpec = new DESKeySpec(DEFAULT_KEY.getBytes("utf-8"));
		keyFactory.generateSecret(mDesKeySpec);
		SecretKey mSecretKey = keyFactory.generateSecret(mDesKeySpec);

		SecretKeySpec mKey = new SecretKeySpec(mSecretKey.getEncoded(), "DES");

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, mKey, iv);
		byte mEncryptByte[] = cipher.doFinal(mPassword.getBytes("utf-8"));

		return bytesToHex(mEncryptByte);

	}

	public static String decrypt(String mEncryptPassword, String mEncryptKey)
			throws Exception {
		// An empty hex string makes hexToBytes return null, and that null is what reaches doFinal.
		byte[] mEncryptPasswordByte = hexToBytes(mEncryptPassword);

		IvParameterSpec iv = new IvParameterSpec(new byte[8]);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		DESKeySpec mDesKeySpec = new DESKeySpec(mEncryptKey.getBytes("utf-8"));
		keyFactory.generateSecret(mDesKeySpec);
		SecretKey mSecretKey = keyFactory.generateSecret(mDesKeySpec);

		SecretKeySpec mKey = new SecretKeySpec(mSecretKey.getEncoded(), "DES");

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, mKey, iv);

		// A wrong key or altered ciphertext usually fails the padding check here and throws,
		// instead of returning text.
		byte mDecryptPasswordByte[] = cipher.doFinal(mEncryptPasswordByte);

		// Decoding as UTF-8 matches the encoding used by both encrypt methods.
		return new String(mDecryptPasswordByte, "utf-8");
	}

	public static String decryptWithDefaultKey(String mEncryptPassword)
			throws Exception {
		byte[] mEncryptPasswordByte = hexToBytes(mEncryptPassword);

		IvParameterSpec iv = new IvParameterSpec(new byte[8]);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		DESKeySpec mDesKeySpec = new DESKeySpec(DEFAULT_KEY.getBytes("utf-8"));
		keyFactory.generateSecret(mDesKeySpec);
		SecretKey mSecretKey = keyFactory.generateSecret(mDesKeySpec);

		SecretKeySpec mKey = new SecretKeySpec(mSecretKey.getEncoded(), "DES");

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, mKey, iv);

		byte mDecryptPasswordByte[] = cipher.doFinal(mEncryptPasswordByte);

		return new String(mDecryptPasswordByte, "utf-8");
	}
	
	public static String bytesToHex(byte aByteArray[]) {
		StringBuffer sbResult = new StringBuffer();
		for (int iIndex = 0; iIndex < aByteArray.length; iIndex++) {
			// Masking with 0xFF maps the signed byte to the range 0–255, so -1 gives "ff". A
			// single digit such as "a" for 10 is padded to "0a" and then uppercased, giving "0A".
			String sTmp = Integer.toHexString(0xFF & aByteArray[iIndex]);
			if (sTmp.length() == 1) {
				sTmp = "0" + sTmp;
			}

			sTmp = sTmp.toUpperCase();
			sbResult.append(sTmp);
		}
		return sbResult.toString();

	}

	public static byte[] hexToBytes(String aHex) {
		// An empty string yields null rather than an empty array.
		if (aHex.length() < 1)
			return null;
		byte[] result = new byte[aHex.length() / 2];
		for (int i = 0; i < aHex.length() / 2; i++) {
			// The high digit is multiplied by 16 and the low digit added. "7F" gives 7*16+15 =
			// 127, while "FF" gives 255, which the cast turns into -1. An odd final character is
			// ignored.
			int hight = Integer.parseInt(aHex.substring(i * 2, i * 2 + 1), 16) * 16;
			int low = Integer.parseInt(aHex.substring(i * 2 + 1, i * 2 + 2), 16);
			result[i] = (byte) (hight + low);
		}

		return result;
	}
	
	public static void main(String[] args) {
		String src = "460000000000000,990000000000000|0000-00-00 00:00:00,0.0,0.0,0.0,0,0|460,10000,3,10001,85|02:00:00:00:00:01,-39,ExampleHome*02:00:00:00:00:02,-63,ExampleMobile*02:00:00:00:00:03,-63,ExampleMobileTest*02:00:00:00:00:04,-63,ExampleGuest*02:00:00:00:00:05,-64,ExamplePC*02:00:00:00:00:06,-76,ExamplePC*02:00:00:00:00:07,-77,ExampleMobile*02:00:00:00:00:08,-79,ExampleGuest*02:00:00:00:00:09,-80,ExampleMobileTest**";
		System.out.println("源码："+src);
		try {
			String enStr = encryptWithDefaultKey(src);
			System.out.println(enStr);
			String deStr = decryptWithDefaultKey(enStr);
			System.out.println("明码：" + deStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
