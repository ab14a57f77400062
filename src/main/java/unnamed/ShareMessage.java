package unnamed;

import java.io.Serializable;

/**
 * An invitation to the program sent in a chat message: the inviter's mdn, the text, the button's
 * text and the address the button opens.
 */
public class ShareMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mdn;
	public String message;
	public String buttonText;
	public String url;

	public ShareMessage() {
	}

	public ShareMessage(String mdn, String message, String buttonText, String url) {
		this.mdn = mdn;
		this.message = message;
		this.buttonText = buttonText;
		this.url = url;
	}
}
