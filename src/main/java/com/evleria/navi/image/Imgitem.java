/*
 * Plain holder filled through setters; start and len locate the image bytes within the package
 * file.
 */
package com.evleria.navi.image;

/**
 * 图片包文件头中的一条记录：图片名、数据起点与长度。
 */
public class Imgitem {
	private String name;
	private int start;
	private int len;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}
}
