package com.syvitia.diagnosis_tool.lib.utils;

import java.security.MessageDigest;

public class IGGMD5Util {
    /**
     * Calculate the md5 value of string
     *
     * @param content
     * @return
     */
    public static String getMD5(String content) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on another default.
            messageDigest.update(content.getBytes());
            return getString(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string means hashing failed, for example when MD5 is unavailable.
        return "";
    }

    /**
     * Turn byte array into string
     *
     * @param digest
     * @return
     */
    private static String getString(byte[] digest) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // two lower-case hex digits per byte: the usual 32-character MD5 text
            sb.append(String.format("%02x", digest[i] & 0xff));
        }
        return sb.toString();
    }
}
