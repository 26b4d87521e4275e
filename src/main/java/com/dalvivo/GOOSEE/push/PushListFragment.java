/*
 * Shows the user's push notices as a paged, pull-to-refresh list and lets the user select and
 * delete them. Each fetch posts the credentials and page to push/lists. onSuccessResponse then
 * replaces the list on a refresh or appends to it on a load more, steered by the shared flags
 * isRefresh and isLoad and the page counter. The remove icon toggles a delete mode in which taps
 * fill deleteTreeMap instead of opening PushDetailActivity. Confirming posts the keys to
 * push/delete, and success reloads page 1. onStart reloads and may open a cached push or news
 * item.
 */
package com.dalvivo.GOOSEE.push;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.bean.PushListResponse;
import com.dalvivo.GOOSEE.bean.PushNumEvent;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.ColorUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.top.news.bean.CacheNews;
import com.dalvivo.GOOSEE.top.news.widget.NewsView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 推送列表
 */
public class PushListFragment extends BaseFragment implements
        NewsView.INewsViewListener {
    private static final String TAG = "PushListFragment";
    protected NewsView mListView;
    private PushListAdapter adapter;
    /**
     * Items gathered across all loaded pages. It is handed to the adapter and cleared on a
     * refresh.
     */
    private ArrayList<PushListResponse.Data> pushLists;
    /**
     * Rows selected in delete mode, keyed project_shop_num + "_" + num and mapped to the row view.
     * The same map is passed to the adapter.
     */
    private TreeMap<String, View> deleteTreeMap;
    /**
     * Next page to request. Every refresh resets it to 1, and it goes up only when a page comes
     * back with exactly 20 items.
     */
    private int page = 1;
    /**
     * isRefresh and isLoad are set before a fetch so onSuccessResponse knows whether to replace or
     * append. onFinishedLoad clears both.
     */
    private boolean isRefresh;
    private boolean isLoad;
    private Dialog loadingDialog;
    private LinearLayout rootLayout;
    /**
     * 删除按钮
     */
    private ImageView removeIV;
    private TextView pushListTitle;
    private TextView deleteTV;
    private RelativeLayout pushHeaderLayout;

    /**
     * True while in selection mode. The remove icon toggles it and refreshInitData resets it on
     * each refreshed response.
     */
    private boolean isDeleteList;

    /**
     * Kept across onCreateView calls so the views, adapter and listeners are built only once.
     */
    private View rootView;

    private AppApplication appApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the first call inflates and wires the views. Later calls return the same rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_push, null);

            appApplication = (AppApplication) mActivity.getApplication();
            initView();
            setOnClickListener();
            setDeleteBtnColor();
        }
        // A reused rootView may still be attached to its previous container. It is detached first,
        // because returning a view that already has a parent would make adding it fail with
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads page 1 as a refresh, so a successful reply also leaves delete mode
        // through refreshInitData.
        isRefresh = true;
        page = 1;
        getDataFromServer();
        // The remove icon sits in the activity's action bar, so it is set up again on each start
        // and hidden again in onStop.
        removeIV
                .setImageResource(R.drawable.title_remove_btn);
        removeIV.setVisibility(View.VISIBLE);
        removeIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isDeleteList = !isDeleteList;
                showPushlistOrDeletelist();
            }
        });
        /*有缓存的推送信息时进入推送详情*/
        String sumShopNum = (String) SPUtil.get(mActivity, "summarychildshopnum", "");
        String gooseeShopNum = (String) SPUtil.get(mActivity, "pregooseeshopnum", "");
        String nowshopNum = (String) SPUtil.get(mActivity, "premyapplishopnum", "");
        // A cached push opens its detail only when the matching stored shop number is empty.
        // Combination non-summary apps check pregooseeshopnum, custom non-summary apps check
        // premyapplishopnum, and custom summary apps check summarychildshopnum. In any other case
        // the cache is left in place.
        if (appApplication.getPushCacheInfo() != null) {
            if ("combination".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp) && TextUtils.isEmpty(gooseeShopNum)) {
                gotoDetail();
            } else if ("custom".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp) && TextUtils.isEmpty(nowshopNum)) {
                gotoDetail();
            } else if ("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp) && TextUtils.isEmpty(sumShopNum)) {
                gotoDetail();
            }
        }
        /*有缓存的新闻时跳转到对应的新闻详情*/
        gotoCacheNew();
        /*send Log */
        SendLogUtil.sendLog(mActivity, "3090", null);
    }

    @Override
    public void onStop() {
        super.onStop();
        removeIV.setVisibility(View.INVISIBLE);
    }

    /**
     * Acts only when the stored newstonewlogintype equals newstonewlogintype_push. It opens
     * NewsDetailActivity for the cached news, then clears the cache and both stored keys so the
     * jump happens once.
     */
    private void gotoCacheNew() {
        String isFromTopNews = (String) SPUtil.get(mActivity, "newstonewlogintype", "");
        if ("newstonewlogintype_push".equals(isFromTopNews)) {
            CacheNews cacheNews = appApplication.getCacheNews();
            Intent intent = NewsDetailActivity.getIntent(mActivity, cacheNews.getContentType(), cacheNews.getProjectShopNum(), "Push", cacheNews.getProjectId(), cacheNews.getContentNum(), projectShopNum);
            intent.putExtra("push_status", true);
            intent.putExtra("pushNum", cacheNews.getPushNum());
            intent.putExtra("INTENT_FROM_PUSHDETAIL", true);
            startActivity(intent);
            appApplication.setCacheNews(null);
            SPUtil.remove(mActivity, "fromtopshoppage");
            SPUtil.remove(mActivity, "newstonewlogintype");
        }
    }

    /*用缓存的推送信息打开推送详情*/
    private void gotoDetail() {
        // The cached push is cleared right after the detail starts, so later starts do not open it
        // again.
        Intent intent = new Intent(mActivity, PushDetailActivity.class);
        intent.putExtra("INTENT_PUSHLISTDATA", appApplication.getPushCacheInfo());
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        appApplication.setPushCacheInfo(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the list comes to the front, all of the app's shown notifications are
        // cancelled.
        clearAllNotification();
    }

    private void initView() {
        // The icon is looked up in the host activity's custom action bar view, so that custom view
        // must already be set when this fragment's view is created.
        removeIV = (ImageView) mActivity.getActionBar().getCustomView()
                .findViewById(R.id.delete_imageView);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.rootLayout);
        mListView = (NewsView) rootView.findViewById(R.id.pushList);
        loadingDialog = DialogUtil
                .createLoadingDialog(mActivity, getString(R.string.newsview_data_loading));
        removeIV.setVisibility(View.VISIBLE);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setNewsViewListener(this);
        /*add header*/
        RelativeLayout pushHeaderLayout = new RelativeLayout(mActivity);
        View header = LayoutInflater.from(mActivity).inflate(R.layout.pushlist_tittle,
                pushHeaderLayout);
        this.pushHeaderLayout = (RelativeLayout) header
                .findViewById(R.id.pushHeaderLayout);
        pushListTitle = (TextView) header.findViewById(R.id.pushListTittle);
        deleteTV = (TextView) header.findViewById(R.id.pushListDeleteTV);
        mListView.addHeaderView(header);
        pushLists = new ArrayList<>();
        // Keys sort in reverse string order. The comparison is lexical, not numeric, so "A_9"
        // comes before "A_10".
        deleteTreeMap = new TreeMap<>(new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                if (TextUtils.isEmpty(lhs) || TextUtils.isEmpty(rhs)) {
                    return 0;
                }
                return rhs.compareTo(lhs);
            }
        });
        adapter = new PushListAdapter(mActivity, deleteTreeMap);
        // The adapter starts with no data. The first successful response fills it.
        adapter.setPushLists(null);
        mListView.setAdapter(adapter);
    }

    private void clearAllNotification() {
        NotificationManager notificationManager = (NotificationManager) mActivity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private void setDeleteBtnColor() {
        // A stored btnColor overrides the default. If parsing throws, deleteBtnEnableColor keeps
        // its previous value (0 on the first call), and the disabled colour is still derived from
        // it.
        String btnColor = (String) SPUtil.get(mActivity, "btnColor", "");
        try {
            deleteBtnEnableColor = Color.parseColor(TextUtils.isEmpty(btnColor) ? "#cea15c" : btnColor);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        deleteBtnDisableColor = ColorUtil.changeColorAlpha(
                deleteBtnEnableColor, 178);
        deleteTV.setBackgroundColor(deleteBtnDisableColor);
    }

    private int deleteBtnEnableColor;
    private int deleteBtnDisableColor;

    private void setOnClickListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows that carry no Data item are ignored.
                PushListResponse.Data pushListData = (PushListResponse.Data) parent
                        .getItemAtPosition(position);
                if (pushListData == null) {
                    return;
                }
                handleItemClick(pushListData, view);
            }
        });
        deleteTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeletePushDialog(getString(R.string.delete_select_push));
            }
        });
    }

    /**
     * In delete mode a tap toggles the row's selection and check image. The delete button is then
     * enabled only while at least one key is selected. Outside delete mode the tap opens the
     * item's detail.
     */
    private void handleItemClick(PushListResponse.Data pushListData,
                                     View convertView) {
        if (isDeleteList) {
            ImageView selectIV = (ImageView) convertView
                    .findViewById(R.id.selectIV);
            // The key joins the shop number and the item number, e.g. "100_7". getCheckedData
            // sends these keys as the list of items to delete.
            String key = pushListData.project_shop_num + "_" + pushListData.num;
            if (deleteTreeMap.containsKey(key)) {
                selectIV.setImageResource(R.drawable.push_disabled);
                deleteTreeMap.remove(key);
            } else {
                selectIV.setImageResource(R.drawable.push_select);
                deleteTreeMap.put(key, convertView);
            }
            if (deleteTreeMap.isEmpty()) {
                deleteTV.setBackgroundColor(deleteBtnDisableColor);
                deleteTV.setEnabled(false);
            } else {
                deleteTV.setBackgroundColor(deleteBtnEnableColor);
                deleteTV.setEnabled(true);
            }
        } else {
            Intent intent = new Intent(mActivity, PushDetailActivity.class);
            intent.putExtra("INTENT_PUSHLISTDATA", pushListData);
            startActivity(intent);
            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * 显示推送列表或者删除列表
     */
    private void showPushlistOrDeletelist() {
        // Entering delete mode shows the delete button in its disabled colour. Leaving it clears
        // all selections, so the next entry starts empty.
        if (isDeleteList) {
            adapter.isDeleteList = true;
            removeIV
                    .setImageResource(R.drawable.btn_remove_select);
            deleteTV.setVisibility(View.VISIBLE);
            pushListTitle.setVisibility(View.GONE);
            pushHeaderLayout.setBackgroundResource(R.color.transparent);
            deleteTV.setBackgroundColor(deleteBtnDisableColor);
        } else {
            adapter.isDeleteList = false;
            removeIV
                    .setImageResource(R.drawable.title_remove_btn);
            deleteTV.setVisibility(View.GONE);
            pushListTitle.setVisibility(View.VISIBLE);
            pushHeaderLayout.setBackgroundResource(R.color.push_header_bg);
            clearDeleteTreeMap();
        }
        // Redraws the rows so they match the new adapter mode.
        adapter.notifyDataSetChanged();
    }

    private void clearDeleteTreeMap() {
        if (deleteTreeMap != null) {
            deleteTreeMap.clear();
        }
    }

    /*
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // page is left as is. It already holds the next page, advanced when the previous full page
        // arrived.
        isLoad = true;
        getDataFromServer();
    }

    /*
     * 刷新
     */
    @Override
    public void onRefresh() {
        page = 1;
        isRefresh = true;
        getDataFromServer();
    }

    private void onFinishedLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // the request has ended, whatever its result, so its flags clear too
        isLoad = false;
        isRefresh = false;
    }

    private void getDataFromServer() {
        // With no connection, checkNetWork stops the pull indicators and shows an error, and no
        // request is sent.
        if (!checkNetWork()) {
            return;
        }
        showLoadingDialog();
        RequestParams params = new RequestParams();
        params.put("projectShopNum", getString(R.string.projectShopNum));
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        // This page size must match the 20 that onSuccessResponse uses to decide whether more
        // pages exist.
        params.put("perPage", "20");
        params.put("page", page);
        PushListResponseHandler handler = new PushListResponseHandler();
        RestClient.post(mActivity, "push/lists", params, handler);
    }

    private class PushListResponseHandler extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            LogUtil.i("TAG", response.toString());
            dismissLoadingDialog();
            String status = response.optString("status");
            JSONObject info = response.optJSONObject("info");
            // A status other than ok or ng changes neither the list nor the UI, but onFinishedLoad
            // still runs.
            if (status.equals("ok")) {
                response.optJSONObject("color");
                onSuccessResponse(info);
            } else if (status.equals("ng")) {
                onFailureResponse(info);
            }
            // Must run after onSuccessResponse, which relies on isRefresh and isLoad still being
            // set.
            onFinishedLoad();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Clears the pull indicators and flags, and leaves the list unchanged.
            onFinishedLoad();
            dismissLoadingDialog();
            // Only a 503 shows the server error dialog with the response body. Other codes are
            // just logged.
            if (statusCode == AppConstants.SERVER_ERROR_503) {
                DialogUtil.showServerErrDialog(mActivity,
                        errorResponse.toString());
            }
            LogUtil.i(TAG, "statusCode1" + statusCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String errorResponse, Throwable throwable) {
            super.onFailure(statusCode, headers, errorResponse, throwable);
            onFinishedLoad();
            dismissLoadingDialog();
            LogUtil.i(TAG, "statusCode3" + statusCode);
        }

    }

    private void onSuccessResponse(JSONObject response) {
        ArrayList<PushListResponse.Data> newPushLists = parseResponseJson(response);
        if (newPushLists == null) {
            return;
        }
        // On a refresh, delete mode is reset before the list changes.
        if (isRefresh) {
            refreshInitData();
        }
        int size = newPushLists.size();
        if (size == 0) {
            // With an empty page the current list stays shown only when its size is a multiple of
            // 20, including 0; e.g. 40 items are kept, 35 give the adapter null. An empty refresh
            // empties the list.
            if (isRefresh) {
                pushLists.clear();
            }
            if (pushLists.size() % 20 == 0) {
                adapter.setPushLists(pushLists);
            } else {
                adapter.setPushLists(null);
            }
            if (isLoad) {
                mListView.setLack(true);
                isLoad = false;
            }
            adapter.notifyDataSetChanged();
            return;
        }
        // A short page means no more pages follow, so the list gets setLack(true).
        if (size < 20) {
            mListView.setLack(true);
        }
        // Only a full page moves page on. For example, 20 items on page 1 move it to 2, while 12
        // items leave it at 1.
        if (size == 20) {
            page++;
        }
        if (isLoad) {
            appendPushLists(newPushLists);
            isLoad = false;
        }
        // A refresh replaces the whole list with the new page.
        if (isRefresh) {
            pushLists.clear();
            appendPushLists(newPushLists);
            isRefresh = false;
        }
    }

    /**
     * Puts the UI back into normal list mode, as the off branch of showPushlistOrDeletelist does,
     * and also disables the delete button.
     */
    private void refreshInitData() {
        isDeleteList = false;
        adapter.isDeleteList = false;
        deleteTV.setEnabled(false);
        clearDeleteTreeMap();
        pushListTitle.setVisibility(View.VISIBLE);
        deleteTV.setVisibility(View.GONE);
        removeIV.setImageResource(R.drawable.title_remove_btn);
        deleteTV.setBackgroundColor(deleteBtnDisableColor);
    }

    /**
     * A msg of noMember or noShop each gets its own dialog. Anything else shows a generic network
     * error toast. The delete handler reuses this method too.
     */
    private void onFailureResponse(JSONObject response) {
        String msg = response.optString("msg");
        if (TextUtils.equals(msg, "noMember")) {
            DialogUtil.showNoMemberDialog(mActivity);

        } else if (TextUtils.equals(msg, "noShop")) {
            DialogUtil.showNoShopDialog(mActivity,getString(R.string.no_shop));
        } else {
            Toast.makeText(mActivity, getString(R.string.net_error_message),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void appendPushLists(ArrayList<PushListResponse.Data> newPushLists) {
        int size = newPushLists.size();
        for (int i = 0; i < size; i++) {
            pushLists.add(newPushLists.get(i));
        }
        adapter.setPushLists(pushLists);
        adapter.notifyDataSetChanged();
        // After a load more, jumps to the last row so the newly appended items come into view.
        if (isLoad) {
            mListView.setSelection(adapter.getCount());
        }
    }

    /**
     * Gson maps info's JSON onto PushListResponse. A null result makes onSuccessResponse return
     * early, and onFinishedLoad then resets the flags.
     */
    private ArrayList<PushListResponse.Data> parseResponseJson(JSONObject info) {
        LogUtil.i("TAG", "jsonInfo" + info.toString());
        Gson gson = new Gson();
        Type type = new TypeToken<PushListResponse>() {
        }.getType();
        PushListResponse pushListResponse = gson.fromJson(info.toString(),
                type);
        if (pushListResponse == null) {
            return null;
        }
        // The unread/total title changes only on refresh responses.
        if (isRefresh) {
            setPushListTitle(pushListResponse);
        }
        return pushListResponse.data;
    }

    private void setPushListTitle(PushListResponse pushListResponse) {
        String notRead = pushListResponse.not_read;
        String quantity = pushListResponse.quantity;
        // The title is the is_not_read string followed by, e.g., "3 / 12" for not_read "3" and
        // quantity "12".
        String title = getString(R.string.is_not_read) + notRead + " / "
                + quantity;
        pushListTitle.setText(title);

        // Integer.parseInt throws on a null or non-numeric not_read. The value is stored as
        // PushBadgerNum, and a PushNumEvent is posted on the default EventBus.
        SPUtil.put(mActivity, "PushBadgerNum", Integer.parseInt(notRead));
        EventBus.getDefault().post(new PushNumEvent());

    }

    /**
     * Does nothing when no key is selected or there is no connection.
     */
    private void deleteCheckedData() {
        String checkedData = getCheckedData();
        if (TextUtils.isEmpty(checkedData)) {
            return;
        }
        if (!checkNetWork()) {
            return;
        }
        showLoadingDialog();
        LogUtil.i(TAG, "deleteData : " + checkedData);
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        // The comma-joined keys from getCheckedData, e.g. "S2_5,S1_9".
        params.put("deleteData", checkedData);
        DeleteJsonHttpResponseHandler handler = new DeleteJsonHttpResponseHandler();
        RestClient.post(mActivity, "push/delete", params, handler);
    }

    class DeleteJsonHttpResponseHandler extends JsonHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            LogUtil.i(TAG, "delete onFailure :" + statusCode);
            dismissLoadingDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.i(TAG, "delete onFailure :" + statusCode);
            dismissLoadingDialog();
            if (statusCode == AppConstants.SERVER_ERROR_503) {
                DialogUtil.showServerErrDialog(mActivity,
                        errorResponse.toString());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            dismissLoadingDialog();
            LogUtil.i(TAG, "delete onSuccess" + response.toString());
            String status = response.optString("status");
            // On ok the list reloads from page 1, which also leaves delete mode. On ng the list's
            // error handling is reused.
            if (TextUtils.equals(status, "ok")) {
                deleteDataSuccess();
            } else if (TextUtils.equals(status, "ng")) {
                JSONObject info = response.optJSONObject("info");
                onFailureResponse(info);
            }
        }

    }

    private void deleteDataSuccess() {
        isRefresh = true;
        page = 1;
        getDataFromServer();
    }

    /**
     * Joins the keys in the map's order with commas and removes the trailing comma. For example,
     * {A_9, A_10} gives "A_9,A_10". Returns null when nothing is selected.
     */
    private String getCheckedData() {
        String checkedData = null;
        if (deleteTreeMap == null || deleteTreeMap.size() == 0) {
            return checkedData;
        }
        Set<String> keys = deleteTreeMap.keySet();
        Iterator<String> ite = keys.iterator();
        String key;

        StringBuffer buffer = new StringBuffer();
        while (ite.hasNext()) {
            key = ite.next();
            buffer.append(key).append(",");
        }
        buffer = buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    /**
     * When offline, it also ends any running pull indicator and clears the request flags through
     * onFinishedLoad, so the list is not left in a loading state.
     */
    private boolean checkNetWork() {
        if (!NetUtil.isConnected(mActivity)) {

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            onFinishedLoad();

            DialogUtil.showErrorDialog(mActivity,
                    getString(R.string.net_offline_message));
            return false;
        }
        return true;
    }

    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it is not left showing after the fragment is destroyed.
        dismissLoadingDialog();
    }

    private void showDeletePushDialog(String message) {
        // dialog is inherited. Any earlier confirmation is dismissed first, so only one is ever
        // shown.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteCheckedData();
                        // Runs as soon as the request is sent, whatever its result. It resets the
                        // lack state that an earlier short page set.
                        mListView.setLack(false);
                    }
                });
        builder.setNegativeButton(R.string.dialog_no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
