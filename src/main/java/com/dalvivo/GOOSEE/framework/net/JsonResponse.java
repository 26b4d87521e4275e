package com.dalvivo.GOOSEE.framework.net;

import com.dalvivo.GOOSEE.framework.utils.LogUtil;

import org.json.JSONObject;

/***
 * json响应处理，继承JsonResponseHandler，将status为ok和ng时的info数据分别输出到日志
 *
 * @see com.dalvivo.GOOSEE.framework.net.JsonResponseHandler
 ***********/
public class JsonResponse extends JsonResponseHandler
{
    private final static String TAG = "JsonResponse";

    /***
     * status为ng时输出info数据
     *
     * @param info 处理好的需要的 info 数据
     ***********/
    @Override
    public void onFailure(JSONObject info)
    {
        // info can be null when the response's info field did not parse as a JSON object.
        LogUtil.e(TAG,"info : " + info);
    }

    /****
     * status为ok时输出info数据
     *
     * @param info 处理好的需要的 info 数据
     ***********/
    @Override
    public void onSuccess(JSONObject info)
    {
        // Only logs; nothing else happens on ok.
        LogUtil.i(TAG,"info : " + info);
    }
}
