package unnamed;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher2 {
	private static String KEY = "PLACEHOLDER_DES_KEY";

	public static String encrypt(String text) throws Exception {
		String result = "";
		final SecretKeyFactory localSecretKeyFactory;
		final DESKeySpec localDESKeySpec ;
		if (text == null)
			return result;
		final IvParameterSpec localIvParameterSpec = new IvParameterSpec(
				new byte[8]);
		localSecretKeyFactory = SecretKeyFactory.getInstance("DES");
		localDESKeySpec = new DESKeySpec(KEY.getBytes("utf-8"));
		localSecretKeyFactory.generateSecret(localDESKeySpec);
		final SecretKey localSecretKey = localSecretKeyFactory
				.generateSecret(localDESKeySpec);
		final SecretKeySpec localSecretKeySpec = new SecretKeySpec(
				localSecretKey.getEncoded(), "DES");
		final Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		localCipher.init(Cipher.ENCRYPT_MODE, localSecretKeySpec, localIvParameterSpec);
		final byte[] arrayOfByte = localCipher.doFinal(text
				.getBytes("utf-8"));
		result = toHex(arrayOfByte);
		return result;
	}

	public static String decrypt(String hex) throws Exception {
		final byte[] arrayOfByte1 = hexToBytes(hex);
		final IvParameterSpec localIvParameterSpec = new IvParameterSpec(
				new byte[8]);
		final SecretKeyFactory localSecretKeyFactory = SecretKeyFactory
				.getInstance("DES");
		final DESKeySpec localDESKeySpec = new DESKeySpec(KEY.getBytes("utf-8"));
		localSecretKeyFactory.generateSecret(localDESKeySpec);
		final SecretKey localSecretKey2 = localSecretKeyFactory
				.generateSecret(localDESKeySpec);
		final SecretKeySpec localSecretKeySpec = new SecretKeySpec(
				localSecretKey2.getEncoded(), "DES");
		final Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		localCipher.init(Cipher.DECRYPT_MODE, localSecretKeySpec, localIvParameterSpec);
		final byte[] arrayOfByte2 = localCipher.doFinal(arrayOfByte1);
		return new String(arrayOfByte2, "utf-8");
	}

	public static String toHex(byte[] bytes) {
		final StringBuffer localStringBuffer = new StringBuffer();
		String s;
		for (int i = 0; i < bytes.length; i++) {
			s = Integer.toHexString(0xFF & bytes[i]);
			if (s.length() == 1)
				s = new StringBuilder(String.valueOf('0')).append(s).toString();
			localStringBuffer.append(s.toUpperCase());
		}
		return localStringBuffer.toString();
	}

	public static byte[] hexToBytes(String hex) {
		if (hex.length() < 1)
			return null;
		final byte[] arrayOfByte = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length() / 2; i++)
			arrayOfByte[i] = (byte) (16 * Integer.parseInt(
					hex.substring(i * 2, 1 + i * 2), 16) + Integer
					.parseInt(hex.substring(1 + i * 2, 2 + i * 2), 16));

		return arrayOfByte;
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
