/*
 * Converts between int values and hex text, padding output to eight digits.
 */
package com.cy.hd_card.activity.card;

public class StringUtil {
    public static int hexStrToInt(String hex){
        return Integer.valueOf(hex, 16);
    }
    public static String intToHexStr(int i)
    {
        return String.format("%08x", i);
    }
}
