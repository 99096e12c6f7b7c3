/*
 * Computes MD5 digests as lower-case hex and builds a signature from them. The signature appends
 * MD5_KEY to the input, percent-escapes chars above 0xFF through CharUtil.Utf82URL, and hashes the
 * result. Hashing uses s.getBytes() in the platform default charset.
 */
package com.cy.hd_card.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /*MD5密钥*/
    public final static String MD5_KEY = "YOUR_MD5_KEY";

    public final static String getMd5(String s) {
        // 获得MD5摘要算法的 MessageDigest 对象
        MessageDigest mdInst = null;
        try {
            mdInst = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // 使用指定的字节更新摘要
        mdInst.update(s.getBytes());
        // 获得密文
        byte[] md = mdInst.digest();
        // 把密文转换成十六进制的字符串形式
        return byteArrToHexStr(md);
    }

    public static String byteArrToHexStr(byte[] arrB) {
        int iLen = arrB.length;
        // 每个byte用两个字符才能表示，所以字符串的长度是数组长度的2倍
        StringBuffer sb = new StringBuffer(iLen * 2);
        for (int i = 0; i < iLen; i++) {
            int intTmp = arrB[i];
            // 把负数转换为正数
            while (intTmp < 0) {
                intTmp = intTmp + 256;
            }
            // 小于0F的数需要在前面补0
            if (intTmp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(intTmp, 16));
        }
        return sb.toString();
    }

    /*签名字段：Utf82URL(s + MD5_KEY)*/
    public static String getMd5Key(String s){
        // Escaping first means only chars 0..0xFF reach getBytes, so for input and key within
        // 0..0xFF the hash no longer depends on how the default charset encodes higher chars.
        s = CharUtil.Utf82URL(s + MD5_KEY);
        return getMd5(s);
    }
}
