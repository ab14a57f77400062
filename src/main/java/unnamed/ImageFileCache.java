/*
 * Stores bitmaps as files in one image directory and reads them back by file name. getImageDir
 * uses the app's internal files directory when external storage is not mounted, otherwise the
 * app's folder under Android/data on external storage, and creates the directory when it does not
 * exist. Every other method resolves the path through it on each call, so the location follows the
 * current storage state. The Context passed to the constructor is not kept; the app context comes
 * from NaviManager.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.evleria.NaviManager;
import com.evleria.dynamiclayer.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileCache {
	private static final String imageDirName = "Chat_Image";

	public ImageFileCache(Context context) {

	}

	public String getImageDir() {
		String path = "";
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {// 没有Sdcard卡
			path = NaviManager.getInstance().getContext().getFilesDir()
					.getAbsolutePath()
					+ File.separator + imageDirName;
		} else {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "Android" + File.separator + "data"
					+ File.separator
					+ NaviManager.getInstance().getContext().getPackageName()
					+ File.separator + imageDirName;
		}
		if (!FileUtils.isPathExists(path)) {
			FileUtils.ensureDirectory(path);
		}
		return path;
	}

	private String getDirPath() {
		return getImageDir();
	}

	/**
	 * Does nothing for a null bitmap. Writes JPEG at quality 100 whatever the name's extension,
	 * overwriting any existing file of that name; a write failure surfaces as IOException.
	 */
	public void saveImage(String name, Bitmap bmp) throws IOException {
		if (bmp != null) {
			String dirPath = getDirPath();
			File fileDir = new File(dirPath);
			if (!fileDir.exists()) {
				fileDir.mkdir();
			}

			File imageFile = new File(dirPath + File.separator + name);
			imageFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imageFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		}
	}

	/**
	 * Returns null when the file is missing or cannot be decoded, as BitmapFactory.decodeFile
	 * does.
	 */
	public Bitmap loadImage(String name) {
		String dirPath = getDirPath();
		Bitmap bmp = BitmapFactory.decodeFile(dirPath + File.separator + name);

		return bmp;
	}

	public boolean imageExists(String name) {
		String dirPath = getDirPath();
		File imageFile = new File(dirPath + File.separator + name);

		return imageFile.exists();
	}

	public long imageSize(String name) {
		String dirPath = getDirPath();
		File imageFile = new File(dirPath + File.separator + name);

		// File.length gives 0 for a missing file as well as for an empty one.
		return imageFile.length();
	}

	/**
	 * Deletes the entries directly inside the directory, then the directory itself; File.delete
	 * does not remove a non-empty subdirectory, and in that case the directory stays too.
	 */
	public void clearImages() {
		File dirFile = new File(getDirPath());

		if (dirFile.exists()) {
			if (dirFile.isDirectory()) {
				String[] children = dirFile.list();
				for (int i = 0; i < children.length; i++)
					new File(dirFile, children[i]).delete();
			}

			dirFile.delete();
		}
	}
}
