/*
 * Fetches the server's car list and mirrors it into the application's local car store, then asks
 * the navigation manager to sync its configuration. run does both steps once on this thread.
 * loadCarInfo is static and can also be called on its own. Each car in the response is updated if
 * its plate is already stored, or inserted if not. Stored cars that are missing from the response
 * are then deleted.
 */
package unnamed;

import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CarInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoLoader extends Thread {

	/**
	 * Read once, at the start of run, so cancel only has an effect if it is called before that
	 * check.
	 */
	private boolean running = true;

	@Override
	public void run() {
		super.run();
		if (running) {
			loadCarInfo();
			NaviManager.getInstance().syncNaviConfig();
		}
	}

	public void cancel() {
		this.running = false;
	}

	public static void loadCarInfo() {
		String url = ServerUrls.getInstance().getQuerycars();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("headers", HttpHelper
				.buildEncodedInfo()));
		// A null or empty response skips all processing and leaves the stored cars untouched.
		String entity = HttpHelper.postForm(params, url);
		if (!TextUtils.isEmpty(entity)) {
			try {
				JSONObject jo = new JSONObject(entity);
				if (jo != null) {
					// When the server reports result false, nothing local is changed.
					boolean result = Boolean.valueOf(jo.getBoolean("result"));
					if (result) {
						EnaviAplication app = EnaviAplication.getInstance();
						System.out.println("车辆信息获取成功");
						// Snapshot of the stored cars taken before any insert or update, so the
						// deletion pass compares the old list against the cars just received.
						List<CarInfo> tempCarInfoList=app.getAllCarInfos();
						List<CarInfo>tempCurrent= new ArrayList<CarInfo>();
						JSONArray carArray = jo.getJSONArray("cars");
						for (int i = 0; i < carArray.length(); i++) {
							JSONObject carObject = carArray.getJSONObject(i);
							String plateNo = carObject.getString("plateNo");
							String plateSerial = carObject
									.getString("engineNo");
							String vin = carObject.getString("frameNo");
							int state = carObject.getInt("isDefault");
							CarInfo carInfo = new CarInfo();
							carInfo.plate = plateNo;
							carInfo.vin = vin;
							carInfo.plateSerial = plateSerial;
							carInfo.state = state;
							tempCurrent.add(carInfo);
							// Cars are matched by plate number: a known plate is updated in place,
							// and a new plate is inserted.
							if(app.hasCarInfo(plateNo)){
								app.updateCarInfo(carInfo);
							}else{
								app.insertCarInfo(carInfo);
							}
						}
						for(CarInfo temp:tempCarInfoList){
							// Relies on CarInfo's equals to match a stored car against the freshly
							// built ones.
							if(!tempCurrent.contains(temp)){
								app.deleteCarInfo(temp);
							}
						}
						app.getCarInfoCount();
						System.out.println("更新车辆信息成功");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
