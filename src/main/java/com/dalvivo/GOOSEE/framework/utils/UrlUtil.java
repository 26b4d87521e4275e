package com.dalvivo.GOOSEE.framework.utils;

import java.util.Map;

/****
 * URL 工具：解析二维码等 URL 的参数
 ****/
public class UrlUtil {

    private UrlUtil() {
    }

    /**
     * The query of url as a map, e.g. "https://host/app?psid=abc123" gives {psid=abc123}; null or
     * a url without "?" gives an empty map.
     */
    public static Map<String, String> URLRequest(String url) {
        return NetUtil.getUrlParam(url);
    }
}
