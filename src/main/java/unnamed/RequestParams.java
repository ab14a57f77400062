/*
 * Joins appended values into one string separated by EventLogger.SEPARATOR, returning itself from
 * each append so calls chain.
 */
package unnamed;

public class RequestParams {
	private StringBuffer buffer = null;
	private RequestParams self = this;

	/**
	 * The first value creates the buffer with no separator before it; later values get one.
	 * Example: append("a").append(3).build() gives a###3.
	 */
	public RequestParams append(String value) {
		if (this.buffer == null)
			this.buffer = new StringBuffer();
		else
			this.buffer.append(EventLogger.SEPARATOR);

		this.buffer.append(value);
		return this.self;
	}

	public RequestParams append(int value) {
		if (this.buffer == null)
			this.buffer = new StringBuffer();
		else
			this.buffer.append(EventLogger.SEPARATOR);

		this.buffer.append(value);
		return this.self;
	}

	/**
	 * A null Float is appended as the text null.
	 */
	public RequestParams append(Float value) {
		if (this.buffer == null)
			this.buffer = new StringBuffer();
		else
			this.buffer.append(EventLogger.SEPARATOR);

		this.buffer.append(value);
		return this.self;
	}

	/**
	 * Null when nothing was appended.
	 */
	public String build() {
		return this.buffer == null ? null : this.buffer.toString();
	}
}
