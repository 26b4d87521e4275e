/*
 * Wraps a WebView with a progress bar and 404, 408 and 503 error pages inflated from a layout, and
 * exposes loading, navigation and error display to the hosting screen. onFinishInflate inflates
 * the layout, then finds child views, sets listeners, applies web settings and sets the error page
 * color, in that order. The currentUrl set by the host decides what the refresh buttons do: reload
 * it through refresh, or, when it is empty, call the registered RefreshWebViewInt. showErrorPage
 * chooses the visible page from a status code. The inner WebChromeClient drives the progress bar
 * and routes new-window requests into this same WebView.
 */
package com.dalvivo.GOOSEE.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示网页的自定义WebView
 */
public class CustomWebView extends FrameLayout {
    private static final String TAG = CustomWebView.class.getSimpleName();
    private Context context;
    private WebView webView;
    private String currentUrl;
    public ProgressBar progressbar;

    protected ImageView refreshWebView404;
    protected ImageView refreshWebView408;
    private TextView startTime, endTime, detailContent;
    private RelativeLayout errorPage404, errorPage408, errorPage503;


    /**
     * Shared by the 404 and 408 refresh buttons. When offline it shows a dialog and leaves the
     * error page up. With no currentUrl it shows the web view and lets the host reload through
     * refreshWebViewInt, and does nothing if no callback is set.
     */
    private View.OnClickListener refreshWebView = new OnClickListener() {
        @Override
        public void onClick(View view) {

            boolean isConnected = NetUtil.isConnected(getContext());

            if (!isConnected) {
                DialogUtil.showErrorDialog(getContext(), getContext().getString(R.string.net_offline_message));
                return;
            }
            if (TextUtils.isEmpty(currentUrl)) {
                if (refreshWebViewInt != null) {
                    showWebView();
                    refreshWebViewInt.refreshWebView();
                }
            } else {
                refresh(currentUrl);
            }
        }
    };

    /**
     * Set by the host screen; it is called only when a refresh button is tapped while currentUrl
     * is empty.
     */
    public RefreshWebViewInt refreshWebViewInt;

    public interface RefreshWebViewInt {
        void refreshWebView();
    }

