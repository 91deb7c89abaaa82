/*
 * Parses hex text into bytes, two digits per byte.
 */
package com.telnomex.phone.common.util;

/**
 * 十六进制字符串工具类
 */
public class HexDumpUtil {

    /**
     * 十六进制字符串转换为字节数组,每两个字符一个字节,如 "0a1B" 为 {0x0a, 0x1b}.
     */
    public static byte[] hexStringToByteArray(String hex) {
        // An odd length drops the last digit: "abc" gives the single byte 0xab, and non-hex
        // characters make parseInt throw NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
