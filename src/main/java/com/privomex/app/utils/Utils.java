package com.privomex.app.utils;

public class Utils {

    /**
     * Upper-case hex of the bytes, two characters each, for example {0x0a, (byte) 0xbc} gives "0ABC".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
