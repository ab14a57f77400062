package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * One call for the RequestQueue: method (0 GET, 1 POST), URL, headers and body; the subclass
 * parses the answer and hands it to its listener.
 */
public abstract class Request2<T> {

	public enum Priority { LOW, NORMAL, HIGH }

	private final int method;
	private final String url;
	private final Response2.ErrorListener errorListener;
	private Object tag;
	private volatile boolean canceled = false;
	private RetryPolicy retryPolicy = new BackoffRetryPolicy();

	public Request2(int method, String url, Response2.ErrorListener listener) {
		this.method = method;
		this.url = url;
		this.errorListener = listener;
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public Request2<?> setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	public Object getTag() {
		return tag;
	}

	/** A canceled request is neither sent nor delivered any more. */
	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public Request2<?> setRetryPolicy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
		return this;
	}

	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	public Priority getPriority() {
		return Priority.NORMAL;
	}

	public Map<String, String> getHeaders() throws LoginRequiredException {
		return Collections.emptyMap();
	}

	/** Form fields of a POST; null sends no body. */
	protected Map<String, String> getParams() throws LoginRequiredException {
		return null;
	}

	/** The POST body: getParams() url-encoded in UTF-8. */
	public byte[] getBody() throws LoginRequiredException {
		Map<String, String> params = getParams();
		if (params == null || params.isEmpty()) {
			return null;
		}
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
			return body.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	abstract protected Response2<T> parseNetworkResponse(NetworkResponse response);

	abstract protected void deliverResponse(T response);

	public void deliverError(RequestError error) {
		if (errorListener != null) {
			errorListener.onErrorResponse(error);
		}
	}
}
