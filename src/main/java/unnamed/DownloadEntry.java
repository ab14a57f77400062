/*
 * Describes one downloadable item: a target directory holding a primary file, a secondary file or
 * both, plus metadata such as priority, retries, label and url behind plain getters and setters.
 * type selects which files must be present. isComplete checks the disk for those files.
 */
package unnamed;

import java.io.File;

public class DownloadEntry{
	private File dirFile;
	private File primaryFile;
	private File secondaryFile;
	// 0: primary file only, 1: secondary file only, 2: both files
	private int type = 2;

	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public int getRetries() {
		return retries;
	}
	public void setRetries(int retries) {
		this.retries = retries;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	private int priority;
	private int retries;
	private int offset;
	private int length;
	private int version;
	private int mode;
	private int flags;
	private String label;
	private int count;
	private String url;	
	
	public File getDirFile() {
		return dirFile;
	}
	public void setDirFile(File dirFile) {
		this.dirFile = dirFile;
	}
	public File getPrimaryFile() {
		return primaryFile;
	}
	public void setPrimaryFile(File primaryFile) {
		this.primaryFile = primaryFile;
	}
	public File getSecondaryFile() {
		return secondaryFile;
	}
	public void setSecondaryFile(File secondaryFile) {
		this.secondaryFile = secondaryFile;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Returns true only when an existing directory holds the files the type requires. Because of
	 * fall-through, a type 0 entry whose primary file is missing still returns true if its
	 * secondary file exists. A type 1 entry without its secondary file drops to the both-files
	 * check, which fails the same way, and then to false. Any type other than 0, 1 or 2 goes
	 * straight to false.
	 */
	public boolean isComplete(){
		boolean bRet = true;
		// A failed check falls through to the next type's check
		switch (type){
		case 0:
			if (dirFile != null && dirFile.exists() && dirFile.isDirectory()
					&& primaryFile != null && primaryFile.exists() && primaryFile.isFile()) break;
		case 1:
			if (dirFile != null && dirFile.exists() && dirFile.isDirectory()
					&& secondaryFile != null && secondaryFile.exists() && secondaryFile.isFile()) break;
		case 2:
			if (dirFile != null && dirFile.exists() && dirFile.isDirectory()
					&& primaryFile != null && primaryFile.exists() && primaryFile.isFile()
					&& secondaryFile != null && secondaryFile.exists() && secondaryFile.isFile()) break;
		default:
			bRet = false;
			break;
		}
		return bRet;
	}
}
