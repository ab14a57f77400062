/*
 * Encrypts and decrypts text with DES in CBC mode with PKCS5 padding, using a key built from the
 * fixed KEY string and the same fixed IV in both directions. encrypt returns the ciphertext as
 * uppercase hex through toHex, and decrypt reverses it through hexToBytes, so each pair of methods
 * must stay in step. runDemo round-trips a sample record and prints the source, the hex ciphertext
 * and the decrypted text.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher2 {
	private static String KEY = "PLACEHOLDER_DES_KEY";

	/**
	 * Null text returns the empty string rather than throwing; every other failure propagates as
	 * an exception.
	 */
	public static String encrypt(String text) throws Exception {
		String result = "";
		final SecretKeyFactory factory;
		final DESKeySpec desKey ;
		if (text == null)
			return result;
		final IvParameterSpec iv = new IvParameterSpec(
				new byte[8]);
		factory = SecretKeyFactory.getInstance("DES");
		// DESKeySpec takes the first eight bytes of the UTF-8 key string and throws if there are
		// fewer than eight.
		desKey = new DESKeySpec(KEY.getBytes("utf-8"));
		factory.generateSecret(desKey);
		final SecretKey secretKey = factory
				.generateSecret(desKey);
		final SecretKeySpec keySpec = new SecretKeySpec(
				secretKey.getEncoded(), "DES");
		final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
		final byte[] encrypted = cipher.doFinal(text
				.getBytes("utf-8"));
		result = toHex(encrypted);
		return result;
	}

	public static String decrypt(String hex) throws Exception {
		final byte[] encrypted = hexToBytes(hex);
		final IvParameterSpec iv = new IvParameterSpec(
				new byte[8]);
		final SecretKeyFactory factory = SecretKeyFactory
				.getInstance("DES");
		final DESKeySpec desKey = new DESKeySpec(KEY.getBytes("utf-8"));
		factory.generateSecret(desKey);
		final SecretKey secretKey = factory
				.generateSecret(desKey);
		final SecretKeySpec keySpec = new SecretKeySpec(
				secretKey.getEncoded(), "DES");
		final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
		final byte[] decrypted = cipher.doFinal(encrypted);
		return new String(decrypted, "utf-8");
	}

	/**
	 * Each byte becomes exactly two uppercase hex digits, masked to 0–255 first so negative bytes
	 * don't sign-extend: -1 gives FF and 10 gives 0A.
	 */
	public static String toHex(byte[] bytes) {
		final StringBuffer buffer = new StringBuffer();
		String s;
		for (int i = 0; i < bytes.length; i++) {
			s = Integer.toHexString(0xFF & bytes[i]);
			if (s.length() == 1)
				s = new StringBuilder(String.valueOf('0')).append(s).toString();
			buffer.append(s.toUpperCase());
		}
		return buffer.toString();
	}

	/**
	 * Reads two hex digits per byte, high digit first: "0A" gives 10 and "FF" gives 255 cast to
	 * -1. Empty input returns null, an odd trailing digit is ignored, and a non-hex character
	 * throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex.length() < 1)
			return null;
		final byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length() / 2; i++)
			bytes[i] = (byte) (16 * Integer.parseInt(
					hex.substring(i * 2, 1 + i * 2), 16) + Integer
					.parseInt(hex.substring(1 + i * 2, 2 + i * 2), 16));

		return bytes;
	}

	public static void runDemo(String[] args) {
		String source = "000000000000001,000000000000002|0000-00-00 00:00:00,0.0,0.0,0.0,0,0|460,10000,3,10000,85|02:00:00:00:00:01,-39,sample_ap*02:00:00:00:00:02,-63,SampleWifi*02:00:00:00:00:03,-64,SampleGuest**";

		System.out.println("源码：" + source);
		try {
			String rs_decry = encrypt(source);
			System.out.println(rs_decry);
			String rs = decrypt(rs_decry);
			System.out.println("明码：" + rs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
