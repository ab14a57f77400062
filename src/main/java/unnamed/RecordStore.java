/*
 * Writes collected location records to the file path given by RecordManager, and reads such a file
 * back. saveRecord has buildRecordBytes join the terminal id, card number, GPS, cell and Wi-Fi
 * data into one text record, which is encrypted under protocol 2.0. It then prefixes the record
 * with its length, gzips the result and appends it, so each save adds one separately compressed
 * block. appendLine appends plain text lines to the same file, and isStoreFull compares that
 * file's size with the configured limit in kilobytes. Errors are printed, not thrown.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 
 * 把记录数据保存到SD卡上的文件。
 *
 */
public class RecordStore {
	public static boolean enabled = false;
	
	/**
	 * 检查SD卡是否可以用来读写文件
	 * 
	 * @return
	 */
	public static boolean isSdCardMounted() {
		// Only MEDIA_MOUNTED counts; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Appends the line uncompressed with a CRLF ending, encoded in the platform default charset.
	 */
	public static void appendLine(String line, Activity act){
		File file = new File(RecordManager.getInstance().getRecordFilePath());
		File parent_dir = file.getParentFile();
		// Missing parent directories are created first; without them, opening the output stream
		// would fail.
		if (!parent_dir.exists()) {
			parent_dir.mkdirs();
		}
		
		FileOutputStream fileOutputStream = null;		
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			// true opens the file in append mode, so earlier content is kept.
			fileOutputStream = new FileOutputStream(file, true);
			StringBuilder sb = new StringBuilder();
			sb.append(line).append("\r\n");
			byte[] data = sb.toString().getBytes();
			fileOutputStream.write(data);			
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(null != fileOutputStream){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * File.length() returns 0 for a missing file, so a missing file never counts as full. Example:
	 * 2,150,400 bytes / 1024 = 2100 KB, which is full only when the limit is below 2100.
	 */
	public static boolean isStoreFull(Context context) {
		File file = new File(RecordManager.getInstance().getRecordFilePath());
		long size = file.length();
		float xx = size/1024f;
		
		return xx > RecordManager.getInstance().getSettings().getMaxFileSizeKb();
	}
	
	/**
	 * Because the method is static and synchronized, it locks the class, so two saves cannot
	 * interleave their appends. It returns without writing when buildRecordBytes yields null.
	 */
	public synchronized static void saveRecord(GpsInfo gpsInfo, CellInfoSet cellInfo, WifiList wifiList, Context context) {
		byte[] buff = buildRecordBytes(gpsInfo, cellInfo, wifiList, context);
		if(buff == null){
			return;
		}
		String filename = RecordManager.getInstance().getRecordFilePath();
		File file = new File(filename);
		File parent_dir = file.getParentFile();
		if (!parent_dir.exists()) {
			parent_dir.mkdirs();
		}
		
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		ByteArrayOutputStream byteout = null;
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			fos = new FileOutputStream(filename,true);
			dos = new DataOutputStream(fos);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byteout = bout;
			// ByteBuffer is big-endian by default, so a 300-byte record gets the prefix 00 00 01
			// 2C, unlike the little-endian order of intToBytes.
			ByteBuffer bb = ByteBuffer.allocate(4);
			bb.putInt(buff.length);

			bout.write(bb.array());//4字节
			bout.write(buff);//原始Buff
			bout.flush();
			bout.close();
			
			byte[] raw = bout.toByteArray();
			// Each record is compressed on its own and appended, so the file grows by one complete
			// gzip block per save.
			byte[] compressed = compress(raw);
			dos.write(compressed);
			
			dos.flush();
			dos.close();
			fos.flush();
			fos.close();

			// This runs after close, so the logged length includes the record just written.
			RecordLogger.getInstance(context).log("记录采集信息保存到文件，文件大小：" + file.length());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(fos != null){
					fos.close();
				}
				if(dos != null){
					dos.close();
				}
				if(byteout != null){
					byteout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 组装记录信息的二进制数据
	 * @param gpsInfo
	 * @param cellInfo
	 * @param wifiList
	 * @param context
	 * @return
	 */
	public static byte[] buildRecordBytes(GpsInfo gpsInfo, CellInfoSet cellInfo, WifiList wifiList, Context context){
		// The record reads terminalId,cardNumber|gps|cell|wifi followed by "**". Under version 2.0
		// the whole string is encrypted with RecordCipher before UTF-8 encoding. Returns null if
		// any step throws, or if the protocol version is neither "1.0" nor "2.0".
		byte[] buff = null;
		StringBuffer sb = new StringBuffer();		
		try {
			//加上终端号
			sb.append(RecordManager.getInstance().getDeviceInfo().getTerminalId());
			sb.append(",");
			//加上卡号
			sb.append(RecordManager.getInstance().getDeviceInfo().getCardNumber());
			sb.append("|");
			sb.append(gpsInfo.toCsv());
			sb.append("|");
			sb.append(cellInfo.format());
			sb.append("|");
			sb.append(wifiList.toSummary());
			sb.append("**");
			if(RecordManager.protocol.version.equals("1.0")){
				buff = sb.toString().getBytes("utf-8");
			}else if(RecordManager.protocol.version.equals("2.0")){
				String msg_str = RecordCipher.encrypt(sb.toString());
				buff = msg_str.getBytes("utf-8");
			}			
		} catch(Exception e){
			e.printStackTrace();
		}
		return buff;
	}
	
	
	/**
	 * 转换int值为二进制数组
	 * @param v
	 * @return
	 */  
	public static byte[] intToBytes (int v) {
		// Example: 0x12345678 becomes the bytes 78 56 34 12.
		byte buff[] = new byte[4];
		writeIntLE(buff, v, 0);
		return buff;
	}

	/**
	 * 写入int值到二进制
	 * @param buffer
	 * @param v
	 * @param pos
	 */
	private static void writeIntLE(final byte[] buffer, final int v, final int pos) {
		// Least significant byte first (little-endian). The buffer needs four bytes from pos
		// onward.
		buffer[pos + 0] = (byte) (v & 0xff);
		buffer[pos + 1] = (byte) ((v >> 8) & 0xff);
		buffer[pos + 2] = (byte) ((v >> 16) & 0xff);
		buffer[pos + 3] = (byte) ((v >> 24) & 0xff);
	}

	
	/**
	* <p><b>描述</b>：压缩二进制数据</p>
	* <p><b>功能</b>：返回压缩后的二进制数据</p>
	* @param sor byte[] 
	* @return byte[] 
	*/ 
	public static  byte[] compress(byte[] sor){
		// Null or empty input is returned as it is. An IOException before result is replaced also
		// returns the uncompressed input.
		byte[] result = sor;
		ByteArrayOutputStream bo = null;
		GZIPOutputStream gzip = null;
		ByteArrayInputStream in = null;
		try{
			if(sor!=null && sor.length>0){
				 in  = new ByteArrayInputStream(sor);
				 bo = new ByteArrayOutputStream();
				 gzip = new GZIPOutputStream(bo);
				 byte[] buffer = new byte[1024];
				 int count = 0;
				 while((count = in.read(buffer))!=-1){
					 gzip.write(buffer, 0, count);
				 }
				 // finish() writes the gzip trailer, so bo holds a complete stream before
				 // toByteArray() is called.
				 gzip.finish();
				 gzip.flush();
				 gzip.close();
				 
				 result = bo.toByteArray();
				 bo.flush();
				 bo.close();
				 in.close();
			}
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try {
				if( null != gzip ){
					gzip.finish();
					gzip.close();				
				}
				if( null != in )
					in.close();
				if( null != bo )
					bo.close();
			
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}	
	
	
	/**
	 * Decompresses the whole file, decodes it as UTF-8, decrypts it with RecordCipher and prints
	 * the result to standard output. It returns an empty string on an I/O or decryption failure.
	 */
	public static String readGzipFile(String filename) {
		InputStream fi = null;
		GZIPInputStream gi = null;
		ByteArrayOutputStream ao = null;

		try {
			fi = new FileInputStream(filename);
			gi = new GZIPInputStream(fi);
			ao = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int len1 = 0;
			// Copies in 1 KB chunks until read returns -1 at the end of the decompressed data.
			while ((len1 = gi.read(buffer)) != -1) {
				ao.write(buffer, 0, len1);
			}
			fi.close();
			gi.close();

			ao.flush();
			ao.close();

			try {
				String decry_str = RecordCipher.decrypt(new String(ao.toByteArray(),
						"utf-8"));//解密
				System.out.println(decry_str);
				return decry_str;
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fi != null) {
					fi.close();
				}
				if (gi != null) {
					gi.close();
				}
				if (ao != null) {
					ao.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return "";
	}
	
}
