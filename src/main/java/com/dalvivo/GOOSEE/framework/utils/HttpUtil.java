/*
 * Performs one blocking form POST with HttpURLConnection. doPost sets the timeouts, streams the
 * UTF-8 body with a fixed length and checks the status, then hands the reply stream to readText,
 * which reads it to the end. On every path the connection is disconnected in finally, and an
 * IOException becomes a null result.
 */
package com.dalvivo.GOOSEE.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/****
 * 同步 HTTP 工具，只能在后台线程（如 IntentService）中调用
 ****/
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    private static final int TIMEOUT = 30000;

    private HttpUtil() {
    }

    /**
     * POSTs body (already form-encoded, e.g. "accesslog=...") to url and returns the reply text,
     * or null when the request fails or the server answers with an error status.
     */
    public static String doPost(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            // body must not be null, because only IOException is caught below.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length comes from the encoded bytes, not body.length(): "あ" is one char but
            // three bytes.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
                out.flush();
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            LogUtil.i(TAG, "doPost " + url + " : " + code);
            // Codes of 400 and above return null just like a network failure; lower codes go on to
            // read the body.
            if (code >= 400) {
                return null;
            }
            return readText(connection.getInputStream());
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
