package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.evleria.volley.toolbox.HttpHeaderParser;

public class StreamRequest extends BaseRequest<InputStream> {

    @Override
	protected void deliverResponse(InputStream response) {
		deliverStream(response);
		
	}

	private final Response2.Listener<InputStream> listener;

    /**
     * Creates a new request with the given method.
     * 
     * @param method the request method to use
     * @param url URL to fetch
     * @param listener Listener to receive the InputStream response
     * @param errorListener Error listener
     */
    public StreamRequest(int method, String url, Response2.Listener<InputStream> listener,
            Response2.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }
    
    protected void deliverStream(InputStream response) {
        listener.onResponse(response);
    }

    @Override
    protected Response2<InputStream> parseNetworkResponse(NetworkResponse response) {
    	InputStream parsed = null;
    	Response2<InputStream> result;
        try {
			parsed = new ByteArrayInputStream(response.data);
            result = Response2.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
        	if (parsed != null) {
        		try {
					parsed.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
        	}
        	result = Response2.error(new ResponseException(e));
        }
        return result;
    }
}
