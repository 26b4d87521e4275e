package com.dalvivo.GOOSEE.top.mylist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class MylistFragment extends WebViewFragment {

    private static final String TAG = "MylistFragment";

    /**
     * Injected from R.id.shopList, then reassigned in onCreateView from R.id.myList. The later
     * lookup is the view used everywhere else.
     */
    @ViewInject(R.id.shopList)
    private CustomWebView webView;


    private View rootView;
    /**
     * Delete toggle icon found in the host activity's action bar custom view, not in this
     * fragment's layout.
     */
    private ImageView removeIV;
    /**
     * When true, showShopList requests the delete version of the page. onStart and a successful
     * delete reset it to false.
     */
    private boolean isShowDeleteList = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Built once per instance and reused on later calls, together with the web view client set
        // on it.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_mylist, null);
            ViewUtil.inject(this, rootView);

            // The host activity must have an action bar whose custom view contains
            // delete_imageView. onStart and onStop use removeIV without a null check.
            initDeleteButton();
            webView = (CustomWebView) rootView.findViewById(R.id.myList);
            webView.setWebViewClient(new CustomWebViewClient());
            setWebView(webView);

        }

        // A reused view may still sit in an earlier container, so it is detached before being
        // returned and can be added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    @Override
    public void onStop() {
        super.onStop();
        // The icon belongs to the activity's action bar, so it is hidden while this fragment is
        // stopped and shown again in onStart.
        removeIV.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start returns to normal mode and reloads the list, so a delete view left open is
        // not shown again. The click listener is also set anew on each start.
        isShowDeleteList = false;
        showShopList();
        removeIV.setImageResource(R.drawable.title_remove_btn);
        removeIV.setVisibility(View.VISIBLE);
        removeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawerLayout();
                // Flips the mode, matches the icon to it and reloads. The loading dialog shown
                // here is dismissed by whichever callback of showShopList's request runs.
                isShowDeleteList = !isShowDeleteList;

                if (isShowDeleteList) {
                    removeIV.setImageResource(R.drawable.btn_remove_select);
                } else {
                    removeIV.setImageResource(R.drawable.title_remove_btn);
                }

                loadingDialogShow();
                showShopList();

            }
        });
        // Logs event "3080" each time the fragment starts.
        SendLogUtil.sendLog(mActivity, "3080", null);
    }

    /**
     * Initialize the delete button used to other shops
     */
    private void initDeleteButton() {
        removeIV = (ImageView) mActivity.getActionBar()
                .getCustomView().findViewById(R.id.delete_imageView);
    }


    /**
     * Closes the navigation drawer of either host type; any other host is left alone.
     */
    private void closeDrawerLayout() {
        if (mActivity instanceof TopActivity) {
            ((TopActivity) mActivity).drawerLayout.closeDrawers();
        } else if (mActivity instanceof MyListActivity) {
            ((MyListActivity) mActivity).drawerLayout.closeDrawers();
        }
    }


    /**
     * delete the shop given by the query of a calico:///mylist_delete url
     */
    private void deleteShop(final String url) {

        // The URL must contain '?'. With none, indexOf returns -1 and substring(-1) throws
        // StringIndexOutOfBoundsException.
        int questionMarkIndex = url.indexOf("?");

        // The query keeps its '?' and is appended to the endpoint path. For a link ending in
        // "?a=1", the post goes to "summary/mylist/delete?a=1".
        String shopNumStr = url.substring(questionMarkIndex);
        LogUtil.i(TAG, "shopNumStr : " + shopNumStr);
        RequestParams requestParams = new RequestParams();
        requestParams.put("memberMail", memberMail);
        requestParams.put("memberPwd", memberPwd);
        // This sends the inherited projectShopNum, while showShopList sends the value of
        // R.string.projectShopNum.
        requestParams.put("projectShopNum", projectShopNum);
        requestParams.put("appType", appType);
        RestClient.post(mActivity, "summary/mylist/delete" + shopNumStr, requestParams, new TextResponse() {
            @Override
            public void onFailure(JSONObject response) {
                super.onFailure(response);
                String msg = response.optString("msg");
                // Only "noMember" and "other" get a reaction here; any other message gets only
                // what super.onFailure does.
                if (msg.equals("noMember")) {
                    MylistFragment.this.dialog = DialogUtil.showNoMemberDialog(mActivity);
                } else if (msg.equals("other")) {
                    Toast.makeText(mActivity, getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // After a delete the page returns to normal mode, so the reload below omits
                // pageStatus=delete and the icon is reset to match.
                isShowDeleteList = false;
                removeIV.setImageResource(R.drawable.title_remove_btn);
                showShopList();
                // Logs the clicked link's query, not the server's response.
                sendLog(url);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String description) {
                // Request failures with a status code replace the list with the web view's error
                // page.
                webView.showErrorPage(statusCode, throwable, description);
            }
        });
    }

    private class CustomWebViewClient extends BaseWebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogUtil.i(TAG, "url : " + url);

            // Checked in order, and each branch returns, so a URL is handled by the first prefix
            // it starts with.
            if (url.startsWith("calico:///mylist_delete")) {
                deleteShop(url);

                return true;
            } else if (url.startsWith("calico:///shop")) {
                // call shop login api.
                // projectShopNum represent child shop station.

                Uri uri = Uri.parse(url);
                // Read from the link's query and shadows the inherited field. getQueryParameter
                // returns null when the parameter is missing.
                String projectShopNum = uri.getQueryParameter("projectShopNum");
                shopLogin(projectShopNum);

                // These two values are written right after shopLogin is called, not in its
                // callbacks, so they do not depend on the login result.
                SPUtil.put(mActivity, "fromtopshoppage", "top_mylist");
                ((AppApplication) mActivity.getApplication()).loginShopType = "2120";
                return true;
            }else if(url.startsWith("calico:///top_news")){
                intentToDetailActivity(url);
                return true;
            }else{
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
   }

    /**
     * Logs event "6040" with the part after '?' under "mylist". For a link ending in "?a=1" the
     * value is "a=1", and with no '?' indexOf gives -1, so the whole URL is logged.
     */
    private void sendLog(String url){
        HashMap<String, String> map = new HashMap<>();
        int indexOfQuestionMarker = url.indexOf("?");

        String parameter = url.substring(indexOfQuestionMarker + 1);
        map.put("mylist", parameter);
        SendLogUtil.sendLog(mActivity, "6040", map);
    }


    /**
     * Each query parameter is null when missing. projectShopNum is passed for two arguments,
     * "ShopList" is the source tag, and shopListStatus is set to true.
     */
    private void intentToDetailActivity(String url){
        Uri uri = Uri.parse(url);
        String contentType = uri.getQueryParameter("contentType");
        String contentNum = uri.getQueryParameter("contentNum");
        String projectId = uri.getQueryParameter("projectId");
        String projectShopNum = uri.getQueryParameter("projectShopNum");
        Intent intent = NewsDetailActivity.getIntent(mActivity, contentType,
                contentNum, "ShopList", projectId, projectShopNum, projectShopNum);
        intent.putExtra("shopListStatus", true);
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }


    /**
     * Kept so onDestroy can dismiss its loading dialog; each shopLogin call replaces it.
     */
    ShopLoginRequest shopLoginRequest;

    /**
     * call shop login api.
     * @param projectShopNum represent child shop station.
     */
    public void shopLogin(final String projectShopNum) {
        // Four outcomes are handled. Success stores the shop number and restarts TopActivity, an
        // HTML reply opens AddInformationActivity with that form, a JSON failure shows a toast
        // ("noShop" gets its own message), and a server error shows the web view's error page.
        shopLoginRequest = new ShopLoginRequest(mActivity) {
            @Override
            public void onShopLoginSuccess() {
                //登录成功，保存ProjectShopNum
                SPUtil.put(mActivity, "summarychildshopnum", projectShopNum);
                loginSuccess();
            }

            @Override
            public void onServerReturnHtml(String html) {
                //在表单内填写新会员
                Intent intent = new Intent(mActivity, AddInformationActivity.class);
                intent.putExtra("html", html);
                intent.putExtra("projectShopNum", projectShopNum);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject response) {
                String message = response.optString("msg");
                if (TextUtils.equals(message, "noShop")) {
                    Toast.makeText(mActivity, getString(R.string.no_shop), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mActivity, getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onShopLoginServerError(int statusCode, String description) {
                webView.showErrorPage(statusCode, description);
            }
        };

        // projectId comes from the inherited fields, while projectShopNum is the shop chosen in
        // the link.
        shopLoginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shopLoginRequest != null) {
            // Dismisses the request's loading dialog so it is not left showing after the fragment
            // is destroyed.
            shopLoginRequest.dismissLoadingDialog();
        }
    }

    /**
     * if shop login success,the function will be executed
     */
    private void loginSuccess() {
        Intent intent = new Intent(mActivity, TopActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so TopActivity starts as its only activity
        // and back does not return to this list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * The webView will show the shoplist according to server send
     */
    private void showShopList() {

        webView.showWebView();

        // Same credentials as deleteShop, but projectShopNum comes from a string resource, not the
        // inherited field.
        RequestParams requestParams = new RequestParams();
        requestParams.put("memberPwd", memberPwd);
        requestParams.put("memberMail", memberMail);
        requestParams.put("projectShopNum", getResources().getString(R.string.projectShopNum));
        requestParams.put("appType", appType);

        if (isShowDeleteList) {
            requestParams.put("pageStatus", "delete");
        }

        // loadUrl mirrors the request as a query URL built from the encoded params and is passed
        // to setCurrentUrl. The page itself comes from the POST below.
        String loadUrl = AppConstants.BASE_URL + "summary/mylist/show" + "?" + requestParams.toString();
        webView.setCurrentUrl(loadUrl);

        // Each outcome dismisses the loading dialog: loadHtml on success and both onFailure
        // variants. This also happens when no dialog was shown, as for the load started in
        // onStart.
        RestClient.post(mActivity, "summary/mylist/show", requestParams, new TextResponse(webView) {
            @Override
            public void onFailure(JSONObject response) {
                super.onFailure(response);

                loadingDialogDismiss();
                String msg = response.optString("msg");
                if (msg.equals("noMember")) {
                    MylistFragment.this.dialog = DialogUtil.showNoMemberDialog(mActivity);
                } else if (msg.equals("other")) {
                    // For "other", the web view is shown again and a network error toast appears.
                    // "noMember" opens the no-member dialog instead.
                    webView.showWebView();
                    Toast.makeText(mActivity, getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String description) {
                loadingDialogDismiss();
                webView.showErrorPage(statusCode, description);
            }

            @Override
            public void loadHtml(String html) {
                super.loadHtml(html);

                loadingDialogDismiss();
                LogUtil.i(TAG, "success");
            }
        });
    }


}
