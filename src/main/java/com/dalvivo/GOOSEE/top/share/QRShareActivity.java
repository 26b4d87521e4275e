/*
 * Shows a QR sharing page inside a web view. onCreate inflates the layout and wires the title and
 * back controls, and each onStart posts to the qrshare endpoint with the inherited projectShopNum.
 * The response handler renders the returned HTML into the CustomWebView with loadDataWithBaseURL,
 * or shows an error page on either kind of failure. Back, by the on-screen control or the system
 * key, finishes with a fade animation.
 */
package com.dalvivo.GOOSEE.top.share;

import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponseHandler;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

public class QRShareActivity extends WebViewActivity{

    private static final String TAG = QRShareActivity.class.getSimpleName();

    /**
     * Filled by ViewUtil.inject in onCreate and null until then, so initView and request can only
     * run after injection.
     */
    @ViewInject(R.id.share_fourth_webView1) private CustomWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_layout);
        ViewUtil.inject(this);
        initActionbar();
        initDrawerLayout();
        initView();
        this.initSummaryChildMyListAdd();
    }

    private void request() {
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        LogUtil.i(TAG, "projectShopNum : " + projectShopNum);
        // Built from the same parameters as the POST, rendered as a query string, so the web view
        // records a URL such as BASE_URL + "qrshare?projectShopNum=..." as its current URL.
        final String url = AppConstants.BASE_URL + "qrshare?" + params.toString();
        webView.setCurrentUrl(url);
        RestClient.post(this, "qrshare", params, new TextResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void loadHtml(String html) {
                // 把返回的Html数据在WebView上打开。
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                webView.showErrorPage(statusCode, content);
            }

            @Override
            public void onFailure(JSONObject response) {
                // A JSON failure carries no HTTP status, so the error page is shown with the
                // SERVER_ERROR_404 constant and empty content.
                webView.showErrorPage(AppConstants.SERVER_ERROR_404, "");
            }
        });
    }

    private void initView() {
        webView.setWebViewClient(new BaseWebViewClient());
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.qr_share_tittle));
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    protected void onStart() {
        // The web view is handed to the base class before super.onStart runs, and the request
        // follows, so the page is fetched again each time the screen becomes visible, not only on
        // creation.
        setWebView(webView);
        super.onStart();
        request();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
