package com.dalvivo.GOOSEE;

import com.dalvivo.GOOSEE.widget.CustomWebView;

/**
 * An activity that shows a CustomWebView and passes its own lifecycle on to it.
 * Subclasses call setWebView before super.onStart().
 */
public class WebViewActivity extends BaseActivity {

    private CustomWebView webView;

    protected void setWebView(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        webView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        webView.onStop();
    }
}
