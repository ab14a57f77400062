/*
 * Keeps the user's home and company places in two separate stores. set, get and clear go through
 * PoiPrefs behind a per-instance cache, while query and insert go through the DataManager
 * singleton, and neither path writes to the other. saveDestination routes to the DataManager
 * insert picked by the type last given to setType. Whether each place has been acted on is a
 * boolean kept in OperatePrefs.
 */
package unnamed;

import android.content.Context;

import com.evleria.data.cache.DataManager;
import com.evleria.pubobj.PoiBase;

/**
 * 地址管理类
 * 
 *
 */
public class DestinationManager {
	private Context context = null;
	// 地址存储
	private PoiPrefs poiPrefs = null;

	private PoiBase homeCache = null;
	private PoiBase companyCache = null;

	private DestinationType currentType = null;
	
	// 地址是否已操作过
	private OperatePrefs operatePrefs = null;
	
	private DataManager dataManager = null;

	public DestinationManager(Context context) {
		this.context = context;
		poiPrefs = PoiPrefs.getInstance(context);
		operatePrefs = OperatePrefs.getInstance(context);
	}

	/**
	 * Updates the cache before persisting, so getHome returns the new place without reading
	 * preferences again.
	 */
	public void setHome(PoiBase poiBase) {
		homeCache = poiBase;
		poiPrefs.saveDestination(DestinationType.HOME, poiBase);
	}
	
	/**
	 * Reads from DataManager, not from the preference store behind getHome, so the two can return
	 * different places.
	 */
	public PoiBase queryHome() {
		dataManager = DataManager.getInstance();
		return (PoiBase)dataManager.getHomeiDataInterface().select();
	}
	
	public void insertHome(PoiBase poiBase) {
		dataManager = DataManager.getInstance();
		dataManager.getHomeiDataInterface().insert(poiBase);
	}

	/**
	 * Loads lazily; when nothing is stored the cache stays null and the preference is read again
	 * on the next call.
	 */
	public PoiBase getHome() {
		if(null == homeCache) {
			homeCache = poiPrefs.loadDestination(DestinationType.HOME);
		}
		return homeCache;
	}

	/**
	 * Clears the stored preference and the cached home place.
	 */
	public void clearHome() {
		homeCache = null;
		poiPrefs.clearDestination(DestinationType.HOME);
	}

	public void setCompany(PoiBase poiBase) {
		companyCache = poiBase;
		poiPrefs.saveDestination(DestinationType.COMPANY, poiBase);
	}
	
	public PoiBase queryCompany() {
		dataManager = DataManager.getInstance();
		return (PoiBase)dataManager.getCompanyInterface().select();
	}

	public PoiBase getCompany() {
		if(null == companyCache){
			companyCache = poiPrefs.loadDestination(DestinationType.COMPANY);
		}
		return companyCache;
	}
	
	public void insertCompany(PoiBase poiBase) {
		dataManager = DataManager.getInstance();
		dataManager.getCompanyInterface().insert(poiBase);
	}

	public void clearCompany() {
		companyCache = null;
		poiPrefs.clearDestination(DestinationType.COMPANY);
	}

	public void setType(DestinationType type) {
		currentType = type;
	}

	public DestinationType getType() {
		return currentType;
	}
	
	/**
	 * Does nothing until setType has been called with a non-null type.
	 */
	public void saveDestination(PoiBase poiBase){
		if(DestinationType.HOME == currentType){
			insertHome(poiBase);
		}else if(DestinationType.COMPANY == currentType){
			insertCompany(poiBase);
		}
	}
	
	public void setOperated(DestinationType type, boolean operated) {
		operatePrefs.setOperated(type, operated);
	}
	
	public boolean isOperated(DestinationType type) {
		return operatePrefs.isOperated(type);
	}
}
