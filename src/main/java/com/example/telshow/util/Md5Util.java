/*
 * Turns a string into its MD5 digest as lowercase hex, returning "" for null or empty input or
 * when the algorithm is unavailable.
 */
package com.example.telshow.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public Md5Util() {
    }
    //计算Md5摘要
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5=null;
        String result="";
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            byte[] bytes = md5.digest(string.getBytes());
            for (byte b : bytes) {
                // Masking maps a byte to 0..255, e.g. -1 gives "ff" and 10 gives "a", which is
                // padded to "0a", so the result has 32 characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return result;
    }
}
