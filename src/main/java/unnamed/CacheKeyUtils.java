/*
 * Builds image cache keys of the form uri_WIDTHxHEIGHT, orders keys by their URI part, and
 * selects, loads or removes BitmapStore entries by URI prefix. The prefix helpers use
 * startsWith(imageUri), so a URI that begins with another URI's text also matches that URI.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class CacheKeyUtils {
	private static final String SEPARATOR = "_";
	private static final String SIZE_SEPARATOR = "x";

	private CacheKeyUtils() {
	}

	/**
	 * Example: "a.png" with size 100 by 50 gives "a.png_100x50".
	 */
	public static String createImageKey(String imageUri, ImageSize imageSize) {
		StringBuilder stringBuilder = new StringBuilder(imageUri);
		stringBuilder.append(SEPARATOR).append(imageSize.getWidth()).append(SIZE_SEPARATOR)
				.append(imageSize.getHeight());
		return stringBuilder.toString();
	}

	public static Comparator<String> createKeyComparator() {
		return new Comparator<String>() {
			public int compare(String key1, String key2) {
				// Only the text before the last "_" is compared, so keys that differ only in size
				// compare as equal; each key must contain "_" or substring is given -1.
				return (key1.substring(0, key1.lastIndexOf(CacheKeyUtils.SEPARATOR)).compareTo(key2
						.substring(0, key2.lastIndexOf(CacheKeyUtils.SEPARATOR))));
			}
		};
	}

	public static List<Bitmap> loadBitmapsWithPrefix(String imageUri, BitmapStore bitmapStore) {
		List<Bitmap> arrayList = new ArrayList();
		for (String key : bitmapStore.keys()) {
			if (key.startsWith(imageUri)) {
				arrayList.add(bitmapStore.get(key));
			}
		}
		return arrayList;
	}

	public static List<String> listKeysWithPrefix(String imageUri, BitmapStore bitmapStore) {
		List<String> arrayList = new ArrayList();
		for (String key : bitmapStore.keys()) {
			if (key.startsWith(imageUri)) {
				arrayList.add(key);
			}
		}
		return arrayList;
	}

	/**
	 * Matching keys are collected first and removed in a second loop, so the store is not changed
	 * while its keys() result is being iterated.
	 */
	public static void removeWithPrefix(String imageUri, BitmapStore bitmapStore) {
		List<String> arrayList = new ArrayList();
		for (String key : bitmapStore.keys()) {
			if (key.startsWith(imageUri)) {
				arrayList.add(key);
			}
		}
		for (String key : arrayList) {
			bitmapStore.remove(key);
		}
	}
}
