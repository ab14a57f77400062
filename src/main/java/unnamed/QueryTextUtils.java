/*
 * Cleans user query text and detects whether a query asks for a location, using fixed regex
 * patterns.
 */
package unnamed;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryTextUtils {

	public static final String INVALID_CHARS_REGEX = "[^ 0-9a-zA-Z\u4e00-\u9fa5-\\s\\?\\？\\/]";
	public static final String WHITESPACE_REGEX = "\\s{1,}";
	public static final String LINE_BREAK_REGEX = "\t|\r|\n";
	public static final String LOCATION_QUERY_REGEX = "(((我)*(.*)(在|现在在|当前在|)*(.*)(哪儿|哪|哪里))|((我)*(.*)(的|现在的|当前|当前的)*(.*)(位置|方位))|(我的))";
	public static final String MY_LOCATION_TEXT = "我的";

	public static CharSequence filterInvalidChars(CharSequence sequence) {
		if (TextUtils.isEmpty(sequence)) {
			return sequence;
		}

		// Drops every character outside the allowed class, then tabs and line breaks, so "a b!\n"
		// becomes "a b". Null or empty input is returned unchanged.
		return sequence.toString().replaceAll(INVALID_CHARS_REGEX, "").replaceAll(LINE_BREAK_REGEX, "");
	}

	public static CharSequence normalizeText(CharSequence sequence) {
		if (TextUtils.isEmpty(sequence)) {
			return sequence;
		}

		// Also removes every remaining whitespace run, so "a b!\n" becomes "ab".
		return sequence.toString().replaceAll(INVALID_CHARS_REGEX, "").replaceAll(LINE_BREAK_REGEX, "")
				.replaceAll(WHITESPACE_REGEX, "").trim();
	}

	public static boolean isLocationQuery(CharSequence query) {
		if (TextUtils.isEmpty(query)) {
			return false;
		}

		Pattern pattern = Pattern.compile(LOCATION_QUERY_REGEX);
		Matcher matcher = pattern.matcher(query);
		// find matches anywhere in the text, so any occurrence of one of the pattern's trailing
		// alternatives counts. The pattern is compiled again on each call.
		if (matcher != null && matcher.find() == true) {
			return true;
		}

		return false;
	}
}
