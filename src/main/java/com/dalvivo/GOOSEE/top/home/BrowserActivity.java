/*
 * Shows one web page inside a CustomWebView, taking its URL from the INTERNAL_BROWSER_URL intent
 * extra, with a back view that closes the activity. onCreate builds the view and then
 * getParameters loads the URL. The URL is kept in loadUrl so that refreshWebView, called back by
 * the CustomWebView, can reload it when the network is connected and show the error page when it
 * is not. The nested client lets links load in place until onPageFinished clears isFirst, and
 * after that it defers to BaseWebViewClient.
 */
package com.dalvivo.GOOSEE.top.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

/**
 * InternalBrowser
 *
 */
public class BrowserActivity extends WebViewActivity implements CustomWebView.RefreshWebViewInt {

    private CustomWebView customWebView;
    /**
     * True from onCreate until the first onPageFinished, and read by CustomWebViewClient on every
     * link.
     */
    private boolean isFirst;
    private String loadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        isFirst = true;
        initActionbar();
        initDrawerLayout();
        initView();
        // getParameters must run after initView because it loads into customWebView, which
        // initView assigns; called earlier, it would use a null field.
        getParameters();
    }

    /**
     * initView
     */
    public void initView() {
        customWebView = (CustomWebView) findViewById(R.id.browser);
        // WebViewClient要在loadUrl之前设置
        customWebView.setWebViewClient(new CustomWebViewClient());
        setWebView(customWebView);
        // Registers this activity as the web view's refresh callback, which leads to
        // refreshWebView.
        customWebView.refreshWebViewInt = this;

        titleTV.setText(getString(R.string.app_name));
        titleTV.setVisibility(View.VISIBLE);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getParameters() {
        loadUrl = getIntent().getStringExtra("INTERNAL_BROWSER_URL");
        customWebView.loadUrl(loadUrl);
        customWebView.showWebView();

    }
    @Override
    public void refreshWebView() {
        // The reload reuses the URL kept by getParameters, so a refresh always returns to the page
        // the activity was opened with.
        if (NetUtil.isConnected(this)) {
            customWebView.loadUrl(loadUrl);
            customWebView.showWebView();
        } else {
            // 联网失败，显示错误页面
            customWebView.showErrorPage(AppConstants.SERVER_ERROR_404, "");
        }
    }

    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // While isFirst is true (until the first page has loaded), every link opens inside
            // this WebView and skips the base client's own routing.
            if (isFirst) {
                return false;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            isFirst = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error swaps the page for the SERVER_ERROR_404 error page with an empty
            // message, whatever errorCode the WebView reported.
            customWebView.showErrorPage(AppConstants.SERVER_ERROR_404, "");
        }
    }

}
