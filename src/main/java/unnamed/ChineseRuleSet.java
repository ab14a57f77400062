/*
 * Sets Chinese full-width commas, question mark, full stop and a question-matching regex into the
 * inherited formatter fields. The constructor runs onFlush, and clone returns a freshly built
 * instance.
 */
package unnamed;

public class ChineseRuleSet extends ChineseTextFormatter {
    public ChineseRuleSet() {
        onFlush();
    }

    protected void onFlush() {
        this.comma = "，";
        this.doubleComma = "，，";
        this.questionMark = "？";
        this.periodMark = "。";
        this.questionPattern = "([吗呢]$)|(^(请问)|(为(什么|啥))|(怎么))";
    }

    public ChineseTextFormatter createInstance() {
        return new ChineseRuleSet();
    }

    public Object clone() {
        return createInstance();
    }
}
