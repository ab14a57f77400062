/*
 * Checked exception for chat errors that carries only a message.
 */
package unnamed;

public class ChatException extends Exception {

	public ChatException(String detailMessage)// 声明自定义异常
	{
		super(detailMessage);
	}

	private static final long serialVersionUID = 1L;

}
