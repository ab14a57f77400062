/*
 * Holds the directory and the portrait and landscape image files of one boot-screen entry, as
 * ParseRuleXml builds it and RuleObjStore collects it. checkBootFileExists reports whether all
 * three are present on disk.
 */
package com.evleria.extra.data;

import java.io.File;

/*
 *开机文件对象类
 */
public class BootFileObj {
	private File mDirectory = null;
	private File mPortraitFile = null;
	private File mLandscapeFile = null;
	

	public BootFileObj(File directory,File portraitFile,File landscapeFile) {
		this.mDirectory = directory;
		this.mPortraitFile = portraitFile;
		this.mLandscapeFile = landscapeFile;
	}
	/**
	 * Leaves all three fields null, so every setter must be called before checkBootFileExists,
	 * which dereferences each field.
	 */
	public BootFileObj() {
		
	}
	public File getmDirectory() {
		return mDirectory;
	}
	public void setmDirectory(File mDirectory) {
		this.mDirectory = mDirectory;
	}
	public File getmPortraitFile() {
		return mPortraitFile;
	}
	public void setmPortraitFile(File mPortraitFile) {
		this.mPortraitFile = mPortraitFile;
	}
	public File getmLandscapeFile() {
		return mLandscapeFile;
	}
	public void setmLandscapeFile(File mLandscapeFile) {
		this.mLandscapeFile = mLandscapeFile;
	}
	
	/**
	 * True only when the directory is a directory and both images exist as regular files.
	 */
	public boolean checkBootFileExists(){
		if(mDirectory.exists() && mDirectory.isDirectory()&& mPortraitFile.exists() && mPortraitFile.isFile() && mLandscapeFile.exists() && mLandscapeFile.isFile()){
			return true;
		}else {
			return false;
		}
	}
}
