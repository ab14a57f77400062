/*
 * Builds spoken audio by joining prerecorded clips looked up per phrase or per character. The
 * constructor first copies the raw media resources, in id order, into one media.dat, and then
 * loads the phrase trie (wmap) and the character table (zmap) from the cindex and zindex
 * resources. gen writes the clips for a text to a numbered .mp3 file. TTSEngineGenBuf returns the
 * same clips in a byte array, using the clip list built by TTSEngineGetBufLength. Both walk the
 * text the same way: they try the longest phrase first, then a single character, and use a
 * character's end-of-word clip where the walk calls for it.
 */
package com.evleria.navi.data;

import com.evleria.R;
import com.evleria.navi.MainInfo;
import com.evleria.navi.pub.LittleEndianInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class TTSEngine
{
	/**
	 * Created on the first getTTSEngineInstance call; the argument of any later call is ignored.
	 */
	private static TTSEngine instance = null;

	/**
	 * One character-table entry: a normal clip of dataSize1 bytes at frameAndPos and, when IsCiwei
	 * is nonzero, an end-of-word clip of dataSize2 bytes right after it.
	 */
	private class CharIndex
	{
		public int frameAndPos; // 所在媒体文件的帧以及偏移位置
		public int dataSize1; // 该字词所占数据大小
		public int dataSize2; // 后一个该字词所占数据大小
		short IsCiwei; // 是否是词尾字
		char word;
	}

	/**
	 * A trie node stored flat in wmap: the first m_nCHeadNum entries are heads, a node's children
	 * are the ziNum consecutive entries starting at nextPos, and a node with ziNum <= 0 is a leaf
	 * whose clip is frameAndPos/dataSize.
	 */
	private class WordIndex
	{
		public int frameAndPos; // 所在媒体文件的帧以及偏移位置
		public int dataSize; // 该字词所占数据大小
		public int nextPos; // 下一级在CIndex数组中的偏移
		public short ziNum; // nextPos始点有多少字
		public char word;
	}

	WordIndex wmap[];
	CharIndex zmap[];

	byte[] m_pWavHeader;

	private short WAV_HEADER_LEN = 44;
	private int BUFFER_SIZE = (512 * 1024);
	/**
	 * Bytes kept at the buffer start when gen flushes, so that rolling back the previous clip
	 * still stays inside the buffer.
	 */
	private int MAX_ZISIZE = 180 * 512;

	public static String m_strMediaFN = "media.dat";
	private boolean m_bSDCard = true;
	/**
	 * Head-node count, character-entry count and total trie-node count, in that order.
	 */
	int m_nCHeadNum = 0;
	int m_nCNumber = 0;
	int m_nCTrPntNum = 0;
	File soundDataFile = null;

	private String datadir = "/sdcard/navito/locdata/ttsdata/";
	private String destdir = null;

	public boolean bTTSReady = false;;

	public String m_strMediaPath = "tmpvoice/";
	/**
	 * The existing media.dat size and the total size of the media resources; the copy is reused
	 * only when the two are equal.
	 */
	public long m_strPreLength = 0;;
	public long m_strCurLength = 0;;

	public TTSEngine(String ttsdir)
	{
		if (ttsdir != null)
		{
			datadir = new String(ttsdir);
		}

		try
		{
			String strDir;
			InputStream fins;
			int nPos,nRead;
			boolean bFileExist = false;
			// A null data path selects app-private storage through openFileInput/openFileOutput
			// instead of a directory.
			strDir = MainInfo.GetInstance().GetDataPath();
			if (strDir != null)
			{
				strDir = strDir + m_strMediaPath;
				// Now the full directory, so gen later opens m_strMediaPath + m_strMediaFN.
				m_strMediaPath = strDir;
				File file = new File(m_strMediaPath);
				if (!file.isDirectory())
					file.mkdirs();
				m_bSDCard = true;
				bFileExist = false;
				try
				{
					InputStream fins1;

					// 判断Wave是否在SDCard
					File hMediaDataFile = new File(strDir + m_strMediaFN);
					if (hMediaDataFile.exists())
					{
						m_strPreLength = hMediaDataFile.length();
					}
					else
					{
						m_strPreLength = 0;
					}
					// Sums available() over consecutive resource ids from R.raw.media1 to the
					// fixed upper id.
					for (int i = R.raw.media1; i <= 2131034115; ++i)
					{
						fins1 = MainInfo.m_oContext.getResources().openRawResource(i);
						m_strCurLength = m_strCurLength + fins1.available();
					}
					// Example: a 1000-byte file against a 1200-byte resource total is deleted and
					// rebuilt; any exception above also forces a rebuild.
					if (m_strPreLength != m_strCurLength)
					{
						hMediaDataFile.delete();
						bFileExist = false;
					}
					else
					{
						bFileExist = true;
					}
				}
				catch (Exception e)
				{
					bFileExist = false;
				}
				if (!bFileExist)
				{
					{
						RandomAccessFile hMediaDataFile = new RandomAccessFile(new String(strDir + m_strMediaFN), "rw");
						hMediaDataFile.seek(0);
						// Each resource is appended in id order, and the offsets read from the
						// indexes are used as seek positions in this joined file.
						for (int i = R.raw.media1; i <= 2131034115; ++i)
						{
							fins = MainInfo.m_oContext.getResources().openRawResource(i);
							int nLength = fins.available();
							byte[] pbuffer = new byte[fins.available()];
							// 从数据流中读取数据到目的读取
							nPos = 0;
							nRead = fins.read(pbuffer, nPos, nLength);
							nPos += nRead;
							// A read can return fewer bytes than asked, so this repeats until the
							// buffer is full or the stream ends with -1.
							for (;;)
							{
								if (nRead == -1)
									break;

								if (nPos >= nLength)
									break;
								nRead = fins.read(pbuffer, nPos, nLength - nPos);
								nPos += nRead;
							}
							hMediaDataFile.write(pbuffer);
							fins.close();
						}
						hMediaDataFile.close();
					}
				}
			}
			else
			{

				m_bSDCard = false;
				bFileExist = false;
				try
				{
					// Mirrors the directory branch, but checks the size of the file in private
					// storage.
					m_strPreLength = MainInfo.m_oContext.openFileInput(m_strMediaFN).available();
					for (int i = R.raw.media1; i <= 2131034115; ++i)
					{
						fins = MainInfo.m_oContext.getResources().openRawResource(i);
						m_strCurLength = m_strCurLength + fins.available();
					}
					if (m_strPreLength != m_strCurLength)
					{
						fins = MainInfo.m_oContext.openFileInput(m_strMediaFN);
						fins.close();
						bFileExist = false;
					}
					else
					{
						bFileExist = true;
					}
				}
				catch (Exception e)
				{
					bFileExist = false;
				}
				if (!bFileExist)
				{
					{
						// Mode 0 (MODE_PRIVATE) replaces any earlier content.
						FileOutputStream ffos = MainInfo.m_oContext.openFileOutput(m_strMediaFN, 0);
						for (int i = R.raw.media1; i <= 2131034115; ++i)
						{
							fins = MainInfo.m_oContext.getResources().openRawResource(i);
							int nLength = fins.available();
							byte[] pbuffer = new byte[fins.available()];
							// 从数据流中读取数据到目的读取
							nPos = 0;
							nRead = fins.read(pbuffer, nPos, nLength);
							nPos += nRead;
							for (;;)
							{
								if (nRead == -1)
									break;

								if (nPos >= nLength)
									break;
								nRead = fins.read(pbuffer, nPos, nLength - nPos);
								nPos += nRead;
							}
							ffos.write(pbuffer);
							fins.close();
						}
						ffos.close();
					}
				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Runs even if copying failed, because the exception above is only printed.
		initEngine();
	}

	public static TTSEngine getTTSEngineInstance(String ttsdir)
	{
		if (instance == null)
		{
			instance = new TTSEngine(ttsdir);
		}

		return instance;
	}

	public void clean()
	{
		soundDataFile = null;

		zmap = null;
		wmap = null;
	}
	
	/**
	 * Folder for gen's output; while it is null, the output name is a bare relative file name.
	 */
	public void setdesdir(String desdir)
	{
		if (desdir != null)
			destdir = new String(desdir);
	}
	
	public String TTSEngineGetDesDir()
	{
		return destdir;
	}

	/**
	 * Used only by TTSEngineGenBuf to find media.dat.
	 */
	public void setsrcdir(String datad)
	{
		if (datad != null)
			datadir = datad;
	}

	/**
	 * The character table is loaded only if the trie loaded, and either failure leaves bTTSReady
	 * false.
	 */
	private void initEngine()
	{
		bTTSReady = true;
		InitWordIndex();
		if (bTTSReady)
			InitCharIndex();
		else
			return;
		if(!bTTSReady)
			return;
	}

	/**
	 * Example: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
	 */
	public byte[] getLittleEndianInt(int v)
	{
		byte[] w = new byte[4];
		w[0] = (byte) v;
		w[1] = (byte) (v >> 8);
		w[2] = (byte) (v >> 16);
		w[3] = (byte) (v >> 24);
		return w;
	}

	// 数据统一采用小头端存放
	private void InitCharIndex()
	{
		InputStream is = null;
		LittleEndianInputStream dins = null;

		try
		{
			is = MainInfo.m_oContext.getResources().openRawResource(R.raw.zindex);
			dins = new LittleEndianInputStream(is);

			int cnum = dins.readInt();
			m_nCNumber = cnum;
			zmap = new CharIndex[m_nCNumber];

			// 获得字符索引数据
			for (int count = 0; count < cnum; ++count)
			{
				CharIndex ci = new CharIndex();
				ci.frameAndPos = dins.readInt();
				ci.dataSize1 = dins.readInt();
				ci.dataSize2 = dins.readInt();
				ci.IsCiwei = (short) dins.readUnsignedShort();
				ci.word = dins.readChar();
				zmap[count] = ci;
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
			bTTSReady = false;
		}
		finally
		{
			try
			{
				if (dins != null)
					dins.close();
				if (is != null)
					is.close();

			}
			catch (Exception ee)
			{
			}
		}

	}

	private WordIndex createWordIndex()
	{
		WordIndex ci = new WordIndex();
		return ci;
	}

	/**
	 * Layout: 4 skipped bytes, the total node count, the head count, then nodes laid out like the
	 * character entries.
	 */
	private void InitWordIndex()
	{
		InputStream is = null;
		LittleEndianInputStream dins = null;

		try
		{
			is = MainInfo.m_oContext.getResources().openRawResource(R.raw.cindex);
			dins = new LittleEndianInputStream(is);
			dins.skip(4);
			m_nCTrPntNum = dins.readInt();
			int cnum = dins.readInt();
			wmap = new WordIndex[m_nCTrPntNum];

			m_nCHeadNum = cnum;

			// 获得字符索引数据
			for (int count = 0; count < m_nCTrPntNum; ++count)
			{
				WordIndex ci = createWordIndex();
				ci.frameAndPos = dins.readInt();
				ci.dataSize = dins.readInt();
				ci.nextPos = dins.readInt();
				ci.ziNum = (short) dins.readUnsignedShort();
				ci.word = dins.readChar();
				wmap[count] = ci;
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
			bTTSReady = false;
		}
		finally
		{
			try
			{
				if (dins != null)
					dins.close();
				if (is != null)
					is.close();

			}
			catch (Exception ee)
			{
			}
		}
	}

	/**
	 * Returns 1 when every write succeeds, and 0 when not ready, on null text or on an
	 * IOException.
	 */
	int gen(String psText, int desfilename)
	{
		if (!bTTSReady || psText == null)
			return 0;

		boolean bSucc = true;
		RandomAccessFile pResDataFile = null;
		String filename;
		RandomAccessFile m_hMediaDataFile = null;
		FileInputStream hMediaDataFileI = null;
		FileOutputStream hMediaDataFile = null;
		char pWord[] = psText.toCharArray();
		int w_pos, w_size = 0, w_size_tmp = 0;
		int usedbuf = 0;
		int lastci = 0;
		int wavdataSize = 0;

		if (psText == null)
			return 0;
		
		try
		{
			// The old output is deleted first, so a shorter result leaves no tail of the previous
			// file.
			if (m_bSDCard)
			{
				if(destdir == null)
				{
					filename=desfilename+".mp3";
				}
				else
				{
					filename=destdir+File.separator+desfilename+".mp3";
				}
				
				soundDataFile = new File(filename);
				//目标文件位变动是，目标声音文件会重用，需要把原有文件删掉
				if(soundDataFile != null && soundDataFile.exists())
				{
					soundDataFile.delete();
					soundDataFile = new File(filename);
				}
				pResDataFile = new RandomAccessFile(soundDataFile, "rw");

				if (pResDataFile == null)
					return 0;

			}
			else
			{
				filename = desfilename+".mp3";
				MainInfo.m_oContext.deleteFile(filename);
				hMediaDataFile = MainInfo.m_oContext.openFileOutput(filename, 0);
			}

			int wordlen = psText.length();
			byte[] pBuffer = new byte[BUFFER_SIZE];
			int ret[];
			// Only directory mode keeps media.dat open for the whole loop; private mode reopens it
			// for each clip.
			if(m_bSDCard)
				m_hMediaDataFile = new RandomAccessFile(new String(m_strMediaPath+m_strMediaFN), "r");
			for (int i = 0; i < wordlen;)
			{
				short zNum = 1;

				// 在二级索引上搜索，先搜常用词
				ret = TTSEngineBinSearchWordIndex(wmap, m_nCHeadNum, pWord, i, wordlen - i);
				// 若先搜常用词失败，
				if (ret == null)
				{
					// The final character uses its end-of-word clip, and a miss there ends the
					// loop.
					if ((wordlen - 1) == i) // 搜到结尾了
					{
						ret = TTSEngineBinSearchCharIndex(zmap, m_nCNumber, pWord[i], true);
						if (ret == null)
							break;
					}
					else
					{
						// 则按单字搜
						ret = TTSEngineBinSearchCharIndex(zmap, m_nCNumber, pWord[i], false);
						if (ret == null)
						{
							// lastci is the index just past the last multi-character phrase. An
							// unknown character right after such a phrase is skipped; otherwise
							// the previous character is taken again with its end-of-word clip.
							if (i == lastci) // 无该字，放弃
							{
								i++;
								continue;
							}

							// 向前退一步，查找该字的词尾读法
							ret = TTSEngineBinSearchCharIndex(zmap, m_nCNumber, pWord[i - 1], true);
							if (ret == null)
							{
								i++;
								continue;
							}

							// 恢复到这个字前面再读
							usedbuf -= w_size_tmp;
							wavdataSize -= w_size_tmp;
						}
					}
				}

				w_pos = ret[0];
				w_size = ret[1];
				if (ret.length == 3)
					zNum = (short) ret[2];

				// Example: usedbuf 500000 plus a 30000-byte clip exceeds 524288, so 407840 bytes
				// are written, the last 92160 are moved to the front, and usedbuf becomes 92160.
				if (usedbuf + w_size > BUFFER_SIZE)
				{
					if (m_bSDCard)
						pResDataFile.write(pBuffer, 0, usedbuf - MAX_ZISIZE);
					else
						hMediaDataFile.write(pBuffer, 0, usedbuf - MAX_ZISIZE);
					System.arraycopy(pBuffer, usedbuf - MAX_ZISIZE, pBuffer, 0, MAX_ZISIZE);
					usedbuf = MAX_ZISIZE;
				}

				if (m_bSDCard)
				{
					m_hMediaDataFile.seek(w_pos);
					m_hMediaDataFile.read(pBuffer, usedbuf, w_size);
				}
				else
				{
					hMediaDataFileI = MainInfo.m_oContext.openFileInput(m_strMediaFN);
					// Each clip reopens the file and skips forward to w_pos.
					hMediaDataFileI.skip(w_pos);
					hMediaDataFileI.read(pBuffer, usedbuf, w_size);
					hMediaDataFileI.close();
				}

				usedbuf += w_size;
				wavdataSize += w_size;
				i += zNum;

				if (zNum > 1)
				{
					lastci = i;
				}
				w_size_tmp = w_size;
			}

			// Writes whatever remains after the last partial flush.
			if (usedbuf > 0)
			{
				if (m_bSDCard)
					pResDataFile.write(pBuffer, 0, usedbuf);
				else
					hMediaDataFile.write(pBuffer, 0, usedbuf);
			}
			pBuffer = null;

		}
		catch (IOException e)
		{
			e.printStackTrace();
			bSucc = false;
		}
		finally
		{
			try
			{
				if (m_bSDCard && pResDataFile != null)
				{
					pResDataFile.close();
					pResDataFile = null;
				}
				else if (hMediaDataFile != null)
				{
					hMediaDataFile.flush();
					hMediaDataFile.close();
					hMediaDataFile = null;
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return bSucc ? 1 : 0;
	}

	/**
	 * Offset and length of one clip in media.dat.
	 */
	class BufInfo
	{
		int m_iPos;
		int m_iSize;
	}

	/**
	 * Sums the clip lengths first to size the result, then reads from datadir's media.dat. A read
	 * error leaves the rest of the array zero-filled.
	 */
	byte[] TTSEngineGenBuf(String psText)
	{
		byte[] resbuf = null;
		int bufoffset = 0;
		int buflength = 0;
		if (psText == null)
			return resbuf;

		ArrayList<BufInfo> bufinfos = TTSEngineGetBufLength(psText);
		if (bufinfos == null)
			return resbuf;

		for (int i = 0; i < bufinfos.size(); ++i)
		{
			BufInfo info = bufinfos.get(i);
			buflength += info.m_iSize;
		}
		resbuf = new byte[buflength];

		RandomAccessFile m_hMediaDataFile = null;
		try
		{
			m_hMediaDataFile = new RandomAccessFile(new String(datadir + File.separator + "media.dat"), "r");

			for (int i = 0; i < bufinfos.size(); ++i)
			{
				BufInfo info = bufinfos.get(i);
				m_hMediaDataFile.seek(info.m_iPos);
				m_hMediaDataFile.read(resbuf, bufoffset, info.m_iSize);
				bufoffset += info.m_iSize;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return resbuf;
	}

	/**
	 * Same walk as gen, but it records clip positions. Rollback removes the last entry, and an
	 * unknown final character is skipped rather than ending the walk.
	 */
	ArrayList<BufInfo> TTSEngineGetBufLength(String psText)
	{
		ArrayList<BufInfo> res = new ArrayList<BufInfo>();
		char pWord[] = psText.toCharArray();
		int w_pos, w_size = 0;
		int lastci = 0;

		if (psText == null)
			return null;
		int wordlen = pWord.length;
		for (int i = 0; i < wordlen;)
		{
			BufInfo bufinfo = new BufInfo();
			short zNum = 0;
			int ret[];

			// 在二级索引上搜索，先搜常用词
			ret = TTSEngineBinSearchWordIndex(wmap, m_nCHeadNum, pWord, i, wordlen - i);
			// 若先搜常用词失败，
			if (ret == null)
			{
				if ((wordlen - 1) == i) // 搜到结尾了
				{
					ret = TTSEngineBinSearchCharIndex(zmap, m_nCNumber, pWord[i], true);
					if (ret == null)
					{
						i++;
						continue;
					}

				}
				else
				{
					// 则按单字搜
					ret = TTSEngineBinSearchCharIndex(zmap, m_nCNumber, pWord[i], false);
					if (ret == null)
					{
						if (i == lastci) // 无该字，放弃
						{
							i++;
							continue;
						}

						// 向前退一步，查找该字的词尾读法
						ret = TTSEngineBinSearchCharIndex(zmap, m_nCNumber, pWord[i - 1], true);
						if (ret == null)
						{
							i++;
							continue;
						}

						// 恢复到这个字前面再读
						res.remove(res.size() - 1);
					}
				}
				zNum = 1;
			}

			w_pos = ret[0];
			w_size = ret[1];
			if (ret.length == 3)
				zNum = (short) ret[2];
			// Entries with a negative position or an empty size are dropped, but the walk still
			// advances by zNum.
			if (w_pos < 0 || w_size <= 0)
			{
				i = i + zNum;
				continue;
			}

			bufinfo.m_iPos = w_pos;
			bufinfo.m_iSize = w_size;
			res.add(bufinfo);

			i = i + zNum;

			if (zNum > 1)
			{
				lastci = i;
			}
		}

		return res;
	}

	/**
	 * Binary search over zmap, which is sorted by char. Example: frameAndPos 1000, dataSize1 400,
	 * dataSize2 380 gives {1400, 380} when an end-of-word clip is asked for and exists, and {1000,
	 * 400} otherwise; it returns null when the char is absent.
	 */
	int[] TTSEngineBinSearchCharIndex(CharIndex pZIndex[], int nZNum, char word, boolean ciwei)
	{
		int i = 0;
		int j = nZNum - 1;
		int k = (i + j) >> 1;
		int pPos = 0;
		int pSize = 0;

		// 二分查找法
		while (i < j)
		{
			if (word == pZIndex[k].word)
			{
				if (ciwei && pZIndex[k].IsCiwei != 0)
				{
					pPos = pZIndex[k].frameAndPos + pZIndex[k].dataSize1;
					pSize = pZIndex[k].dataSize2;
				}
				else
				{
					pPos = pZIndex[k].frameAndPos;
					pSize = pZIndex[k].dataSize1;
				}

				break;
			}
			else if (word < pZIndex[k].word)
				j = k;
			else
				i = k + 1;
			k = (i + j) >> 1;
		}
		// The loop narrows the range to one element without checking it, so that element is
		// compared here.
		if (i == j) // 区间缩到一个元素，再比较一次
		{
			if (word == pZIndex[i].word)
			{
				if (ciwei && pZIndex[k].IsCiwei != 0)
				{
					pPos = pZIndex[k].frameAndPos + pZIndex[k].dataSize1;
					pSize = pZIndex[k].dataSize2;
				}
				else
				{
					pPos = pZIndex[k].frameAndPos;
					pSize = pZIndex[k].dataSize1;
				}
			}
			else
				return null;
		}
		else if (i > j) // NOT EXIT
		{
			return null;
		}

		return new int[] { pPos, pSize };
	}

	/**
	 * Linear scan of indexcnt entries from startindex; returns the first matching index or -1.
	 */
	int TTSEngineBinSearchWordNode(WordIndex pWordIndex[], int startindex, int indexcnt, char pChar)
	{
		int res = -1;
		for (int i = startindex; i < startindex + indexcnt; ++i)
		{
			if (pWordIndex[i].word == pChar)
			{
				res = i;
				break;
			}
		}

		return res;
	}

	/**
	 * Matches the first char among the head nodes, then follows each child of that head down the
	 * trie while the text matches. It keeps the deepest leaf reached, for example 2 chars when
	 * head A has a leaf child B and the text is "AB…".
	 */
	int[] TTSEngineBinSearchWordIndex(WordIndex pCIndex[], int nCHeadNum, char pWord[], int idxOffset, int maxLen)
	{
		int pos = 0, charindex = 1;
		int i, nextpos;
		int pPos = 0, pSize = 0, pzNum = 0;

		pos = TTSEngineBinSearchWordNode(pCIndex, 0, nCHeadNum, pWord[idxOffset + 0]);
		if (-1 == pos || pCIndex[pos].ziNum <= 0)
			return null;

		for (i = 0; i < pCIndex[pos].ziNum; i++)
		{
			charindex = 1;

			nextpos = pCIndex[pos].nextPos + i;

			// Stops at the end of the text array.
			while ((idxOffset + charindex) < pWord.length && pCIndex[nextpos].word == pWord[idxOffset + charindex])
			{
				charindex += 1;
				if (pCIndex[nextpos].ziNum <= 0 && charindex >= pzNum)
				{
					pzNum = charindex;

					pPos = pCIndex[nextpos].frameAndPos;
					pSize = pCIndex[nextpos].dataSize;

					// A leaf that reaches the end of the remaining text is returned at once.
					if (charindex >= maxLen)
						return new int[] { pPos, pSize, pzNum };
					break;
				}

				if ((idxOffset + charindex) >= pWord.length)
					break;
				nextpos = TTSEngineBinSearchWordNode(pCIndex, pCIndex[nextpos].nextPos, pCIndex[nextpos].ziNum, pWord[idxOffset + charindex]);
				if (nextpos == -1)
					break;
			}
		}

		if (pzNum == 0)
			return null;

		return new int[] { pPos, pSize, pzNum };
	}

}
