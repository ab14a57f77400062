/*
 * RequestError subtype whose getErrorMessage returns its own timeout text.
 */
package unnamed;

public class TimeoutError extends RequestError {
	@Override
	public String getErrorMessage()
	{
		return "网络连接超时";
	}
}
