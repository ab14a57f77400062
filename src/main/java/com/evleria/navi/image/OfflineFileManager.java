/*
 * Reads an offline image package: a version int, a header-size int, name/start/length records up
 * to the header size, then image bytes. Loading parses the records into a name-keyed map and keeps
 * a RandomAccessFile open so getImg can seek straight to an entry, while closeImgMgr closes the
 * file and resets the map and counters.
 */
package com.evleria.navi.image;

import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class OfflineFileManager {
	private Map<String, Imgitem> records = new HashMap<String,Imgitem>();// 文件记录

	private RandomAccessFile in = null;

	private int headOffset = 0;// 文件头大小
	
	public int cityCode = 0;
	
	private int version = 20141209;  //离线包有效期
	
	public OfflineFileManager() {

	}

	public boolean init(int citycode,String path)
	{
		// initRecordNew also closes any open package while keeping cityCode, so each call rereads
		// the header.
		if(cityCode != citycode)
		{
			closeImgMgr();
			cityCode = citycode;
		}
		
		return initRecordNew(path);
	}
	
	public boolean UseData(int time)
	{
		// True only when time is below the version; with version 100, time 99 gives true and 100
		// gives false.
		return time-version<0;
	}
	
	public int getSize(){
		return records == null ? 0 : records.size();
	}
	
	private boolean initRecordNew(String path){
		
		boolean bRet = false;

		try {
		
			// closeImgMgr zeroes cityCode when a file is open, so it is saved and restored around
			// the close.
			int code = cityCode;
			closeImgMgr();
			cityCode = code;
			
			in = new RandomAccessFile(path, "r");
			
			version = in.readInt();
			headOffset = in.readInt();
						
			// The header is parsed through a 5000-byte window starting at file offset 8; once 4900
			// bytes are used the window is refilled from iIndex.
			byte[] haedData = new byte[5000];
			in.read(haedData, 0, 5000);
			int iBufferIndex = 0;
			
			ByteBuffer headBuff = ByteBuffer.wrap(haedData);
			headBuff.order(ByteOrder.BIG_ENDIAN);
			
			// iIndex is the file offset of the next record, just past the two leading ints.
			int iIndex = 4 + 4;
		
			int offset = 0;
			int len = 0;
			try
			{
				while(iIndex < headOffset)
				{
					// 缓冲区将读完时，从当前位置重新读取文件头
					if(iBufferIndex >= 4900)
					{
						in.seek(iIndex);
						if(headOffset - iIndex >= 5000){
							in.read(haedData, 0, 5000);
						}
						else{
							in.read(haedData, 0, headOffset - iIndex);
						}
						
						headBuff = ByteBuffer.wrap(haedData);
						headBuff.order(ByteOrder.BIG_ENDIAN);
						iBufferIndex = 0;
					}	
					
					Imgitem dbRecord = new Imgitem();			
					
					offset = headBuff.offset();
					// A name length of 5000 or more stops parsing and init returns false.
					len = headBuff.getInt();
					if(len >= 5000)
						return bRet;
					dbRecord.setName(headBuff.readUTF(len));
					dbRecord.setStart(headBuff.getInt());
					dbRecord.setLen(headBuff.getInt());
					
					// Both counters advance by the bytes this record consumed, measured as the
					// change in buffer offset.
					iIndex += headBuff.offset() - offset;
					iBufferIndex += headBuff.offset() - offset;
					
					records.put(dbRecord.getName(), dbRecord);
				}
			}
			catch (Exception e) {
				// A parse error keeps the records read so far and init still succeeds.
				e.printStackTrace();
			}
			
			in.close();
			in = new RandomAccessFile(path, "r");
			// getImg seeks to start plus this value, so with a header size of 200 an entry with
			// start 1 is read from byte 200.
			headOffset--;
			
			bRet = true;
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if(in != null)
					in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			closeImgMgr();
		}
		
		return bRet;
	}
	
	private boolean initRecord(String path) {
		boolean bRet = false;
		
		

		try {
			closeImgMgr();
			
			in = new RandomAccessFile(path, "r");
			version = in.readInt();
			headOffset = in.readInt();
			
			byte[] databuff = new byte[headOffset];

			BufferedInputStream bis = new BufferedInputStream(
					new FileInputStream(path), headOffset);
			bis.read(databuff, 0, headOffset);
			bis.close();

			ByteBuffer buff = ByteBuffer.wrap(databuff);
			buff.order(ByteOrder.BIG_ENDIAN);

			version = buff.getInt();
			buff.getInt();
			
			while (true) {
				if (headOffset-1 <= buff.offset()
						) {
					break;
				}

				Imgitem dbRecord = new Imgitem();
				dbRecord.setName(buff.readUTF(buff.getInt()));
				dbRecord.setStart(buff.getInt());
				dbRecord.setLen(buff.getInt());
				records.put(dbRecord.getName(), dbRecord);
			}
			
			in = new RandomAccessFile(path, "r");
			headOffset--;
			
			bRet = true;
		} catch (Exception e) {
			bRet = false;
			e.printStackTrace();
		}

		return bRet;

	}
	
	
	public boolean Exits_FileImage(String fileName) {
		// Null or blank names count as absent.
		if (fileName == null||"".equalsIgnoreCase(fileName.trim()))
			return false;

		Imgitem item = records.get(fileName);
		
		return item!=null;
	}


	
	public byte[] getImg(String fileName) {

		if (fileName == null||"".equalsIgnoreCase(fileName.trim()))
			return null;

		Imgitem item = records.get(fileName);
		if(item == null)
			return null;
		// An I/O error returns null instead of a partly filled buffer.
		byte bf[] = new byte[item.getLen()];
		try {
			in.seek(item.getStart()+headOffset);
			in.read(bf, 0, item.getLen());
		} catch (IOException e) {
			bf = null;
			e.printStackTrace();
		}
		return bf;
	}

	// 关闭资源
	public void closeImgMgr() {
		try {
				// Nothing is reset unless a file is open.
				if(in != null){
					in.close();
					if (records != null) {
						records.clear();
					}
					headOffset = 0;
					version = 0;
					cityCode = 0;
				}
			} catch (IOException e) {
					e.printStackTrace();
			}
	}
}
