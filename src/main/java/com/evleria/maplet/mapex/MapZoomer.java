/*
 * MapZoomer keeps one zoom-value table shared by every instance and a per-instance current index
 * and value that step through it. The constructor and reloadZoomConf read the table from
 * zoomconf.xml under the data directory by scanning it line by line with string matching rather
 * than an XML parser, and write four grade zoom indexes into an array the caller supplies. If the
 * file is missing, both fall back to a built-in 24-entry table. zoomIn, zoomOut and setZoomIndex
 * move between table entries, while setZoomVal accepts any value in range and records the nearest
 * index.
 */
package com.evleria.maplet.mapex;

import android.util.Log;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class MapZoomer {

	/**
	 * Shared by all instances and replaced by each constructor, reload or setZoomValArray call, so
	 * one instance loading a config changes the steps every other instance walks. setZoomVal's
	 * nearest-entry search assumes ascending order.
	 */
	private static int zoomVals[] = null;
	private static final int DEFAULT_ZOOM_INDEX = 3;
	private static int maxZoomLevel = 23;
	/**
	 * Static initialisers run in order, so this is 24 because maxZoomLevel is already 23.
	 */
	private static int zoomCount = maxZoomLevel + 1;
	/**
	 * Holds the caller's array, not a copy; the four writes below land in it, so it needs at least
	 * four slots.
	 */
	private int[] mapGradeZoomIndex;
	private float zoomVal;
	private int zoomIndex;
	private String datadir;

	/**
	 * A zoomLevel of 0 selects DEFAULT_ZOOM_INDEX. Any other value is used directly as a table
	 * index, so it must be below the loaded entry count.
	 */
	public MapZoomer(String datadir, int mapGradeZoomIndex[], int zoomLevel) {
		this.datadir = datadir;
		this.mapGradeZoomIndex = mapGradeZoomIndex;
		String confpath = datadir + "zoomconf.xml";
		RandomAccessFile confFile;
		ArrayList<Integer> zoomValsList = new ArrayList<Integer>();
		boolean init_grade_zoom_index = true;
		
		try {
			confFile = new RandomAccessFile(confpath, "r");
		} catch (FileNotFoundException e) {
			
			zoomCount = 24;
			maxZoomLevel = 23;
			zoomVals = new int[MapZoomer.zoomCount];
			// Each entry is the previous one times 3/2 in integer arithmetic: 3, 4, 6, 9, 13, 19,
			// 28 and so on.
			zoomVals[0] = 3;
			for ( int  i = 1; i < zoomCount; i++) {
				zoomVals[i] = zoomVals[i - 1] * 3 / 2;
			}

			mapGradeZoomIndex[0] = 23;
			mapGradeZoomIndex[1] = 18;
			mapGradeZoomIndex[2] = 14;
			mapGradeZoomIndex[3] = 5;

			Log.e("Maper3", "ZoomConf Not Found!!");
			
			if (zoomLevel == 0) {
				this.zoomIndex = this.DEFAULT_ZOOM_INDEX;
			} else {
				this.zoomIndex = zoomLevel;
			}
			this.zoomVal = zoomVals[this.zoomIndex];
			
			return;
		}
		
		// <zoom>
		// <item index="0"  value="100"/>
		// <item index="1"  value="123"/>
		// </zoom>
		// <map-grade-zoom-index start="16" 
		//						zoom-text-match="14" 
		//						roi-3d="9" 
		//						max-data-zoom="2" />
		
		try {
			String line;
            
			// Splitting on quotes puts the second quoted attribute at position 3. For example,
			// item index="0" value="100" yields 100, so value must come after index on the same
			// line.
			while ( (line = confFile.readLine())  != null) {
				if (line.length() > 0 && line.matches(".*index.*value.*")) {
					String[] fields = line.split("\"");
					zoomValsList.add(new Integer(fields[3]));
				}
			}
			// no item lines: keep the current table, or the default one if none exists yet
			if (zoomValsList.isEmpty()) {
				int[] cur = MapZoomer.zoomVals;
				// The variable v runs the same 3, 4, 6, 9 sequence as the missing-file default,
				// but it is used only when no table has been loaded yet.
				for (int i = 0, v = 3; i < (cur != null ? cur.length : 24); i++, v = v * 3 / 2) {
					zoomValsList.add(cur != null ? cur[i] : v);
				}
			}

			MapZoomer.zoomCount = zoomValsList.size();
			MapZoomer.maxZoomLevel = MapZoomer.zoomCount -1;		
			if (MapZoomer.zoomCount > 0) {
				MapZoomer.zoomVals = new int[MapZoomer.zoomCount];
				
				for (int i = 0; i < MapZoomer.zoomCount; i++) {
					MapZoomer.zoomVals[i] = zoomValsList.get(i);
				}
			}

			// second pass: look for the grade zoom indexes
			confFile.seek(0);
			while ( (line = confFile.readLine())  != null) {
				if (line.length() > 0 && line.contains("map-grade-zoom-index") ) {
					// Fields 1, 3, 5 and 7 are the four attribute values in the order start,
					// zoom-text-match, roi-3d, max-data-zoom. Lines are joined until the element
					// closes, so the attributes may span several lines.
					String next;
					while (!line.contains(">") && (next = confFile.readLine()) != null) {
						line += " " + next;
					}
					String[] fields = line.split("\"");
					this.mapGradeZoomIndex[0] = new Integer(fields[1]);
					this.mapGradeZoomIndex[1] = new Integer(fields[3]);
					this.mapGradeZoomIndex[2] = new Integer(fields[5]);
					this.mapGradeZoomIndex[3] = new Integer(fields[7]);
					init_grade_zoom_index =  false;
					break;
				}
			}

			// old config without grade zoom indexes: derive them from the zoom count
			if (init_grade_zoom_index) {
				// With 24 entries, these derived indexes are 23, 16, 8 and 1.
				mapGradeZoomIndex[0] = MapZoomer.zoomCount-1;
				mapGradeZoomIndex[1] = MapZoomer.zoomCount*2/3;
				mapGradeZoomIndex[2] = MapZoomer.zoomCount/3;
				mapGradeZoomIndex[3] = 1;
			}
		} catch (EOFException e) {
			// read errors are ignored, the config keeps what was set so far
		} catch (IOException e) {
			// read errors are ignored, the config keeps what was set so far
		} finally {

			try {
				// The file is closed here even when a non-numeric attribute makes the Integer
				// constructor throw NumberFormatException, which is not caught and leaves the
				// constructor.
				confFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Log.d("Maper3", "ZoomConf Inited");
		
		if (zoomLevel == 0) {
			this.zoomIndex = this.DEFAULT_ZOOM_INDEX;
		} else {
			this.zoomIndex = zoomLevel;
		}
		this.zoomVal = MapZoomer.zoomVals[this.zoomIndex];
		
	}

	/**
	 * Swaps the shared table in by reference; a null argument is ignored. Indexes already held by
	 * instances are left as they are.
	 */
	public static void setZoomValArray(int[] zlst){ 
		if (zlst != null){
			MapZoomer.zoomVals = zlst;
			MapZoomer.zoomCount = MapZoomer.zoomVals.length ;
			MapZoomer.maxZoomLevel = MapZoomer.zoomCount -1;
		}
	}

	// 只复制底下变动的统计数据,其他静态设置数据不拷贝过来
	public void copyStat(MapZoomer map2copy) {
		this.zoomVal = map2copy.zoomVal;
		this.zoomIndex = map2copy.zoomIndex;
	}

	/**
	 * Steps to the next lower, smaller table entry. This also snaps zoomVal back onto the table if
	 * setZoomVal left it between entries.
	 */
	public boolean zoomIn() {
		if (this.zoomIndex <= 0) { // already maximum
			return false;
		}
		this.zoomIndex--;
		this.zoomVal = MapZoomer.zoomVals[this.zoomIndex];
		return true;
	}

	public boolean zoomOut() {
		if (this.zoomIndex >= MapZoomer.maxZoomLevel) { // already minimum
			return false;
		}
		this.zoomIndex++;
		this.zoomVal = MapZoomer.zoomVals[this.zoomIndex];
		return true;
	}

	/**
	 * Out-of-range input is clamped: with 24 entries, 30 becomes 23 and -2 becomes 0. It returns
	 * false when the clamped index equals the current one.
	 */
	public boolean setZoomIndex(int index) {

		if (index > MapZoomer.maxZoomLevel) {
			index = MapZoomer.maxZoomLevel;
		} else if (index < 0) {
			index = 0;
		}

		if (index == this.zoomIndex) {
			return false;
		}

		this.zoomIndex = index;
		this.zoomVal = MapZoomer.zoomVals[this.zoomIndex];
		return true;
	}
	
	/**
	 * Finds the first entry at or above zoom and picks whichever neighbour is closer, with ties
	 * going to the lower index. On the default table, 5 lies between 4 and 6 at distance 1 from
	 * each and gives index 1, while 5.5 gives index 2. zoomVal keeps the exact input rather than
	 * the entry.
	 */
	public boolean setZoomVal(float zoom) {
		if (zoom < this.zoomVals[0] || zoom > this.zoomVals[this.zoomVals.length -1]) {
			return false;
		}
		
		int targetIndex = 0;
		for (int i = 0; i < this.zoomVals.length; i++) {
			if (zoom <= this.zoomVals[i]) {
				if (i == 0) {
					targetIndex = i;
				} else {
					float lastVal = zoom - this.zoomVals[i - 1];
					float nextVal = this.zoomVals[i] - zoom;
					targetIndex = (lastVal > nextVal) ? (i) : (i - 1);
				}
				break;
			}
		}

		if (targetIndex < 0) {
			targetIndex = 0;
		}
		if (targetIndex > MapZoomer.zoomVals.length) {
			targetIndex = MapZoomer.zoomVals.length - 1;
		}

		this.zoomIndex = targetIndex;
		this.zoomVal = zoom;

		// Values within 0.05 above the smallest entry snap onto it, so canZoomIn then reports
		// false.
		if (this.zoomIndex == 0) {
			if((this.zoomVal - this.zoomVals[0]) <= 0.05) {
				this.zoomVal = this.zoomVals[0];
			}
		} else if (this.zoomVals.length - 1 == this.zoomIndex) {
			
			// The margin below the largest entry is that entry shifted right by 5, i.e. divided by
			// 32 and rounded down. A maximum of 320 gives a margin of 10.
			if ((zoomVals[this.zoomVals.length - 1] - this.zoomVal) <= (zoomVals[this.zoomVals.length - 1] >> 5) ) {
				this.zoomVal = this.zoomVals[this.zoomVals.length - 1];
			}
		}
		return true;
	}

	public int getZoomIndex() {
		return this.zoomIndex;
	}

	public float getZoomVal() {
		return this.zoomVal;
	}

	/**
	 * Returns the next larger entry. At the last index it returns the maximum only if zoomVal sits
	 * below it, and otherwise returns -1 to mean no further step.
	 */
	public float getOutZoomVal() {
		if (this.zoomIndex < this.zoomVals.length - 1) {
			return this.zoomVals[this.zoomIndex + 1];
		} else if (this.zoomVal < this.zoomVals[this.zoomVals.length -1]) {
			return this.zoomVals[this.zoomVals.length -1];
		}
		return -1;
	}

	public float getInZoomVal() {
		if (this.zoomIndex > 0) {
			return this.zoomVals[this.zoomIndex - 1];
		} else if (this.zoomVal > this.zoomVals[0]) {
			return this.zoomVals[0];
		}
		return -1;
	}

	int getMaxZoom() {
		return this.zoomVals[this.zoomVals.length -1];
	}

	int getMinZoom() {
		return this.zoomVals[0];
	}
	
	public int getZoomCnt() {
		return MapZoomer.zoomCount;
	}
	
	/**
	 * Compares the value rather than the index, so a value set between entries still counts as
	 * zoomable.
	 */
	public boolean canZoomIn() {
		return this.zoomVal > this.zoomVals[0];
	}
	
	public boolean canZoomOut() {
		return this.zoomVal < this.zoomVals[this.zoomVals.length -1];
	}
	
	/**
	 * Reparses the config like the constructor but leaves zoomIndex and zoomVal untouched. It has
	 * no fallback for a file without item lines, and a missing file resets the shared table to the
	 * built-in default.
	 */
	public void reloadZoomConf() {
		
		String confpath = datadir + "zoomconf.xml";
		RandomAccessFile confFile;
		ArrayList<Integer> zoomValsList = new ArrayList<Integer>();
		boolean init_grade_zoom_index = true;
		
		try {
			confFile = new RandomAccessFile(confpath, "r");
		} catch (FileNotFoundException e) {
			
			MapZoomer.zoomCount = 24;
			MapZoomer.maxZoomLevel = 23;
			MapZoomer.zoomVals = new int[MapZoomer.zoomCount];
			MapZoomer.zoomVals[0] = 3;
			for ( int  i = 1; i < MapZoomer.zoomCount; i++) {
				MapZoomer.zoomVals[i] = MapZoomer.zoomVals[i - 1] * 3 / 2;
			}

			mapGradeZoomIndex[0] = 23;
			mapGradeZoomIndex[1] = 18;
			mapGradeZoomIndex[2] = 14;
			mapGradeZoomIndex[3] = 5;

			Log.e("Maper3", "ZoomConf Not Found!!");
			return;
		}
		
		// <zoom>
		// <item index="0"  value="100"/>
		// <item index="1"  value="123"/>
		// </zoom>
		// <map-grade-zoom-index start="16" 
		//						zoom-text-match="14" 
		//						roi-3d="9" 
		//						max-data-zoom="2" />
		
		try {
			String line;
            
			while ( (line = confFile.readLine())  != null) {
				if (line.length() > 0 && line.matches(".*index.*value.*")) {
					String[] fields = line.split("\"");
					zoomValsList.add(new Integer(fields[3]));
				}
			}

			MapZoomer.zoomCount = zoomValsList.size();
			MapZoomer.maxZoomLevel = MapZoomer.zoomCount -1;		
			if (MapZoomer.zoomCount > 0) {
				MapZoomer.zoomVals = new int[MapZoomer.zoomCount];
				
				for (int i = 0; i < MapZoomer.zoomCount; i++) {
					MapZoomer.zoomVals[i] = zoomValsList.get(i);
				}
			}

			// second pass: look for the grade zoom indexes
			confFile.seek(0);
			while ( (line = confFile.readLine())  != null) {
				if (line.length() > 0 && line.contains("map-grade-zoom-index") ) {
					// Unlike the constructor, lines are not joined here, so all four attributes
					// must sit on the element's first line.
					String[] fields = line.split("\"");
					this.mapGradeZoomIndex[0] = new Integer(fields[1]);
					this.mapGradeZoomIndex[1] = new Integer(fields[3]);
					this.mapGradeZoomIndex[2] = new Integer(fields[5]);
					this.mapGradeZoomIndex[3] = new Integer(fields[7]);
					init_grade_zoom_index =  false;
					break;
				}
			}

			// old config without grade zoom indexes: derive them from the zoom count
			if (init_grade_zoom_index) {
				mapGradeZoomIndex[0] = MapZoomer.zoomCount-1;
				mapGradeZoomIndex[1] = MapZoomer.zoomCount*2/3;
				mapGradeZoomIndex[2] = MapZoomer.zoomCount/3;
				mapGradeZoomIndex[3] = 1;
			}
		} catch (EOFException e) {
			// read errors are ignored, the config keeps what was set so far
		} catch (IOException e) {
			// read errors are ignored, the config keeps what was set so far
		} finally {

			try {
				confFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Log.d("Maper3", "ZoomConf Inited");
		
	}

}
