/*
 * Concrete text handler that sends HTTP failures to the web view's error page and loads non-JSON
 * bodies into the web view as HTML. JSON ok/ng info is only logged.
 */
package com.dalvivo.GOOSEE.framework.net;

import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

/*****
* 描述 ：TextResponseHandler的子类 
*/ 
public class TextResponse extends TextResponseHandler
{

	private final static String TAG = "TextResponse";	
	private CustomWebView webView;
	
	/**
	 * With no web view, HTTP failures and HTML bodies are ignored.
	 */
	public TextResponse(){
		
	}
	
	public TextResponse(CustomWebView webView){
		this.webView = webView;
	}
	@Override
	public void onFailure(int httpStatusCode, Throwable throwable, String responseString) {
		if (null == webView) {
			return;
		}
		webView.showErrorPage(httpStatusCode, throwable, responseString);
	}

	@Override
	public void onFailure(JSONObject info)
	{
		LogUtil.e(TAG, "failure info : " + info);
	}

	@Override
	public void onSuccess(JSONObject info)
	{
        LogUtil.i(TAG, "success info : " + info);
	}

	@Override
	public void loadHtml(String html)
	{
		if (null == webView) {
			return;
		}
		webView.loadDataWithBaseURL(null, html,  "text/html", "utf-8", null);
	}

}
