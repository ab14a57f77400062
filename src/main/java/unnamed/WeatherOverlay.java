package unnamed;

import com.evleria.base.map.MapActivity;
import com.evleria.maplet.HelloMap;
import com.evleria.pubobj.RegionNode;

/**
 * The weather layer of the map screen (NaviManager.getTrafficInfo()): the map draws the cities'
 * weather while its weather mode is on. It is made for the map screen and its map.
 */
public class WeatherOverlay {

	private final HelloMap map;

	public WeatherOverlay(MapActivity activity, HelloMap map) {
		this.map = map;
	}

	public boolean isShowing() {
		return map.getWeatherMode();
	}

	public void show() {
		map.setWeatherMode(true);
		map.postInvalidate();
	}

	public void hide() {
		map.setWeatherMode(false);
		map.postInvalidate();
	}

	/** Shows the weather around a chosen city: the map moves to the city's point. */
	public void showCity(RegionNode city) {
		if (city.mapcoord != null) {
			map.setCenter(city.mapcoord[0], city.mapcoord[1]);
		}
		show();
	}
}
