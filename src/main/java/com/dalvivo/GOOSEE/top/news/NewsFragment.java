/*
 * Shows a paged list of notices fetched from the "notice" endpoint and opens a detail screen when
 * a row is tapped. Every start and every pull-to-refresh sends a "new" request for the first page.
 * Pulling up for more sends an "old" request that carries a cursor taken from the last item
 * loaded. Responses go to the inner NewsResponseHandler, which uses the isLoad and isRefresh flags
 * to decide whether rows are appended or replace the list. It then turns the parsed rows into News
 * objects and hands the shared list to NewsViewAdapter.
 */
package com.dalvivo.GOOSEE.top.news;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.bean.NewsResponse;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.top.news.bean.News;
import com.dalvivo.GOOSEE.top.news.widget.NewsView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment implements NewsView.INewsViewListener {

    private static final String TAG = NewsFragment.class.getSimpleName();

    private View rootView;
    private Handler handler;
    private NewsViewAdapter adapter;
    protected AbsListView absListView;
    /**
     * Set just before an "old" request so the response is appended to the list; cleared once the
     * response or failure is handled.
     */
    private boolean isLoad;
    /**
     * Set before a "new" request so the response replaces the list; cleared the same way as
     * isLoad.
     */
    private boolean isRefresh;
    /**
     * Page counter sent with "old" requests; reset to 1 on every "new" request and increased only
     * after a full page of 20 arrives while loading more.
     */
    private int offset = 1;
    /**
     * The same list object is handed to the adapter, so changes to it show in the list after
     * notifyDataSetChanged.
     */
    private List<News> newsLists;
    /**
     * These three fields hold the time, number and type of the last loaded item; they form the
     * cursor for the next "old" request and stay null until a page has loaded.
     */
    private String lastNewsTime;
    private String lastNewsNum;
    private String lastNewsType;
    private AppApplication myAppApplication;

    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");

        // Posts the delayed refresh and load-more requests; its pending callbacks are removed in
        // onDestroy.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LogUtil.i(TAG, "onCreateView");
        // The root view, adapter and list are built only once and reused when the view is created
        // again, so the loaded rows survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news, null);
            absListView = (NewsView) rootView.findViewById(R.id.newsView);

            myAppApplication = (AppApplication) mActivity.getApplication();

            // The loading dialog appears at once, before onStart sends the first request, and each
            // request path dismisses it when it ends.
            dialog = DialogUtil.createLoadingDialog(mActivity, getString(R.string.newsview_data_loading));
            dialog.show();

            ((NewsView) absListView).setPullRefreshEnable(true);
            ((NewsView) absListView).setPullLoadEnable(true);
            ((NewsView) absListView).setNewsViewListener(this);

            newsLists = new ArrayList<News>();
            adapter = new NewsViewAdapter(mActivity);
            // Starting with a null list makes getCount return 0 until the first response arrives.
            adapter.setNewsViewData(null);

            absListView.setAdapter(adapter);

            setListBackgroundColor();

            setItemListener();
        }

        // A reused rootView may still be attached to its old container, and adding it to a new one
        // would fail while it still has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start reloads the first page as a refresh and clears the "no more data" state, so
        // the list replaces its rows instead of appending.
        isRefresh = true;
        offset = 1;
        ((NewsView) absListView).setLack(false);
        getDataFromServer("new");

        SkipHelper.getCacheNewDetail(myAppApplication, mActivity, projectShopNum, projectId);

        SendLogUtil.sendLog(mActivity, "3020", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a delayed refresh or load-more from sending a request after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void setItemListener() {
        absListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                News news = (News) parent.getItemAtPosition(position);
                // Rows that yield no News object are ignored.
                if (news != null) {
                    int contentNum = news.getNewsNum();
                    String type = news.getNewsType();
                    skipNewDetailActivity(type, String.valueOf(contentNum),
                            "NoticeList");
                }
            }
        });

    }

    private void skipNewDetailActivity(String contentType,
                                       String contentNum, String from) {
        Intent intent = NewsDetailActivity.getIntent(mActivity, contentType, contentNum, from, projectId, projectShopNum, projectShopNum);
        startActivity(intent);
    }

    /**
     * With no connection the loading dialog is dismissed, nothing is requested and the isLoad and
     * isRefresh flags are cleared, as at the end of any request.
     */
    private void getDataFromServer(String requestType) {

        if (!NetUtil.isConnected(mActivity)) {
            if (dialog != null) {
                dialog.dismiss();
            }
            isLoad = false;
            isRefresh = false;
            DialogUtil.showErrorDialog(mActivity, getString(R.string.net_offline_message));
            return;
        }
        if (dialog != null) {
            dialog.show();
        }

        // requestCnt of 20 is the page size that onSuccessResponse checks to decide whether more
        // pages exist.
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("memberMail", memberMail);
        params.put("appType", appType);
        params.put("projectId", projectId);
        params.put("memberPwd", memberPwd);
        params.put("requestType", requestType);
        params.put("requestCnt", "20");
        params.put("uuid", uuid);

        // Only "old" requests carry the paging cursor; before any page has loaded, the three
        // last-item values are still null.
        if (requestType.equals("old")) {
            params.put("offset", offset);
            params.put("updateDate", lastNewsTime);
            params.put("contentNum", lastNewsNum);
            params.put("contentType", lastNewsType);
        }

        NewsResponseHandler responseHandler = new NewsResponseHandler();
        // The handler is an inner class, so the callbacks write straight to this fragment's flags,
        // list and dialog.
        RestClient.post(mActivity, "notice", params, responseHandler);
    }

    /**
     * Stops both pull indicators; it runs right after the request is posted, without waiting for
     * the response.
     */
    private void onLoad() {
        ((NewsView) absListView).stopRefresh();
        ((NewsView) absListView).stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        // After a 500 ms delay, marks the request as a load-more so the response is appended, then
        // asks for the next "old" page.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isLoad = true;
                getDataFromServer("old");
                onLoad();
            }
        }, 500);

    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A refresh restarts paging at 1 and fetches the newest page, which replaces the
                // current list.
                offset = 1;
                isRefresh = true;
                getDataFromServer("new");
                onLoad();
            }
        }, 500);
    }


    private void setListBackgroundColor() {

        // The colour comes from the "color" preference, which each "ok" response overwrites with
        // its bgColor value.
        String color = String.valueOf(SPUtil.get(mActivity, "color", ""));
        if (color.equals("")) {
            color = "#FFFAF0";
        }
        try {
            absListView.setBackgroundColor(Color.parseColor(color.trim()));

        } catch (IllegalArgumentException e) {
            // A value that Color.parseColor cannot read leaves the background unchanged.
            e.printStackTrace();
        }
    }

    private class NewsResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // optString returns an empty string for a missing status, so such a response takes the
            // non-"ok" path without showing a message.
            String status = response.optString("status");

            // Any status other than "ok" ends the request: the dialog closes and the flags clear;
            // "ng" also shows its message.
            if (!status.equals("ok")) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                isLoad = false;
                isRefresh = false;
            }
            if (status.equals("ok")) {
                String bgColor = response.optString("bgColor");

                // The colour is stored even when bgColor is empty; setListBackgroundColor then
                // falls back to its default.
                SPUtil.put(mActivity, "color", bgColor);
                //设置内容
                onSuccessResponse(response);
            } else if (status.equals("ng")) {
                onFailureResponse(response);
            }
        }

        /**
         * Maps the "msg" field inside "info" to a specific dialog; any other message is only
         * logged.
         */
        private void onFailureResponse(JSONObject response) {
            LogUtil.e(TAG, "response ：" + response.toString());
            JSONObject info = response.optJSONObject("info");
            String msg = info.optString("msg");
            if (TextUtils.equals(msg, "noMember")) {
                DialogUtil.showNoMemberDialog(mActivity);
            } else if (TextUtils.equals(msg, "projectId")) {
                DialogUtil.showNoProjectIdDialog(mActivity,
                        getString(R.string.net_error_message));
            } else if (TextUtils.equals(msg, "noShop")) {
                DialogUtil.showNoShopDialog(mActivity, getString(R.string.no_shop));
            }
        }

        /**
         * 设置数据
         */
        private void onSuccessResponse(JSONObject response) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            /* =====================================通过gson转换为bean==========================================*/
            Gson gson = new Gson();
            Type type = new TypeToken<NewsResponse>() {
            }.getType();
            // Gson parses the whole JSON body into NewsResponse, and its info list holds the rows
            // of this page.
            NewsResponse bean = gson.fromJson(response.toString(), type);

            if (bean == null) {
                return;
            }

            List<NewsResponse.Info> infolist = bean.info;
            if (infolist != null && infolist.size() > 0) {
                // A short page means the server has nothing further, for example 12 rows sets the
                // lack state, while exactly 20 keeps pull-to-load enabled.
                if (infolist.size() < 20) {
                    ((NewsView) absListView).setLack(true);
                } else {
                    ((NewsView) absListView).setPullLoadEnable(true);
                }
                LogUtil.i(TAG, isLoad + " " + infolist.size());
                if (isLoad) {
                    // The page counter advances only after a full page, so offset 1 becomes 2
                    // after 20 rows, and a later page of 8 leaves it at 2.
                    if (infolist.size() == 20)
                        offset++;
                }
                if (isLoad) {
                    setData(infolist);
                    isLoad = false;
                }
                if (isRefresh) {
                    // createNewsLists appends to newsLists, so the list is emptied first to make a
                    // refresh replace the old rows.
                    newsLists.clear();
                    setData(infolist);
                    isRefresh = false;
                }
            } else {
                // With no rows returned, a list count that is a multiple of 20 (0, 20, 40) stays
                // shown; any other count, such as 35, gives the adapter null, so it shows no rows.
                if (newsLists.size() % 20 == 0) {
                    adapter.setNewsViewData(newsLists);
                } else {
                    adapter.setNewsViewData(null);
                }
                if (isLoad) {
                    ((NewsView) absListView).setLack(true);
                    isLoad = false;
                }
                isRefresh = false;
                adapter.notifyDataSetChanged();
            }
        }

        private void setData(List<NewsResponse.Info> infolist) {
            // createNewsLists adds the rows to newsLists and returns that same list, so the
            // adapter keeps pointing at the shared list.
            newsLists = createNewsLists(infolist);
            adapter.setNewsViewData(newsLists);

            // Applies the bgColor that onSuccess has just stored.
            setListBackgroundColor();

            adapter.notifyDataSetChanged();
            if (isLoad) {
                // After a load-more the list jumps to its last row so the newly added items come
                // into view.
                absListView.setSelection(adapter.getCount());
            }
        }

        /**
         * Converts each server row to a News object and appends it to newsLists. contentNum and
         * readFlag must be numeric strings, since Integer.parseInt throws NumberFormatException
         * otherwise.
         */
        private List<News> createNewsLists(List<NewsResponse.Info> infolist) {
            int infolistLength = infolist.size();
            for (int i = 0; i < infolistLength; i++) {
                News news = new News();
                news.setNewsNum(Integer.parseInt(infolist.get(i).contentNum));
                news.setNewsType(infolist.get(i).contentType);
                news.setNewsTime(infolist.get(i).contentTime);
                news.setNewsTitle(infolist.get(i).contentTitle);
                news.setRead(Integer.parseInt(infolist.get(i).readFlag));
                newsLists.add(news);
            }
            // The last row becomes the cursor for the next "old" request; the list is not empty
            // here because the caller checked that infolist has rows.
            News news = newsLists.get(newsLists.size() - 1);
            lastNewsTime = news.getNewsTime();
            lastNewsNum = String.valueOf(news.getNewsNum());
            lastNewsType = news.getNewsType();

            return newsLists;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject errorResponse) {

            super.onFailure(statusCode, headers, throwable, errorResponse);

            if (dialog != null) {
                dialog.dismiss();
            }
            isLoad = false;
            isRefresh = false;

            // Only a 503 status shows a dialog, which displays the error body; other statuses just
            // end the request quietly.
            if (statusCode == AppConstants.SERVER_ERROR_503) {
                DialogUtil.showServerErrDialog(mActivity, errorResponse.toString());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            // Non-JSON failures reset the dialog and flags without showing any message.
            super.onFailure(statusCode, headers, responseString, throwable);

            if (dialog != null) {
                dialog.dismiss();
            }
            isLoad = false;
            isRefresh = false;
        }
    }
}
