/*
 * Keeps a directory of route image files on local storage, each stored under a name plus the ".ic"
 * suffix, and turns them back into bytes or Bitmaps. The directory comes from setPath. Until it is
 * set, lookups return null or false, and writes and deletes do nothing. Reads go through getBytes,
 * then the static Encryption.decrypt, then BitmapFactory, and return null at the first step that
 * fails. init creates the directory, then frees space by deleting files that the supplied
 * ImageRouteData does not claim through GetImageWhether.
 */
package com.evleria.navi.imagepack;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RouteImageTools {
	private String m_sNetPath = null;
	private String m_spath = null;
	private ImageRouteData m_iImagData = null;
	private Encryption nEncry = null;
	/**
	 * The lookup methods append this suffix, but SaveFile and deleteFile use the name exactly as
	 * given.
	 */
	private String imageSuffic = ".ic";

	public RouteImageTools(Encryption loadcode, String path, ImageRouteData img) {
		nEncry = loadcode;
		m_iImagData = img;

	}

	public String getImageSuffic() {
		return imageSuffic;
	}

	public void setPath(String mPath) {
		// The base is joined with no separator, so "/data/navi/" becomes "/data/navi/.imageroute/"
		// but "/data/navi" becomes "/data/navi.imageroute/".
		this.m_spath = mPath + ".imageroute/";

	}

	public void setNetPath(String sNetPath) {
		m_sNetPath = sNetPath;
	}

	public String getNetPath() {
		return m_sNetPath;
	}

	public boolean init() {
		// The directory is created first so that StatFs in the space check has an existing path to
		// measure.
		checkImageRoute();
		return DataPathSizeCalculate();
	}

	public String GetDownLoadPath() {
		return m_spath;
	}

	/**
	 * mkdir creates only the last level, so the parent directory must already exist. The result is
	 * true whenever a path is set, whatever mkdir returned.
	 */
	public boolean checkImageRoute() {
		if (m_spath != null) {
			String mfile = null;
			mfile = m_spath;
			File imagefile = new File(mfile);
			if (imagefile != null) {
				if (!imagefile.exists()) {
					imagefile.mkdir();
				}

				return true;
			}

		}

		return false;
	}

	public boolean checkFile(String name) {
		boolean file = false;

		if (m_spath != null) {
			String mimage = m_spath + name + imageSuffic;
			File f = new File(mimage);
			if (f != null) {
				if (f.exists()) {
					file = true;
				}
			}
		}

		return file;
	}

	public byte[] getImageByte(String path) {

		return null;
	}

	public byte[] decrypt(byte[] nreadString) {

		byte[] btest = null;
		// Runs only when an Encryption instance was given to the constructor, even though the call
		// itself is static. Null input or a null decryption result both give null.
		if (nEncry != null) {
			if (nreadString != null) {

				btest = Encryption.decrypt(nreadString);
				if (btest != null) {
					return btest;
				}
			}

		}

		return null;
	}

	/**
	 * A missing file, a failed decryption or undecodable bytes each yield null.
	 */
	public Bitmap decrypt(String name) {

		byte[] btest = null;
		Bitmap bImage = null;
		if (nEncry != null) {
			byte[] nreadString = getBytes(name);
			if (nreadString != null) {
				btest = Encryption.decrypt(nreadString);
				if (btest != null) {
					bImage = BitmapFactory.decodeByteArray(btest, 0,
							btest.length);
					if (bImage != null) {
						return bImage;
					}
				}
			}

		}

		return null;
	}

	/**
	 * Unlike both decrypt methods, this does not require an Encryption instance. It returns null
	 * only when the file can't be read, otherwise whatever Encryption.decrypt returns.
	 */
	public byte[] decryptByte(String name) {

		byte[] btest = null;

		byte[] nreadString = getBytes(name);
		if (nreadString == null) {
			return null;
		}
		btest = Encryption.decrypt(nreadString);
		return btest;

	}

	private Bitmap getFile(byte[] btest) {
		Bitmap bImage = null;
		if (btest == null) {
			return null;
		}
		bImage = BitmapFactory.decodeByteArray(btest, 0, btest.length);

		return bImage;
	}

	/**
	 * Reads the whole "<dir><path>.ic" file into memory in 1 KB chunks. Returns null when the
	 * directory is unset, the file is absent or reading throws.
	 */
	private byte[] getBytes(String path) {
		byte[] readOutString = null;
		if (m_spath != null) {
			String mimage = m_spath + path + imageSuffic;

			try {
				File f = new File(mimage);
				if (f != null) {
					if (f.exists()) {

						FileInputStream fs = new FileInputStream(f);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						int len = 0;
						byte[] buffer = new byte[1024];

						while ((len = fs.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}

						readOutString = out.toByteArray();
						fs.close();
						out.close();

					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		return readOutString;
	}

	/**
	 * Decodes the file as a plain image, with no decryption step, unlike decrypt(String).
	 */
	public Bitmap getImageBitmap(String path) {
		Bitmap bImage = null;
		if (m_spath != null) {
			String mimage = m_spath + path + imageSuffic;
			File f = new File(mimage);
			if (f != null) {
				if (f.exists()) {
					bImage = BitmapFactory.decodeFile(m_spath + path
							+ imageSuffic);
				}
			}

		}

		return bImage;
	}

	public File getImageFile(String path) {

		File f = null;
		if (m_spath != null) {
			String mimage = m_spath + path + imageSuffic;
			File imageFile = new File(mimage);
			if (imageFile != null) {
				if (imageFile.exists()) {
					f = imageFile;
				}
			}
		}

		return f;
	}

	/**
	 * path is the full file name, with no suffix added. An existing file is deleted and recreated
	 * before the bytes are written, and the finally block closes the stream even when the write
	 * fails.
	 */
	public boolean SaveFile(String path, byte[] message) {
		if (m_spath != null) {
			String mfile = m_spath + path;
			File file = new File(mfile);
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream fs = null;
			try {

				File f = new File(m_spath + path);
				f.createNewFile();

				fs = new FileOutputStream(f);
				fs.write(message);

			} catch (IOException e) {

				e.printStackTrace();
				return false;
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}
			}

		} else {
			return false;
		}

		return true;

	}

	/**
	 * Free space is available blocks times block size. For example, 1,000 blocks of 4,096 bytes
	 * gives 4,096,000 bytes, which is below the 5,242,880-byte limit, so pruning starts. Any
	 * exception makes the method return false.
	 */
	public boolean DataPathSizeCalculate() {
		// 计算剩余空间大小，小于5M预留空间时删除若干道路图片文件直至剩余空间超过5M
		boolean isExecute = true;
		try {
			if (m_spath == null) {
				isExecute = false;
			} else {
				StatFs sta = new StatFs(m_spath);
				long blockSize = sta.getBlockSize(); // 每个block的字节数
				long availableCount = sta.getAvailableBlocks(); // 可用block个数
				long availableSize = availableCount * blockSize; // 剩余空间为多少字节
				if (availableSize > 5 * 1024 * 1024) {
					isExecute = true;
				} else {
					File file = new File(m_spath);
					if (!file.isFile()) {
						File[] listFiles = file.listFiles();
						if (listFiles == null || listFiles.length == 0) {
							return false;
						}
						// Only regular files are candidates, and subdirectories are skipped.
						for (int i = 0; i < listFiles.length; i++) {
							File cuntFile = listFiles[i];
							long fileLength = cuntFile.length();
							if (cuntFile.isFile()) {
								// The key passed to GetImageWhether is the file name minus its
								// last five characters when it contains ".temp", so "road7.temp"
								// is checked as "road7", and minus its last four characters
								// otherwise. A file is deleted only when GetImageWhether returns
								// false.
								if ((cuntFile.getName().contains(".temp") && !m_iImagData
										.GetImageWhether(cuntFile.getName()
												.substring(
														0,
														cuntFile.getName()
																.length() - 5)))
										|| (!cuntFile.getName().contains(
												".temp") && !m_iImagData
												.GetImageWhether(cuntFile
														.getName()
														.substring(
																0,
																cuntFile
																		.getName()
																		.length() - 4)))) {
									cuntFile.delete();
									availableSize = availableSize
											- fileLength;
									if (availableSize > 5 * 1024 * 1024) {
										return true;
									}
								}
							}
						}
					}
					// After the loop, free space is read again from the file system instead of
					// from the running estimate.
					StatFs sta1 = new StatFs(m_spath);
					long availableCount1 = sta1.getAvailableBlocks(); // 可用block个数
					long availableSize1 = availableCount1
							* sta1.getBlockSize(); // 剩余空间为多少字节
					if (availableSize1 > 1000) {
						isExecute = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isExecute = false;
		}

		return isExecute;
	}

	/**
	 * Type 0 deletes every entry in the directory listing, though File.delete leaves any non-empty
	 * subdirectory in place. Any other type deletes the single entry m_spath + name, with name
	 * used as given and no ".ic" added.
	 */
	public void deleteFile(int type, String name) {

		if (m_spath != null) {
			File file = new File(m_spath);

			if (file != null) {
				if (type == 0) {
					File[] listFiles = file.listFiles();
					if (listFiles != null) {
						for (int i = 0; i < listFiles.length; i++) {
							if (listFiles[i] != null) {
								listFiles[i].delete();
							}
						}
					}

				} else {
					String mfile = m_spath + name;
					File delFile = new File(mfile);
					if (delFile.exists()) {
						delFile.delete();
					}
				}

			}
		}

	}
}
