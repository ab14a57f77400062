/*
 * Prepares text for speech and hands it to TtsManager, through one shared instance that also holds
 * a list of texts and a position in it. normalize runs a fixed pipeline: it strips tags and
 * bracketed asides, applies literal substitutions, inserts separators through three pattern
 * rewrites, rewrites free-standing digit runs digit by digit, and appends a closing mark. speak
 * and speakAt both play text only after that pipeline. speakAt and selectIndex read from the list
 * given to setItems, so nothing is spoken by index until setItems has supplied one.
 */
package com.evleria.tts;

import com.evleria.NaviManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TtsTextNormalizer {

    /**
     * Created on the first getInstance call and returned to every later caller, so items and both
     * indices are shared by all users.
     */
    private static TtsTextNormalizer instance = null;

    /**
     * Matches a fixed lead character, up to four characters from the negated class, then one of
     * the listed endings; normalize replaces the lead character and puts a separator after it.
     */
    private static final Pattern wearPattern = Pattern.compile(
            "\u7740[^x00-xff]{0,4}(\u8863|\u5916\u5957|\u5939\u514b|\u886b|\u670d|\u88c5|\u9a6c\u7532|\u80cc\u5fc3|\u540a\u5e26|\u88d9|\u65d7\u888d|\u88e4)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Same shape as wearPattern but with a different lead character and at most three characters
     * in between; normalize swaps only the lead character.
     */
    private static final Pattern clothingPattern = Pattern.compile(
            "\u5462[^x00-xff]{0,3}(\u8863|\u5916\u5957|\u5939\u514b|\u886b|\u670d|\u88c5|\u9a6c\u7532|\u80cc\u5fc3|\u540a\u5e26|\u88d9|\u65d7\u888d|\u88e4)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches a pair in which a full-width letter follows a character outside the full-width
     * block, or a full-width digit or letter is followed by a character that is neither full-width
     * nor the one excluded character.
     */
    private static final Pattern widthMixPattern = Pattern.compile("([^\uff00-\uff5f][\uff21-\uff3a\uff41-\uff5a])|([\uff10-\uff19\uff21-\uff3a\uff41-\uff5a][^\u7c73\uff00-\uff5f])");

    // 数字转中文数组
    private static char[] digitChars = {'零','一','二','三','四','五','六','七','八','九'};
    // 单位字符集合（数字后面直接跟这些单位时不转换）
    private static char[] unitChars = {'个', '.', ':', '-', '月', '日', '分', '小', '公', '到', '摄', '号', '米'};
    // 范围连接字符（如 10-20 不转换）
    private static char[] rangeChars = {':', '-'};

    /**
     * Held by reference from setItems and null until then.
     */
    private ArrayList<String> items = null;
    /**
     * Index last asked for by speakAt or selectIndex, kept even when it is out of range for items.
     */
    private int currentIndex = 0;
    private int lastIndex = -1;

    public static TtsTextNormalizer getInstance() {
        if (instance == null) {
            instance = new TtsTextNormalizer();
        }
        return instance;
    }

    private String normalize(String str) {
        // Markup between angle brackets goes first, so tag text never reaches the later rewrites.
        str = str.replaceAll("<[^>]*>", "");
        // An ASCII or full-width opening bracket may pair with either closing form.
        str = str.replaceAll("[\\(\uff08][^\\)\uff09]*[\\)\uff09]", "");
        // Spaces become the same separator character that the later pattern rewrites insert.
        str = str.replaceAll(" ", "\u3001");
        // Each substitution rewrites every occurrence, in order, so later ones see earlier output
        // and reordering them can change the result.
        str = str.replaceAll("\u4eac\u85cf", "\u4eac\u5958");
        str = str.replaceAll("\u5730", "\u5e1d");
        str = str.replaceAll("\u7740\u51c9", "\u62db\u51c9");
        str = str.replaceAll("\u4e00\u8def\u540c\u884c", "\u4e00\u8def\u540c\u5f62");
        str = str.replaceAll("\u84df\u95e8\u6865", "\u8bb0\u95e8\u6865");
        str = str.replaceAll("\u8f66\u591a\u7f13\u6162", ",\u8f66\u591a\u7f13\u6162");
        str = str.replaceAll("\u8f66\u884c", "\u8f66\u5f62");
        str = str.replaceAll("\u5821", "\u7011");
        str = str.replaceAll("G", "g");
        str = str.replaceAll("\u9650\u884c", "\u9650\u5f62");
        str = str.replaceAll("\u73af\u7ed5\u884c", "\u73af \u7ed5\u884c");
        str = str.replaceAll("#", "\u53f7");
        str = str.replaceAll("\u98ce\u8f6c", "\u98ce\u5b68");
        str = str.replaceAll("\u533a", "\u9a71");

        // Each match is rewritten in the whole string, not only where it was found.
        Matcher wearMatcher = wearPattern.matcher(str);
        while (wearMatcher.find()) {
            String sub = wearMatcher.group();
            str = str.replaceAll(Pattern.quote(sub), Matcher.quoteReplacement("\u7a7f\u3001" + sub.substring(1)));
        }
        Matcher clothingMatcher = clothingPattern.matcher(str);
        while (clothingMatcher.find()) {
            String sub = clothingMatcher.group();
            str = str.replaceAll(Pattern.quote(sub), Matcher.quoteReplacement("\u6ce5" + sub.substring(1)));
        }

        // Splits each matched pair with the separator, e.g. an ASCII 'a' followed by a full-width
        // letter becomes 'a', separator, letter.
        Matcher widthMixMatcher = widthMixPattern.matcher(str);
        while (widthMixMatcher.find()) {
            String sub = widthMixMatcher.group();
            str = str.replaceAll(Pattern.quote(sub), Matcher.quoteReplacement(sub.substring(0, 1) + "\u3001" + sub.substring(1)));
        }

        // convertNumbers also folds full-width forms to ASCII, so full-width letters left by the
        // steps above come out half-width.
        str = convertNumbers(str);

        // 末尾加句号
        str = str + "\u3002";

        return str;
    }

    // 将字符串中的阿拉伯数字转换为中文读法（逐位读出，如 123 → 一二三）
    private static String convertNumbers(String str) {
        // Null is returned unchanged; otherwise the result is built from the half-width copy, so
        // full-width forms come back as ASCII even where no digit is touched.
        if (str != null) {
            String half = toHalfWidth(str);
            Pattern p = Pattern.compile("[0-9]+");
            Matcher m = p.matcher(half);
            int prevEnd = 0;
            String result = "";
            while (m.find()) {
                String digits = m.group();
                int start = m.start();
                int end = m.end();
                // 检查数字前面是否是范围连接字符（如 10-20、12:30）
                boolean skipBefore = false;
                // A run right after ':' or '-' is kept: in 12:30 the 30 stays, and the 12 also
                // stays because ':' is in unitChars.
                if (start > 0 && isRangeChar(half.charAt(start - 1))) {
                    skipBefore = true;
                }
                // 检查数字后面是否紧跟单位字符
                boolean skipAfter = false;
                // A run directly before a unit character stays as digits; for 3.5 the 3 stays,
                // while the 5 follows '.', which is not a range character, so it is converted.
                if (end < half.length() && isUnitChar(half.charAt(end))) {
                    skipAfter = true;
                }
                // A skipped run is not copied here; prevEnd is not advanced past it, so it goes
                // out later with the untouched gap text.
                if (skipBefore || skipAfter) {
                    continue;
                }
                result += half.substring(prevEnd, start);
                result += digitsToChinese(digits);
                prevEnd = end;
            }
            // When nothing was converted prevEnd is still 0 and the whole half-width string is
            // returned.
            if (prevEnd < half.length()) {
                result += half.substring(prevEnd);
            }
            return result;
        }
        return str;
    }

    private static boolean isUnitChar(char c) {
        boolean found = false;
        for (int i = 0; i < unitChars.length; i++) {
            if (c == unitChars[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static boolean isRangeChar(char c) {
        boolean found = false;
        for (int i = 0; i < rangeChars.length; i++) {
            if (c == rangeChars[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static String toHalfWidth(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] > '\uff00' && chars[i] < '\uff5f') {
                chars[i] = (char) (chars[i] - 65248);
            }
        }
        return new String(chars);
    }

    // 阿拉伯数字字符串 → 中文逐字读法（123 → 一二三）
    private static String digitsToChinese(String digits) {
        char[] chars = digits.toCharArray();
        char[] result = new char[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // Only ASCII digits arrive, because the caller matches [0-9]+, so parseInt succeeds
            // and the index stays within digitChars.
            int digit = Integer.parseInt(String.valueOf(chars[i]));
            result[i] = digitChars[digit];
        }
        return new String(result);
    }

    public void releaseEngine() {
        NaviManager.getInstance().initTtsData();
    }

    public void speakAt(int index, int type) {
        currentIndex = index;
        // currentIndex is set before the bounds check, so an invalid index is remembered even
        // though nothing plays.
        if (items != null && index >= 0 && index < items.size()) {
            String text = items.get(index);
            text = normalize(text);
            TtsManager.getInstance().playWithDelay(type, text, -1L, false);
        }
    }

    public void speak(String text, int type) {
        if (text != null) {
            text = normalize(text);
            TtsManager.getInstance().playWithDelay(type, text, -1L, false);
        }
    }

    /**
     * Calls TtsManager.stop; suspendPlayback is the method that pauses.
     */
    public void pausePlayback() {
        TtsManager.getInstance().stop();
    }

    public void suspendPlayback() {
        TtsManager.getInstance().pause();
    }

    public void resumePlayback() {
        TtsManager.getInstance().resume();
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void selectIndex(int index) {
        // Re-selecting the current index does nothing; otherwise playback is stopped before the
        // new item is spoken with type 19.
        if (currentIndex != index) {
            currentIndex = index;
            pausePlayback();
            speakAt(currentIndex, 19);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void resetIndex() {
        // Playback, items and lastIndex are left as they are.
        currentIndex = 0;
    }
}
