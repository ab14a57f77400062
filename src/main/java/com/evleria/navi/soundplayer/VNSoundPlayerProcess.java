/*
 * Rewrites announcement text before it is spoken. SoundPlayerProcessToTransfer turns '/' into ','
 * and swaps words using a dictionary of alternative spellings, or a built-in list when no
 * dictionary is given. SoundPlayerProcess runs that on the text, replaces '#', 'G' and '-', and
 * puts a space before each digit of a multi-digit number. The static methods share no state, and
 * the singleton instance plays no part in them.
 */
package com.evleria.navi.soundplayer;

import com.evleria.navi.download.PolyPhoneInfo;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 辅助语音播报信息产生工具类
 * 即将语音播报信息中，需要进行特殊处理（就是所谓的多音字）的信息进行处理
 **/
public class VNSoundPlayerProcess {

    private static VNSoundPlayerProcess process = null;

    //单例模式
    public static VNSoundPlayerProcess getInstance() {
        if(process == null) {
            process = new VNSoundPlayerProcess();
            return process;
        }
        return process;
    }

    /**
     * 语音播报信息处理器
     * 处理多音字及分隔符
     * @param polyPhoneInfos 多音字词典
     * @param info 播报信息
     * @return 处理后信息
     */
    public static String SoundPlayerProcessToTransfer(Map<String, PolyPhoneInfo> polyPhoneInfos, String info){
        // Null text yields null. '/' becomes ',' before any substitution, so a dictionary key
        // containing '/' can never match.
        if(info == null) return null;
        String str = info.replace("/", ",");

        // A non-empty dictionary replaces the built-in list below entirely. Entries apply in the
        // map's iteration order, each to the previous result. replaceAll reads primitiveName as a
        // regular expression and alterName as a replacement pattern, so '.', '$' or a backslash in
        // them carry regex meaning.
        if(polyPhoneInfos != null && polyPhoneInfos.size() > 0){ //如果多音字词典不为空
            for (Map.Entry<String, PolyPhoneInfo> entry : polyPhoneInfos.entrySet()) {
                PolyPhoneInfo phoneInfo = entry.getValue();
                str = str.replaceAll(phoneInfo.primitiveName, phoneInfo.alterName);
            }
        }else{
            //多音字替换
            str = str.replaceAll("京藏", "京奘");
            str = str.replaceAll("马家堡", "马家铺");
            str = str.replaceAll("上地", "上帝");
            str = str.replaceAll("地街", "帝街");
            str = str.replaceAll("花家地", "花家帝");
            str = str.replaceAll("长顺中街", "常顺中街");
            str = str.replaceAll("莘庄", "心庄");
            str = str.replaceAll("春莘", "春心");
            str = str.replaceAll("洞莘", "洞心");
            str = str.replaceAll("七莘", "七心");
            str = str.replaceAll("虹莘", "虹心");
            str = str.replaceAll("莘浜", "心浜");
            str = str.replaceAll("莘北", "心北");
            str = str.replaceAll("莘东", "心东");
            str = str.replaceAll("莘福", "心福");

            str = str.replaceAll("莘吉", "心吉");
            str = str.replaceAll("莘建", "心建");
            str = str.replaceAll("莘沥", "心沥");
            str = str.replaceAll("莘凌", "心凌");
            str = str.replaceAll("莘南", "心南");
            str = str.replaceAll("莘莘", "心心");
            str = str.replaceAll("莘松", "心松");
            str = str.replaceAll("莘谭", "心谭");
            str = str.replaceAll("莘西", "心西");

            str = str.replaceAll("莘中", "心中");
            str = str.replaceAll("莘朱", "心朱");
            str = str.replaceAll("莘砖", "心砖");
            str = str.replaceAll("莘梓", "心梓");
            str = str.replaceAll("黄陂", "黄屁");
            str = str.replaceAll("服务区", "服务趋");
            str = str.replaceAll("大栅栏", "大石烂");
            str = str.replaceAll("亳州", "濠州");
            str = str.replaceAll("陈行公路", "陈航公路");
        }

        return str;
    }

