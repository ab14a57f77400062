/*
 * Reversibly scrambles bytes so that each input pair becomes three bytes in a narrow range, and
 * undoes it. encryptTok splits a pair into bit groups, offsets them by 0x21 and swaps a few values
 * through escapeSpecialTok; decryptTok swaps back and reverses the shifts. The public methods loop
 * over the input in pairs or triples, print any exception and return null; decrypt(byte[]) only
 * drops a four-byte prefix.
 */
package com.evleria.navi.imagepack;

public class Encryption 
{
	
	
	/**
	 * 转译特殊字符
	 * @param original
	 * @return
	 */
	private static byte escapeSpecialTok(byte original)
	{
		try{

			//特殊字符转义对照表
			byte SpecialTokChar[][] = {{'1','a'}, {'2','b'}, {'6','e'}, {'7','f'},
									   {'L','z'}, {'N','{'}, {'O','|'}, {'P','P'}};
			// Swaps a value with its partner in either direction. Each value appears in only one
			// pair, so applying it twice restores the input, and that is what lets decryptTok
			// reuse it. Unlisted values pass through unchanged.
			for(int j=0; j<SpecialTokChar.length; j++)
			{
				if(original == SpecialTokChar[j][0])
				{
					original = SpecialTokChar[j][1];
					break;
				}
				else if(original == SpecialTokChar[j][1])
				{
					original = SpecialTokChar[j][0];
					break;
				}
			}
			
			return original;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * 加密每两个字节
	 * @param original
	 * @return	字节数组（长度是3个字节）
	 */
	private static byte[]encryptTok(byte[] original)
	{
		try{
		//加密结果
		byte result[] = new byte[3];	
		
		//加密字节
		byte encrypto[] = {
				
				(byte)((original[0] & 0xfc)>>2),
				(byte)((original[0] & 0x03)<<3),
				(byte)((original[1] & 0xe0)>>5),
				(byte)(original[1]&0x1f)};		
		
		// encrypto holds the first byte's top six bits (0..63) and its low two bits moved to bits
		// 3-4, then the second byte's top three bits (0..7) and low five bits. The middle two
		// share no bits, so OR-ing them loses nothing. {0x41, 0x42} gives 0x10, 8, 2, 2, hence
		// 0x31, 0x2B, 0x23; escaping then turns 0x31 into 0x61 and leaves the other two alone.
		result[0] = (byte) ((encrypto[0] & 0xff)+0x21);	
		result[1] = (byte) (((encrypto[1] | encrypto[2])&0xff)+0x21);	
		result[2] = (byte) ((encrypto[3] & 0xff)+0x21);
		
			//转义特殊字符
			result[0] = escapeSpecialTok(result[0]);
			result[1] = escapeSpecialTok(result[1]);
			result[2] = escapeSpecialTok(result[2]);
			
			return result;
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	

	/**
	 * 数据加密
	 * 此加密算法只是对数据进行了混淆处理，并非安全加密
	 * @param original 原始数据
	 * @return 加密后的字符串，出错时为null
	 */
	public static String encrypt(String original)
	{
		String result = null;
		
		try{
			if(original == null)
				return null;
			
			byte [] origfiny;
			origfiny			= original.getBytes();
			
			//每两个字节做一次加密
			byte [] buffer = new byte[2];
			
			String entType 		= new String();
		
			for(int i=0; i<origfiny.length; i+=2)
			{
				buffer[0] = origfiny[i];
	
				if(i == (origfiny.length-1))
				{
					entType += origfiny[i];
					break;
				}
				buffer[1] = origfiny[i+1];
				
				//加密返回来的结果
				entType += new String(encryptTok(buffer));
			}
			
			return entType;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	
	/**
	 * 数据加密
	 * 此加密算法只是对数据进行了混淆处理，并非安全加密
	 * @param origfiny 原始数据
	 * @return 加密后的字节数组，出错时为null
	 */
	public static byte[] encrypt(byte []origfiny)
	{
		try{
			
			if(origfiny != null)
			{
				
				int j=0;
				
				//每两个字节做一次加密
				byte [] buffer = new byte[2];
						
				String entTypeTemp = new String();	
				// Three bytes per input pair plus one for an odd tail: 5 input bytes give 5*3/2 =
				// 7.
				byte entType[] = new byte[origfiny.length*3/2];
				
				for(int i=0; i<origfiny.length; i+=2)
				{
					buffer[0] = origfiny[i];
			
					if(i == (origfiny.length-1))
					{
						entType[j++]= origfiny[i];
						break;
					}
					
					buffer[1] = origfiny[i+1];
					
					byte result[] = encryptTok(buffer);
					
					for(int k=0; k<result.length; k++)
					{
						entType[j++]= result[k];
					}

				}
				
				return entType;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;	
	}
	
	
	/**
	 * 解密数据
	 * @param original 加密数据（3个字节）
	 * @return	字节数组（2个字节明文数据）
	 */
	private static byte[]decryptTok(byte[] original)
	{
		try{
			//解密结果
			byte result[] = new byte[2];
			
			//解密字节
			byte decrypt[] =new byte[4];
			
			// The input array is changed in place; callers pass a scratch buffer that the next
			// loop step overwrites.
			original[0] = escapeSpecialTok(original[0]);
			original[1] = escapeSpecialTok(original[1]);
			original[2] = escapeSpecialTok(original[2]);
					
			// For 0x61, 0x2B, 0x23 the swap restores 0x31. Subtracting 0x21 gives 0x10, 0x0A,
			// 0x02, so the result is 0x40|1 = 0x41 and 0x40|2 = 0x42.
			decrypt[0] =(byte)(((original[0]-0x21)&0x3f)<<2);	
			decrypt[1] =(byte)(((original[1]-0x21)&0x18)>>3);
			decrypt[2] =(byte)(((original[1]-0x21)&0x07)<<5);
			decrypt[3] =(byte)((original[2]-0x21)&0x1f);
			
			result[0] = (byte) (decrypt[0] | decrypt[1]);
			result[1] = (byte) (decrypt[2] | decrypt[3]);
			
			return result;
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * 数据解密
	 * 此加密算法只是对数据进行了混淆处理，并非安全加密
	 *@param  original   密文
	 *@return 去掉首尾空白的明文，出错时为null
	 */
	
	public static String decrypt(String original)
	{
		String result = null;
		
		try {
			if(original == null)
				return null;
			
			byte [] origfiny = original.getBytes();	
			
			byte [] buffer = new byte[3];
			byte [] decryptfiny;
			// Two bytes per full triple plus one for a lone tail byte: 7 input bytes give 4 + 1 =
			// 5.
			if(origfiny.length%3 ==1)
			{
				decryptfiny = new byte[((origfiny.length*2)/3)+1];
			}
			else
			{
				decryptfiny = new byte[((origfiny.length*2)/3)];
			}

			String entTypeTemp = new String();
			int j=0;
	
			for(int i=0; i<origfiny.length; i+=3)
			{
				buffer[0] = origfiny[i];
				
				if(i == (origfiny.length-1))
				{
					decryptfiny[j++] = origfiny[i];
					break;
				}
		
				buffer[1] = origfiny[i+1];
				buffer[2] = origfiny[i+2];
				
				byte dencryptBuf[] = decryptTok(buffer);
				
				decryptfiny[j++] = dencryptBuf[0];
				decryptfiny[j++] = dencryptBuf[1];

			}

			String dec =  new String(decryptfiny);
			
			dec = dec.trim();
			
			return dec;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 数据解密：去掉数据前面的4个字节
	 *@param  original   密文
	 *@return 去掉前4个字节后的数据，出错时为null
	 */
	public static byte[] decrypt(byte [] original)
	{
		try {
			if(original != null)
			{
				// No decoding happens here. Fewer than four bytes make the array size negative and
				// the catch returns null; exactly four bytes give an empty array.
				byte length[] = new byte[original.length-4];
			
				for(int i=0; i<original.length-4; i++)
				{
					length[i] = original[i+4];
				}
				
				return length;
			}
			
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
