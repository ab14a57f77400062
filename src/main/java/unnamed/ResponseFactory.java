/*
 * Builds error responses of a given Response subclass with code "0", a fixed error code and a
 * fixed Chinese message. The error code is "500" for a connection failure and "1001" for a network
 * error. The class needs a public no-argument constructor.
 */
package unnamed;

public class ResponseFactory
{
  public static Response createConnectionError(Class responseClass)
  {
    Response response;
    try
    {
      response = (Response)responseClass.newInstance();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      // When instantiation fails, response is left null and the setter calls after the catch throw
      // NullPointerException.
      response = null;
    }
    catch (InstantiationException e)
    {
      e.printStackTrace();
      response = null;
    }
    response.setCode("0");
    response.setErrorCode("500");
    response.setMessage("连接失败，请检查网络状态");
    return response;
  }

  public static Response createNetworkError(Class responseClass)
  {
    Response response;
    try
    {
      response = (Response)responseClass.newInstance();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      response = null;
    }
    catch (InstantiationException e)
    {
      e.printStackTrace();
      response = null;
    }
    response.setCode("0");
    response.setErrorCode("1001");
    response.setMessage("网络错误请稍后再试");
    return response;
  }
}
