/*
 * Plain holder for a share text and its URL, both null until set or passed to the constructor,
 * with a readable toString.
 */
package unnamed;

public class ShareMessage2 {
	
	private String message = null;
	
	private String url = null;

	public ShareMessage2(){
	}
	
	public ShareMessage2(String message, String url) {
		this.message = message;
		this.url = url;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "ShareMessage [message=" + message + ", url=" + url + "]";
	}
	
}
