package com.dalvivo.GOOSEE.framework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/****
 * 加密工具：SHA1 摘要（小写十六进制）与 Base64 解码
 ****/
public class EncryptUtil {

    private EncryptUtil() {
    }

    /**
     * SHA-1 of the UTF-8 bytes as 40 lower-case hex digits, e.g. "abc" gives
     * "a9993e364706816aba3e25717850c26c9cd0d89d".
     */
    public static String SHA1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes Base64 text and returns the bytes read as UTF-8.
     */
    public static String getFromBase64(String text) {
        if (text == null) {
            return null;
        }
        byte[] bytes = Base64.decode(text, Base64.DEFAULT);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
