/*
 * Builds speech audio by joining prerecorded clips. initEngine loads a word trie from raw/cindex
 * and a character table from raw/zindex. At each position in the text, Gen and
 * TTSEngineGetBufLength take the longest word match, fall back to a single character, and pick a
 * byte range from a media file. Gen streams those ranges into fileId.mp3 through a 512K buffer.
 * TTSEngineGenBuf reads the ranges listed by TTSEngineGetBufLength into one array. All lookups
 * read wmap, zmap and the three counts, so initEngine must run before them.
 */
package com.evleria.tts;

import android.content.Context;

import com.evleria.NaviManager;
import com.evleria.navi.pub.LittleEndianInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * 
 * TTS 引擎 主要提供了: 文本合成语音等接口
 * 
 */
public class TTSEngineEvleria {
	public static String m_strMediaPath = "";
	private static String datadir = null;
	private static String destdir = null;
	private short WAV_HEADER_LEN = 44;
	private int BUFFER_SIZE = 512 * 1024;
	/**
	 * Keeping 92160 bytes back after a flush lets Gen still rewind the last clip (usedbuf -=
	 * last_w_size) when it swaps in a word-final variant, as long as that clip is no larger than
	 * this.
	 */
	private int MAX_ZISIZE = 90 * 1024; // 缓冲区大小为512K，当buffer满后保留此值字节的缓冲区内容，其余写出
	/**
	 * m_nCHeadNum is the number of head (first-character) nodes at the start of wmap, m_nCNumber
	 * is the length of zmap, and m_nCTrPntNum is the total number of wmap nodes.
	 */
	int m_nCHeadNum = 0;
	int m_nCNumber = 0;
	int m_nCTrPntNum = 0;

	WordIndex[] wmap;
	CharIndex[] zmap;
	private TTSEngine instance;
	/**
	 * Set by initEngine and cleared when either index read throws; Gen returns false while it is
	 * false.
	 */
	public boolean bTTSReady = false;
	File soundDataFile = null;

	public TTSEngineEvleria(TTSEngine instance) {
		this.instance = instance;
	}
	
	
	byte[] m_pWavHeader;
	
	public void clearTTSInstance() {
		if(instance != null){
			instance = null;
		}
	}

	/**
	 * 初始化引擎 里面有两个子方法: 第一个是初始化文字索引 第二个是初始化字符索引
	 */
	public void initEngine() {
		// Set before loading so either loader can clear it on IOException; the character table is
		// read only if the word index did not fail. A missing resource returns early without
		// clearing it.
		bTTSReady = true;
		InitWordIndex();
		if (bTTSReady) {
			InitCharIndex();
		}
	}

	
	/**
	 * For example v = 0x12345678 gives the bytes 0x78, 0x56, 0x34, 0x12, lowest first.
	 */
	public byte[] getLittleEndianInt(int v){
		  byte[] w=new byte[4];
		  w[0]=(byte)v;
		  w[1]=(byte)(v>>8);
		  w[2]=(byte)(v>>16);
		  w[3]=(byte)(v>>24);
        return w;
	}

