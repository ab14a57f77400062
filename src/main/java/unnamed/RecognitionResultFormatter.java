/*
 * Turns successive chunks of recognizer text into punctuated output by stripping tokens such as
 * <s>, <unk>, </s> and <SIL>. format handles partial chunks: a trailing comma is held in
 * unsentPunctuation and emitted in front of the next chunk, while outputBuffer collects the
 * cleaned text seen so far. formatFinal ends the utterance with questionMark or periodMark, chosen
 * from all of outputBuffer, and reset clears both buffers before a new utterance.
 */
package unnamed;

import java.util.regex.Pattern;

public class RecognitionResultFormatter {
	protected String unsentPunctuation = "";
	protected String outputBuffer = "";

	protected String comma = "\uff0c";
	protected String doubleComma = "\uff0c\uff0c";
	protected String questionMark = "\uff1f";
	protected String periodMark = "\u3002";
	/**
	 * chooseEndMark picks questionMark when this pattern finds any match in the accumulated text.
	 */
	protected String questionPattern = "([\u5417\u5462]$)|(^(\u8bf7\u95ee)|(\u4e3a(\u4ec0\u4e48|\u5565))|(\u600e\u4e48))";

	protected String leadingCommaRegex = "^" + comma;
	protected String trailingCommaRegex = comma + "$";

	protected boolean addPunctuation = true;
	protected Pattern extraPattern = null;
	protected Pattern leadingCommaPattern = Pattern.compile(leadingCommaRegex);
	protected Pattern trailingCommaPattern = Pattern.compile(trailingCommaRegex);

	public String format(String input) {
		String cleaned = "";

		if (input != null && !"".equals(input)) {
			cleaned = cleanText(input);

			// A leading comma is dropped at the very start of output, or when a held comma is
			// about to be prepended, so the comma is not doubled.
			if ("".equals(outputBuffer) || !"".equals(unsentPunctuation)) {
				cleaned = leadingCommaPattern.matcher(cleaned).replaceAll("");
			}

			outputBuffer += cleaned;

			// A trailing comma is held back and prepended to the next chunk
			if (endsWithComma(cleaned)) {
				cleaned = trailingCommaPattern.matcher(cleaned).replaceAll("");
				unsentPunctuation = comma;
			} else {
				// With punctuation off, the held comma is discarded instead of being emitted.
				if (addPunctuation) {
					cleaned = unsentPunctuation + cleaned;
				}
				unsentPunctuation = "";
			}
		}

		return cleaned;
	}

	protected void onFlush() {

	}

	public void setAddPunctuation(boolean enable) {
		addPunctuation = enable;
	}

	public String cleanText(String input) {
		String cleaned = "";

		if (input != null && !"".equals(input)) {
			Pattern prefixPattern = Pattern.compile("<s>|<unk>");
			Pattern suffixPattern = Pattern.compile("(</s>)+|<SIL>");
			Pattern doubleCommaFix = Pattern.compile(doubleComma);

			cleaned = prefixPattern.matcher(input).replaceAll("");

			// Sentence ends and silences become commas (or are dropped without punctuation)
			if (addPunctuation) {
				cleaned = suffixPattern.matcher(cleaned).replaceAll(comma);
				cleaned = doubleCommaFix.matcher(cleaned).replaceAll(comma);
			} else {
				cleaned = suffixPattern.matcher(cleaned).replaceAll("");
				cleaned = doubleCommaFix.matcher(cleaned).replaceAll("");
			}

			// When the output so far already ends in a comma, this chunk's trailing comma is
			// removed.
			if (endsWithComma(outputBuffer)) {
				cleaned = trailingCommaPattern.matcher(cleaned).replaceAll("");
			}
		}

		return cleaned;
	}

	public void reset() {
		outputBuffer = "";
		unsentPunctuation = "";
	}

	/**
	 * The argument is ignored.
	 */
	public boolean getAddPunctuation(boolean dummy) {
		return addPunctuation;
	}

	public boolean startsWithComma(String text) {
		if ("".equals(text)) {
			return false;
		}
		return leadingCommaPattern.matcher(text).find();
	}

	public boolean endsWithComma(String text) {
		if ("".equals(text)) {
			return false;
		}
		return trailingCommaPattern.matcher(text).find();
	}

	public String formatFinal(String input) {
		String cleaned = cleanText(input);
		// Strips the final chunk's trailing comma; when both this result and outputBuffer are
		// empty, an empty string is returned with no end mark.
		String result = Pattern.compile("(" + trailingCommaRegex + ")").matcher(cleaned).replaceAll("");

		if (!"".equals(result) || !"".equals(outputBuffer)) {
			outputBuffer += result;

			if ("".equals(outputBuffer) || !"".equals(unsentPunctuation)) {
				result = leadingCommaPattern.matcher(result).replaceAll("");
			}

			if (!"".equals(outputBuffer)) {
				if (addPunctuation) {
					result = unsentPunctuation + result;
				}
				unsentPunctuation = "";
			}

			if (addPunctuation) {
				// The end mark is decided from the whole accumulated buffer, not only from this
				// last chunk.
				result += chooseEndMark(outputBuffer);
			}
		}

		return result;
	}

	// Question mark if the text looks like a question, period otherwise
	protected String chooseEndMark(String context) {
		Pattern questionDetect = Pattern.compile(questionPattern);
		if (questionDetect.matcher(context).find()) {
			return questionMark;
		}
		return periodMark;
	}
}
