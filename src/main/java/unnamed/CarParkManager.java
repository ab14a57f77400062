/*
 * Looks up parking lots around a reported position and puts up to three of them on the map.
 * updatePosition decides whether the position has moved to another cell, clears the current
 * parking display and starts an asynchronous search. The result comes back as a message to
 * ResultHandler, which passes the POIs through markParkingPois and hands them to the map
 * controller. lastPosition ties these steps together: it gates new searches and is the start point
 * that markParkingPois filters against, so updatePosition must run before any result is handled.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;
import java.util.List;

public class CarParkManager {
	
	private String lastCode;
	private String delay = "2000";
	
	private CellKey lastPosition = null;
	
	Handler handler = null;
	
	public CarParkManager() {
		// The no-argument Handler constructor binds to the calling thread's Looper, so this object
		// must be built on a thread that has one, and search results arrive on that thread.
		handler = new ResultHandler();
	}
	
	public void updatePosition( int x, int y, int kind ){		
		
		Log.d("zhangsan", x+"|" +y+ "|" + kind);
		CellKey ck = new CellKey( x,y,kind);
		// A search runs when there is no earlier position, the cell has changed, or the map has no
		// parking list. isSameCell ignores kind and never matches after resetPosition has zeroed
		// the stored cell.
		if (lastPosition == null || !lastPosition.isSameCell(ck)
				|| NaviManager.getInstance().getMapController().getParkingList() == null)
		{
			// 停车场clean
			NaviManager.getInstance().getMapInfo().clearStopCars();
			// 保存上次查询位置
			this.lastPosition = ck;
			//清空显示
			NaviManager.getInstance().getMapController().setParkingList( (List<PoiBase>)null );
			if (AppState.companyPoi == null) {
				AppState.companyPoi = new PoiBase();
			}
			AppState.companyPoi.x = x;
			AppState.companyPoi.y = y;
			
			
			Log.d("zhangsan", " car pack manager 1");
			// 搜索
			String cmd = "060000";
			this.sendQuery( cmd );
		}
	}
	
	public void resetPosition(){
		if( this.lastPosition != null ){
			this.lastPosition.reset();
		}
	}
	
	@SuppressLint("DefaultLocale")
	public List<PoiBase> markParkingPois( List<PoiBase> pois ){
		int maxCount = 3;
		List<PoiBase> parkings = new ArrayList<PoiBase>();
		// Example: with five POIs whose first sits exactly on lastPosition, len grows from 3 to 4
		// and indices 1 to 3 are kept. With three POIs the first one is kept anyway. A skipped
		// duplicate does not raise len, so fewer than three may be returned.
		int len = pois.size() > maxCount ? maxCount : pois.size();
		PoiBase pre = null;
		for( int i=0; i<len; i++ ){
			PoiBase poi = pois.get(i);
			if( pre != null && poi.x==pre.x && poi.y==pre.y ){				// 过滤相同位置
				continue;
			}
			if( i == 0 && poi.x == this.lastPosition.x && poi.y == this.lastPosition.y ){	// 防止离起始点太近
				if( pois.size() > maxCount ){
					len++;
					continue;
				}
			}
			pre = poi;	
			// 标记类型
			if( !TextUtils.isEmpty(poi.name) ){
				if( !poi.name.contains("停车场") )
					poi.name += "停车场";
			}
			else{
				poi.name = "停车场";
			}
			// The POIs are changed in place: the name gets the parking suffix, the type becomes 4
			// and the id is taken from the controller's counter, which is then advanced by one.
			poi.nPoiType = 4;
			// 分配ID
			poi.id = NaviManager.getInstance().getMapController().getNextId();
			NaviManager.getInstance().getMapController().setNextId( NaviManager.getInstance().getMapController().getNextId()+1);
			Log.d("zhangsan", poi.name + "|" + poi.address + "|" + poi.content+ "|" + poi.nPoiType);
			parkings.add(poi);
		}
		return parkings;
	}
	
	private void sendQuery( String cmd ){
		this.lastCode = cmd;		
		// send parking lot search
		NaviManager.getInstance().startSearchTaskWithExtra(handler, null, this.lastCode, this.delay);
	}
	
	class ResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			// Only this message code is handled. The result replaces the whole parking list and
			// then the map is refreshed.
			case 3845: // search result
				Log.d("zhangsan", " car pack manager 2");
				if (msg.obj != null && msg.obj instanceof SearchResult) {
					Log.d("zhangsan", " car pack manager 3");
					SearchResult result = (SearchResult) msg.obj;
					if (result != null && result.getPois() != null) {
						
						Log.d("zhangsan", " Car Park Success " + result.getPois().size());
						NaviManager.getInstance().getMapController().setParkingList( markParkingPois( result.getPois() ));
						NaviManager.getInstance().getMapInfo().refresh();
					}
				}
				break;
			}
		}
	}
}
