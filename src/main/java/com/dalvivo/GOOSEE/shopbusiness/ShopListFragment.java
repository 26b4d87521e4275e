package com.dalvivo.GOOSEE.shopbusiness;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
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
import com.dalvivo.GOOSEE.framework.utils.DeviceUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.StringUtil;
import com.dalvivo.GOOSEE.framework.utils.UrlUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.qrscan.CaptureActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * [Function]:商户列表界面
 */
public class ShopListFragment extends WebViewFragment{

    /******************************Variable*******************************/
    private static final String TAG = "ShopListFragment";

    /**
     * Inflated once and reused when the fragment's view is created again.
     */
    private View rootView;

    /**
     * Found in the host activity, not in this fragment's layout. It is unlocked in initDrawLayout
     * and locked closed again in onDestroy.
     */
    private DrawerLayout drawerLayout;
    //点击头部导航按钮，输出的DrawLayout
    private ListView menuDrawer;
    //DrawLayout控制的ListView
    private TextView menuCancel;
    //返回按钮
    private ImageView menuIcon;
    //头部导航按钮

    private AppApplication appApplication;
    /**
     * 用来标记此界面是否是商户删除界面ture:商户删除界面 false:普通商户ID列表界面
     */
    private boolean isShowDeleteList = false;

    /**
     * Holds the latest login request so that onDestroy can dismiss its loading dialog.
     */
    ShopLoginRequest shopLoginRequest;
    /**
     * The same view is also assigned by findViewById in onCreateView.
     */
    @ViewInject(R.id.shopList)
    private CustomWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Setup runs only on the first call. Later calls reuse the cached view and its listeners.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_shoplist, null);
            ViewUtil.inject(this, rootView);
            initDrawLayout();
            appApplication = (AppApplication) mActivity.getApplication();
            webView = (CustomWebView) rootView.findViewById(R.id.shopList);
            webView.setWebViewClient(new CustomWebViewClient());
            setWebView(webView);
        }

        // A View can have only one parent, so the cached root is detached from its old container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
        // The list reloads on every view creation, including when the cached root is reused.
        showShopList();
        return rootView;
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Looks up the host activity's back view and hides it each time the fragment starts.
        TextView textView = (TextView) mActivity.findViewById(R.id.back_imageView);
        textView.setVisibility(View.INVISIBLE);
    }

    /**
     * [Function]:初始化DrawLayout控件
     */
    private void initDrawLayout(){
        // These views belong to the activity's action bar, so the host layout must contain these
        // ids.
        menuIcon = (ImageView) mActivity.findViewById(R.id.action_bar_title_menu);
        menuCancel = (TextView) mActivity.findViewById(R.id.action_bar_id_list);

        menuIcon.setVisibility(View.VISIBLE);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDrawer();
            }
        });

        menuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel text acts only in delete mode. It restores the menu icon and flips
                // the flag back to false.
                if(isShowDeleteList){
                    showMenuIcon();
                    showDeletePage();
                }
            }

        });

        drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        menuDrawer = (ListView) mActivity.findViewById(R.id.left_drawer);
        DrawLayoutAdapter drawLayoutAdapter = new DrawLayoutAdapter();
        menuDrawer.setAdapter(drawLayoutAdapter);

        menuDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter reports one row, so position 0 is the only item. It opens delete
                // mode.
                if (position == 0) {
                    showMenuCancel();
                    showDeletePage();
                }
            }
        });

    }

    /**
     * [Function]:控制顶部导航按钮的显示 （商户删除）
     */
    private void showMenuIcon(){
        menuCancel.setText(R.string.shopChange);
        menuCancel.setVisibility(View.INVISIBLE);
        menuIcon.setVisibility(View.VISIBLE);
    }

    /**
     * [Function]:控制顶部返回按钮的显示 （商户删除）
     */
    private void showMenuCancel(){
        menuIcon.setVisibility(View.GONE);
        menuCancel.setText(R.string.id_list_cancel);
        menuCancel.setVisibility(View.VISIBLE);
    }


    /**
     * [Function]:切换DrawLayout的打开/关闭状态
     * [Parameter]:无
     * [Return Value]:无
     */
    private void switchDrawer(){
        // The drawer opens from the right edge, and this toggles it on that side.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }else {
            //隐藏键盘
            DeviceUtil.hideKeyboard(mActivity);
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /******************************商户删除操作*******************************/

    /**
     * [Feature]:显示商户删除页面，并处理相应的逻辑
     * [Parameter]:
     * [Return Value]:无
     */
    private void showDeletePage(){
        //关闭DrawLayout
        closeDrawerLayout();
        // 标记置反
        isShowDeleteList = !isShowDeleteList;
        // The loading dialog shown here is dismissed by each outcome of the request in
        // showShopList.
        loadingDialogShow();
        showShopList();
    }


    /**
     * Casts the host to ShopListActivity and closes every drawer through that activity's own
     * field. Any other host throws ClassCastException.
     */
    private void closeDrawerLayout(){
        ((ShopListActivity) mActivity).drawerLayout.closeDrawers();
    }

    /**
     * [Feature]:检查输入的项目ID，不合法时显示提示
     * [Parameter]:
     * [Return Value]:合法时返回true
     */
    private boolean isRule(String projectId){
        // An empty or null ID shows input_message_empty. A true result from StringUtil.isRule
        // counts as a rejection and shows input_projectid_error. Only an ID that passes both
        // returns true.
        if(TextUtils.isEmpty(projectId)){
            new AlertDialog.Builder(mActivity).setMessage(getString(R.string.input_message_empty))
                    .setPositiveButton(getString(R.string.dialog_yes), null).show();
            return false;
        }else if(StringUtil.isRule(projectId)){
            new AlertDialog.Builder(mActivity).setMessage(getString(R.string.input_projectid_error))
                    .setPositiveButton(getString(R.string.dialog_yes), null).show();
            return false;
        }
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for a back-key press-down event. Any other key, or a key release,
        // returns false.
        return keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String key = null;
            String val = null;
            Map<String, String> maps = UrlUtil.URLRequest(data.getStringExtra("scan_result"));
            LogUtil.i(TAG, maps.toString());
            // The psid pair is kept when there is one, else the last entry visited, which the psid
            // check below then refuses.
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                key = entry.getKey();
                val = entry.getValue();
                if (TextUtils.equals(key, "psid")) {
                    break;
                }
            }
            // With an empty map, key and val stay null, so the scan is refused with
            // qr_error_message.
            if (!TextUtils.isEmpty(val) && !TextUtils.isEmpty(key)
                    && TextUtils.equals(key, "psid")) {
            // A psid equal to this literal stops with the qr_error_app_exist message and never
            // tries a login.
            if (TextUtils.equals(val,"00000000")) {
                showErrorDialog(getString(R.string.qr_error_app_exist));
                return;
            }


            if (NetUtil.isConnected(mActivity)) {
                    shopLogin(val);
                } else {
                    showErrorDialog(getString(R.string.net_offline_message));
                }
            } else {
                showErrorDialog(getString(R.string.qr_error_message));
            }
        }
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(message);
        builder.setPositiveButton(
                getString(R.string.dialog_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }
        );
        AlertDialog loadingDialog = builder.create();
        // Touching outside does not close the dialog, so the user has to press the button.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }
    /******************************AlertDialog*******************************/

    /**
     * [Function]:  删除ShopID,显示Dialog
     * [Parameter]: message,dialog显示的提示所用
     * [Parameter]:shopName,shopid用于删除商户时的参数
     * [Return Value]:Dialog
     */
    public Dialog deleteShopDialog(String message, final String shopNum, final String shopName, final String shopId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNegativeButton(R.string.exit_shop,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request runs asynchronously. The dialog closes and the menu icon
                        // comes back right away, without waiting for the server. isShowDeleteList
                        // is reset only in onSuccess of deleteShop.
                        deleteShop(shopNum, shopName, shopId);
                        dialog.dismiss();
                        showMenuIcon();//监听ShopId删除按钮，监听后，将布局变为初始状态

                    }
                }
        );
        alertDialogBuilder.setPositiveButton(R.string.id_list_cancel_dialog,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        return alertDialogBuilder.create();
    }

    /**
     * [Function]: 删除商户
     * [Parameter]:shopName 用于通知删除成功后，显示商户名
     * [Parameter]:shopNum 用于删除指定的商户
     * [Return Value]: 无
     */
    private void deleteShop(String shopNum, final String shopName, String shopId) {
        // The credential fields here and in showShopList are not declared in this class, so they
        // come from WebViewFragment.
        LogUtil.i(TAG, "shopNumStr : " + shopNum);
        RequestParams params = new RequestParams();
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("facebookId", facebookId);
        params.put("projectShopNum", projectShopNum);

        // shopNum already starts with the "?" cut from the link, so it becomes the query string of
        // the path. For example, "?a=1" posts to "shop/delete?a=1".
        RestClient.post(mActivity, "shop/delete" +  shopNum,
                params, new TextResponse() {

                    @Override
                    public void onFailure(JSONObject response) {
                        super.onFailure(response);
                        String msg = response.optString("msg");
                        // The "noMember" reply opens the no-member dialog and stores it in the
                        // inherited dialog field. The "other" reply shows a toast, and any other
                        // msg shows nothing.
                        if (msg.equals("noMember")) {
                            dialog = DialogUtil.showNoMemberDialog(mActivity);
                        } else if (msg.equals("other")) {
                            Toast.makeText(mActivity,
                                    getString(R.string.net_error_message), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        String title = getString(R.string.id_list_delete_success, shopName);
                        DialogUtil.showAlertDialogOK(mActivity, title).show();
                        // Leaves delete mode and reloads the normal list, so the removed shop no
                        // longer appears.
                        isShowDeleteList = false;
                        showShopList();
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, String errorMsg) {
                        // A transport or HTTP failure replaces the page content with the WebView's
                        // error page.
                        webView.showErrorPage(statusCode, errorMsg);
                    }
                });

    }


    private class CustomWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG,"url : " + url);
            if(url.startsWith("calico:///shop_delete")){
                String httpUrl = url.substring(url.indexOf("?"));//截取？标志后的Url
                // 去掉shopName及其后的参数，作为删除商户时所需要的参数
                String shopNum = httpUrl.split("&shopName")[0];
                Uri uri = Uri.parse(url);
                String shopNameStr = uri.getQueryParameter("shopName");
                String projectId = uri.getQueryParameter("projectId");
                /**
                 * shopNameStr作为shopName传递给deleteShopDialog方法，方法的监听中使用，在选择删除那个商户弹出dialog
                 * 通知是否删除此商户使用
                 */
                String messageDialog = mActivity.getResources().getString(R.string.id_list_msg_dialog, shopNameStr);
                deleteShopDialog(messageDialog, shopNum, shopNameStr, projectId).show();
                return  true;
            }else if(url.startsWith("calico:///shop")){
                Uri uri = Uri.parse(url);
                String projectID = uri.getQueryParameter("projectId");
                // The ID is lower-cased, whatever the device locale, before it is checked and sent
                // to login.
                projectID = projectID.toLowerCase(Locale.ROOT);
                // Only an ID that passes isRule starts a login and sets loginShopType. Otherwise
                // isRule has already shown its dialog.
                if (isRule(projectID)) {
                    shopLogin(projectID);
                    ((AppApplication)mActivity.getApplication()).loginShopType = "2030";
                }
                return true;
            }else if (url.startsWith("calico:///top_news")) {
                intentToDetailActivity(url);
                return true;
            }else if (url.startsWith("calico:///camera")){
                // Set before the scanner opens. The scan result comes back through
                // onActivityResult with request code 1.
                appApplication.loginShopType = "2020";
                Intent intent = new Intent(mActivity, CaptureActivity.class);
                startActivityForResult(intent, 1);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Passes four query parameters of the link to NewsDetailActivity, with projectShopNum given
     * twice and "ShopList" as the source. The shopListStatus extra is set to true.
     */
    private void intentToDetailActivity(String url){
        Uri uri = Uri.parse(url);
        String contenttype = uri.getQueryParameter("contentType");
        String serialnum = uri.getQueryParameter("contentNum");
        String projectId = uri.getQueryParameter("projectId");
        String projectShopNum = uri.getQueryParameter("projectShopNum");
        Intent intent = NewsDetailActivity.getIntent(mActivity, contenttype, serialnum,
                "ShopList" ,projectId, projectShopNum, projectShopNum);
        intent.putExtra("shopListStatus", true);
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void shopLogin(final String projectID) {
        // Each call builds a new request whose callbacks close over projectID, and it replaces the
        // request held in the field.
        shopLoginRequest = new ShopLoginRequest(mActivity) {
            @Override
            public void onShopLoginSuccess() {
                // The project ID is saved in shared preferences before moving on to TopActivity.
                SPUtil.put(mActivity, "projectId", projectID);
                loginSuccess();
            }

            @Override
            public void onServerReturnHtml(String html) {
                // When the server answers with HTML instead of a login result, that page and the
                // project ID go to AddInformationActivity.
                Intent intent = new Intent(mActivity, AddInformationActivity.class);
                intent.putExtra("projectId", projectID);
                intent.putExtra("html", html);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            }

            @Override
            public void onShopLoginFailed(JSONObject response) {
                showErrorDialog(getString(R.string.input_projectid_error));
            }

            @Override
            public void onShopLoginServerError(int statusCode, String errorMsg) {
                // A 503 gets the server-error dialog with the server's message. Any other status
                // only shows a short toast.
                if (statusCode == AppConstants.SERVER_ERROR_503) {
                    DialogUtil.showServerErrDialog(mActivity, errorMsg);
                } else {
                    String error = getString(R.string.net_error_message);
                    Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                }
            }
        };

        shopLoginRequest.shopLogin(projectID, projectShopNum,appType,memberPwd,memberMail);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shopLoginRequest != null) {
            shopLoginRequest.dismissLoadingDialog();
        }
        if(drawerLayout!=null){
            // The drawer belongs to the activity, so it is locked closed here and cannot be swiped
            // open once this fragment is gone.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

    }

    private void loginSuccess() {
        Intent intent = new Intent(mActivity, TopActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the current task, so TopActivity becomes its
        // root and back does not return to the shop list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void showShopList(){
        RequestParams params = new RequestParams();
        params.put("memberPwd", memberPwd);
        params.put("memberMail", memberMail);
        params.put("projectShopNum", projectShopNum);
        params.put("facebookId", facebookId);
        // pageStatus=delete is the only difference between the delete page and the normal list
        // request.
        if(isShowDeleteList){
            params.put("pageStatus", "delete");
        }

        // The full URL with the credential query string is handed to the WebView, but only the
        // bare path is logged.
        String currentUrl = AppConstants.BASE_URL + "shop/list?" + params.toString();
        // 不在日志中输出含密码的参数
        LogUtil.i(TAG, "currentUrl : " + AppConstants.BASE_URL + "shop/list");
        webView.setCurrentUrl(currentUrl);

        // All three outcomes dismiss the loading dialog. On success, the inherited loadHtml
        // renders the page first.
        RestClient.post(mActivity, "shop/list", params, new TextResponse(webView) {
            @Override
            public void onFailure(JSONObject response) {
                super.onFailure(response);
                loadingDialogDismiss();
                if (response.optString("msg").equals("noMember")) {
                    dialog = DialogUtil.showNoMemberDialog(mActivity);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String errorMsg) {
                loadingDialogDismiss();
                webView.showErrorPage(statusCode, errorMsg);
            }

            @Override
            public void loadHtml(String html) {
                super.loadHtml(html);
                loadingDialogDismiss();
            }
        });
    }
    /**
     * Supplies the drawer's single row. getItem and getItemId both return the position itself.
     */
    private class DrawLayoutAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call. It shows the exit_shop label with the
            // btn_remove icon, tinted with push_header_text, and hides the logocover image.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.menudrawer_item_one, parent, false);
            TextView tv = (TextView) convertView.findViewById(R.id.tv_menutitle);
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_menuicon);
            ImageView red_iv = (ImageView) convertView.findViewById(R.id.logocover);
            tv.setText(R.string.exit_shop);
            iv.setImageResource(R.drawable.btn_remove);
            iv.setColorFilter(getResources().getColor(R.color.push_header_text));
            red_iv.setVisibility(View.GONE);
            return convertView;
        }
    }
}