	/**
	 * 初始化字符索引 给zmap申请空间 其中zmap保存的是zindex资源的内容
	 */
	private void InitCharIndex() {
		// 读取语音数据文件头信息//
		InputStream is = null;
		LittleEndianInputStream din = null;
		try {
			int dataId = 0;
				dataId = NaviManager
						.getInstance()
						.getContext()
						.getResources()
						.getIdentifier(
								NaviManager.getInstance().getContext().getPackageName() + ":raw/zindex", null, null);
			
			if (dataId == 0) {
				return;
			}
			is = NaviManager.getInstance().getContext().getResources()
					.openRawResource(dataId);
			din = new LittleEndianInputStream(is);
			
			// zindex holds a little-endian count followed by that many 16-byte records (three
			// ints, an unsigned short, a char). TTSEngineBinSearchCharIndex expects these records
			// in ascending character order.
			int cnum = din.readInt();
			m_nCNumber = cnum;

			zmap = new CharIndex[m_nCNumber];
			for (int count = 0; count < cnum; count++) {
				CharIndex ci = new CharIndex();
				ci.frameAndPos = din.readInt();
				ci.dataSize1 = din.readInt();
				ci.dataSize2 = din.readInt();
				ci.IsCiwei = (short) din.readUnsignedShort();
				ci.word = din.readChar();
				zmap[count] = ci;
			}
		}

		catch (java.io.IOException ie) {
			ie.printStackTrace();
			bTTSReady = false;
		} finally {
			try {
				if (din != null) {
					din.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}
		
	private WordIndex createWordIndex(){
		return new WordIndex();
	}

	/**
	 * 初始化文字索引 给wmap申请空间
	 */
	private void InitWordIndex() {
		// 读取语音数据文件头信息//
		InputStream is = null;
		LittleEndianInputStream din = null;
		try {
			int dataId = 0;
			dataId = NaviManager.getInstance().getContext().getResources()
					.getIdentifier(NaviManager.getInstance().getContext().getPackageName() + ":raw/cindex", null, null);

			if (dataId == 0) {
				return;
			}
			
			is = NaviManager.getInstance().getContext().getResources()
					.openRawResource(dataId);
			din = new LittleEndianInputStream(is);
			// cindex holds 4 skipped bytes, the total node count, the head count and then 16-byte
			// records. Nodes 0 to cnum-1 are heads, and each node's ziNum children sit
			// consecutively from index nextPos.
			din.skip(4);
			m_nCTrPntNum = din.readInt();
			int cnum = din.readInt();
			wmap = new WordIndex[m_nCTrPntNum];
			m_nCHeadNum = cnum;
			for (int count = 0; count < m_nCTrPntNum; count++) {
				WordIndex ci = createWordIndex();
				ci.frameAndPos = din.readInt();
				ci.dataSize = din.readInt();
				ci.nextPos = din.readInt();
				ci.ziNum = (short) din.readUnsignedShort();
				ci.word = din.readChar();
				wmap[count] = ci;
			}
		} catch (java.io.IOException ie) {
			ie.printStackTrace();
			bTTSReady = false;
		} finally {
			try {
				if (din != null) {
					din.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static void Setdesdir(String desdir) {

		if (desdir != null) {
			destdir = new String(desdir);
		}
	}

	public static void Setsrcdir(String src) {
		if (src != null) {
			datadir = src;
		}
		// 在此设置传入的参数
		m_strMediaPath = src;
	}

	public String TTSEngineGetDesDir() {
		return destdir;
	}

	/**
	 * Drops the loaded tables, so initEngine must run again before any lookup.
	 */
	public void Clean() {
		soundDataFile = null;
		zmap = null;
		wmap = null;
	}



	 /**
	  * Writes the selected clips for psText into fileId.mp3, either under destdir or in
	  * app-private storage, reading them from mediaFileName. Returns false when the engine is not
	  * ready, the text is null or an IOException occurs.
	  */
	 public boolean Gen(String psText, int fileId, boolean onSdCard, String mediaFileName) {
		boolean bSucc;
		/* 进行参数检查 */
		if (bTTSReady == false || psText == null) {
			return false;
		} else {
			bSucc = true;
			char[] pWord = psText.toCharArray();

			String sPath;
			int w_pos = 0;
			int w_size = 0;
			int last_w_size = 0;
			int wavdataSize = 0;

			if (psText == null) {
				bSucc = false;
			} else {
				RandomAccessFile pResDataFile = null;
				FileOutputStream hMediaDataFile = null;
				RandomAccessFile m_hMediaDataFile = null;
				try {
					if (onSdCard) {
						if (destdir == null) {
							sPath = fileId + ".mp3";
						} else {
							

								sPath = destdir + java.io.File.separator
										+ fileId + ".mp3";
						}

						soundDataFile = new File(sPath);
						if (soundDataFile != null) {

							// Deleting first matters because RandomAccessFile in "rw" mode does
							// not truncate, so bytes from an older, longer file would otherwise
							// remain past the new end.
							if (soundDataFile.exists() == true) {
								soundDataFile.delete();
								soundDataFile = new File(sPath);
							}
						}
						pResDataFile = new RandomAccessFile(soundDataFile,
								"rw");

						if (pResDataFile == null) {
							return false;
						}
					} else {
						sPath = fileId + ".mp3";
						// The old private file is removed before MODE_PRIVATE reopens it for
						// writing from the start.
						NaviManager.getInstance().getContext()
								.deleteFile(sPath);
						hMediaDataFile = NaviManager.getInstance()
								.getContext()
								.openFileOutput(sPath,
										Context.MODE_PRIVATE);

					}

					int wordlen = psText.length();

					byte[] pBuffer = new byte[BUFFER_SIZE];
					int usedbuf = 0;
					int lastci = 0;
					if (onSdCard) {
						// The name is appended directly to m_strMediaPath, so that path must
						// already end with a separator.
						m_hMediaDataFile = new RandomAccessFile(m_strMediaPath
								+ mediaFileName, "r");
					}

					for (int i = 0; i < wordlen;) {
						int[] ret = TTSEngineBinSearchWordIndex(wmap,
								m_nCHeadNum, pWord, i, wordlen - i);
						short zNum = 1;
						if (ret == null) { // 不是词语：最后一个字按词尾查找，否则按单字查找
							// The last character of the text uses its word-final clip variant.
							if (wordlen - 1 == i) {
								ret = TTSEngineBinSearchCharIndex(zmap,
										m_nCNumber, pWord[i], true);
								if (ret == null) {
									i += zNum;
									continue;
								}
							} else {
								ret = TTSEngineBinSearchCharIndex(zmap,
										m_nCNumber, pWord[i], false);
								if (ret == null) {
									// lastci is the index just past the most recent
									// multi-character word. If i equals it, the previous character
									// ended a word and is left alone. Because lastci starts at 0,
									// this also keeps i = 0 from reading pWord[-1].
									if (i == lastci) {
										i++;
										continue;
									}

									// For text "XY" where Y has no entry, X's normal clip is
									// already buffered. Here X's final variant is looked up,
									// usedbuf is rewound by last_w_size so the new clip overwrites
									// the old one, and i then moves past Y.
									ret = TTSEngineBinSearchCharIndex(zmap,
											m_nCNumber, pWord[i - 1], true);
									if (ret == null) {
										i++;
										continue;
									}
									wavdataSize -= last_w_size;
									usedbuf -= last_w_size;
								}
							}
						}

						w_pos = ret[0];
						w_size = ret[1];
						if (ret.length == 3) {
							zNum = (short) ret[2];
						}

						// Example: usedbuf = 500000 and w_size = 30000 give 530000 > 524288, so
						// 407840 bytes are written, the last 92160 move to the front, and the new
						// clip lands at offset 92160.
						if (usedbuf + w_size > BUFFER_SIZE) {// 如果当前缓冲区的数据量加上下一段要写入缓冲区的数据大小大于缓冲区大小，写出缓冲区内容（前
																// usedbuf - MAX_ZISIZE
																// 字节）
							if (onSdCard) {
								pResDataFile.write(pBuffer, 0, usedbuf
										- MAX_ZISIZE);
							} else {
								hMediaDataFile.write(pBuffer, 0, usedbuf
										- MAX_ZISIZE);
							}
							System.arraycopy(pBuffer, usedbuf - MAX_ZISIZE,
									pBuffer, 0, MAX_ZISIZE);// 把未写出的 MAX_ZISIZE 字节移到缓冲区开头
							usedbuf = MAX_ZISIZE;
						}

						if (onSdCard) {
							m_hMediaDataFile.seek(w_pos);
							m_hMediaDataFile.read(pBuffer, usedbuf, w_size);
						} else {
							// In private storage the media file is reopened for every clip and
							// skipped forward to w_pos.
							FileInputStream hMediaDataFileI = NaviManager
									.getInstance()
									.getContext()
									.openFileInput(mediaFileName);
							hMediaDataFileI.skip(w_pos);
							hMediaDataFileI.read(pBuffer, usedbuf, w_size);
							hMediaDataFileI.close();
						}

						usedbuf += w_size;
						wavdataSize += w_size;
						// zNum is 1 for a character clip and the matched length for a word clip.
						i += zNum;
						
						if (zNum > 1) {
							lastci = i;
						}

						last_w_size = w_size;
					}


					// Writes whatever the loop left in the buffer after the last clip.
					if (usedbuf > 0) {
						if (onSdCard) {
							pResDataFile.write(pBuffer, 0, usedbuf);
						} else {
							hMediaDataFile.write(pBuffer, 0, usedbuf);
						}
					}
					pBuffer = null;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} finally {
					if (m_hMediaDataFile != null) {
						try {
							m_hMediaDataFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (onSdCard && pResDataFile != null) {
						try {
							pResDataFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if(hMediaDataFile != null){
						try {
							hMediaDataFile.flush();
							hMediaDataFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return bSucc;
	}

	/**
	 * 计算文本中每个字或词语在语音数据文件中的位置和大小
	 * 
	 * @param psText 要发音的文本
	 * @return 位置和大小列表，文本为空时返回null
	 */
	ArrayList<BufInfo> TTSEngineGetBufLength(String psText) {
		// Applies the same word, character and word-final selection as Gen, but records each
		// offset and size instead of copying bytes. Removing the last entry matches Gen's rewind
		// when a previous character is swapped for its final variant.
		ArrayList<BufInfo> res = new ArrayList<BufInfo>();
		int lastci = 0;
		if (psText == null) {
			res = null;
		} else {
			char[] pWord = psText.toCharArray();

			int wordlen = pWord.length;
			for (int i = 0; i < wordlen;) {
				BufInfo bufinfo = new BufInfo();
				short zNum = 0;// 保存词语长度
				int[] ret = TTSEngineBinSearchWordIndex(wmap, m_nCHeadNum,
						pWord, i, wordlen - i);
				if (ret == null) { // 不是词语，按单字查找
					zNum = 1;
					if (wordlen - 1 == i) {
						ret = TTSEngineBinSearchCharIndex(zmap, m_nCNumber,
								pWord[i], true);
						if (ret == null) {
							i += zNum;
							continue;
						}
					} else {
						ret = TTSEngineBinSearchCharIndex(zmap, m_nCNumber,
								pWord[i], false);
						if (ret == null) {
							if (i == lastci) {
								i++;
								continue;
							}

							ret = TTSEngineBinSearchCharIndex(zmap, m_nCNumber,
									pWord[i - 1], true);
							if (ret == null) {
								i++;
								continue;
							}
							res.remove(res.size() - 1);
						}
					}
				}

				int w_pos = ret[0];
				int w_size = ret[1];
				if (ret.length == 3) {
					zNum = (short) ret[2];
				}

				// 容错
				if (w_pos >= 0 && w_size > 0) {
					bufinfo.m_iPos = w_pos;
					bufinfo.m_iSize = w_size;

					res.add(bufinfo);
				} else {
					i += zNum;
					continue;
				}

				i += zNum;
				if (zNum > 1) {
					lastci = i;
				}
			}
		}
		return res;
	}

	private class CharIndex {
		int frameAndPos;
		int dataSize1;
		int dataSize2; // 词尾用
		short IsCiwei; // 非0为词尾, 0为非词尾
		char word;
	};

	private class WordIndex {
		public int frameAndPos;
		public int dataSize;
		public int nextPos;
		public short ziNum;
		public char word;

	};

	/**
	 * Binary search over the first nZNum entries, which must be sorted by character. Returns
	 * {position, size}, or null when the character is missing or nZNum is 0. The word-final
	 * variant is stored right after the normal clip, at frameAndPos + dataSize1 with length
	 * dataSize2. It is used only when ciwei is requested and IsCiwei is nonzero; otherwise the
	 * normal clip is returned.
	 */
	int[] TTSEngineBinSearchCharIndex(CharIndex[] pZIndex, int nZNum,
			char word, boolean ciwei) {
		int[] result = null;
		int pPos = 0, pSize = 0;
		int i = 0, j = nZNum - 1;
		int k = (i + j) >> 1;
		while (i < j) {
			if (word == pZIndex[k].word) {
				if (ciwei == true && pZIndex[k].IsCiwei != 0) {
					pPos = pZIndex[k].frameAndPos + pZIndex[k].dataSize1;
					pSize = pZIndex[k].dataSize2;
				} else {
					pPos = pZIndex[k].frameAndPos;
					pSize = pZIndex[k].dataSize1;
				}
				break;
			} else {
				if (word < pZIndex[k].word)
					j = k;
				else
					i = k + 1;
				k = (i + j) >> 1;
			}
		}

		// When the loop narrows to one slot, k was last recomputed as (i + j) >> 1, which equals
		// i, so reading entry k here reads the same entry as entry i.
		if (i == j) {
			if (word == pZIndex[i].word) {
				if (ciwei == true && pZIndex[k].IsCiwei != 0) {
					pPos = pZIndex[k].frameAndPos + pZIndex[k].dataSize1;
					pSize = pZIndex[k].dataSize2;
				} else {
					pPos = pZIndex[k].frameAndPos;
					pSize = pZIndex[k].dataSize1;
				}

			} else {
				return result;
			}
		} else if (i > j) {// 没有找到这个字
			return result;
		}

		result = new int[2];
		result[0] = pPos;
		result[1] = pSize;

		return result;
	}

	/**
	 * Linear scan, despite the name, over indices startindex to startindex + indexcnt - 1. Returns
	 * the first node whose char matches, or -1, including when indexcnt is 0.
	 */
	int TTSEngineBinSearchWordNode(WordIndex[] pWordIndex, int startindex,
			int indexcnt, char pChar) {
		for (int i = startindex; i < startindex + indexcnt; i++) {
			if (pWordIndex[i].word == pChar) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Walks the trie from the head node for pWord[idxOffset] and returns {position, size, matched
	 * length} for the longest match ending on a leaf, or null if nothing matched.
	 */
	int[] TTSEngineBinSearchWordIndex(WordIndex[] pCIndex, int nCHeadNum,
			char[] pWord, int idxOffset, int maxLen) {
		// 先检查头节点中有无相同字，如果有则一直往下查，检查词条
		int[] result = null;
		int pos = TTSEngineBinSearchWordNode(pCIndex, 0, nCHeadNum,
				pWord[idxOffset + 0]);
		// 查询节点在索引表中的位置
		int pPos = 0, pSize = 0; // 对应单词文件位置和大小
		int pzNum = 0; // 匹配时查到的汉字数
		if (-1 != pos && pCIndex[pos].ziNum > 0)// 在头节点表中找到了，且有匹配的词条
		{
			for (int i = 0; i < pCIndex[pos].ziNum; i++) {
				int charindex = 1; // 已经匹配了一个字了就+1
				int nextpos = pCIndex[pos].nextPos + i; // 头节点中词条跟着
														// ziNum个词条走

				while (idxOffset + charindex < pWord.length
						&& pCIndex[nextpos].word == pWord[idxOffset + charindex]) { // 有词条of这个字，而且不是最后一个字
					charindex++;
					// The walk keeps descending while the node has children or is still shorter
					// than the best match. Only a childless node whose length reaches the best so
					// far records a match.
					if (pCIndex[nextpos].ziNum > 0 // 如果是有后续的词条of这个字
							|| charindex < pzNum) { // 词条长度不够
						if (idxOffset + charindex >= pWord.length)
							break;
						nextpos = TTSEngineBinSearchWordNode(pCIndex, pCIndex[nextpos].nextPos,
								pCIndex[nextpos].ziNum, pWord[idxOffset + charindex]);
						if (nextpos == -1)
							break;
						continue;
					}

					// 找到更长的匹配就更新结果
					pzNum = charindex; // 匹配的字数赋给pzNum
					pPos = pCIndex[nextpos].frameAndPos;
					pSize = pCIndex[nextpos].dataSize;

					if (charindex >= maxLen) { // 如果已经读到末尾，则无须再查
						result = new int[3];
						result[0] = pPos;
						result[1] = pSize;
						result[2] = pzNum;
						return result;
					}
					break;
				} // while
			}
		} else
			// 在头节点表里找不到
			return result;

		if (0 == pzNum) {// 一个都没匹配上
			return result;
		}
		result = new int[3];
		result[0] = pPos;
		result[1] = pSize;
		result[2] = pzNum;
		return result;
	}

	/**
	 * Reads every listed range from datadir/media.dat into one array sized by the summed lengths.
	 * On an exception, the array is still returned, with any unread bytes left zero.
	 */
	byte[] TTSEngineGenBuf(String psText) {

		byte[] res = null;
		int bufoffset = 0, buflength = 0;
		if (psText == null) {
			return res;
		} else {

			ArrayList<BufInfo> bufinfos = TTSEngineGetBufLength(psText);
			if (bufinfos != null) {
				// 计算音频数据总长度
				for (int i = 0; i < bufinfos.size(); i++) {
					BufInfo info = bufinfos.get(i);
					buflength +=  info.m_iSize;
				}

				res = new byte[buflength];
				RandomAccessFile m_hMediaDataFile = null;
				try {
					m_hMediaDataFile = new RandomAccessFile(datadir
							+ java.io.File.separator + "media.dat", "r");
					
					for (int i = 0; i < bufinfos.size(); i++) {
						BufInfo info = bufinfos.get(i);
						m_hMediaDataFile.seek(info.m_iPos);
						m_hMediaDataFile.read(res, bufoffset, info.m_iSize);
						bufoffset +=  info.m_iSize;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (m_hMediaDataFile != null) {
						try {
							m_hMediaDataFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return res;
		}
	}

	/**
	 * One clip's byte offset and length inside the media file.
	 */
	class BufInfo {
		int m_iPos;
		int m_iSize;
	}
}
