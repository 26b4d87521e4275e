/*
 * Handles taps on the navigation drawer's rows by mapping each row position to an action that
 * depends on the build: a summary app with a selected child shop, a "custom" app, or a
 * "combination" app. The member's mail, password and app type are read once at construction and
 * reused by every request made here. Actions either open another screen (push list, shop list, top
 * screen, shop login) or post to the backend (logout, adding or removing the child shop in the
 * member's list). The preference keys "summarychildshopnum" and "inmylist" keep the menu in step
 * with the server's list state.
 */
package com.dalvivo.GOOSEE.drawer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.framework.net.JsonResponseHandler;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.login.ShopLoginActivity;
import com.dalvivo.GOOSEE.push.PushListActivity;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One instance serves one drawer; the hosting activity is its context for preferences, intents,
 * dialogs and requests.
 */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    private static final String TAG = "DrawerItemClickListener";

    private DrawerLayout drawerLayout;
    private ListView menuDrawer;
    private Activity activity;
    /**
     * Read once in the constructor, so a later login or logout on this screen is not seen here; an
     * empty value means no member is logged in.
     */
    private String memberMail;
    private String memberPwd;
    private String appType;
    /**
     * Set by showLoadingDialog and replaced on each call; only the most recently created dialog
     * can be dismissed.
     */
    private Dialog loadingDialog;

    public DrawerItemClickListener(ListView menuDrawer,DrawerLayout drawerLayout,Activity activity) {
        this.menuDrawer = menuDrawer;
        this.drawerLayout = drawerLayout;
        this.activity = activity;
        memberMail = (String) SPUtil.get(activity,"memberMail","");
        memberPwd = (String) SPUtil.get(activity,"memberPwd","");
        appType = activity.getString(R.string.appType);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In a summary app, positions 1 and 2 only act when a child shop is selected; with an
        // empty child shop number they do nothing, though positions 3 and 4 are still handled
        // further down.
        if (activity.getResources().getBoolean(R.bool.isSummaryApp)) {
            String childShopNum = (String) SPUtil.get(activity,"summarychildshopnum","");
            if (!TextUtils.isEmpty(childShopNum)) {
                if (position == 1) {
                    drawerLayout.closeDrawer(menuDrawer);
                    intentToTopShop();
                }
                if (position == 2) {
                    drawerLayout.closeDrawer(menuDrawer);
                    String inMyList = (String) SPUtil.get(activity,"inmylist","");
                    TextView textView = (TextView) view.findViewById(R.id.tv_menutitle);
                    // "inmylist" holds "1" or "0" as written by the add and delete callbacks. Any
                    // other value, including the empty default, leaves the tap with no effect
                    // beyond closing the drawer. The row's title view is passed on so its label
                    // can flip once the server answers.
                    if (inMyList.equals("1")) {
                        deleteChildShop(textView);
                    } else if (inMyList.equals("0")) {
                        addChildShop(textView);
                    }
                }
            }
        } else if ("custom".equals(activity.getResources().getString(R.string.appType))) {
            if (position == 1) {
                intentToPushListActivity();
            }
            if (position == 2) {
                logout();
            }
        } else if ("combination".equals(activity.getResources().getString(R.string.appType))) {
            if (position == 1) {
                // Skipped on the shop login screen itself, so a tap there does not log out and
                // reopen the same screen.
                if (!(activity instanceof ShopLoginActivity)) {
                    otherShopLogin();
                }
            }
            if (position == 2) {
                intentShopList();
            }
        }

        // Runs after and apart from the branches above. In a combination build, position 3 opens
        // the push list and position 4 logs out. A custom build never reaches here, so its rows
        // from 3 upward do nothing.
        if ("combination".equals(activity.getResources().getString(R.string.appType))
                || activity.getResources().getBoolean(R.bool.isSummaryApp)) {
            if (position == 3) {
                intentToPushListActivity();
            }
            if (position == 4) {
                logout();
            }
        }
    }

    /**
     * Both guards return before the drawer is closed, so the drawer stays open when no member is
     * logged in or the push list is already showing.
     */
    private void intentToPushListActivity() {
        if (TextUtils.isEmpty(memberMail)) {
            return;
        }
        if (activity instanceof PushListActivity) {
            return;
        }
        drawerLayout.closeDrawer(menuDrawer);
        Intent intent = new Intent(activity, PushListActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    private void logout() {
        // Must run before removesAllDatas: logoutShop reads the child shop number from preferences
        // synchronously while building the request, so clearing first would send the app's own
        // shop number instead.
        logoutShop(false);
        drawerLayout.closeDrawer(menuDrawer);
        AppShopLogo.getInstance().recycleBitmap();
        SPUtil.removesAllDatas(activity);
        Intent intent = new Intent(activity, TopActivity.class);
        // Clearing the task leaves the top screen as the only activity; finish() also closes the
        // current one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    private void intentShopList() {
        if (activity instanceof ShopListActivity) {
            return;
        }
        drawerLayout.closeDrawer(menuDrawer);
        Intent intent = new Intent(activity, ShopListActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * Unlike logout, only the shop-specific keys are removed, so the member's stored credentials
     * remain for the shop login screen.
     */
    private void otherShopLogin() {
        drawerLayout.closeDrawer(menuDrawer);
        // Called before deleteShopInfo because logoutShop reads "projectId" from preferences while
        // building the request.
        logoutShop(true);
        deleteShopInfo();
        AppShopLogo.getInstance().recycleBitmap();
        Intent intent = new Intent(activity, ShopLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    private void deleteShopInfo() {
        SPUtil.remove(activity, "shopname");
        SPUtil.remove(activity, "projectId");
        SPUtil.remove(activity, "logourl");
        SPUtil.remove(activity, "btnColor");
        SPUtil.remove(activity, "color");
    }

    /**
     * Fire-and-forget: the response only reaches the logging handler below, and nothing is sent
     * when no member mail is stored. For example, a combination build with no child shop sends the
     * shop number from resources, the stored projectId, and requestType "shoplogout" when called
     * from otherShopLogin or an empty one when called from logout.
     */
    private void logoutShop(boolean isShopLogout) {
        if (TextUtils.isEmpty(memberMail)) {
            return;
        }

        RequestParams requestParams = new RequestParams();
        // The selected child shop takes precedence over the app's own shop number
        String projectShopNum;
        String childShopNum = (String) SPUtil.get(activity,"summarychildshopnum","");
        if (!TextUtils.isEmpty(childShopNum)) {
            projectShopNum = childShopNum;
        } else {
            projectShopNum = activity.getString(R.string.projectShopNum);
        }

        String requestType = "";
        if (isShopLogout) {
            requestType = "shoplogout";
        }

        String projectId = "";
        // Only a combination build sends a stored project id; every other build sends an empty
        // string.
        if (!"custom".equals(appType) && "combination".equals(appType)) {
            projectId =
                    String.valueOf(SPUtil.get(activity,"projectId",""));
        }

        requestParams.put("projectShopNum", projectShopNum);
        requestParams.put("projectId", projectId);
        requestParams.put("memberMail", memberMail);
        requestParams.put("memberPwd", memberPwd);
        requestParams.put("appType", appType);
        requestParams.put("requestType", requestType);
        ResponseHandler responseHandler = new ResponseHandler();
        RestClient.post(activity, "logout", requestParams, responseHandler);
    }

    /**
     * Reloads the tab bar for the app's own shop rather than the child shop, and only on success
     * drops the child-shop selection and restarts at the top screen.
     */
    private void intentToTopShop() {
        showLoadingDialog();
        String shopNum = activity.getString(R.string.projectShopNum);
        TableBarRequest tableBarRequest =
                new TableBarRequest(activity, shopNum, "", memberMail, memberPwd, appType);
        tableBarRequest.requestTableBar();
        tableBarRequest.requestInterface = new TableBarRequest.TableBarRequestInterface() {

            @Override public void onTableBarRequestSuccess() {
                dismissLoadingDialog();
                // With these keys gone, the summary branch of onItemClick no longer acts on
                // positions 1 and 2 until a child shop is chosen again.
                SPUtil.remove(activity, "summarychildshopnum");
                SPUtil.remove(activity, "inmylist");
                AppShopLogo.getInstance().recycleBitmap();
                Intent intent = new Intent(activity, TopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }

            @Override public void onTableBarRequestFailed() {
                dismissLoadingDialog();
                Toast.makeText(activity, activity.getString(R.string.net_error_message),
                        Toast.LENGTH_LONG).show();
            }

            // Both failure overloads give the same result: the dialog closes and the user stays on
            // the current screen with a network error message.
            @Override public void onTableBarRequestFailed(int statusCode, String content) {
                dismissLoadingDialog();
                Toast.makeText(activity, activity.getString(R.string.net_error_message),
                        Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Handles the logout response only by logging it; the user has already been sent to another
     * screen by then.
     */
    class ResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            LogUtil.i(TAG, "onFailurei" + statusCode + "s: " + responseString);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            LogUtil.i(TAG, "onSuccess");
        }
    }

    private void showLoadingDialog() {
        // If the helper returns null, nothing is shown, and dismissLoadingDialog then skips the
        // null field.
        loadingDialog = DialogUtil.createLoadingDialog(activity, "");
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Removes the selected child shop from the member's list, then flips the row label and the
     * "inmylist" flag so the next tap on position 2 takes the add path.
     */
    private void deleteChildShop(final TextView textView) {
        final String projectShopNum = (String) SPUtil.get(activity, "summarychildshopnum", "");
        RequestParams requestParams = getRequestParams();
        // The shop number itself becomes the parameter name with value "on"; a child shop "S01"
        // sends S01=on next to projectShopNum=S01 from getRequestParams.
        requestParams.put(projectShopNum, "on");
        RestClient.post(activity, "summary/mylist/delete", requestParams,
                new JsonResponseHandler() {
                    @Override
                    public void onFailure(JSONObject response) {
                        LogUtil.i(TAG, response.toString());
                        Toast.makeText(activity, activity.getString(R.string.shop_delete_faild),
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        LogUtil.i(TAG, "onSuccess");
                        textView.setText(R.string.addchildshop);
                        SPUtil.put(activity, "inmylist", "0");
                        Toast.makeText(activity, activity.getString(R.string.shop_delete_success),
                                Toast.LENGTH_LONG).show();
                        sendDeleteOrAddShopLog(false, projectShopNum);
                    }

                    // Transport or parse failures show the same failure message as a
                    // server-reported failure, but leave the label and flag unchanged.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(activity, activity.getString(R.string.shop_delete_faild),
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);
                        Toast.makeText(activity, activity.getString(R.string.shop_delete_faild),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Adds the selected child shop to the member's list; on success the row switches to its delete
     * label and "inmylist" becomes "1".
     */
    private void addChildShop(final TextView textView) {
        final String projectShopNum = (String) SPUtil.get(activity, "summarychildshopnum", "");
        RequestParams requestParams = getRequestParams();
        requestParams.put("branchProjectShopNum", projectShopNum);
        RestClient.post(activity, "summary/mylist/add", requestParams,
                new JsonResponseHandler() {
                    @Override
                    public void onFailure(JSONObject response) {
                        LogUtil.i(TAG, response.toString());
                        // optString yields an empty string when "msg" is absent, so a missing
                        // message falls through to the generic failure message instead of
                        // throwing.
                        String msg = response.optString("msg");
                        if (msg.equals("fallen")) {
                            Toast.makeText(activity,
                                    activity.getString(R.string.permission_denied),
                                    Toast.LENGTH_LONG).show();
                        } else if (msg.equals("added")) {
                            textView.setText(R.string.deletechildshop);
                            SPUtil.put(activity, "inmylist", "1");
                            Toast.makeText(activity, activity.getString(R.string.shop_add_success),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.shop_add_faild),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        LogUtil.i(TAG, "onSuccess");
                        textView.setText(R.string.deletechildshop);
                        SPUtil.put(activity, "inmylist", "1");
                        Toast.makeText(activity, activity.getString(R.string.shop_add_success),
                                Toast.LENGTH_LONG).show();
                        sendDeleteOrAddShopLog(true, projectShopNum);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);
                        Toast.makeText(activity, activity.getString(R.string.shop_add_faild),
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(activity, activity.getString(R.string.shop_add_faild),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Common base for the list requests. Here projectShopNum is the selected child shop, not the
     * app's own shop number used by logout.
     */
    private RequestParams getRequestParams() {
        String childprojectshopnum = (String) SPUtil.get(activity, "summarychildshopnum", "");
        RequestParams requestParams = new RequestParams();
        requestParams.put("projectShopNum", childprojectshopnum);
        requestParams.put("appType", appType);
        requestParams.put("memberMail", memberMail);
        requestParams.put("memberPwd", memberPwd);
        return requestParams;
    }

    /**
     * The add path sends log type "6030" and the delete path "6040"; both carry a "mylist" entry
     * such as "S01=on", the same pair the delete request posts.
     */
    private void sendDeleteOrAddShopLog(boolean isAdd, String projectShopNum) {
        String logType;
        if (isAdd) {
            logType = "6030";
        } else {
            logType = "6040";
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("mylist", projectShopNum + "=on");
        SendLogUtil.sendLog(activity, logType, map);
    }
}
