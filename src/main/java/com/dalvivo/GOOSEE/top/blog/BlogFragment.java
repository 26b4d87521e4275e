package com.dalvivo.GOOSEE.top.blog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

/**
 * Shows list of blog
 */
public class BlogFragment extends WebViewFragment {
    private static final String TAG=BlogFragment.class.getSimpleName();
    private View rootView;
    private CustomWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating only once keeps the same web view, and its loaded page, across view
        // re-creations.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.fragment_blog,null);
            ViewUtil.inject(this,rootView);
            webView = (CustomWebView) rootView.findViewById(R.id.blogWebView);
            webView.setWebViewClient(new CustomWebViewClient());
        }
        // A view can have only one parent, so the cached root is detached from its old container
        // before being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null)
            parent.removeView(rootView);
        // The list view log is sent every time onCreateView runs, not only on the first inflate.
        SendLogUtil.sendLog(mActivity,"4080",null);
        return rootView;
    }

    @Override
    public void onStart() {
        // The web view is handed to WebViewFragment before its onStart runs, and the list is
        // requested again on every start.
        setWebView(webView);
        super.onStart();
        request();
    }

    private void request(){
        webView.showWebView();
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        // summaryShopNum is sent only for combination apps built with isSummaryApp set, and it
        // repeats projectShopNum.
        if("combination".equals(appType)&&mActivity.getResources().getBoolean(R.bool.isSummaryApp)){
            params.put("summaryShopNum",projectShopNum);
        }
        params.put("projectId", projectId);
        params.put("memberPwd",memberPwd);
        params.put("memberMail",memberMail);
        params.put("appType", appType);
        params.put("uuid", uuid);
        params.put("requestType", "new");
        params.put("requestCnt", "10");
        // This GET-style URL is only recorded on the web view; the request itself is a POST of the
        // same params.
        String url = AppConstants.BASE_URL + "blog/list?" + params.toString();
        webView.setCurrentUrl(url);
        RestClient.post(mActivity, "blog/list", params, new TextResponse(webView) {
            @Override
            public void onFailure(JSONObject response) {
                super.onFailure(response);
                String code=response.optString("msg");
                // "noMember" shows the no-member dialog, "projectId" the network error dialog, and
                // any other msg the no-shop dialog.
                if(TextUtils.equals(code, "noMember")){
                    DialogUtil.showNoMemberDialog(mActivity);
                }else if(TextUtils.equals(code, "projectId")){
                    DialogUtil.showNoProjectIdDialog(mActivity,getString(R.string.net_error_message));
                }else {
                    DialogUtil.showNoShopDialog(mActivity,getString(R.string.no_shop));
                }
            }
        });
    }

    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.startsWith("calico:///blog_details")){
                openBlogDetail(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public void openBlogDetail(String url){
        Uri uri=Uri.parse(url);
        // getQueryParameter returns null for a missing parameter, so a link without num or url
        // starts the detail screen with a null extra.
        String num=uri.getQueryParameter("num");
        String blogUrl=uri.getQueryParameter("url");
        Intent intent=new Intent(mActivity,BlogDetailActivity.class);
        intent.putExtra("blog_detail_num",num);
        intent.putExtra("blog_detail_url",blogUrl);
        intent.putExtra("INTENT_FROM_PREVIOUS","BlogList");
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
