/*
 * Encrypts and decrypts UTF-8 text with DES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as an uppercase hex string. encrypt turns the text into bytes, ciphers them and hands
 * the result to toHex. decrypt goes the other way, through fromHex and the cipher and back to
 * UTF-8 text. Both methods build the key the same way from the static key field and use the same
 * eight-byte IV, so a string decrypts only with the key and IV it was encrypted with. main runs
 * one round trip and prints each stage.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
	
	 /**
	  * DESKeySpec reads only the first eight UTF-8 bytes of this string, so characters after the
	  * eighth byte do not change the key.
	  */
	 private static String key="YOUR_DES_KEY"; //长度不能够小于8位 
	  
	 public static String encrypt(String message) throws Exception { 
		  byte[] bytesrc =message.getBytes("utf-8");


		  // Eight bytes is the DES block size, and decrypt must build an identical IV for CBC to
		  // undo the chaining.
		  IvParameterSpec iv = new IvParameterSpec(new byte[8]); 
		  SecretKeyFactory factory = SecretKeyFactory.getInstance("DES"); 

		  DESKeySpec desKey = new DESKeySpec(key.getBytes("utf-8")); 
		  factory.generateSecret(desKey);
		  
		  
		  SecretKey secretKey = factory.generateSecret(desKey); 
		  // The factory's key bytes are wrapped again as a plain SecretKeySpec, which is the form
		  // handed to Cipher.init.
		  SecretKeySpec key2 = new SecretKeySpec(secretKey.getEncoded(), "DES"); 
		  Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
		  cipher.init(Cipher.ENCRYPT_MODE, key2, iv); 
		  // PKCS5 padding rounds the output up to the next multiple of eight bytes, so 3 input
		  // bytes give 8 output bytes and 8 input bytes give 16, which toHex turns into 32
		  // characters.
		  byte data[] = cipher.doFinal(bytesrc); 
		  
		  
		  return toHex(data); 
		 } 
	 
	 public static String decrypt(String message) throws Exception { 
		  byte[] bytesrc =fromHex(message); 
		  IvParameterSpec iv = new IvParameterSpec(new byte[8]); 
		  SecretKeyFactory factory = SecretKeyFactory.getInstance("DES"); 
		  DESKeySpec desKey = new DESKeySpec(key.getBytes("utf-8")); 
		  factory.generateSecret(desKey);
		  
		  
		  SecretKey secretKey = factory.generateSecret(desKey); 
		  SecretKeySpec key2 = new SecretKeySpec(secretKey.getEncoded(), "DES"); 
		  Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
		  cipher.init(Cipher.DECRYPT_MODE, key2, iv); 
		  
		
		  // doFinal checks and strips the PKCS5 padding, and it throws if the input length is not
		  // a multiple of eight or the padding does not match.
		  byte[] retByte = cipher.doFinal(bytesrc); 
		  return new String(retByte,"utf-8"); 
		 } 

		 public static String toHex(byte [] b) { 
		  StringBuffer sb = new StringBuffer(); 
		  
		  for (int i = 0; i < b.length; i++) { 
		   // Masking with 0xFF stops sign extension, so the byte -1 becomes "ff" instead of
		   // "ffffffff".
		   String temp = Integer.toHexString(b[i] & 0xFF); 
		   if (temp.length() == 1) { 
		    //Sin 1 s'afegix un 0.  
		    temp = '0' + temp; 
		   } 
		   // For example, byte 0x0a gives "a", is padded to "0a" and is appended as "0A", so every
		   // byte always yields two characters.
		   sb.append(temp.toUpperCase()); 
		  } 
		  
		  return sb.toString(); 
		 } 
		 
		 /**
		  * An empty string returns null. Otherwise each pair of characters becomes one byte, and
		  * with an odd length the last character is dropped by the integer division.
		  */
		 public static byte[] fromHex (String s) { 
			 if(s.length()<1){
				 return null;
			 }else{
				 byte [] bytes=new byte [s.length () / 2];
				   
				  for (int i = 0; i < s.length () / 2; i++) { 
				   // The high nibble times 16 plus the low nibble, so "FF" gives 15*16+15 = 255,
				   // which the cast stores as -1. A non-hex character throws
				   // NumberFormatException.
				   bytes [i] = (byte) (Integer.parseInt (s.substring (2 * i, 2 * i + 1), 16) * 16 + Integer.parseInt (s.substring (2 * i + 1, 2 * i + 2), 16)); 
				  } 
				   
				  return bytes; 
			 }
			
		  
			 } 
		 
		 /**
		  * Round-trip check: prints the source text, its hex ciphertext and the decrypted text,
		  * which should match the source.
		  */
		 public static void main(String args[]) { 
			    
			  String message="100000000000001,200000000000002|0000-00-00 00:00:00,0.0,0.0,0.0,0,0|460,10000,3,10001,85|02:00:00:00:00:01,-39,example_ap*02:00:00:00:00:02,-63,ExampleMobile*02:00:00:00:00:03,-63,ExampleGuest**";
			  System.out.println("源码："+message);
			  try { 
			  
			   String jiami =encrypt(message); 
			   System.out.println(jiami);
			   String ming=decrypt(jiami);

			   System.out.println("明码："+ ming); 
			  
			   

			  } catch (Exception e) { 

			   e.printStackTrace(); 
			  } 
			
		 
		 }
}