    /**
     * Only inflation from XML calls onFinishInflate, so a view built with these constructors in
     * code has no child views, and the other methods would meet null fields.
     */
    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        context = getContext();
        // Inflating with this as the parent attaches the layout's views as children, so initView
        // can find them. initView must come before initListeners and setListBackgroundColor, which
        // use the fields it fills.
        LayoutInflater.from(context).inflate(R.layout.custom_webview_layout, this);
        initView();
        initListeners();
        initializeOptions();
        setListBackgroundColor();
    }

    public void initListeners() {
        refreshWebView404.setOnClickListener(refreshWebView);
        refreshWebView408.setOnClickListener(refreshWebView);
    }

    /**
     * Only checks connectivity and shows the offline dialog; it neither loads nor refreshes
     * anything.
     */
    public void onStart() {
        boolean isConnected = NetUtil.isConnected(getContext());
        if (!isConnected) {
            DialogUtil.showErrorDialog(getContext(), getContext().getString(R.string.net_offline_message));
        }
    }

    public void onResume() {
        // The host must forward its own lifecycle calls here. While an error page hides the
        // WebView, the resume and pause calls are skipped.
        if (webView.getVisibility() == VISIBLE) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView.getVisibility() == VISIBLE) {
            webView.onPause();
        }
    }

    public void onStop() {

    }

    private void initView() {
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        errorPage404 = (RelativeLayout) findViewById(R.id.errorPage_404);
        errorPage408 = (RelativeLayout) findViewById(R.id.errorPage_408);
        refreshWebView404 = (ImageView) findViewById(R.id.refreshWebView404);
        refreshWebView408 = (ImageView) findViewById(R.id.refreshWebView408);
        errorPage503 = (RelativeLayout) findViewById(R.id.errorPage_503);

        startTime = (TextView) findViewById(R.id.tv_start_time);
        endTime = (TextView) findViewById(R.id.tv_end_time);
        detailContent = (TextView) findViewById(R.id.tv_detial_content);
    }

    /**
     * 设置WebView和设置界面的背景颜色为各个项目的主题色
     */
    private void setListBackgroundColor() {
        // A stored null becomes the text "null", which is not empty and fails in parseColor; only
        // an empty value falls back to #FFFAF0. Only the 404 and 408 pages are colored, and a bad
        // color string is caught, leaving their layout backgrounds.
        String colorCode = String.valueOf(SPUtil.get(context, "color", ""));
        LogUtil.i("color" + colorCode);
        if (colorCode.equals("")) {
            colorCode = "#FFFAF0";
        }
        try {
            errorPage404.setBackgroundColor(Color.parseColor(colorCode.trim()));
            errorPage408.setBackgroundColor(Color.parseColor(colorCode.trim()));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initializeOptions() {
        WebSettings webSettings = webView.getSettings();
        //设置支持javaScript
        webSettings.setJavaScriptEnabled(true);
        //设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置使用宽视口
        webSettings.setUseWideViewPort(true);
        //设置适应网页大小
        webSettings.setLoadWithOverviewMode(true);
        // 保存表单数据
        webSettings.setSaveFormData(true);
        // 是否可以访问文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        // This true does not last: newWin, called at the end of this method, sets multiple-window
        // support back to false.
        webSettings.setSupportMultipleWindows(true);
        setLongClickable(true);
        // 设置滚动条
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setDrawingCacheEnabled(true);
        // 取得缓存路径
        String appCacheDir = context.getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setDatabasePath(appCacheDir);
        // LOAD_NO_CACHE sends every load to the network instead of reading from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        //添加插件支持
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Must stay after setSupportMultipleWindows(true) above, since the later call decides the
        // final setting.
        newWin(webSettings);
        webView.setWebChromeClient(new WebChromeClient());
    }

    private void newWin(WebSettings webSettings) {
        // With multiple windows off, WebView loads window.open and target=_blank pages in the
        // current view.
        webSettings.setSupportMultipleWindows(false);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

    }

    public void setWebViewClient(WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
    }

    /**
     * 重新加载网页
     *
     * @param loadUrl
     */
    public void refresh(String loadUrl) {
        LogUtil.i(TAG, "currentUrl : " + loadUrl);
        // Returns without action for a null or empty URL, and does nothing while offline.
        if (loadUrl == null || loadUrl.equals("")) {
            return;
        }
        if (NetUtil.isConnected(context)) {
            showWebView();
            RequestParams params = new RequestParams();
            // Posts an empty parameter set to the URL through RestClient; the TextResponse built
            // with this view handles the reply.
            RestClient.webPost(context, loadUrl, params, new TextResponse(this) {
            });
        }
    }

    /**
     * 显示网页
     */
    public void showWebView() {
        // Hides all three error pages but leaves the progress bar alone; WebChromeClient controls
        // that bar.
        webView.setVisibility(View.VISIBLE);
        errorPage404.setVisibility(View.INVISIBLE);
        errorPage408.setVisibility(View.INVISIBLE);
        errorPage503.setVisibility(View.INVISIBLE);
    }

    /**
     * 重新加载网页
     */
    public void reload() {
        webView.reload();
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Does not update currentUrl; a caller that wants the refresh buttons to reload this URL must
     * call setCurrentUrl first, as StampActivity does.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 显示错误页面
     *
     * @param statusCode
     * @param content
     */
    public void showErrorPage(int statusCode, String content) {
        // Passes a null throwable, so only the status code picks the page.
        showErrorPage(statusCode, null, content);
    }

    /**
     * 显示错误页面
     *
     * @param statusCode
     * @param content
     */
    public void showErrorPage(int statusCode, Throwable throwable, String content) {
        LogUtil.i(TAG, "statusCode : " + statusCode + "result :" + content);

        /** 503错误添加 */
        if (statusCode == AppConstants.SERVER_ERROR_503) {
            setErrorPage503(content);
            errorPage404.setVisibility(INVISIBLE);
            errorPage408.setVisibility(INVISIBLE);
            errorPage503.setVisibility(VISIBLE);
            webView.setVisibility(INVISIBLE);
        } else if (statusCode == AppConstants.SERVER_ERROR_408 || (throwable != null && "Read timed out".equals(throwable.getMessage()))) {
            errorPage404.setVisibility(INVISIBLE);
            errorPage408.setVisibility(VISIBLE);
            errorPage503.setVisibility(INVISIBLE);
            webView.setVisibility(INVISIBLE);
        } else if (statusCode == AppConstants.SERVER_ERROR_404 || statusCode == 0) {
            errorPage404.setVisibility(VISIBLE);
            errorPage408.setVisibility(INVISIBLE);
            errorPage503.setVisibility(INVISIBLE);
            webView.setVisibility(INVISIBLE);
        } else {
            // Any other status, such as 500, renders content itself as HTML in the web view rather
            // than showing an error page.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            webView.setVisibility(View.VISIBLE);
        }
        // Runs in every branch, so the progress bar is hidden whichever page is shown.
        progressbar.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置503错误页面
     *
     * @param content
     */
    private void setErrorPage503(String content) {
        // Returns early on null content or content that is not a JSON object, leaving whatever the
        // 503 texts last held.
        if (content == null) return;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) return;

        // optString gives an empty string for a missing key, so a field absent from valid JSON
        // clears that text.
        String startTimeText = jsonObject.optString("maintenance_cycle_start");
        String endTimeText = jsonObject.optString("maintenance_cycle_end");
        String detailText = jsonObject.optString("maintenance_body");
        startTime.setText(startTimeText);
        endTime.setText(endTimeText);
        detailContent.setText(detailText);

    }

    public void goBack() {
        // Does nothing when there is no page to go back to; goForward below works the same way.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    /**
     * Only stores the value for the refresh listener; it does not load the URL.
     */
    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is removed from the layout. Any lower value makes it visible again,
            // so a new load after a finished one shows the bar.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {
            // Hands back this view's own WebView through the transport instead of creating a new
            // one, so the requested window's page replaces the current page.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webView);
            resultMsg.sendToTarget();
            return true;
        }
    }
}
