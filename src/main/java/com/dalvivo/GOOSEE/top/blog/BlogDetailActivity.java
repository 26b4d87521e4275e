/*
 * Shows one blog post in a CustomWebView. onCreate reads the post number, a URL and the origin
 * screen from the intent, wires the web view and back handling, posts blog/read, and sends a view
 * log. The page that is shown is the url returned by each successful blog/read, and the web view's
 * refresh callback repeats that same request. The nested client loads the first URL it intercepts
 * in place and hands later mailto: and tel: links to other apps.
 */
package com.dalvivo.GOOSEE.top.blog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class BlogDetailActivity extends BaseActivity implements CustomWebView.RefreshWebViewInt{
    private static final String TAG=BlogDetailActivity.class.getSimpleName();
    private CustomWebView customWebView;
    /**
     * Set from the intent, then replaced by the url field of each successful blog/read response,
     * which is the value loadWebView loads.
     */
    private String blogDetailUrl;
    private String blogDetailNum;
    private String previous;
    /**
     * Stays true until the web view client intercepts its first URL; that URL is loaded in the
     * same view, and only later links go through the scheme checks.
     */
    private boolean isFirst=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_detail);
        initActionbar();
        initDrawerLayout();
        // This must run before sendRead and sendLog, which read blogDetailNum and previous.
        getParameters();
        // initView must precede sendRead because customWebView is handed to the TextResponse.
        initView();
        sendRead();
        sendLog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initSummaryChildMyListAdd();
    }

    private void loadWebView(String url) {
        customWebView.setCurrentUrl(url);
        customWebView.loadUrl(url);
    }

    private void sendLog() {
        HashMap<String,String> logParameter=new HashMap<>();
        logParameter.put("freecontentNum",blogDetailNum);
        // The previous key is added only when the intent carried a non-empty origin; BlogFragment
        // sends "BlogList".
        if(!TextUtils.isEmpty(previous)){
            logParameter.put("previous",previous);
        }
        SendLogUtil.sendLog(this,"4090",logParameter);
    }

    private void initView() {
        customWebView = (CustomWebView) findViewById(R.id.blogDetail);
        customWebView.setWebViewClient(new CustomWebViewClient());
        // Registering this activity lets the CustomWebView reach refreshWebView, which asks the
        // server for the URL again instead of reloading the old one.
        customWebView.refreshWebViewInt=this;
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.blog_page_detail));
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void getParameters() {
        blogDetailNum=getIntent().getStringExtra("blog_detail_num");
        blogDetailUrl=getIntent().getStringExtra("blog_detail_url");
        previous=getIntent().getStringExtra("INTENT_FROM_PREVIOUS");
    }

    private void sendRead() {
        final RequestParams requestParams=new RequestParams();
        requestParams.put("projectShopNum",projectShopNum);
        requestParams.put("appType",appType);
        requestParams.put("contentType","blog");
        requestParams.put("contentNum",blogDetailNum);
        requestParams.put("projectId",projectId);
        // Guests are identified by uuid alone; once memberMail is set, mail and password are sent
        // and uuid is left out.
        if(TextUtils.isEmpty(memberMail)){
            requestParams.put("uuid",uuid);
        }else{
            requestParams.put("memberMail",memberMail);
            requestParams.put("memberPwd",memberPwd);
        }
        // The TextResponse is built with the web view so its base handling can act on it; both
        // overrides call super first.
        RestClient.post(this, "blog/read", requestParams, new TextResponse(customWebView) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // Each success overwrites blogDetailUrl, so a refresh shows whatever URL the
                // latest response names.
                blogDetailUrl=response.optString("url");
                loadWebView(blogDetailUrl);
            }

            @Override
            public void onFailure(JSONObject response) {
                super.onFailure(response);
                response.optString("msg");
            }
        });
    }

    @Override
    public void refreshWebView() {
        sendRead();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Both the on-screen back control and the system back key end here and just finish the
     * activity.
     */
    private void onBack(){
        finish();
    }


    private class CustomWebViewClient extends BaseWebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG,"url : "+url);
            // The first intercepted URL is loaded in this view and reported as handled, whatever
            // its scheme.
            if (isFirst) {
                view.loadUrl(url);
                isFirst = false;
                return true;
            }
            // mailto: links open through ACTION_VIEW; when no app can take them, a toast reports
            // the failure.
            if (url.startsWith("mailto:")){
                try{
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    Uri mailUri= Uri.parse(url);
                    intent.setData(mailUri);
                    startActivity(intent);
                }catch(ActivityNotFoundException e){
                    e.printStackTrace();
                    Toast.makeText(BlogDetailActivity.this,getString(R.string.open_url_faild),Toast.LENGTH_LONG).show();
                }

            }else if(url.startsWith("tel:")){
                // The link is split on colons and dialed only with exactly two parts: "tel:12345"
                // gives ["tel","12345"] and opens the dialer, while a link with a second colon
                // gives three parts and is consumed without dialing.
                String[] split=url.split(":");
                if(split.length==2){
                    Uri number =Uri.parse("tel:"+split[1]);
                    try {
                        Intent dial = new Intent();
                        dial.setAction(Intent.ACTION_DIAL);
                        dial.setData(number);
                        startActivity(dial);
                    }catch (ActivityNotFoundException e){
                        e.printStackTrace();
                    }
                }
            }else{
                // Any other scheme falls through to BaseWebViewClient.
                return super.shouldOverrideUrlLoading(view, url);
            }
            // mailto: and tel: links are reported as handled even when no app opened them.
            return true;
        }
    }
}
