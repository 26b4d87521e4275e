/*
 * Reports whether an active network is connected. It also splits a URL at its first "?" into the
 * part before it and a map of decoded query pairs, and copies a string map into loopj
 * RequestParams.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/****
 * 网络工具：网络状态，URL 的拆分与请求参数
 ****/
public class NetUtil {

    private NetUtil() {
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, so the answer is false.
        return info != null && info.isConnected();
    }

    /**
     * The decoded query of url: "a/b?x=1&y=%E3%81%82" gives {x=1, y=あ}. A pair without "=" gets
     * an empty value; a url without "?" gives an empty map.
     */
    public static Map<String, String> getUrlParam(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        // Only the first "?" splits: "a?x=1?2" gives {x=1?2}.
        int index = url.indexOf('?');
        if (index < 0) {
            return params;
        }
        String query = url.substring(index + 1);
        for (String pair : query.split("&")) {
            // Empty pieces from "&&" or a trailing "&" are skipped.
            if (pair.length() == 0) {
                continue;
            }
            // The first "=" splits, so "x=a=b" gives key x with value "a=b".
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // A pair such as "=5" has no key and is dropped.
            if (key.length() == 0) {
                continue;
            }
            // A repeated key keeps its last value: "x=1&x=2" gives {x=2}.
            params.put(decode(key), decode(value));
        }
        return params;
    }

    /**
     * The part of url before "?", or url itself when it has none.
     */
    public static String getUrlHeader(String url) {
        // Unlike getUrlParam, this does not check for a null url, so a null url throws here.
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    public static RequestParams mapToRequestParams(Map<String, String> map) {
        return mapToRequestParams(map, new RequestParams());
    }

    /**
     * Adds every entry of map to params and returns the same params object.
     */
    public static RequestParams mapToRequestParams(Map<String, String> map, RequestParams params) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            // URLDecoder also turns "+" into a space.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
