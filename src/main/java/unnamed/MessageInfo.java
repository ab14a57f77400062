/*
 * Serializable holder for one message's type, title, body, extra data, URL, read status (0 by
 * default) and creation time, with no behavior.
 */
package unnamed;

import java.io.Serializable;

public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 7197745398518262146L;
	public int messageType;
	public String messageTitle;
	public String messageBody;
	public String extraData;
	public String messageUrl;
	public int readStatus = 0;
	public long createTime;//创建时间
	
}
