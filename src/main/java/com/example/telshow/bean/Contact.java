/*
 * Holds a contact's display name together with an upper-case pinyin spelling that is built once in
 * the constructor. Each Chinese character in the trimmed name is turned into lower-case, toneless
 * pinyin by pinyin4j. Other characters are copied as they are, and then the whole string is
 * upper-cased.
 */
package com.example.telshow.bean;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Contact {
    private String name;
    /**
     * Stays empty when the name is null or empty. setName never recomputes it, so it keeps the
     * value derived from the name given to the constructor.
     */
    private String pinYinName = "";

    public Contact(String name) {
        this.name = name;

        if (!TextUtils.isEmpty(name)) {
            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            // WITH_V writes ü as v, so 女 becomes nv and finally NV.
            defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

            try {
                // Trimming drops leading and trailing spaces but keeps inner ones, so "  王五 "
                // yields WANGWU.
                char[] chars = name.trim().toCharArray();

                // Chinese characters are replaced by their pinyin, everything else is kept
                for (char aChar : chars) {
                    if (Character.toString(aChar).matches("[\\u4E00-\\u9FA5]+")) {
                        // Only the first reading of a character with several readings is used. For
                        // example, 张三 Li becomes zhangsan Li before upper-casing.
                        String pinyin = PinyinHelper.toHanyuPinyinStringArray(aChar, defaultFormat)[0];
                        pinYinName = pinYinName + pinyin;
                    } else {
                        pinYinName = pinYinName + Character
                                .toString(aChar);
                    }
                }

                // Copied Latin letters are upper-cased too: zhangsan Li becomes ZHANGSAN LI.
                pinYinName = pinYinName.toUpperCase();

            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // On failure the stack trace is printed, and pinYinName keeps what was appended so
                // far, without upper-casing.
                e.printStackTrace();
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getPinYinName() {
        return pinYinName;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "name='" + name + '\'' +
                '}';
    }
}
