/*
 * Describes an HTTP call: its method, URL, parameters, and the Response subclass to build from the
 * reply.
 */
package unnamed;

public interface Request
{

	String getMethod();
	
    String getUrl();
    
    Class getResponseType();

    Params getParams();
}
