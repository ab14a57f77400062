/*
 * Converts between geographic coordinates, Web Mercator world pixels and tile quadkeys, and lists
 * the quadkeys of the tiles that cover the visible map. getScreenTiles finds two corner points of
 * the visible area in degrees times 3,600,000. It turns each corner into world pixels at the
 * requested zoom with LatLongToPixelsN, then into tile indices with PixelsToTileN, and walks the
 * inclusive tile rectangle through TileToQuadKey. PixelsToLatLongN is the inverse projection, and
 * PixelsToPixelsN rescales pixels between levels.
 */
package com.evleria.specialtopic;

import android.graphics.Rect;
import android.location.Location;

import com.evleria.NaviManager;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.maplet.mapex.MapPoint;
import com.evleria.navi.pub.GemoPoint;

import java.util.ArrayList;

public class MapTileMgr
{
	private int PixelsPerTile = 256;// 一张图片的大小 像素
	/**
	 * LatLongToPixelsN clips latitude to these bounds so that the logarithm in its y formula stays
	 * finite.
	 */
	private double MinLatitude = -85.0511287798;
	private double MaxLatitude = 85.0511287798;
	private double MinLongitude = -180;
	private double MaxLongitude = 180;
	private int EarthRadiusInMeters = 6378137;

	/**
	 * Each extra split level halves the tile side used by PixelsToTileN and adds one digit to
	 * every quadkey; at 1, tiles are 128 pixels wide and a zoom-3 key has four digits.
	 */
	private int TileSplitLevel = 0; // 2^TileSplitLevel ^ 2 张图片为一个瓦片
	private int MaxPixel = (PixelsPerTile << 20);
	private double EarthCircumferenceInMeters = 2 * Math.PI
			* EarthRadiusInMeters;

	// 根据地图等界面的左上角和右下角的点的坐标 返回 瓦片 id
	public ArrayList<String> getScreenTiles(int zoom)
	{
		ArrayList<String> tileList = new ArrayList<String>();

		boolean topConverted = true;
		boolean bottomConverted = true;

		HelloMap map = NaviManager.getInstance().getMap();
		Rect r = new Rect();// 屏幕大小
		NaviManager.getInstance()
				.getMapActivity()
				.getWindow()
				.getDecorView()
				.getWindowVisibleDisplayFrame(r);// 状态栏蒙层之后大小

		Point2 topb = new Point2();
		Point2 buttonb = new Point2();

		// Above zoom 7 the map converts the two corners itself. At lower zoom each corner is the
		// map center offset by twice the visible width and height, scaled by the controller's zoom
		// value, and the top corner gets the larger y.
		if (map.getZoom() > 7)
		{
			MapPoint top = new MapPoint();
			MapPoint button = new MapPoint();
			top.pixelX = (short) r.left;
			top.pixelY = (short) r.top;
			button.pixelX = (short) r.width();
			button.pixelY = (short) r.height();

			topConverted = map.geoToScreen(top, topb);
			bottomConverted = map.geoToScreen(button, buttonb);
		} else
		{
			Point2 center = new Point2();
			map.getCenter(center);
			
			topb.x = (int) (center.x - r.width() * 2 * map.getController().getZoomVal());
			buttonb.x = (int) (center.x + r.width() * 2 * map.getController().getZoomVal());
			topb.y = (int) (center.y + r.height() * 2 * map.getController().getZoomVal());
			buttonb.y = (int) (center.y - r.height() * 2 * map.getController().getZoomVal());
		}

		// If either conversion fails, the list is returned empty. Rows run top to bottom and
		// columns left to right, inclusive at both ends, so tiles 3 to 5 give xlen 3.
		if (topConverted && bottomConverted)
		{
			GemoPoint pointTopLeft = LatLongToPixelsN(topb.x, topb.y, zoom);
			GemoPoint pointRightButt = LatLongToPixelsN(buttonb.x, buttonb.y,
					zoom);

			GemoPoint pointTopTile = PixelsToTileN(pointTopLeft.x,
					pointTopLeft.y);
			GemoPoint pointButtTile = PixelsToTileN(pointRightButt.x,
					pointRightButt.y);

			int xlen = pointButtTile.x - pointTopTile.x + 1;
			int ylen = pointButtTile.y - pointTopTile.y + 1;

			for (int i = 0; i < ylen; ++i)
			{
				for (int j = 0; j < xlen; ++j)
				{
					tileList.add(TileToQuadKey(pointTopTile.x + j,
							pointTopTile.y + i, zoom) + "");
				}
			}
		}

		return tileList;
	}

	private double Clip(double n, double minValue, double maxValue)
	{
		return Math.min(Math.max(n, minValue), maxValue);
	}

	// 这里是经纬度的单位都乘上了 360 0000
	public GemoPoint LatLongToPixelsN(int lang, int lant, int levelOfDetail)
	{
		return LatLongToPixelsN(lant / 3600000.0, lang / 3600000.0,
				levelOfDetail);
	}

