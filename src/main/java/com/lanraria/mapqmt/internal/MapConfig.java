/*
 * Unpacks bundled map configuration assets into the map view's configuration directory and reads
 * version information from the XML files there. The constructor treats a missing style directory
 * as meaning nothing has been extracted. In that case it removes the stale icon, theme and config
 * files and extracts mapqmt.zip. It then copies car.n3d if absent, starts a background unzip of
 * skymap.zip and runs the four load methods. Each loader parses one file through parseXml and
 * leaves its fields at their defaults (-1 or empty) when the file is missing or unreadable. Paths
 * are formed by appending names directly to getConfDir(), so that value must end with a separator.
 */
package com.lanraria.mapqmt.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MapConfig {
	private int zoomVersion = -1;
	private int iconVersion = -1;
	private int themeVersion = -1;
	private int version = -1;
	private String dataVersion = "";
	private String censor = "";
	private String isbn = "";
	/**
	 * Maps a layer datatype to its version. It is filled by loadDataConf and guarded by its own
	 * monitor.
	 */
	private SparseIntArray layerVersions = new SparseIntArray();
	private NativeMapView mapView = null;

	public int getLayerVersion(int datatype) {
		synchronized (layerVersions) {
			// An unknown datatype yields 0, which is SparseIntArray's default.
			return layerVersions.get(datatype);
		}
	}

	private static void deleteRecursively(File dir) {
		if (!dir.exists())
			return;
		File[] subFiles = dir.listFiles();
		// Children are removed first because File.delete fails on a non-empty directory.
		for (File f : subFiles) {
			if (f.isDirectory())
				deleteRecursively(f);
			else
				f.delete();
		}
		dir.delete();
	}
	
	private void unzipAsset(Context context, String assetName, String toStorePath) {
		File tagDir = new File(toStorePath);
		InputStream in = null;
		File file = null;
		try {
			AssetManager am = context.getAssets();
			in = am.open(assetName);
			ZipInputStream inputStream = new ZipInputStream(in);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			ZipEntry zipEntry = null;
			// Directory entries are skipped, and each file entry gets its parent directories
			// created on demand.
			while ((zipEntry = inputStream.getNextEntry()) != null) {
				if (zipEntry.isDirectory())
					continue;
				file = new File(tagDir, zipEntry.getName());
				if (!file.exists()) {
					(new File(file.getParent())).mkdirs();
				}
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				int data;
				// The buffered wrapper reads from the same zip stream, which returns -1 at the end
				// of the current entry. So this loop copies exactly one entry before getNextEntry
				// advances.
				while ((data = bufferedInputStream.read()) != -1) {
					bos.write(data);
				}
				bos.close();
			}
			bufferedInputStream.close();
			inputStream.close();
		} catch (Exception ex) {
			Log.e("Java", "Unzip failed:"+assetName);
			// a partial unpack must not look complete, so the next construction redoes it
			if (file != null)
				file.delete();
			deleteRecursively(new File(tagDir, "style"));
		} finally {
			if (in != null)
				try {
					in.close();
				} catch(Exception e) {
				}
		}
	}
	
	public int getZoomVersion() {
		return zoomVersion;
	}
	
	public int getVersion() {
		return version;
	}
	public int getIconVersion() {
		return iconVersion;
	}

	public int getThemeVersion() {
		return themeVersion;
	}

	public String getDataVersion() {
		return dataVersion;
	}
	
	public String getCensor() {
		return censor;
	}
	
	public String getIsbn() {
		return isbn;
	}

	private Document parseXml(String fileName) {
		byte[] buffer = null;
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(fileName, "r");
			// The whole file is read into memory at once.
			buffer = new byte[(int)in.length()];
			in.readFully(buffer);
		} catch (Exception e) {
			Log.e("Java", "No Conf File Found:"+fileName);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception ex) {
				}
		}
		// A missing, empty or unparseable file gives null, and the callers then keep their
		// defaults.
		if (buffer == null || buffer.length == 0)
			return null;
		String str = null;
		try {
			str = new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		if (str != null) {
			try {
				return DocumentHelper.parseText(str);
			} catch (DocumentException e) {
			}
		}
		return null;
	}

	public void loadDataConf() {
		Document doc = parseXml(mapView.getConfDir()+"dataconf.xml");
		if (doc == null)
			return;
		Element root = doc.getRootElement();
		try {
			// A missing or non-numeric attribute throws here, and the catch below stops
			// processing. Fields set before the failure keep their new values, and later ones keep
			// their old values.
			version = Integer.parseInt(root.attributeValue("version"));
			dataVersion = root.attributeValue("dataversion");
			isbn = root.attributeValue("isbn");
			censor = root.attributeValue("censor");
			// The lock is held across the whole loop, so getLayerVersion waits until every layer
			// is recorded.
			synchronized (layerVersions) {
				List<?> layers = root.elements("layer");
				for (int i=0; i<layers.size(); i++) {
					Element e = (Element)layers.get(i);
					int datatype = Integer.parseInt(e.attributeValue("datatype"));
					int version = Integer.parseInt(e.attributeValue("version"));
					layerVersions.put(datatype, version);
				}
			}
		} catch (Exception ex) {
		} catch (Error ex) {
		}
	}

	public void loadIconConf() {
		Document doc = parseXml(mapView.getConfDir()+"icon/iconconf.xml");
		if (doc == null)
			return;
		Element root = doc.getRootElement();
		try {
			iconVersion = Integer.parseInt(root.attributeValue("version"));
		} catch (Exception ex) {
		} catch (Error ex) {
		}
	}
	
	public void loadZoomConf() {
		Document doc = parseXml(mapView.getConfDir()+"zoomconf.xml");
		if (doc == null)
			return;
		Element root = doc.getRootElement();
		try {
			zoomVersion = Integer.parseInt(root.attributeValue("version"));
		} catch (Exception ex) {
		} catch (Error ex) {
		}
	}

	public void loadThemeConf() {
		Document doc = parseXml(mapView.getConfDir()+"theme/themeconf.xml");
		if (doc == null)
			return;
		Element root = doc.getRootElement();
		try {
			themeVersion = Integer.parseInt(root.attributeValue("version"));
		} catch (Exception ex) {
		} catch (Error ex) {
		}
	}

	public MapConfig(Context context, NativeMapView mapView) {
		this.mapView = mapView;
		File file = new File(this.mapView.getConfDir()+"style");
		// A missing style directory means the assets have not been extracted yet. The other stale
		// files are cleared first so the fresh archive replaces them completely.
		if (!file.exists()) {
			file = new File(this.mapView.getConfDir()+"icon");
			deleteRecursively(file);
			file = new File(this.mapView.getConfDir()+"theme");
			deleteRecursively(file);
			file = new File(this.mapView.getConfDir()+"dataconf.xml");
			file.delete();
			file = new File(this.mapView.getConfDir()+"zoomconf.xml");
			file.delete();
			unzipAsset(context, "mapqmt.zip", this.mapView.getConfDir());
		}
	
		// This file is copied separately, so it is restored even when the style directory already
		// exists.
		file = new File(this.mapView.getConfDir()+"style/car.n3d");
		if (!file.exists()) {
			InputStream in1 = null;
			FileOutputStream out = null;
			try {
				AssetManager am = context.getAssets();
				in1 = am.open("car.n3d");
			    int b;
			    out = new FileOutputStream(this.mapView.getConfDir()+"style/car.n3d");
			    while ((b = in1.read())!=-1) {
			    	out.write(b);
			    }
			} catch (Exception e) {
				// drop the partially written file
				if (out != null) {
					try {
						out.close();
						out = null;
					} catch (Exception ex) {}
				}
				new File(this.mapView.getConfDir()+"style/car.n3d").delete();
			} finally {
				try {
					if (in1 != null)
						in1.close();
				} catch (Exception e) {}
				try {
					if (out != null)
						out.close();
				} catch (Exception e) {}
			}
		}
		
		// The sky map unpack runs on its own thread. The constructor and the load calls below do
		// not wait for it, so the file may appear later.
		Thread t = new Thread() {
			public void run() {
				File file = new File(mapView.getConfDir()+"style/skymap.pkm");
				if (!file.exists()) {
					unzipAsset(context, "skymap.zip", mapView.getConfDir()+"style/");
				}
			}
		};
		t.start();

		
		loadDataConf();
		loadIconConf();
		loadThemeConf();
		loadZoomConf();
	}
}
