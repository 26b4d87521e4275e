/*
 * Sends POST requests through one static AsyncHttpClient shared by all callers, so the timeout,
 * headers and redirect setting applied here carry over to later requests. post and webPost add
 * device headers, append app-specific params and fold any query string into the parameters before
 * posting. post prefixes BASE_URL, while webPost and ajaxRequest send the URL as given. webPost
 * and ajaxRequest check connectivity first and show an error dialog instead of sending when
 * offline.
 */
package com.dalvivo.GOOSEE.framework.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.apache.http.client.params.ClientPNames;

import java.util.UUID;

/*****
 * 网络基类,网络库采用异步http请求库 Asynchttp-Client,github地址为<br>
 *      <code>https://github.com/loopj/android-async-http</code><br>
 */
public class RestClient {

    private final static String TAG = "RestClient";

    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // The library takes milliseconds, so this sets 30 seconds.
        client.setTimeout(30000);
    }


    /***
     * post 请求方式
     * @param context 上下文
     * @param url 请求的URL地址
     * @param params 请求参数
     *  RequestParams params = new RequestParams();
     *                      params.put("key","value");
     * @param responseHandler 响应处理接口
     */
    public static void post(Context context, String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
        addHeader(context);
        // params must be non-null, since the summary step puts entries into it directly.
        params = setRequestParamsSummary(context, params);
        // A URL containing '?' is split by NetUtil: its parameters are merged into params and only
        // its leading part is kept as the address.
        if (isStandardUrl(url)) {
            params = NetUtil.mapToRequestParams(NetUtil.getUrlParam(url), params);
            url = NetUtil.getUrlHeader(url);
        }

        // This is set on the shared underlying HttpClient, so it stays on for all requests.
        client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS,
                true);
        client.post(getAbsoluteUrl(url), params, responseHandler);
        LogUtil.i(TAG, "Post--Url : " + getAbsoluteUrl(url));

        LogUtil.i(TAG, "Post--Params : " + params.toString());
    }

    /**
     * Returns true when there is no connection, after showing the offline dialog; callers abort on
     * true.
     */
    private static boolean checkNetwork(Context context)
    {
        if(!NetUtil.isConnected(context))
        {
            // 网络不通
            DialogUtil.showErrorDialog(context, context.getString(R.string.net_offline_message));
            return true;
        }
        return false;
    }

    /*****
     * webView页面的post请求，url直接使用传入的地址，网络不通时显示错误对话框
     */
    public static void webPost(final Context context, String url, RequestParams params,
                               AsyncHttpResponseHandler responseHandler)
    {
        if (checkNetwork(context))
        {
            return;
        }
        addHeader(context);
        params = setRequestParamsSummary(context, params);

        if (isStandardUrl(url)) {
            params = NetUtil.mapToRequestParams(NetUtil.getUrlParam(url), params);
            url = NetUtil.getUrlHeader(url);
        }

        client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS,
                true);
        client.post(url, params, responseHandler);
        LogUtil.i(TAG, "WebPost-Url : " + url);
        LogUtil.i(TAG, "WebPost-Pparams : " + params.toString());
    }

    /*****
     * webView页面ajax请求方式
     * <p/>
     * 1.只支持post方法
     * 2.请求的url为标准url（"?"之后的参数能够解析出来）
     *
     * @param context         context
     * @param url             url
     * @param responseHandler 响应处理接口
     */
    public static void ajaxRequest(Context context, String url,
                                   AsyncHttpResponseHandler responseHandler)
    {
        if (checkNetwork(context))
        {
            return;
        }
        // Unlike webPost, this call adds no device headers or summary params, and requestParams
        // stays null when the URL has no '?'.
        RequestParams requestParams = null;
        if (isStandardUrl(url))
        {
            requestParams = NetUtil.mapToRequestParams(NetUtil.getUrlParam(url));
            url = NetUtil.getUrlHeader(url);
        }

        client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS,
                true);
        client.post(url, requestParams, responseHandler);
        LogUtil.i(TAG, "AjaxRequest-Url : " + url);
        LogUtil.i(TAG, "AjaxRequest-Params : " + requestParams);
    }


    private static boolean isStandardUrl(String url) {
        return url.contains("?");
    }

    private static void addHeader(Context context) {
        // terminalType, terminalId and uuid are set on the shared client, so they apply to this
        // request and to later ones.
        String registrationId = String.valueOf(SPUtil.get(context, AppConstants.PROPERTY_REG_ID, ""));
        client.addHeader("terminalType", "android");
        client.addHeader("terminalId", registrationId);
        String uuid = (String) SPUtil.get(context, "uuid", "");
        // The uuid is generated only when none is stored, then saved through SPUtil, so later
        // calls send the same value.
        if(uuid != null && uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            SPUtil.put(context,"uuid",uuid);
        }
        client.addHeader("uuid", uuid);
        LogUtil.i(TAG, "terminalType: android\n" + "terminalId : " + registrationId
                + "\n" + "uuid : " + uuid);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return AppConstants.BASE_URL + relativeUrl;
    }

    private static RequestParams setRequestParamsSummary(final Context context, RequestParams params) {
        // summaryShopNum is added only when the isSummaryApp boolean resource is true;
        // libraryVersion is always added.
        if (context.getResources().getBoolean(R.bool.isSummaryApp)) {
            //purely  Summary App
            params.put("summaryShopNum", context.getString(R.string.projectShopNum));
        }
        params.put("libraryVersion", context.getString(R.string.libraryVersion));
        return params;
    }
}
