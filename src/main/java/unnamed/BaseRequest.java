/*
 * Shared parent of the typed requests: it takes its headers from HttpHelper.buildHeaders and keeps
 * the parent's priority. Subclasses turn the raw NetworkResponse into a typed result and deliver
 * that result.
 */
package unnamed;

import java.util.Map;

import com.evleria.tools.HttpHelper;

public abstract class BaseRequest<T> extends Request2<T> {

	public BaseRequest(int method, String url, Response2.ErrorListener listener) {
		super(method, url, listener);
	}
	
	@Override
	public Map<String, String> getHeaders() throws LoginRequiredException
	{
		return HttpHelper.buildHeaders();
	}
	
	@Override
	public Request2.Priority getPriority()
	{
		return super.getPriority();
	}
	
	abstract protected Response2<T> parseNetworkResponse(NetworkResponse response);
	
	abstract protected void deliverResponse(T response);

}
