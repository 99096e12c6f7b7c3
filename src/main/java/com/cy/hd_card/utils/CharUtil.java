/*
 * Converts strings between character encodings, and between plain text and a percent-escaped UTF-8
 * form. Utf82URL escapes every char above 0xFF as %XX bytes. URL2Utf8 reverses only nine-character
 * blocks that start with "%e". It passes each block to CodeToWord, which decodes it only when
 * Utf8codeCheck confirms the "%eX%XX%XX" shape. isUtf8Url runs the same shape check from the first
 * percent sign of a string, and the methods are static with no shared state.
 */
package com.cy.hd_card.utils;

import java.io.UnsupportedEncodingException;

public class CharUtil {
    /**
     * ISO8859-1转码成GB2312
     */
    public static String ISO2GB(String s){
        String s1;
        try {
            // Reinterprets the string's ISO-8859-1 bytes as GB2312; if the charset is unsupported,
            // the exception text itself becomes the returned value.
            s1 = new String(s.getBytes("ISO-8859-1"), "GB2312");
        } catch (UnsupportedEncodingException e) {
            s1 = e.toString();
        }
        return s1;
    }

    /**
     * GB2312转码成ISO8859-1
     */
    public static String GB2ISO(String s) {
        String s1 ;
        try {
            s1 = new String(s.getBytes("GB2312"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            s1 = "";
        }
        return s1;
    }

    /**
     * 功能描述：0xFF以内的字符原样保留，其余字符以UTF-8编码的%XX形式输出。
     * */
    public static String Utf82URL(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Chars 0..0xFF are copied unescaped; anything higher is UTF-8 encoded, e.g. U+4E2D
            // becomes the three bytes E4 B8 AD and so "%E4%B8%AD".
            if (c >= 0 && c <= 0xFF) {
                sb.append(c);
            } else {
                byte[] b = new byte[0];
                try {
                    b = Character.toString(c).getBytes("UTF-8");
                } catch (Exception ex) {
                }
                for (int j = 0; j < b.length; j++) {
                    int k = b[j];
                    // Java bytes are signed, so adding 256 maps -28 back to 228 (0xE4); every byte
                    // of a char above 0xFF is at least 0x80, so each always yields two hex digits.
                    if (k < 0)
                        k += 256;
                    sb.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 功能描述：转化为UTF-8编码有%编码的格式转化为gb2312可读的格式。
     * */
    public static String URL2Utf8( String urlstr ){
        String str="";
        if( urlstr!=null && urlstr.length()>0 ) {
            // Lead bytes are lower-cased so the later "%e" searches match either case.
            urlstr=urlstr.replace("%E", "%e");
            int ii=urlstr.indexOf("%e");
            if(ii==-1) return urlstr;
            while( ii!=-1 ){
                str+=urlstr.substring(0,ii);
                String nextbuf=urlstr.substring(ii,urlstr.length());
                // Fewer than nine characters cannot hold "%eX%XX%XX", so the remaining tail is
                // appended undecoded and the result returned.
                if(nextbuf=="" || nextbuf.length()<9)
                    return str+nextbuf;
                // Each nine-char block, e.g. "%e4%b8%ad", is decoded as one three-byte UTF-8 char,
                // and scanning resumes right after it.
                str+= CodeToWord(nextbuf.substring(0,9));
                urlstr=nextbuf.substring(9,nextbuf.length());
                ii=urlstr.indexOf("%e");
            }
        }
        str+=urlstr;
        return str;
    }

    private static String CodeToWord(String str) {
        if (Utf8codeCheck(str)) {
            byte[] codeStr = new byte[3];
            // parseInt("e4", 16) gives 228, minus 256 is -28, which is the signed byte 0xE4.
            codeStr[0] = (byte) (Integer.parseInt(str.substring(1, 3), 16) - 256);
            codeStr[1] = (byte) (Integer.parseInt(str.substring(4, 6), 16) - 256);
            codeStr[2] = (byte) (Integer.parseInt(str.substring(7, 9), 16) - 256);
            try {
                return new String(codeStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        return str;
    }

    private static boolean Utf8codeCheck(String str) {
        String sign ;
        if (str.startsWith("%e")) {
            int indexh = 0;
            sign ="";
            // Records one plus the index of each '%', then -1 when none remain; for "%e4%b8%ad"
            // this builds "1", "14", "147", "147-1", and only that exact trace passes.
            while (indexh != -1) {
                indexh = str.indexOf("%", indexh);
                if (indexh != -1) {
                    indexh++;
                }
                sign += indexh;
            }
            if(sign.equals("147-1")){
                return true;
            }
        }
        return false;
    }

    public static boolean isUtf8Url(String urlstr){
        String str=urlstr.toLowerCase();
        int ii=str.indexOf("%");
        // Checks the nine chars from the first '%' when that many remain; otherwise the whole
        // lowered string is checked and must itself start with "%e".
        if(ii!=-1 && str.length()-ii>=9) str= str.substring(ii,ii+9);
        return Utf8codeCheck(str);
    }
}
