/*
 * Shows a stamp page in a CustomWebView and lets the user scan a QR code to load a stamp page
 * instead. onCreate reads the intent extras into detailUrl, projectId and previous, then initView
 * sets up the action bar and loads detailUrl with the stored member mail appended. The scan button
 * starts CaptureActivity for a result. onActivityResult accepts only http or https codes on
 * detailUrl's host, builds a URL from the code, projectId and member mail, and loads it. Links
 * tapped in the page go through CustomWebViewClient, which keeps http links in the view, opens
 * dialer or mail apps, and hands everything else to BaseWebViewClient.
 */
package com.dalvivo.GOOSEE.top.stamp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.qrscan.CaptureActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

public class StampActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult in scanQR and matched in onActivityResult;
     * results for any other request code are ignored there.
     */
    public static final int SCAN_CODE = 1;
    private static final String TAG = StampActivity.class.getSimpleName();
    private CustomWebView customWebView;
    private String detailUrl;
    private String previous;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp);
        initActionbar();
        initDrawerLayout();
        // getParameters must run before initView, because initView appends to detailUrl and loads
        // it; in the other order detailUrl would still be null at that point.
        getParameters();
        initView();
        sendLog();
    }

    /**
     * The URL is stored as the view's current URL before loading, so the refresh button on
     * CustomWebView's error pages reloads this page instead of calling its refresh callback.
     */
    private void loadWebView(String url) {
        LogUtil.d(url);
        customWebView.setCurrentUrl(url);
        customWebView.loadUrl(url);
    }

    private void sendLog() {
        // Sends log event "7010" with an empty parameter map each time the screen is created.
        SendLogUtil.sendLog(this, "7010", new HashMap<>());
    }

    /**
     * 初始化界面
     */
    private void initView() {
        customWebView = (CustomWebView) findViewById(R.id.stampDetail);
        customWebView.setWebViewClient(new CustomWebViewClient());

        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.stamp_title));

        //设置左上角返回按钮
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //设置右上角扫描按钮
        TextView idListTV = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_id_list);
        idListTV.setVisibility(View.VISIBLE);
        idListTV.setText(getString(R.string.stamp_right_title));
        idListTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQR();
            }
        });

        String memberMail = (String) SPUtil.get(mContext, "memberMail", "");
        if (!TextUtils.isEmpty(memberMail)) {
            detailUrl = detailUrl + "/" + memberMail;
        }
        loadWebView(detailUrl);
    }

    private void getParameters() {
        detailUrl = getIntent().getStringExtra("stamp_detail_url");
        projectId = getIntent().getStringExtra("projectId");
        previous = getIntent().getStringExtra("INTENT_FROM_PREVIOUS");
    }

    /**
     * 扫描二维码
     */
    private void scanQR() {
        Intent intent = new Intent(mContext, CaptureActivity.class);
        intent.putExtra("previous", "stamp");
        startActivityForResult(intent, SCAN_CODE);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or a result for another request code, leaves the current page as it
        // is.
        if (requestCode == SCAN_CODE && resultCode == RESULT_OK) {
            String stampUrl = data.getStringExtra("scan_result");
            // Only a QR code of the card's own server is loaded, since the member's mail is added
            // to it; any other code keeps the card shown.
            Uri scanned = Uri.parse(String.valueOf(stampUrl));
            // String.valueOf turns a null scan result into the text "null", which parses with no
            // scheme and so ends in the toast; a code for another host is refused the same way.
            if (!("http".equals(scanned.getScheme()) || "https".equals(scanned.getScheme()))
                    || !TextUtils.equals(scanned.getHost(), Uri.parse(String.valueOf(detailUrl)).getHost())) {
                Toast.makeText(getApplicationContext(), getString(R.string.qr_error_app_exist), Toast.LENGTH_LONG).show();
                return;
            }
            customWebView.loadUrl(null);
            // Sends log event "7020" only after the scanned code has passed the scheme and host
            // check.
            SendLogUtil.sendLog(this, "7020", new HashMap<>());
            stampUrl = stampUrl + "/appgoose/" + projectId;

            String memberMail = (String) SPUtil.get(mContext, "memberMail", "");
            if (!TextUtils.isEmpty(memberMail)) {
                stampUrl = stampUrl + "/" + memberMail;
            }
            loadWebView(stampUrl);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish after the superclass's back handling, so the screen closes whatever that
        // handling did.
        finish();
    }

    /**
     * Handles http, tel: and mailto: links from the stamp page itself, and passes any other scheme
     * to BaseWebViewClient.
     */
    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogUtil.i(TAG, "url : " + url);
            // Any URL starting with http, https included, is loaded through loadWebView so it
            // becomes the current URL; returning true stops the WebView from also loading it
            // itself.
            if (url.startsWith("http")) {
                loadWebView(url);
                return true;
            } else if (url.startsWith("tel:")) {
                // The split must give exactly two parts, as tel:123 gives "tel" and "123"; a link
                // with a second colon yields more parts, so no dialer opens, but the link is still
                // consumed.
                String[] tel = url.split(":");
                if (tel.length == 2) {
                    Uri number = Uri.parse("tel:" + tel[1]);
                    try {
                        Intent phone = new Intent();
                        phone.setAction(Intent.ACTION_DIAL);
                        phone.setData(number);
                        // ACTION_DIAL opens the dialer with the number filled in but places no
                        // call; if no app can handle it, the exception is caught and a toast is
                        // shown.
                        startActivity(phone);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(StampActivity.this.getApplicationContext(), StampActivity.this.getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
                    }
                }

                return true;
            } else if (url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // The mailto link is passed whole to ACTION_VIEW, so a mail app gets the
                    // address and any query fields; if no app handles it, the same toast is shown.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(StampActivity.this.getApplicationContext(), StampActivity.this.getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
                }
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
