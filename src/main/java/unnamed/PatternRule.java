package unnamed;

public class PatternRule extends ChineseTextFormatter {

	public PatternRule() {
		onFlush();
	}
	@Override
	protected void onFlush() {
		// Cantonese question words at the end, or 点解 at the start
		super.pattern = "([[咩嗎]|乜野|乜]$|^(点解))";

	}

	public ChineseTextFormatter newInstance() {
		return new PatternRule();
	}

	@Override
	public Object clone() {
		return newInstance();
	}
	
}
