/*
 * Collects a message's optional fields and serializes them into one byte array framed by four-byte
 * ASCII markers. The setters only store values; toBytes does all the work in two passes. The first
 * pass encodes the strings and measures any attached files to find the exact array size. The
 * second pass writes, in fixed order, the start and header markers, the length-prefixed sender,
 * recipient, subject and body, and a time section stamped from the current clock. Mode, flag,
 * big-endian integers, tag, version and timeout follow, then any image, sound and video sections,
 * then the end marker. fileLength, fileExtension and readFile serve only the attachment sections.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class ChannelMessage {
	/**
	 * Each marker is written as exactly four bytes via getBytes.
	 */
	private static final String startTag = "UGTD";//通道开始标签
	private static final String headerTag = "HDRD";//报头开始标签
	private static final String timeTag = "BSTD";//消息时间标签
	private static final String imageTag = "EXPD";//消息图片标签
	private static final String soundTag = "EXSD";//消息声音标签
	private static final String videoTag = "EXVD";//消息视频标签
	private static final String endTag = "DEND";//消息结束标签

	private String sender = null;		//发送者
	private String recipient = null;	//接收者
	private String subject = null;		//标题
	private String body = null;			//正文
	/**
	 * Written as four big-endian bytes; 30 unless setTimeout changes it.
	 */
	private int timeout = 30;			//普通消息超时

	private String tag = null;			//可选标识内容
	private int code = 0;				//可选整型内容
	private int extra = 0;				//可选整型额外内容
	/**
	 * Only the low 16 bits are written, so the default -1 goes out as 0xFF 0xFF.
	 */
	private int level = -1;				//可选等级内容

	/**
	 * Both are copied into the output as single raw bytes.
	 */
	private byte mode = 0;				//消息模式
	private byte flag = 0;				//消息标识
	/**
	 * Written with a one-byte length prefix; toBytes resets a null value to "0" and keeps it.
	 */
	private String version = "0";		//本地版本号
	/**
	 * A non-null path produces an attachment section only if the file has a positive length and
	 * readFile returns data.
	 */
	private String soundPath = null;	//声音文件路径
	private String imagePath = null;	//图片文件路径
	private String videoPath = null;	//视频文件路径

	/**
	 * 类构造函数
	 * @param sender 发送者
	 * @param recipient 接收者
	 */
	public ChannelMessage(String sender, String recipient) {
		this.sender = sender;
		this.recipient = recipient;
	}

	/**
	 * 设置消息标题
	 * @param subject 标题内容
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * 设置消息正文
	 * @param body 正文内容
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * 设置消息标识
	 * @param tag 标识内容
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * 设置消息符号
	 * @param code 整型内容
	 * @param extra 整型额外内容
	 * @param level 等级内容
	 */
	public void setCodes(int code, int extra, int level) {
		this.code = code;
		this.extra = extra;
		this.level = level;
	}

	/**
	 * 设置消息版本号
	 * @param version 版本号
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 设置消息超时
	 * @param timeout 超时时间
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * 设置消息模式
	 * @param mode 消息模式
	 * @param flag 消息标识
	 */
	public void setMode(byte mode, byte flag) {
		this.mode = mode;
		this.flag = flag;
	}

	/**
	 * 设置声音文件路径
	 * @param path 路径名称
	 */
	public void setSoundPath(String path) {
		soundPath = path;
	}

	/**
	 * 设置视频文件路径
	 * @param path 路径名称
	 */
	public void setVideoPath(String path) {
		videoPath = path;
	}

	/**
	 * 设置图片文件路径
	 * @param path 路径名称
	 */
	public void setImagePath(String path) {
		imagePath = path;
	}

	/**
	 * 是否设置过声音文件
	 * @return true/false
	 */
	public boolean hasSoundPath() {
		return null != soundPath;
	}

	/**
	 * 是否设置过视频文件
	 * @return true/false
	 */
	public boolean hasVideoPath() {
		return null != videoPath;
	}

	/**
	 * 是否设置过图片文件
	 * @return true/false
	 */
	public boolean hasImagePath() {
		return null != imagePath;
	}
	
	/**
	 * 清空文件路径
	 * @param type 1：图片  2：声音 3：视频
	 */
	public void clearPath(int type) {
		// Any type other than 1, 2 or 3 leaves all paths unchanged.
		switch (type) {
		case 1:
			imagePath = null;
			break;
		case 2:
			soundPath = null;
			break;
		case 3:
			videoPath= null;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 消息转换为字节数组
	 * @return 字节数组
	 */
	public byte[] toBytes() {
		byte[] dst = null;  
		byte[] _dst = (byte[]) null;
		byte[] buf = null;
		byte[] sBuf = null;
		byte[] rBuf = null;
		byte[] tBuf = null;
		byte[] vBuf = null;
		byte[] mBuf = null;
		byte[] aBuf = null;
		byte[] nBuf = null;

		// Strings are encoded as UTF-8; if encoding fails the buffer stays null and the field is
		// written as a zero length.
		if (sender != null) {
			try {
				buf = sender.getBytes("utf8");			//发送者
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if (recipient != null) {
			try {
				rBuf = recipient.getBytes("utf8");		//接收者
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if (subject != null) {
			try {
				sBuf = subject.getBytes("utf8");		//标题
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	
		if (tag != null) {
			try {
				tBuf = tag.getBytes("utf8");			//标识
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (null == version) {
			version = "0";
		}

		// The version is encoded with the platform default charset, not UTF-8.
		vBuf = version.getBytes();						//版本号
		
		// The 48 fixed bytes are 4+1 start, 4 header, four one-byte length prefixes, 4 time
		// marker, 6 time bytes, mode, flag, 4 code, 4 extra, 2 level, 4 tag length, 1 version
		// length, 4 timeout and 4 end marker.
		int size = 0;
		if (buf != null) {
			size = 48 + buf.length;
		} else {
			size = 48;
		}

		if (rBuf != null) {
			size += rBuf.length;
		}

		if (sBuf != null) {
			size += sBuf.length;
		}

		if (tBuf != null) {
			size += tBuf.length;
		}

		if (vBuf != null) {
			size += vBuf.length;
		}
		
		// The body adds one byte per char because it is written one byte per char below.
		if (body != null) {
			size += body.length();
		}

		// An attachment adds its file length plus 9 (4 marker, 1 extension length, 4 size) plus
		// its extension bytes; a 1000-byte "a.jpg" adds 1000+9+3 = 1012.
		if (imagePath != null) {
			int _size	= 0;
			_size		= fileLength(imagePath);

			if (_size > 0) {
				_size	+= 9;
				size	+= _size;

				String ext = fileExtension(imagePath);

				if (ext != null) {
					mBuf = ext.getBytes();
					size += mBuf.length;
				}
			}
		}

		if (soundPath != null) {
			int _size	= 0;
			_size		= fileLength(soundPath);

			if (_size > 0) {
				_size	+= 9;
				size	+= _size;

				String ext = fileExtension(soundPath);

				if (ext != null) {
					aBuf = ext.getBytes();
					size += aBuf.length;
				}
			}
		}

		if (videoPath != null) {
			int _size	= 0;
			_size		= fileLength(videoPath);

			if (_size > 0) {
				_size	+= 9;
				size	+= _size;

				String ext = fileExtension(videoPath);

				if (ext != null) {
					nBuf = ext.getBytes();
					size += nBuf.length;
				}
			}
		}

		// The array is allocated once, so every write below must follow the same conditions the
		// size pass used.
		dst = new byte[size];

		if (dst != null) {
			System.arraycopy(startTag.getBytes(),0,dst,0,4);		//UGTD
			// A single byte of value 1 follows the start marker.
			dst[4] = 1;												//UGTD结束
			
			System.arraycopy(headerTag.getBytes(),0,dst,5,4);		//HDRD
			
			// Writing starts at 9, just past 4 start bytes, the 1 and 4 header bytes.
			int pos = 9;
			int i, j;
	
			if (buf != null) {										//发送者
				// Each string is a one-byte length followed by its bytes; a null field is a single
				// 0 byte.
				dst[pos++] = (byte) buf.length;
				System.arraycopy(buf,0,dst,pos,buf.length);
				pos += buf.length;
			} else {
				dst[pos++] = 0;
			}
			
			if (rBuf != null) {										//接收者
				dst[pos++] = (byte) rBuf.length;
				System.arraycopy(rBuf,0,dst,pos,rBuf.length);
				pos += rBuf.length;
			} else {
				dst[pos++] = 0;
			}
			
			if (sBuf != null) {										//标题
				dst[pos++] = (byte) sBuf.length;
				System.arraycopy(sBuf,0,dst,pos,sBuf.length);
				pos += sBuf.length;
			} else {
				dst[pos++] = 0;
			}

			if (body != null) {										//正文
				dst[pos++] = (byte) body.length();
				for (i = 0; i < body.length(); i++,pos++) {
					// Only the low 8 bits of each char are stored.
					dst[pos] = (byte) body.charAt(i);
				}
			} else {
				dst[pos++] = 0;
			}
			
			System.arraycopy(timeTag.getBytes(),0,dst,pos,4);		//消息时间标签
			pos += 4;
			
			Calendar c = Calendar.getInstance();						//时间
			int year	= c.get(Calendar.YEAR);						//GetYear()
			// Calendar months start at 0, hence the +1; the year takes two bytes, high byte first.
			int month	= c.get(Calendar.MONTH) + 1;				//GetMonth()
			int day		= c.get(Calendar.DATE);						//GetDate()
			int hour	= c.get(Calendar.HOUR_OF_DAY);				//GetHour()
			int minute	= c.get(Calendar.MINUTE);					//GetMinute
			dst[pos++] = (byte) ((year >> 8) & 0xff);				//消息时间
			dst[pos++] = (byte) (year & 0xff);
			dst[pos++] = (byte) month;
			dst[pos++] = (byte) day;
			dst[pos++] = (byte) hour;
			dst[pos++] = (byte) minute;
	

			dst[pos++] = mode;								//消息模式

			dst[pos++] = flag;								//消息标识
	
			// Integers go most significant byte first; code 258 is written as 00 00 01 02.
			dst[pos++] = (byte) ((code >> 24) & 0xff);				//整型内容
			dst[pos++] = (byte) ((code >> 16) & 0xff);
			dst[pos++] = (byte) ((code >> 8) & 0xff);
			dst[pos++] = (byte) (code & 0xff);
	
			dst[pos++] = (byte) ((extra >> 24) & 0xff);				//整型额外内容
			dst[pos++] = (byte) ((extra >> 16) & 0xff);
			dst[pos++] = (byte) ((extra >> 8) & 0xff);
			dst[pos++] = (byte) (extra & 0xff);
	
			dst[pos++] = (byte) ((level >> 8) & 0xff);				//等级内容
			dst[pos++] = (byte) (level & 0xff);
	
			// The tag uses a four-byte length rather than one byte; 0 with no bytes following when
			// there is no tag.
			int tagl = 0;
			if (tBuf != null) {
				tagl = tBuf.length;
			}
			dst[pos++] = (byte) ((tagl >> 24) & 0xff);				//标识内容
			dst[pos++] = (byte) ((tagl >> 16) & 0xff);
			dst[pos++] = (byte) ((tagl >> 8) & 0xff);
			dst[pos++] = (byte) (tagl & 0xff);
	
			if (tBuf != null) {
				System.arraycopy(tBuf, 0, dst, pos, tBuf.length);
				pos += tBuf.length;
			}
	
			dst[pos++] = (byte) vBuf.length;						//版本号
			System.arraycopy(vBuf, 0, dst, pos, vBuf.length);
			pos += vBuf.length;
	
			dst[pos++] = (byte) ((timeout >> 24) & 0xff);			//普通消息超时
			dst[pos++] = (byte) ((timeout >> 16) & 0xff);
			dst[pos++] = (byte) ((timeout >> 8) & 0xff);
			dst[pos++] = (byte) (timeout & 0xff);

			// When readFile returns null, the whole section, marker included, is left out.
			if (imagePath != null) {								//图片文件
				_dst = readFile(imagePath);

				if (_dst != null) {
					System.arraycopy(imageTag.getBytes(),0,dst,pos,4);		//消息图片标签
					pos += 4;
					
					if (mBuf != null) {									//图片文件扩展名
						dst[pos++] = (byte) mBuf.length;
						System.arraycopy(mBuf,0,dst,pos,mBuf.length);
						pos += mBuf.length;
					} else {
						dst[pos++] = 0;
					}
					
					// The size field holds the number of bytes actually read, followed by the
					// content.
					i = _dst.length;
					dst[pos++] = (byte) ((i >> 24) & 0xff);				//图片文件尺寸
					dst[pos++] = (byte) ((i >> 16) & 0xff);
					dst[pos++] = (byte) ((i >> 8) & 0xff);
					dst[pos++] = (byte) (i & 0xff);
					System.arraycopy(_dst, 0, dst, pos, _dst.length);
					pos += _dst.length;
					_dst = null;
				}
			}
	
			// Same layout as the image section, with the sound marker and extension.
			if (soundPath != null) {									//声音文件
				_dst = readFile(soundPath);

				if (_dst != null) {
					System.arraycopy(soundTag.getBytes(),0,dst,pos,4);		//消息声音标签
					pos += 4;
					
					if (aBuf != null) {									//声音文件扩展名
						dst[pos++] = (byte) aBuf.length;
						System.arraycopy(aBuf,0,dst,pos,aBuf.length);
						pos += aBuf.length;
					} else {
						dst[pos++] = 0;
					}
					
					j = _dst.length;
					dst[pos++] = (byte) ((j >> 24) & 0xff);				//声音文件尺寸		
					dst[pos++] = (byte) ((j >> 16) & 0xff);
					dst[pos++] = (byte) ((j >> 8) & 0xff);
					dst[pos++] = (byte) (j & 0xff);
					System.arraycopy(_dst, 0, dst, pos, _dst.length);
					pos += _dst.length;
					_dst = null;
				}
			}
	
			// Same layout again, with the video marker and extension.
			if (videoPath != null) {							//视频文件
				_dst = readFile(videoPath);

				if (_dst != null) {
					System.arraycopy(videoTag.getBytes(),0,dst,pos,4);		//消息视频标签
					pos += 4;
					
					if (nBuf != null) {									//视频文件扩展名
						dst[pos++] = (byte) nBuf.length;
						System.arraycopy(nBuf,0,dst,pos,nBuf.length);
						pos += nBuf.length;
					} else {
						dst[pos++] = 0;
					}
					
					j = _dst.length;
					dst[pos++] = (byte) ((j >> 24) & 0xff);				//视频文件尺寸
					dst[pos++] = (byte) ((j >> 16) & 0xff);
					dst[pos++] = (byte) ((j >> 8) & 0xff);
					dst[pos++] = (byte) (j & 0xff);
					System.arraycopy(_dst, 0, dst, pos, _dst.length);
					pos += _dst.length;
					_dst = null;
				}
			}

			// The end marker fills the last four bytes.
			System.arraycopy(endTag.getBytes(),0,dst,pos,4);		//DEND
			pos += 4;
		}

		return dst;
	}

	/**
	 * 获取文件长度
	 * @param path 文件路径
	 * @return 文件大小
	 */
	private int fileLength(String path) {
		// Returns 0 when the path is missing, is not a regular file, cannot be read, or throws;
		// the long length is cast to int.
		int size = 0;
		try {
			File file = new File(path);

			if (file.exists() && file.isFile() && file.canRead()) {
				size = (int) file.length();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return size;
	}

	/**
	 * 获取文件扩展名
	 * @param path 文件路径
	 * @return 文件扩展名
	 */
	private String fileExtension(String path) {
		// Without a dot, lastIndexOf gives -1 and the whole path is returned; "x/b.mp3" gives
		// "mp3".
		int i = path.lastIndexOf('.');
		return path.substring(i + 1);
	}

	/**
	 * 读取文件到字节数组
	 * @param path 文件路径
	 * @return 字节数组
	 */
	private byte[] readFile(String path) {
		// Returns null when the stream cannot be opened or available reports 0 bytes.
		byte[] data = (byte[]) null;

		try {
			FileInputStream fis = new FileInputStream(path);

			if (fis != null) {
				int size = fis.available();

				if (size > 0) {
					int j = 0;
					data = new byte[size];

					while (j < size) {
						// read may return fewer bytes than asked for, so j accumulates until size
						// bytes arrive or the stream reports end with -1.
						int a = fis.read(data, j, size - j);

						if (a > 0) {
							j += a;
						} else if (-1 == a) {
							break;
						}
					}

					fis.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}
}
