/*
 * Computes decode sample sizes and display scales for bitmaps, bounded by a square cap that is
 * read once from OpenGL when the class loads. computeImageSampleSize picks a factor by scale type
 * and then hands it to computeSampleSizeLoop, which enlarges it until the decoded image fits the
 * cap. computeMaxSampleSize gives the smallest factor that fits the cap alone.
 */
package unnamed;

import android.opengl.GLES10;

public final class ImageSizeUtils {
	private static final int MIN_MAX_TEXTURE_SIZE = 2048;
	private static ImageSize maxBitmapSize = null;

	static {
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(3379, maxTextureSize, 0);
		// A reported value below 2048, including 0, still yields a 2048 by 2048 cap.
		int max = Math.max(maxTextureSize[0], MIN_MAX_TEXTURE_SIZE);
		maxBitmapSize = new ImageSize(max, max);
	}
	private ImageSizeUtils() {
	}

	/**
	 * A non-positive target dimension falls back to the image's own, e.g. target 0x300 with image
	 * 800x600 gives 800x300.
	 */
	public static ImageSize computeImageSize(TargetSize targetSize, ImageSize imageSize) {
		int width = targetSize.getWidth();
		if (width <= 0) {
			width = imageSize.getWidth();
		}
		int height = targetSize.getHeight();
		if (height <= 0) {
			height = imageSize.getHeight();
		}
		return new ImageSize(width, height);
	}

	public static int computeImageSampleSize(ImageSize srcSize, ImageSize targetSize, ScaleType scaleType,
			boolean powerOf2Scale) {
		int srcWidth = srcSize.getWidth();
		int srcHeight = srcSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();
		int sampleSize;
		switch (scaleType) {
		case FIT_INSIDE:
			if (powerOf2Scale) {
				int halfWidth = srcWidth / 2;
				int halfHeight = srcHeight / 2;
				sampleSize = 1;
				// FIT_INSIDE doubles until both halves fit; e.g. 4000x3000 into 500x500 has halves
				// 2000x1500 and stops at 4, where they are 500x375.
				while (halfWidth / sampleSize > targetWidth || halfHeight / sampleSize > targetHeight) {
					sampleSize *= 2;
				}
			} else {
				// Both target dimensions must be positive here, since they are divisors.
				sampleSize = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
			}
			break;
		case CROP:
			if (powerOf2Scale) {
				int halfWidth = srcWidth / 2;
				int halfHeight = srcHeight / 2;
				sampleSize = 1;
				// CROP stops as soon as either halved dimension fits, so it usually halves fewer
				// times than FIT_INSIDE.
				while (halfWidth / sampleSize > targetWidth && halfHeight / sampleSize > targetHeight) {
					sampleSize *= 2;
				}
			} else {
				sampleSize = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
			}
			break;
		default:
			sampleSize = 1;
			break;
		}
		// Integer division gives 0 when the target is larger than the source, hence the floor of
		// 1.
		if (sampleSize < 1) {
			sampleSize = 1;
		}
		return computeSampleSizeLoop(srcWidth, srcHeight, sampleSize, powerOf2Scale);
	}

	// Grows the sample size until the decoded image fits the maximum texture size.
	private static int computeSampleSizeLoop(int width, int height, int sampleSize, boolean powerOf2Scale) {
		int maxWidth = maxBitmapSize.getWidth();
		int maxHeight = maxBitmapSize.getHeight();
		while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) {
			if (powerOf2Scale) {
				sampleSize *= 2;
			} else {
				// Without power-of-two scaling the factor grows by one, e.g. a width of 5000 with
				// a 2048 cap goes 1, 2, 3.
				sampleSize++;
			}
		}
		return sampleSize;
	}

	public static int computeMaxSampleSize(ImageSize imageSize) {
		int width = imageSize.getWidth();
		int height = imageSize.getHeight();
		int maxWidth = maxBitmapSize.getWidth();
		int maxHeight = maxBitmapSize.getHeight();
		// Example: 5000x1000 with a 2048 cap gives max(ceil(2.44), ceil(0.49)) = 3.
		return Math.max((int) Math.ceil(((float) width) / maxWidth), (int) Math.ceil(((float) height) / maxHeight));
	}

	public static float computeImageScale(ImageSize imageSize, ImageSize imageSize2, ScaleType scaleType,
			boolean stretch) {
		int srcWidth = imageSize.getWidth();
		int srcHeight = imageSize.getHeight();
		int targetWidth = imageSize2.getWidth();
		int targetHeight = imageSize2.getHeight();
		float widthScale = ((float) srcWidth) / ((float) targetWidth);
		float heightScale = ((float) srcHeight) / ((float) targetHeight);
		// The limiting dimension keeps its target size and the other follows the source aspect
		// ratio; e.g. FIT_INSIDE 800x600 into 400x400 has scales 2 and 1.5, so height becomes 300.
		if ((scaleType == ScaleType.FIT_INSIDE && widthScale >= heightScale)
				|| (scaleType == ScaleType.CROP && widthScale < heightScale)) {
			targetHeight = (int) (((float) srcHeight) / widthScale);
		} else {
			targetWidth = (int) (((float) srcWidth) / heightScale);
		}
		// Without stretch only shrinking gives a factor, e.g. 400/800 = 0.5 for the case above;
		// with stretch any change in both dimensions does, and otherwise the scale is 1.
		return ((!stretch && targetWidth < srcWidth && targetHeight < srcHeight)
				|| (stretch && targetWidth != srcWidth && targetHeight != srcHeight))
						? ((float) targetWidth) / ((float) srcWidth) : 1.0f;
	}
}
