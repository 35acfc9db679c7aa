/*
 * Formats a float with exactly two decimals, padding zeros: 2.5f gives "2.50".
 */
package com.tellelin.framework.utils;

import java.text.DecimalFormat;

public class NumberFomatUtils {
    /**
     * 格式化NUMBOL为两位小数
     */

    public static String formatFloat(float number){
        DecimalFormat format =new DecimalFormat("0.00");
        return format.format(number);
    }

}
