package unnamed;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.evleria.volley.toolbox.HttpHeaderParser;

/**
 * A request for retrieving a {@link JSONObject} response body at a given URL.
 */
public class JsonObjectRequest extends BaseRequest<JSONObject> {

    @Override
	protected void deliverResponse(JSONObject response) {
    	deliverJsonObject(response);
		
	}

	private final Response2.Listener<JSONObject> listener;

    /**
     * Creates a new request with the given method.
     * 
     * @param method the request method to use
     * @param url URL to fetch
     * @param listener Listener to receive the JSONObject response
     * @param errorListener Error listener
     */
    public JsonObjectRequest(int method, String url, Response2.Listener<JSONObject> listener,
            Response2.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }
    
    protected void deliverJsonObject(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    protected Response2<JSONObject> parseNetworkResponse(NetworkResponse response) {
    	RequestError err = null;
        try {
            String jsonString =
                new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response2.success(new JSONObject(jsonString),
            		HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
        	err = new ResponseException(e);
        } catch (JSONException je) {
        	err = new ResponseException(je);
        }
        return Response2.error(err);
    }
}
