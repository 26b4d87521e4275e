/*
 * Adapts the async HTTP library's JSON callbacks to an envelope format. A successful JSON object
 * response is read for its status and info fields, and info is re-parsed from a string into a
 * JSONObject. That object goes to onSuccess(info) for status ok or to onFailure(info) for ng.
 * Transport-level failures are only logged after the library's default handling, so subclasses see
 * just the two abstract callbacks.
 */
package com.dalvivo.GOOSEE.framework.net;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json响应处理接口<br>
 **/
public abstract class JsonResponseHandler extends JsonHttpResponseHandler
{
    private final static String TAG = "JsonResponseHandler";


    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        super.onSuccess(statusCode, headers, response);
        LogUtil.i(TAG, "statusCode: " + statusCode + "response" + response.toString());
        // optString returns an empty string for a missing key, so status is never null; a status
        // other than ok or ng fires neither callback.
        String status = response.optString("status");
        String infoString = response.optString("info");
        JSONObject info = null;
        // If info is absent or is not a JSON object string, parsing fails, the stack trace is
        // printed and the callback receives null.
        try
        {
            info = new JSONObject(infoString);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (status.equals("ok"))
        {
            onSuccess(info);
        } else if (status.equals("ng"))
        {
            onFailure(info);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable)
    {
        super.onFailure(statusCode, headers, responseString, throwable);
        LogUtil.e(TAG, "statusCode : " + statusCode);
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
    {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        LogUtil.e(TAG, "statusCode : " + statusCode);
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
    {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        LogUtil.e(TAG, "statusCode : " + statusCode);
    }

    /*****
     * status为ng时的处理
     *
     * @param info status为ng时的info数据(已经序列化为json)
     ******/
    public abstract void onFailure(JSONObject info);

    /*****
     * status为ok时的处理
     *
     * @param info status为ok时的info数据(已经序列化为json)
     ******/
    public abstract void onSuccess(JSONObject info);
}
