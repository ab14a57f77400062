/*
 * Converts traditional Chinese to simplified with ICU's transliterator, which is created on the
 * first call under the class lock.
 */
package com.evleria.tool;

import android.icu.text.Transliterator;

/**
 * 繁体中文转简体，用于搜索关键字。
 */
public class ChineseST {
	private static Transliterator toSimple;

	public static synchronized String toSimple(String str) {
		if (toSimple == null)
			toSimple = Transliterator.getInstance("Traditional-Simplified");
		return toSimple.transliterate(str);
	}
}
