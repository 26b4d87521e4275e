/*
 * Sorts a successful text response body. If it parses as a JSON object, its status and info fields
 * are dispatched like the JSON handler: info is re-parsed into a JSONObject and passed to
 * onSuccess on ok or onFailure on ng. Otherwise the raw body goes to loadHtml. HTTP failures are
 * forwarded, without headers, to the three-argument onFailure.
 */
package com.dalvivo.GOOSEE.framework.net;

import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/****
 *   Text 响应回调处理
*/
public abstract class TextResponseHandler extends TextHttpResponseHandler
{
    private static final String TAG = "TextResponseHandler";

    /**
     * Holds the body last parsed by isJson; onSuccess reads it right after that call.
     */
    private JSONObject jsonObject;

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        LogUtil.e(TAG, "onFailure1 statusCode : " + statusCode + responseString);
        onFailure(statusCode, throwable, responseString);

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        LogUtil.e(TAG, "onSuccess  statusCode : " + statusCode);
        // isJson must run first, because it fills jsonObject as a side effect.
        if (isJson(responseString)) {
            String status = jsonObject.optString("status");
            String infoString = jsonObject.optString("info");
            JSONObject info = null;
            try
            {
                // An info value that is missing or is not an object string leaves info null for
                // the callback; any other status calls nothing.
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
        } else {

            loadHtml(responseString);
        }
    }


    /****
     * @see org.json.JSONObject#JSONObject(String)
     ********/
    private boolean isJson(String responseString) {
        boolean isOk = true;
        try {
            jsonObject = new JSONObject(responseString);
        } catch (JSONException e){
            isOk = false;
        }
        return isOk;
    }

    public abstract void onFailure(int httpStatusCode, Throwable throwable, String responseString);
    public abstract void onSuccess(JSONObject info);
    public abstract void onFailure(JSONObject info);
    public abstract void loadHtml(String html);
}
