package com.dalvivo.GOOSEE;

import com.dalvivo.GOOSEE.widget.CustomWebView;

/**
 * A fragment that shows a CustomWebView and passes its own lifecycle on to it.
 * Subclasses call setWebView before super.onStart().
 */
public class WebViewFragment extends BaseFragment {

    private CustomWebView webView;

    protected void setWebView(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        webView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.onStop();
    }
}
