package unnamed;

public class RequestParams {
	private StringBuffer buffer = null;
	private RequestParams self = this;

	public RequestParams append(String paramString) {
		if (this.buffer == null)
			this.buffer = new StringBuffer();
		else
			this.buffer.append(EventLogger.SEPARATOR);

		this.buffer.append(paramString);
		return this.self;
	}

	public RequestParams append(int paramInt) {
		if (this.buffer == null)
			this.buffer = new StringBuffer();
		else
			this.buffer.append(EventLogger.SEPARATOR);

		this.buffer.append(paramInt);
		return this.self;
	}

	public RequestParams append(Float paramFloat) {
		if (this.buffer == null)
			this.buffer = new StringBuffer();
		else
			this.buffer.append(EventLogger.SEPARATOR);

		this.buffer.append(paramFloat);
		return this.self;
	}

	public String build() {
		return this.buffer == null ? null : this.buffer.toString();
	}
}
