package com.dalvivo.GOOSEE.top.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponseHandler;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

/**
 * Shows shop details or shopping guide detail
 */
public class DetailFragment extends WebViewFragment {

    private static final String TAG = DetailFragment.class.getSimpleName();

    private String mProjectShopId;
    private String mProjectShopNum;

    /**
     * ViewUtil.inject fills this from R.id.shop, and initWebView looks the same id up again before
     * attaching the client.
     */
    @ViewInject(R.id.shop)
    private CustomWebView webView;

    private View rootView;
    /**
     * These four hold the query of the last map link parsed by initLocation and stay null until
     * one is tapped.
     */
    private String longitudeNum;
    private String latitudeNum;
    private String zoomNum;
    private String address;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if(rootView == null){

            rootView = inflater.inflate(R.layout.fragment_shop,null);
            ViewUtil.inject(this, rootView);
            // Arguments are read only on the first inflate; DetailActivity always supplies them,
            // so getArguments is not null on that path.
            getParameters();
            initWebView();
        }

        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(parent != null)
            parent.removeView(rootView);

        return rootView ;
    }

    @Override
    public void onStart() {
        setWebView(webView);
        super.onStart();
        request();

        SendLogUtil.sendLog(mActivity, "3050", null);
    }

    private void getParameters(){
        Bundle args = getArguments();
        mProjectShopId = args.getString("projectId");
        mProjectShopNum = args.getString("projectShopNum");
        // Combination apps keep the project id and force the shop number to "0", other apps keep
        // the number and clear the id: projectId "A1" with number "7" sends A1 and 0 in
        // combination mode, but an empty id and 7 otherwise.
        if("combination".equals(appType)){
            mProjectShopNum = "0";
        }else{
            mProjectShopId="";
        }
    }

    private void initWebView(){
        webView = (CustomWebView) rootView.findViewById(R.id.shop);
        webView.setWebViewClient(new CustomWebViewClient());
    }

    private void request(){
        webView.showWebView();
        RequestParams params = new RequestParams();
        params.put("projectShopNum", mProjectShopNum);
        params.put("appType", appType);
        params.put("projectId", mProjectShopId);
        // Only recorded on the web view; the request itself is a POST of the same params.
        String url = AppConstants.BASE_URL + "shop/detail?" + params.toString();
        webView.setCurrentUrl(url);
        RestClient.post(mActivity, "shop/detail", params, new TextResponseHandler(){
            @Override
            public void onFailure(int statusCode, Throwable e, String responseString) {
                // Transport or HTTP failures show the web view's error page with the status code
                // and body.
                webView.showErrorPage(statusCode, responseString);
            }

            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFailure(JSONObject response) {
                LogUtil.i(TAG, "err " + response.toString());
                String code=response.optString("msg");
                // Unlike BlogFragment, only these three codes open a dialog; any other msg is only
                // logged.
                if(TextUtils.equals(code, "noMember")){
                    DialogUtil.showNoMemberDialog(mActivity);
                }else if(TextUtils.equals(code, "projectId")){
                    DialogUtil.showNoProjectIdDialog(mActivity,getString(R.string.net_error_message));
                }else if(TextUtils.equals(code, "noShop")){
                    DialogUtil.showNoShopDialog(mActivity,getString(R.string.no_shop));
                }

            }
            @Override
            public void loadHtml(String html) {
                // With a null base URL, the HTML is loaded as data with no server for relative
                // links to resolve against.
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        });
    }

    private class CustomWebViewClient extends BaseWebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "URL : " + url);
            if(url.startsWith("tel:")){
                // Dialed only when the split gives exactly two parts, and the 6010 log is sent
                // only then; every tel: link is consumed.
                String[] split=url.split(":");
                if(split.length==2){
                    SendLogUtil.sendLog(mActivity, "6010", null);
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
                return true;
            } else if (url.startsWith("calico:///top_map")) {
                SendLogUtil.sendLog(mActivity, "6020", null);
                // Refreshes the coordinates and address from this link before the query below is
                // built from them.
                initLocation(url);
                // "geo:0,0?q=" asks for a search by the text after q rather than for fixed
                // coordinates: the encoded address, or the coordinates when the link gives none.
                String query = address != null ? Uri.encode(address) : latitudeNum + "," + longitudeNum;
                // With latitude=35.6, longitude=139.7 and no address, this gives
                // geo:0,0?q=35.6,139.7.
                Uri intentUri = Uri.parse("geo:0,0?q="+query);
                Intent mapLaunch = new Intent(Intent.ACTION_VIEW, intentUri);
                // Limiting the intent to the Google Maps package makes resolveActivity return null
                // when that app is absent, which selects the web URL built from the same query.
                mapLaunch.setPackage("com.google.android.apps.maps");
                if (mapLaunch.resolveActivity(mActivity.getPackageManager()) != null) {
                    startActivity(mapLaunch);
                } else {//open in browser anyway
                    intentUri = Uri.parse("http://www.google.com/maps?q="+query);
                    Intent internetLaunch = new Intent(Intent.ACTION_VIEW, intentUri);
                    startActivity(internetLaunch);
                }
                return true;
            }else if(url.startsWith("mailto:")){

                try{
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    Uri mailUri=Uri.parse(url);
                    intent.setData(mailUri);
                    startActivity(intent);
                }catch(ActivityNotFoundException e){
                    e.printStackTrace();
                    // When no app can take the mailto: link, a toast tells the user.
                    Toast.makeText(mActivity, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
                }

                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only a 503 shows the custom error page; every other error code goes to the base
            // client.
            if (errorCode == AppConstants.SERVER_ERROR_503) {
                webView.showErrorPage(errorCode, description);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    /**
     * Every map link is parsed afresh, so a missing parameter becomes null and a link without an
     * address falls back to coordinates.
     */
    private void initLocation(String url) {
        Uri uri = Uri.parse(url);
        longitudeNum = uri.getQueryParameter("longitude");
        latitudeNum = uri.getQueryParameter("latitude");
        zoomNum = uri.getQueryParameter("zoom");
        address=uri.getQueryParameter("address");
        LogUtil.i(TAG, longitudeNum+latitudeNum+zoomNum);
    }

}
