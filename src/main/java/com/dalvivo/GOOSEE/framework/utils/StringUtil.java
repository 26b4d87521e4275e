package com.dalvivo.GOOSEE.framework.utils;

/****
 * 字符串工具
 ****/
public class StringUtil {

    private StringUtil() {
    }

    /**
     * True when url begins with prefix, ignoring case: ("actibook:", "ActiBook://open") is true.
     */
    public static boolean isSimilar(String prefix, String url) {
        if (prefix == null || url == null) {
            return false;
        }
        return url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * True when project is NOT a valid shop ID. A valid ID is made only of lower-case letters
     * a-z and digits 0-9 (callers lower-case the input first).
     */
    public static boolean isRule(String project) {
        return project == null || !project.matches("[a-z0-9]+");
    }

    /**
     * null becomes "", any other text is returned as is.
     */
    public static String formatEmpty(String text) {
        return text == null ? "" : text;
    }
}
