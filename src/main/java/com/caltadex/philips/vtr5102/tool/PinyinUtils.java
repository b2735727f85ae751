package com.caltadex.philips.vtr5102.tool;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese to pinyin for the file search, done by pinyin4j. Characters that have no pinyin
 * (letters, digits, marks) are kept as they are.
 */
public class PinyinUtils {

    private static HanyuPinyinOutputFormat format() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return format;
    }

    /** The pinyin of c (first reading), or null when c has none. */
    private static String pinyinOf(char c, HanyuPinyinOutputFormat format) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0 && readings[0].length() > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The first letter of each character's pinyin, lower case: "会议记录.wav" gives "hyjl.wav".
     */
    public static String getFirstSpell(String chinese) {
        StringBuilder builder = new StringBuilder();
        HanyuPinyinOutputFormat format = format();
        for (char c : chinese.toCharArray()) {
            String pinyin = pinyinOf(c, format);
            builder.append(pinyin != null ? pinyin.charAt(0) : c);
        }
        return builder.toString();
    }

    /**
     * The whole pinyin of each character without tones, lower case: "会议" gives "huiyi".
     */
    public static String getPingYin(String chinese) {
        StringBuilder builder = new StringBuilder();
        HanyuPinyinOutputFormat format = format();
        for (char c : chinese.toCharArray()) {
            String pinyin = pinyinOf(c, format);
            if (pinyin != null) {
                builder.append(pinyin);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
