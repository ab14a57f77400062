/*
 * Loads a city's binary .sub file into static state: the map image bytes and a Station list in
 * which each line carries per-station timetable entries. decodeBitmap turns the image bytes into a
 * bitmap and then drops them, so each decode needs a fresh loadCity. findStation tests a map point
 * against stations, and computePosition maps a map point to view coordinates.
 */
package com.evleria.subway;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.evleria.NaviManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubwayMap {
	public static int cityCode = 0;

	/**
	 * Shared list that every loadCity replaces; it is left empty or partial when loading fails.
	 */
	public static List<Station> stations = new ArrayList<Station>();

	private static byte[] mapData = null;

	/**
	 * Never changed in this class, so images decode at full size.
	 */
	private static byte sampleSize = 1;

	private static SubwayMap instance = null;

	private int[] coords = null;

	/**
	 * Used for line records, keyed by line id, while loadCity reads them.
	 */
	static class StationRecord {
		int id;
		String name;
		int type;
		int subType;
		int level;
	}

	public int[] getCoords() {
		return coords;
	}

	public void setCoords(int[] coords) {
		this.coords = coords;
	}

	public byte getSampleSize() {
		return sampleSize;
	}

	public static SubwayMap getInstance() {
		if (instance == null) {
			instance = new SubwayMap();
		}
		return instance;
	}

	/**
	 * File layout: a leading int, skipped here; an int map size followed by the image bytes; an
	 * int line count and line records; an int station count and station records; a trailing int.
	 * Names are a length byte followed by that many 16-bit chars, so they hold at most 255 chars.
	 */
	public void loadCity(int cityId) {
		try {
			cityCode = cityId;
			if (SubwayMap.stations != null) {
				SubwayMap.stations.clear();
			}
			SubwayMap.stations = new ArrayList<Station>();
			RandomAccessFile fileAccess; // 城市数据文件
			fileAccess = new RandomAccessFile(NaviManager.getInstance().getBasePath() + "/subway/" + cityId + ".sub",
					"r");
			BinaryIo.readInt(fileAccess);

			int mapSize = BinaryIo.readInt(fileAccess);
			// A negative size, or one larger than the remaining bytes, closes the file and throws;
			// the catch leaves stations empty and the previous mapData in place.
			if (mapSize < 0 || mapSize > fileAccess.length() - fileAccess.getFilePointer()) {
				fileAccess.close();
				throw new IOException("invalid map size: " + mapSize);
			}

			// 地图图形
			byte[] mapData = new byte[mapSize];
			fileAccess.read(mapData);
			SubwayMap.mapData = mapData;

			// 线路基本信息
			int lineCount = BinaryIo.readInt(fileAccess);
			Map<Integer, StationRecord> lineMap = new HashMap<Integer, StationRecord>();
			for (int i = 0; i < lineCount; i++) {
				StationRecord line = new StationRecord();
				line.id = BinaryIo.readInt(fileAccess);
				// read returns 0 to 255, or -1 at end of file, so these single bytes are unsigned.
				line.type = fileAccess.read();
				line.subType = fileAccess.read();
				line.level = fileAccess.read();
				int nameLength = fileAccess.read();
				if (nameLength != 0) {
					char[] names = new char[nameLength];
					for (int j = 0; j < nameLength; j++)
						names[j] = (char) BinaryIo.readShort(fileAccess);
					line.name = new String(names);
				}
				lineMap.put(line.id, line);
			}
			lineCount = BinaryIo.readInt(fileAccess);
			for (int i = 0; i < lineCount; i++) {
				Station station = new Station();
				station.id = BinaryIo.readInt(fileAccess);
				station.x = BinaryIo.readInt(fileAccess);
				station.y = BinaryIo.readInt(fileAccess);
				int nameLength = fileAccess.read();
				if (nameLength != 0) {
					char[] names = new char[nameLength];
					for (int j = 0; j < nameLength; j++)
						names[j] = (char) BinaryIo.readShort(fileAccess);
					station.name = new String(names);
				}
				int linesCount = fileAccess.read();
				for (int j = 0; j < linesCount; j++) {
					SubwayLine line = new SubwayLine();
					int id = BinaryIo.readInt(fileAccess);
					line.lineId = id;
					// A line id missing from lineMap gives a NullPointerException, which the catch
					// swallows, leaving the stations read so far.
					line.name = lineMap.get(id).name;
					// The record's type, subType and level bytes go into stationCount, direction
					// and status.
					line.stationCount = lineMap.get(id).type;
					line.direction = lineMap.get(id).subType;
					line.status = lineMap.get(id).level;

					int stationCount = fileAccess.read();
					for (int k = 0; k < stationCount; k++) {
						StationInfo stationInfo = new StationInfo();
						int sLength = fileAccess.read();
						if (sLength != 0) {
							char[] names = new char[sLength];
							for (int l = 0; l < sLength; l++)
								names[l] = (char) BinaryIo.readShort(fileAccess);
							stationInfo.name = new String(names);
						}
						// A byte of 255 marks an unknown value and becomes -1, which formatTime
						// prints as "--".
						int hours = fileAccess.read();
						if (hours == 255)
							hours = -1;
						int secondes = fileAccess.read();
						if (secondes == 255)
							secondes = -1;
						stationInfo.alias = formatTime(hours, secondes);
						hours = fileAccess.read();
						if (hours == 255)
							hours = -1;
						secondes = fileAccess.read();
						if (secondes == 255)
							secondes = -1;
						stationInfo.code = formatTime(hours, secondes);
						line.stations.add(stationInfo);
					}
					station.lines.add(line);
				}
				SubwayMap.stations.add(station);
			}
			BinaryIo.readInt(fileAccess);
			fileAccess.close();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pads values 0 to 9 with a zero: (7, 5) gives "07:05", (12, 30) gives "12:30", and (-1, -1)
	 * gives "-- :-- ".
	 */
	public static String formatTime(int hours, int second) {
		String ret = "";
		if (hours < 10 && hours >= 0) {
			ret += ("0" + hours + ":");
		} else if (hours == -1) {
			ret += ("--" + " :");
		} else {
			ret += (hours + ":");
		}
		if (second < 10 && second >= 0) {
			ret += ("0" + second);
		} else if (second == -1)
			ret += ("--" + " ");
		else {
			ret += second;
		}
		return ret;
	}

	/**
	 * Decodes the bytes from the last loadCity into an ALPHA_8 bitmap and then clears them; a
	 * second call finds mapData null, the exception is caught, and null is returned.
	 */
	public Bitmap decodeBitmap() {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inPreferredConfig = Bitmap.Config.ALPHA_8;
			option.inPurgeable = true; // 同时设置才会有效
			option.inInputShareable = true; // 当系统内存不够时候图片自动被回收
			option.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeByteArray(mapData, 0, mapData.length, option);
			mapData = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns the first station in list order that lies within 35 units, not the closest one. A
	 * station at (100, 100) matches a tap at (120, 120), about 28.3 away.
	 */
	public Station findStation(float x, float y) {
		if (SubwayMap.stations == null || SubwayMap.stations.size() == 0)
			return null;
		for (int i = 0; i < SubwayMap.stations.size(); i++) {
			Station s = SubwayMap.stations.get(i);
			double dis = Math
					.sqrt((x - s.x) * (x - s.x) + (y - s.y) * (y - s.y));
			if (dis < 35)
				return s;
		}
		return null;
	}

	/**
	 * @param width  图片宽
	 * @param height 图片高
	 * @param x2     点击的位置X
	 * @param y2     点击的位置Y
	 * @param image  图片控件
	 * @param iw     视图的宽
	 * @param ih     视图的高
	 * @return <p>
	 * x,y为图片显示区域了的坐标
	 */
	public TouchPoint computePosition(int width, int height, int x2,
	                                  int y2, ImageView image, int iw, int ih) {
		// Reserves 50 px of height, caps the space at the image's size, then scales by the side
		// that limits the fit and centres along the other. Example: maxWidth 480, maxHeight 750,
		// iw 1000, ih 2000 gives 2000/750 ≈ 2.67 > 1000/480 ≈ 2.08, so the first branch runs.
		// There factor = (750*1000/2000)/480 ≈ 0.78, and a 480-wide view gets left = 52.5. Finally
		// 5 is added to x and 50 to y.
		int maxWidth = width;
		int maxHeight = height - 50;

		if (maxHeight > ih)
			maxHeight = ih;

		if (maxWidth > iw)
			maxWidth = iw;

		TouchPoint coords = new TouchPoint();
		if ((ih * 1.0f / maxHeight * 1.0f) > (iw * 1.0f / maxWidth * 1.0f)) {
			float fixedX = (x2 * (image.getHeight() * 1.0f) / (ih * 1.0f));
			float fixedY = (y2 * (image.getHeight() * 1.0f) / (ih * 1.0f));

			float centerX = (fixedX + image.getLeft());
			float factor = (maxHeight * iw / (ih * 1.0f))
					/ (maxWidth * 1.0f);
			float left = (image.getWidth() - factor * image.getWidth()) / 2.0f;
			coords.offsetX = (int) (centerX + left);
			coords.offsetY = (int) (image.getTop() + fixedY);
		} else {
			float fixedX = (x2 * (image.getWidth() * 1.0f) / (iw * 1.0f));
			float fixedY = (y2 * (image.getWidth() * 1.0f) / (iw * 1.0f));

			float centerX = (fixedX + image.getLeft());
			coords.offsetX = (int) (centerX);

			float centerY = (fixedY + image.getTop());
			float factor = (maxWidth * ih / (iw * 1.0f))
					/ (maxHeight * 1.0f);
			float top = (image.getHeight() - factor * image.getHeight()) / 2.0f;
			coords.offsetY = (int) (top + centerY);
		}

		coords.offsetY += 50;
		coords.offsetX += 5;
		return coords;
	}

	public static void main(String[] args) {

	}
}
