/*
 * Checked exception for chat failures that carries a message and, through the first constructor,
 * an underlying cause.
 */
package unnamed;

public class ChatCauseException extends Exception {

	public ChatCauseException(String detailMessage, Throwable throwable) // 声明自定义异常
	{
		super(detailMessage, throwable);
	}

	public ChatCauseException(String detailMessage)// 声明自定义异常
	{
		super(detailMessage);
	}

	private static final long serialVersionUID = 1L;

}
