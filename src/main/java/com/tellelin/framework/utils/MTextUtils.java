/*
 * Measures text width with wide characters doubled, and checks password format.
 */
package com.tellelin.framework.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MTextUtils {
    /**
     * get the true length of the string, count chinise character as double length
    * */
    public static int wordsLength(String text) {
        int length = 0;
        char s;
        for (int i = 0; i < text.length(); i++) {
            s = text.charAt(i);
            // Any char above 255 counts double whatever the first range says: "ab中" gives 1+1+2=4.
            if ((s >= '\u0391' && s <= '\uFFE5') || !(s>=0 && s<=255)) {
                length += 2;
            }else {
                length += 1;
            }
        }
        return length;
    }
    /**
     * 检验密码
     */
    public static boolean ispsd(String psd) {
        // 6–20 ASCII letters or digits, at least one of each: "abc123" passes, "abcdef" fails.
        Pattern pattern = Pattern.compile("^(?=.*[0-9])(?=.*[a-zA-Z])([a-zA-Z0-9]{6,20})$");
        Matcher matcher = pattern.matcher(psd);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }
}
