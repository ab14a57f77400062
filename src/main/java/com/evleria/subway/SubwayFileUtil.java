/*
 * Message codes that the subway download code posts to the UI handler, plus helpers to delete,
 * test for and rename files by path.
 */
package com.evleria.subway;

import java.io.File;

public class SubwayFileUtil {
	/**
	 * Codes are offsets from 4194304 (4 * 1024 * 1024): MSG_FILE_COMPLETE is 4194354, well above
	 * the downloader's 778 to 788.
	 */
	private static final int MSG_BASE = 1024 * 1024 * 4;
	public static final int MSG_DOWNLOAD_STARTED = MSG_BASE + 1;
	public static final int MSG_DOWNLOAD_PAUSED = MSG_BASE + 2;
	public static final int MSG_UPDATE_AVAILABLE = MSG_BASE + 3;
	public static final int MSG_UPDATE_CHECK_FAILED = MSG_BASE + 4;
	public static final int MSG_NO_UPDATE = MSG_BASE + 5;
	public static final int MSG_NETWORK_ERROR = MSG_BASE + 6;
	public static final int MSG_DOWNLOAD_CANCELLED = MSG_BASE + 7;
	public static final int MSG_DOWNLOAD_ERROR = MSG_BASE + 10;
	public static final int MSG_FILE_COMPLETE = MSG_BASE + 50;
	public static final int MSG_FILE_INVALID = MSG_BASE + 100;

	public static final int MSG_RETRY = MSG_BASE + 101;
	public static final int MSG_RETRY_FAILED = MSG_BASE + 102;
	public static final int MSG_DOWNLOAD_FINISHED = MSG_BASE + 103;
	public static final int MSG_VERIFY_FAILED = MSG_BASE + 104;

	public static final int MSG_FILE_REMOVE_FAILED = MSG_BASE + 105;

	public static final int MSG_CODE_106 = MSG_BASE + 106;
	public static final int MSG_CODE_107 = MSG_BASE + 107;
	public static final int MSG_CODE_108 = MSG_BASE + 108;
	public static final int MSG_CODE_109 = MSG_BASE + 109;
	public static final int MSG_CODE_111 = MSG_BASE + 111;

	/**
	 * These two are sent as arg1 of an MSG_DOWNLOAD_ERROR message, not as its what.
	 */
	public static final int MSG_NO_SPACE_UPDATE = MSG_BASE + 150;
	public static final int MSG_NO_SPACE_DOWNLOAD = MSG_BASE + 151;

	/**
	 * 删除文件
	 */
	public static void deleteFile(String path, String fileName) {
		try {
			File file = new File(path + fileName);
			if (file != null && file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断文件是否已经存在
	 *
	 * @param path     文件路径
	 * @param fileName 文件名
	 */
	public static boolean partFileExists(String path, String fileName, String type) {
		// Path, name and suffix are joined with no separator, so path must end with '/', as
		// dataDir does.
		File file = new File(path + fileName + type);
		return (file != null && file.exists());
	}

	/**
	 * 重命名
	 */
	public static void renameFile(File src, File dst) {
		// Renames only a non-empty source whose parent folder is not the target path; the result
		// of renameTo is ignored.
		if (!src.getParent().equals(dst.getAbsolutePath()) && src != null && src.length() > 0) {
			src.renameTo(dst);
		}
	}
}
