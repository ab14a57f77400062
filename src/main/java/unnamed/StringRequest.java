package unnamed;

import java.io.UnsupportedEncodingException;

import com.evleria.volley.toolbox.HttpHeaderParser;

/**
 * A request for retrieving the response body at a given URL as a String.
 */
public class StringRequest extends BaseRequest<String> {

    @Override
	protected void deliverResponse(String response) {
		deliverString(response);
		
	}

	private final Response2.Listener<String> listener;

    /**
     * Creates a new request with the given method.
     * 
     * @param method the request method to use
     * @param url URL to fetch
     * @param listener Listener to receive the String response
     * @param errorListener Error listener
     */
    public StringRequest(int method, String url, Response2.Listener<String> listener,
            Response2.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }
    
    protected void deliverString(String response) {
        listener.onResponse(response);
    }

    @Override
    protected Response2<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data,
                HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response2.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