    /**
     * 对播报信息中的符号和数字进行处理，连续的多位数字前插入空格
     * @param infos 多音字词典
     * @param info 播报信息
     * @param isTextIG 是否将"-"转换为","
     * @return 处理后信息
     */
    public static String SoundPlayerProcess(Map<String, PolyPhoneInfo> infos, String info, boolean isTextIG) {
        if (info == null) {
            return null;
        } else {
            String polyChar = "";
            // Only ever matched against one-character strings, so it tests for a single ASCII
            // digit.
            Pattern pattern = Pattern.compile("[0-9]*"); //所有数字
            char[] charArray = info.toCharArray(); //所有字
            // Up to five digit groups are tracked: locator holds the index of a group's latest
            // digit (-1 while none), and count holds how many consecutive digits the group has.
            int[] locator = {-1, -1, -1, -1, -1}; //每组数字最后一位的位置
            int[] count = new int[5]; //每组数字的位数
            int i = 0; //左括号个数，之后用作数字组下标
            // For the k-th opening bracket, leftBrackets[k] is its index and segmentStarts[k] is
            // the index just past the last closing bracket seen before it.
            int[] leftBrackets = new int[16];
            int last_rb = 0;
            int[] segmentStarts = new int[16];

            for (int charIndex = 0; charIndex < charArray.length; ++charIndex) {
                segmentStarts[i] = last_rb;
                if (charArray[charIndex] == "(".toCharArray()[0] || charArray[charIndex] == "（".toCharArray()[0]) {
                    leftBrackets[i] = charIndex;
                    i++;
                }
                if (charArray[charIndex] == ")".toCharArray()[0] || charArray[charIndex] == "）".toCharArray()[0]) {
                    last_rb = charIndex + 1;
                }
            }

            //拼接括号外的内容
            try {
                // Joins the outside-bracket pieces into polyChar; a bad substring range is caught
                // and printed rather than thrown. After this, i is reused as the current
                // digit-group index.
                for (int k = 0; k < i; ++k) {
                    int nLeft = segmentStarts[k];
                    int nRight = leftBrackets[k];
                    if (nLeft != 0 || nRight != 0) {
                        polyChar = new StringBuilder(String.valueOf(polyChar)).append(info.substring(nLeft, nRight)).toString();
                    }
                }
                i = 0;
                new StringBuilder(String.valueOf(polyChar)).append(info.substring(last_rb, info.length())).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The character pass runs on the whole text after the '/' and polyphone conversion.
            char[] chars = SoundPlayerProcessToTransfer(infos, info).toCharArray();

            for (int j = 0; j < chars.length; ++j) {
                if (chars[j] == "#".toCharArray()[0]) {
                    chars[j] = '号';
                }

                if (chars[j] == "G".toCharArray()[0]) {
                    chars[j] = "g".toCharArray()[0];
                }

                if (chars[j] == "-".toCharArray()[0]) {
                    if (isTextIG) {
                        chars[j] = ",".toCharArray()[0];
                    } else {
                        chars[j] = '杠';
                    }
                }

                // After five groups, digits are no longer tracked, but the replacements above
                // still apply to every character.
                if (i >= locator.length) continue;
                // A digit directly after the group's last digit extends the group, so count ends
                // as the length of the run.
                if (pattern.matcher(String.valueOf(chars[j])).matches()) {
                    if (locator[i] == -1 && chars[j] == "0".toCharArray()[0]
                            || j != 0 && (Character.isLowerCase(chars[j - 1]) || Character.isUpperCase(chars[j - 1]))) {
                        locator[i] = -1;
                    }

                    if (j - locator[i] != 1 && locator[i] != -1) {
                        locator[i] = -1;
                    } else {
                        ++count[i];
                    }

                    locator[i] = j;
                } else if (String.valueOf(chars[j]).equals("号")) {
                    if (locator[i] != -1 && j - locator[i] == 1) {
                        count[i] = 0;
                        locator[i] = -1;
                    }
                } else if (locator[i] != -1 && j - locator[i] == 1) {
                    ++i;
                }
            }

            char[] result;
            if (count != null && locator != null) {
                // Each group longer than one digit needs one extra slot per digit for its inserted
                // spaces; groups with count 1 add none.
                int maxsub = 0;

                for (int temp = 0; temp < locator.length; ++temp) {
                    if (count[temp] != 1) {
                        maxsub += count[temp];
                    }
                }

                result = new char[chars.length + maxsub];
                int pos = 0;
                int group = 0;

                // Example: in "G107" the 'G' was lowered to 'g' above, and group 0 has locator 3
                // and count 3. So 'g' is copied and each of 1, 0 and 7 gets a leading space,
                // giving "g 1 0 7" in exactly 4 + 3 slots.
                for (int k = 0; k < chars.length; ++k) {
                    // Move to the next group once past the current group's last digit.
                    if (group < locator.length && k > locator[group] && locator[group] > -1) {
                        ++group;
                    }

                    if (group < locator.length && k >= locator[group] - count[group] && count[group] > 1) {

                        if (pattern.matcher(String.valueOf(chars[k])).matches()) {
                            result[pos] = " ".toCharArray()[0];
                            result[pos + 1] = chars[k];
                            ++pos;
                        } else {
                            result[pos] = chars[k];
                        }
                        ++pos;
                    } else {
                        result[pos] = chars[k];
                        ++pos;
                    }
                }
            } else {
                result = chars;
            }

            return String.valueOf(result);
        }
    }

    /**
     * Returns true only when the text contains no '桥' character.
     */
    public static boolean getRouteQ(String info) {
        char[] cs = info.toCharArray();
        return !info.contains("桥");
    }
}
