/*
 * Serializable carrier of one search outcome, which PoiSearchTask posts as a message object: the
 * points, the matched category, the display name, radius and city code. Serializing it also
 * serializes category, so the object placed there must be serializable too.
 */
package unnamed;

import com.evleria.pubobj.PoiBase;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult implements Serializable {
	
	private static final long serialVersionUID = -9177766934360161166L;
	private Category category;
	private ArrayList<PoiBase> pois;
	private String radius = "10000";
	private String cityCode = null;
	private String categoryName = null;
	
	/**
	 * Only this constructor guarantees a non-null list; the others store whatever list they are
	 * given.
	 */
	public SearchResult() {
		pois = new ArrayList<PoiBase>();
	}
	
	public SearchResult(ArrayList<PoiBase> pois) {
		this.pois = pois;
	}
	
	public SearchResult(ArrayList<PoiBase> pois, Category category) {
		this.pois = pois;
		this.category = category;
	}
	
	public String getCategoryName() {
		return categoryName;
	}
	
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
	public String getRadius() {
		return radius;
	}
	
	public void setRadius(String radius) {
		this.radius = radius;
	}
	
	public String getCityCode() {
		return cityCode;
	}
	
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	
	public ArrayList<PoiBase> getPois() {
		return pois;
	}
	
	public void setPois(ArrayList<PoiBase> pois) {
		this.pois = pois;
	}
	
	public Category getCategory() {
		return category;
	}
	
	public void setCategory(Category category) {
		this.category = category;
	}
}