	// 根据经纬度和地图的zoom获得在地图的像素坐标
	// 返回的是相对地图左上角的坐标
	private GemoPoint LatLongToPixelsN(double latitude, double longitude,
			int levelOfDetail)
	{
		// Clipping input latitude to [MinLatitude... Max Latitude].
		// and longitude to [Min longitude ... Max longitude].
		latitude = Clip(latitude, MinLatitude, MaxLatitude);
		longitude = Clip(longitude, MinLongitude, MaxLongitude);
		// 转到弧度
		latitude = latitude * Math.PI / 180;
		longitude = longitude * Math.PI / 180;
		double x1 = EarthRadiusInMeters * longitude;
		double v = (1 + Math.sin(latitude)) / (1 - Math.sin(latitude));
		double y1 = Math.log(v) * (EarthRadiusInMeters / 2);
		// MapSize 地图的尺寸 单位是像素
		long mapSize = 256L << levelOfDetail;
		// 一个像素等于多少米
		double EarthCircumferenceInMeter = 2.0 * Math.PI
				* EarthRadiusInMeters;
		double metersPerPixel = EarthCircumferenceInMeter
				/ mapSize;
		// Subtracting from half the circumference makes pixel y grow southward from the top edge.
		// For latitude 0, longitude 0 at level 0: x1 = y1 = 0, mapSize is 256, both offsets are
		// half the circumference, which is 128 pixels, plus 0.5 for rounding, giving (128,128).
		// Longitude 180 gives 256.5 and is clipped to 255.
		long y2 = (long) (EarthCircumferenceInMeter / 2.0 - y1);
		double ret_x = x1 + EarthCircumferenceInMeter / 2;
		int ret_x2 = (int) Clip(0.5 + ret_x / metersPerPixel, 0, mapSize - 1);
		int ret_y2 = (int) Clip(0.5 + y2 / metersPerPixel, 0, mapSize - 1);

		return new GemoPoint(ret_x2, ret_y2);
	}
	
	//坐标转换，从一个缩放等级的像素坐标转到另一个缩放等级
	public GemoPoint PixelsToPixelsN(long srcPixelsX, long srcPixelsY, int srcLevel, int desLevel) {
		// A positive difference shifts left and a negative one shifts right, dropping the
		// remainder: pixel 1000 at level 20 becomes 250 at level 18.
		int factor = desLevel - srcLevel;
		long desPixelsX = srcPixelsX, desPixelsY = srcPixelsY;
		if (factor > 0)
		{//放大系数是正数
			desPixelsX = srcPixelsX << factor;
			desPixelsY = srcPixelsY << factor;
		} else if (factor < 0) {
			desPixelsX = srcPixelsX >> -factor;
			desPixelsY = srcPixelsY >> -factor;
		}
		
		return new GemoPoint((int)desPixelsX, (int)desPixelsY);
	 }
	// 根据像素坐标和地图的zoom获取其经纬度
	public Location PixelsToLatLongN(long pixelX, long pixelY, int levelOfDetail)
	{
		// This inverts LatLongToPixelsN with the same 256-pixel tiles. Pixel (128,128) at level 0
		// gives metres (0,0), which is latitude 0, longitude 0; y1 is negated because pixel y
		// grows southward.
		double metersPerPixelY = EarthCircumferenceInMeters
				/ ((1 << levelOfDetail) * PixelsPerTile);
		// 赤道上的 经度
		double x1 = pixelX * metersPerPixelY - EarthCircumferenceInMeters / 2;
		double y1 = pixelY * metersPerPixelY - EarthCircumferenceInMeters / 2;
		y1 = -y1;
		Location g = new Location("");
		
		g.setLatitude((Math.PI / 2 - 2 * Math.atan(Math.exp(-y1
				/ EarthRadiusInMeters))));
		g.setLatitude(g.getLatitude() * 180 / Math.PI);
		g.setLongitude(x1 / EarthRadiusInMeters);
		g.setLongitude(g.getLongitude() * 180 / Math.PI);

		return g;
	}

	// 根据像素坐标获取其在哪个ID的瓦片上面
	private  GemoPoint PixelsToTileN(long pixelX, long pixelY) {
		// Divides world pixels by the tile side; with no split, pixel 700 lies in tile 2.
		return new GemoPoint((int) (pixelX / (PixelsPerTile / (1 << TileSplitLevel))),
				 (int)(pixelY / (PixelsPerTile / (1 << TileSplitLevel))));
	}

	private String TileToQuadKey(long tileX, long tileY, int zoom)
	{
		String quadKey = "";

		// Builds one base-4 digit per level, starting from the most significant bit: a set bit of
		// x adds 1 and a set bit of y adds 2. Tile (3,5) at zoom 3 gives the digits 2, 1, 3, so
		// the key is "213"; zoom 0 with no split gives an empty key.
		for (int i = (TileSplitLevel + zoom); i > 0; i--)
		{
			int nbr = 0;
			int mask = 1 << (i - 1);

			if ((tileX & mask) != 0)
			{
				nbr += 1;
			}
			if ((tileY & mask) != 0)
			{
				nbr += 2;
			}

			quadKey += nbr;
		}

		return quadKey;
	}

}
