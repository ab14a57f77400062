/*
 * Serializable base for server replies, holding the raw body plus code, data, error code and
 * message. body is protected, so subclasses can read it; this class itself only offers setters.
 */
package unnamed;

import java.io.Serializable;

public class Response
  implements Serializable
{
  protected String body;
  private String code;
  private String data;
  private String errorCode;
  private String message;

  public void setBody(String body)
  {
    this.body = body;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public void setData(String data)
  {
      this.data = data;
  }

  public void setErrorCode(String errorCode)
  {
    this.errorCode = errorCode;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }
}
