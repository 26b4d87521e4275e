package com.dalvivo.GOOSEE.widget;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.StringUtil;
import com.dalvivo.GOOSEE.top.SkipHelper;

public class BaseWebViewClient extends WebViewClient {

    private WebView mWebView;
    private Context mContext;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        mWebView = view;
        mContext = view.getContext();

        if (url.startsWith("calico:///show_url")) {
            // The cast requires the WebView's context to be an Activity; any other context type
            // throws ClassCastException here.
            SkipHelper.openShowUrl((Activity) mContext, url);
            return true;
        } else if (StringUtil.isSimilar("actibook:", url)) {
            openApp(mContext, url, "com.dalvivo.actibook");
            return true;
        } else if (StringUtil.isSimilar("cocoar2:", url)) {
            openApp(mContext, url, "com.slab.sktar");
            return true;
        } else if (url.startsWith("calico")) {
            return true;
        } else {
            try {
                AppUtil.openUri(mContext.getApplicationContext(), url);
            } catch (Exception e) {
                // do nothing
            }
            return true;
        }
    }

    public void openApp(Context context, String url, String packageName) {
        AppUtil.openApp(context, url, packageName);
    }
}
