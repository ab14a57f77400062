/*
 * Fetches points from the search server. fetchPois sends the stored links value as a UTF-8 form
 * POST to the URL from ServerUrls, reads the whole UTF-8 reply and turns its pois array into
 * PointInfo objects. A reply other than HTTP 200 makes post return null and so fetchPois return
 * null, while a 200 with an empty array gives an empty list. Network and JSON errors propagate as
 * exceptions.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evleria.tools.ServerUrls;

public class PoiHttpClient {
    private String links;
    
	public PoiHttpClient(String links) {
		this.links=links;
	}
	/**
	 * Only the connect timeout (3 seconds) is set, so reading the reply has no limit of its own;
	 * charset encodes the values, while the body bytes use the platform default.
	 */
	public String post(Map<String, String> params, String charset) throws Exception{
		String rtnContext=null;
		URL url=new URL(ServerUrls.getInstance().getSearchway());
		StringBuffer paramData=encodeForm(params, charset);
		byte[] ps=paramData.toString().getBytes();
		try {
            HttpURLConnection connection=(HttpURLConnection)url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(ps.length));
            connection.getOutputStream().write(ps);
            if(connection.getResponseCode()==200){
            	rtnContext=readStream(connection.getInputStream(), "utf-8");
            	connection.disconnect();
            }
		} catch (Exception e) {
			throw e;
		}
		
		return rtnContext;
	}
	
	 /**
	  * Values are URL-encoded but keys are not, so links mapped to "a b" gives links=a+b. The map
	  * needs one entry or more, since the trailing '&' is removed with deleteCharAt(length - 1),
	  * which throws for length 0.
	  */
	 public static StringBuffer encodeForm(Map<String, String> params, String charset) throws Exception{
	        StringBuffer sb=new StringBuffer();
	        for(Map.Entry<String, String> entry: params.entrySet()){
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), charset)).append("&");
	        }
	        sb.deleteCharAt(sb.length()-1);
	        return sb;
	    }
	    //返回网络数据
	    public String readStream(InputStream instream, String charset) throws Exception
	    {
	        // Copies in 1 KB chunks to end of stream, closes both streams, then decodes all bytes
	        // at once, so multi-byte characters split across chunks stay intact.
	        ByteArrayOutputStream outStream=new ByteArrayOutputStream();
	        byte[] bt=new byte[1024];
	        int len=0;
	        while((len=instream.read(bt))!=-1)
	        {
	            outStream.write(bt, 0, len);
	        }
	        byte[] b=outStream.toByteArray();
	        outStream.close();
	        instream.close();
	        return new String(b, charset);
	    }
	    
    public List<PointInfo> fetchPois() throws Exception {
		Map<String,String> params=new HashMap<String,String>();
		params.put("links", links);
		List<PointInfo> pis=null;
		String jsonStr=post(params, "utf-8");
		if(jsonStr!=null){
            // A reply without a pois array throws JSONException rather than returning null.
            JSONObject jsstr=new JSONObject(jsonStr);
            JSONArray arr=jsstr.getJSONArray("pois");
            int l=arr.length(); 
            pis=new ArrayList<PointInfo>(l);
            if(l>0){
            	for(int i=0;i<l;i++){
            		JSONObject json=arr.getJSONObject(i);
	                PointInfo pi=new PointInfo();
	                int id=json.getInt("id");
	                int type=json.getInt("type");
	                // Each entry needs id, type, cname, x and y; cname is trimmed and the
	                // coordinates are narrowed from double to float.
	                String cname=json.getString("cname").trim();
	                float x=(float) json.getDouble("x");
	                float y=(float) json.getDouble("y");
	                pi.setId(Integer.valueOf(id));
	                pi.setCname(cname);
	                pi.setX(Float.valueOf(x));
	                pi.setY(Float.valueOf(y));
	                pi.setType(type);
	                pis.add(pi);
            	}
            	
            }
            
		  }
		return pis;
    }
}
