package com.evleria.poi.onekey;

import android.os.Environment;

import java.io.File;

/**
 * Where the shortcut icons (camera shots and crops) are stored: a named directory on the
 * external storage.
 */
abstract class ShortcutDirProvider {
	abstract File getStorageDir(String name);
}

/** Before API 8: under DCIM on the external storage. */
class ShortcutDirProviderLegacy extends ShortcutDirProvider {
	@Override
	File getStorageDir(String name) {
		return new File(Environment.getExternalStorageDirectory() + "/dcim/" + name);
	}
}

/** API 8 and later: under the shared pictures directory. */
class ShortcutDirProviderApi8 extends ShortcutDirProvider {
	@Override
	File getStorageDir(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
	}
}
