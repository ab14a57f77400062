/*
 * The path can be set but has no getter, so only the name is readable.
 */
package com.evleria.navi.update.browse;

/**
 * 目录下的一个文件：名称与路径。
 */
public class DirObj {
	private String dirName;
	private String dirPath;

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}
}
