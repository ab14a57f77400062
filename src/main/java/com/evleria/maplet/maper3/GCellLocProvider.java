/*
 * Cell-based position provider for GSM phones. getLocation reads the serving cell id and location
 * area code. queryLoc posts these, with the network's country and network codes, as a JSON request
 * to a remote location service, then builds a Location from the latitude and longitude in the
 * reply. Other phone types, a missing cell location or any failure in the request or parsing give
 * null.
 */
package com.evleria.maplet.maper3;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GCellLocProvider implements Locationer.LocationProvider{
	private final static String NAME= "EvleRia:GCell";
	private Context mContext;
	private Location lastLocation;
	private TelephonyManager telManager;
	
	public GCellLocProvider(Context context){
		mContext= context;
		telManager= (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	@Override
	public Location getLocation() {
		Location loc= null;
		if (telManager != null){
			int nType = telManager.getPhoneType();
			switch (nType) {
			case TelephonyManager.PHONE_TYPE_GSM:
				GsmCellLocation gcl = (GsmCellLocation) telManager
						.getCellLocation();
				if (gcl != null)
					loc = queryLoc(gcl.getCid(), gcl.getLac());
				break;
			default:
				break;
			}
		}
		return loc;
	}

	@Override
	public int getTime2Wait() {
		return 60000;
	}
	
	private Location queryLoc(int cid, int lac){
		String netWorkOperator= telManager.getNetworkOperator();
		// The operator string begins with the three-digit country code and the rest is the network
		// code; for "46000" mcc is 460 and mnc is 0, and a string too short for a part leaves that
		// part 0.
		int mcc= (netWorkOperator==null || netWorkOperator.length() < 3)? 0: Integer.valueOf(telManager.getNetworkOperator().substring(0, 3));
		int mnc= (netWorkOperator==null || netWorkOperator.length() < 5)? 0: Integer.valueOf(netWorkOperator.substring(3));
		Location loc;
		try{
			JSONObject holder= new JSONObject();
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("request_address", true);
			
			JSONArray cellTowers= new JSONArray();
			JSONObject data= new JSONObject();
			data.put("cell_id", cid);
			data.put("location_area_code", lac);
			data.put("mobile_country_code", mcc);
			data.put("mobile_network_code", mnc);
			cellTowers.put(data);
			holder.put("cell_towers", cellTowers);
			
			DefaultHttpClient client= new DefaultHttpClient();
			HttpPost post= new HttpPost("http://www.google.com/loc/json");
			StringEntity se= new StringEntity(holder.toString());
			post.setEntity(se);
			HttpResponse resp= client.execute(post);
			HttpEntity entity= resp.getEntity();
			
			BufferedReader br= new BufferedReader(new InputStreamReader(entity.getContent()));
			String result;
			StringBuffer stb= new StringBuffer();
			result= br.readLine();
			// Reply lines are joined with no separator before being parsed as one JSON object.
			while (result!= null){
				stb.append(result);
				result= br.readLine();
			}
			br.close();
			
			holder= new JSONObject(stb.toString());
			data= (JSONObject)holder.get("location");
			loc= new Location(NAME);
			loc.setLatitude(((Double)data.get("latitude")).doubleValue());
			loc.setLongitude(((Double)data.get("longitude")).doubleValue());
			loc.setTime(System.currentTimeMillis());
			// Speed uses the same formula as the CDMA provider: degree distance times 9E07 over
			// the milliseconds since the previous successful fix.
			if (lastLocation != null)
			{
				double dlon = loc.getLongitude() - lastLocation.getLongitude();
				double dlat =loc.getLatitude() - lastLocation.getLatitude();
				double dist = Math.sqrt(dlon*dlon + dlat*dlat);
				long timeDiff = loc.getTime() - lastLocation.getTime();
				loc.setSpeed((float)(9E07*dist / timeDiff));
			}
			lastLocation= loc;
		} catch (Exception e){
			loc= null;
		}
		return loc;
	}
		
	@Override
	public String getName() {
		return NAME;
	}

}
