package unnamed;

/**
 * Indicates that there was an error with the server.
 */
public class ServerError extends RequestError {
    public ServerError() {}

    public ServerError(NetworkResponse response) {
        super(response);
    }
    
    @Override
	public String getErrorMessage()
	{
		return "服务异常";
	}
}
