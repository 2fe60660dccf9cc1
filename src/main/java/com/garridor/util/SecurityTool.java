/*
 * Hex-encodes byte arrays, writing each byte's high nibble before its low one.
 */
package com.garridor.util;

public class SecurityTool {

    /**
     * Two lower-case hex digits a byte.
     */
    public static String hexEncode(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // The mask undoes sign extension: byte 0xA5 (-91) shifts to -6, and -6 & 0x0F is 10,
            // giving 'a'.
            sb.append(Character.forDigit((data[i] >> 4) & 0x0F, 16));
            sb.append(Character.forDigit(data[i] & 0x0F, 16));
        }
        return sb.toString();
    }
}
