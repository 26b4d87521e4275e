/*
 * Shows a help page, chosen by the "contentType" extra, in a CustomWebView. onCreate reads the
 * extra and sets the title. Every onStart posts the shop number and content type to "setting/info"
 * and records a matching query URL on the web view. HelpResponseHandler then either renders an
 * HTML reply or shows an error page. A custom WebViewClient hands mailto: and tel: links to other
 * apps instead of loading them.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.apache.http.Header;

public class HelpActivity extends BaseActivity {
    private static final String TAG = HelpActivity.class.getSimpleName();
    @ViewInject(R.id.help_webView)
    private CustomWebView webView;


    private Intent intent;//意向

    /**
     * Page key taken from the launching intent, such as "privacy" from FacebookMigrationActivity.
     */
    private String contentType;//内容类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);
        ViewUtil.inject(this);
        intent = getIntent();
        contentType = intent.getStringExtra("contentType");
        initActionbar();
        initDrawerLayout();
        initView();
    }

    private void initView() {
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.finish();
            }
        });
        // Without a content type, the title stays hidden and the custom WebViewClient is never
        // installed. onStart still sends the request.
        if (contentType == null) {
            return;
        }


        titleTV.setVisibility(View.VISIBLE);
        // Unknown types fall back to the same title as "instruction".
        if (contentType.equals("privacy")) {
            //ユーザ秘密方針
            titleTV.setText(getString(R.string.userHide));
        } else if (contentType.equals("protocol")) {
            //利用規則
            titleTV.setText(getString(R.string.usenorm));
        } else if (contentType.equals("instruction")) {
            //使い方を見る
            titleTV.setText(getString(R.string.usetalk));
        } else {
            titleTV.setText(getString(R.string.usetalk));
        }
        titleTV.setTextSize(20);
        webView.setWebViewClient(new CustomWebViewClient());
    }

    @Override
    protected void onStart() {
        // Runs on every start, so coming back to this screen requests and loads the page again.
        super.onStart();
        webView.onStart();

        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("contentType", contentType);
        HelpResponseHandler helpResponseHandler = new HelpResponseHandler();
        // The URL is built from the same params as the POST. params.toString() yields the encoded
        // query, in the form projectShopNum=…&contentType=privacy.
        String currentUrl = AppConstants.BASE_URL + "setting/info?" + params.toString();
        webView.setCurrentUrl(currentUrl);
        RestClient.post(this, "setting/info", params,
                helpResponseHandler);
    }

    /**
     * Chooses by the first character of the body. A body starting with "<" is rendered, a body
     * starting with "{" is shown as the 404 server error page, and anything else leaves the view
     * unchanged.
     */
    private class HelpResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (responseString.startsWith("<")) {
                // Loads the reply as UTF-8 HTML with no base URL.
                webView.loadDataWithBaseURL(null, responseString, "text/html", "utf-8", null);
            } else if (responseString.startsWith("{")) {
                webView.showErrorPage(AppConstants.SERVER_ERROR_404, "");
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                throwable) {
            LogUtil.e(TAG, throwable.getMessage());
            // Passes the HTTP status and body on to the web view's error page.
            webView.showErrorPage(statusCode, responseString);
        }
    }

    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "url : " + url);
            // Mail links go to a mail app, and a toast reports when no app can open them.
            // Returning true keeps the WebView from loading the link itself.
            if (url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(HelpActivity.this, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
                }
                return true;
            } else if (url.startsWith("tel:")) {
                // Splitting on ":" turns "tel:12345" into two parts and dials the second. A URL
                // with another colon gives more parts, so nothing is dialled, but it is still not
                // loaded.
                String tempTel[] = url.split(":");
                if (tempTel.length == 2) {
                    Uri uri = Uri.parse("tel:" + tempTel[1]);
                    try {
                        Intent intent = new Intent();
                        //拨打电话的动作
                        intent.setAction(Intent.ACTION_DIAL);
                        //路径数据
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            // All other URLs follow BaseWebViewClient.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
