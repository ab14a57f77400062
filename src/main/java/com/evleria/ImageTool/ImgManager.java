/*
 * Loads a packed image file whose first four bytes give the length of a name index. It reads that
 * index into a name-to-entry map, then keeps the file open so that getImg can seek to an entry's
 * bytes and decode them into a Bitmap. getImg works only until closeImgMgr closes the file.
 */
package com.evleria.ImageTool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import com.evleria.navi.image.Imgitem;
import com.evleria.navi.pub.ByteBuffer;

public class ImgManager{
	private Map<String,Imgitem> records = new HashMap<String, Imgitem>();
	private int headOffset = 0;
	private RandomAccessFile in = null;

	public ImgManager(String imgsrc) throws IOException, ClassNotFoundException {
		initRecord(imgsrc);
	}

	private void initRecord(String imgpath) throws IOException, ClassNotFoundException {
		closeImgMgr();
		in = new RandomAccessFile(imgpath, "r");
		// readInt is big-endian; the value covers the whole index, these four bytes included,
		// which is why the parse below skips one int first.
		headOffset = in.readInt();
		long fileLength = in.length();
		closeImgMgr();
		if (headOffset < 0 || headOffset > fileLength) {
			throw new IOException("invalid image index length: " + headOffset);
		}
		// 装载索引
		byte[] temp = new byte[headOffset];
		BufferedInputStream buf = new BufferedInputStream(new FileInputStream(imgpath));
		buf.read(temp, 0, headOffset);
		buf.close();
		ByteBuffer bf = ByteBuffer.wrap(temp);
		bf.getInt();
		// Each record is a name length, the name, a start and a length; a repeated name replaces
		// the earlier entry.
		while(bf.offset() < headOffset - 1)
		{
			Imgitem item = new Imgitem();
			int namelength = bf.getInt();
			item.setName(bf.readUTF(namelength));
			item.setStart(bf.getInt());
			item.setLen(bf.getInt());
			records.put(item.getName(), item);
		}
		in = new RandomAccessFile(imgpath, "r");
		// getImg adds this decremented value to each start, so with a 100-byte index an entry at
		// start 0 is read from byte 99.
		headOffset--;
	}

	public Bitmap getImg(String name) {
		Bitmap bitmap = null;
		if(name == null || "".equalsIgnoreCase(name.trim())){
			return bitmap;
		}
		Imgitem item = records.get(name);
		if(null == item){
			return bitmap;
		}
		try {
			int len = item.getLen();
			long start = (long) headOffset + item.getStart();
			if (item.getStart() < 0 || len < 0 || start + len > in.length()) {
				return bitmap;
			}
			byte[] temp = new byte[len];
			in.seek(start);
			in.read(temp,0,len);

			bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public void closeImgMgr() {
		if (null != in) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
