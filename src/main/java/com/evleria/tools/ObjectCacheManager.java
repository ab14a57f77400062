package com.evleria.tools;

import com.evleria.base.EnaviAplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps serialized objects in files of the application's files directory, one file per name, and
 * remembers for each name whether its last save or read failed.
 */
public class ObjectCacheManager {

	private static ObjectCacheManager instance = null;
	private final Set<String> failed = new HashSet<String>();

	public static synchronized ObjectCacheManager getInstance() {
		if (instance == null) {
			instance = new ObjectCacheManager();
		}
		return instance;
	}

	public File getObjectFile(String name) {
		File dir = new File(EnaviAplication.getInstance().getFilesDir(), "objectcache");
		dir.mkdirs();
		return new File(dir, name);
	}

	public synchronized void saveObject(String name, Object object) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getObjectFile(name)));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
			failed.remove(name);
		} catch (Exception e) {
			e.printStackTrace();
			failed.add(name);
		}
	}

	/** The object saved under name, or null when there is none or it can't be read. */
	public synchronized Object readObject(String name) {
		File file = getObjectFile(name);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				Object object = in.readObject();
				failed.remove(name);
				return object;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			failed.add(name);
			return null;
		}
	}

	public synchronized void deleteObject(String name) {
		getObjectFile(name).delete();
		failed.remove(name);
	}

	/** Whether the last save or read of name failed. */
	public synchronized boolean hasObjectException(String name) {
		return failed.contains(name);
	}
}
