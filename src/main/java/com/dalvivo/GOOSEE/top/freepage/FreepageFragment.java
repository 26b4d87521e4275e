/*
 * Loads the freepage list from summary/freepage in pages of 20 and shows it through a
 * FreepageAdapter in a NewsView with pull refresh and load-more. onRefresh resets to page 1 and
 * onLoadMore keeps the current page. Each sets its flag and posts the request. On status ok,
 * FreepageResponseHandler stores the server colours and passes info to onSuccessResponse, which
 * uses the flags to replace or append entries. onFinishedLoad then stops both spinners and clears
 * the flags. Each start refreshes, and tapping an entry opens FreepageDetailActivity for it.
 */
package com.dalvivo.GOOSEE.top.freepage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.FreepageResponse;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.news.widget.NewsView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class FreepageFragment extends BaseFragment implements
		NewsView.INewsViewListener {

	private static final String TAG = "FreepageFragment";

	protected NewsView mListView;

	private View rootView;

	private Dialog loadingDialog;

	private FreepageAdapter adapter;

	/**
	 * Page number sent with each request, starting at 1. onRefresh resets it, and
	 * onSuccessResponse increments it only after a full page of 20.
	 */
	private int page = 1;

	/**
	 * The adapter is handed this same list, so clearing or adding to it changes the list shown
	 * after notifyDataSetChanged.
	 */
	private ArrayList<FreepageResponse.Data> freepageLists;

	/**
	 * This flag and isLoad tell onSuccessResponse whether to replace or append; both are cleared
	 * once handled and again in onFinishedLoad.
	 */
	private boolean isRefresh;

	private boolean isLoad;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflation and setup happen only once. Later calls first detach the same rootView from
		// its old parent, since adding a view that already has a parent throws.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_freepage, null);
			init();
			setListBackgroundColor();
			setOnClickListener();
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		mListView.setLack(false);
		// Each start resets setLack to false and reloads from page 1.
		onRefresh();

		// 打点 3060
		SendLogUtil.sendLog(mActivity, "3060", null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissLoadingDialog();
	}

	private void init() {
		mListView = (NewsView) rootView.findViewById(R.id.newsFreepage);
		// 刷新控制
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		// 设置数据加载监听器
		mListView.setNewsViewListener(this);

		loadingDialog = DialogUtil.createLoadingDialog(mActivity,
				getString(R.string.newsview_data_loading));

		adapter = new FreepageAdapter(mActivity);

		freepageLists = new ArrayList<FreepageResponse.Data>();

		// Starts with no list, so nothing shows until the first response hands the adapter
		// freepageLists.
		adapter.setFreepageLists(null);
		mListView.setAdapter(adapter);
	}

	private void setOnClickListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                FreepageResponse.Data freepageData = (FreepageResponse.Data) parent
                        .getItemAtPosition(position);
                Intent intent = new Intent(mActivity,
                        FreepageDetailActivity.class);
                intent.putExtra("INTENT_FROM_PREVIOUS", "Freepagelist");
                intent.putExtra("freepageNum", freepageData.num);
                startActivity(intent);
            }
        });
    }

	@Override
	public void onRefresh() {
		page = 1;
		isRefresh = true;
		getDataFromServer();
	}

	@Override
	public void onLoadMore() {
		isLoad = true;
		getDataFromServer();
	}

	/**
	 * 停止刷新: the request has ended, whatever its result, so its flags clear too
	 */
	private void onFinishedLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		isLoad = false;
		isRefresh = false;
	}

	private void getDataFromServer() {
		// When offline the request is skipped, and checkNetWork itself hides the dialog, stops the
		// spinners and shows the offline dialog.
		if (!checkNetWork()) {
			return;
		}
		showLoadingDialog();
		RequestParams params = new RequestParams();
		params.put("projectShopNum", projectShopNum);
		params.put("memberMail", memberMail);
		params.put("memberPwd", memberPwd);
		params.put("uuid", uuid);
		params.put("appType", appType);
		// The value 20 here matches the size checks in onSuccessResponse, so change them together.
		params.put("perPage", "20");
		params.put("page", page);
		String url = "summary/freepage";
		FreepageResponseHandler responseHandler = new FreepageResponseHandler();
		RestClient.post(mActivity, url, params, responseHandler);
	}

	/**
	 * Stores bg and button under color and btnColor only when they are non-empty, then repaints
	 * the list from the stored colour, so an empty bg keeps the earlier colour.
	 */
	public void parseJsonColor(JSONObject jsonColor) {
		String bg = jsonColor.optString("bg");
		String button = jsonColor.optString("button");
		if (!TextUtils.isEmpty(bg)) {
			SPUtil.put(mActivity, "color", bg);
		}
		if (!TextUtils.isEmpty(button)) {
			SPUtil.put(mActivity, "btnColor", button);
		}
		setListBackgroundColor();
	}

	private void onSuccessResponse(JSONObject jsonInfo) {
		ArrayList<FreepageResponse.Data> freepageList = parseResponseJson(jsonInfo);

		// A null result, such as info parsed to a response whose data is null, changes nothing
		// here; onFinishedLoad still clears the flags afterwards.
		if (freepageList == null) {
			return;
		}

		int size = freepageList.size();
		// On an empty page, the loaded list stays shown only if its size is a multiple of 20 (0,
		// 20, 40). With 35 loaded, for example, the adapter gets null and shows nothing. An empty
		// refresh empties the list.
		if (size == 0) {
			if (isRefresh) {
				freepageLists.clear();
			}
			if (freepageLists.size() % 20 == 0) {
				adapter.setFreepageLists(freepageLists);
			} else {
				adapter.setFreepageLists(null);
			}

			if (isLoad) {
				mListView.setLack(true);
				isLoad = false;
			}
			adapter.notifyDataSetChanged();
			return;
		}
		// A page shorter than 20 calls setLack(true) on the list. A full page advances page, so
		// the next load-more asks for the following page.
		if (size < 20) {
			mListView.setLack(true);
		}

		if (size == 20) {
			page++;
		}

		if (isLoad) {
			setFreepageLists(freepageList);
			isLoad = false;
		}

		// A refresh clears the old entries before appending, so only page 1 remains; a load-more
		// appends to what is already there.
		if (isRefresh) {
			freepageLists.clear();
			setFreepageLists(freepageList);
			isRefresh = false;
		}
	}

	private void onFailureResponse(JSONObject jsonInfo) {
		String errorCode = jsonInfo.optString("msg");
		if (TextUtils.equals(errorCode, "noMember")) {
			DialogUtil.showNoMemberDialog(mActivity);
		} else {
			Toast.makeText(mActivity, getString(R.string.net_error_message),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Appends the entries one by one to freepageLists and hands that list to the adapter. On a
	 * load-more, isLoad is still true here, so the list moves to position getCount(); on a refresh
	 * the position is kept.
	 */
	private void setFreepageLists(ArrayList<FreepageResponse.Data> freepageList) {
		for (int i = 0, j = freepageList.size(); i < j; i++) {
			freepageLists.add(freepageList.get(i));
		}
		adapter.setFreepageLists(freepageLists);
		adapter.notifyDataSetChanged();
		if (isLoad) {
			mListView.setSelection(adapter.getCount());
		}
	}

	/***
	 * 对获得的jsonInfo解析生成对应实例对象
	 */
	private ArrayList<FreepageResponse.Data> parseResponseJson(JSONObject jsonInfo) {
		LogUtil.i("TAG", "jsonInfo" + jsonInfo.toString());
		Gson gson = new Gson();
		Type type = new TypeToken<FreepageResponse>() {
		}.getType();
		FreepageResponse freepageResponse = gson.fromJson(jsonInfo.toString(),
				type);
		if (freepageResponse == null) {
			return null;
		}
		return freepageResponse.data;
	}

	/**
	 * 判断网络状况
	 */
	private boolean checkNetWork() {
		// Ends the refresh state even though no request is sent, so the spinners of a pull that
		// just started stop.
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

	/**
	 * 显示正在加载对话框
	 */
	private void showLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	/**
	 * 隐藏正在加载对话框
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private class FreepageResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject jsonObject) {
			// Hides the dialog, then acts on status. ok stores colours and handles info, ng shows
			// the error by its msg, and any other status goes straight to onFinishedLoad.
			super.onSuccess(statusCode, headers, jsonObject);
			LogUtil.i("TAG", jsonObject.toString());
			dismissLoadingDialog();

			String status = jsonObject.optString("status");
			JSONObject objectInfo = jsonObject.optJSONObject("info");
			if (status.equals("ok")) {
				JSONObject jsonColor = jsonObject.optJSONObject("color");
				parseJsonColor(jsonColor);
				onSuccessResponse(objectInfo);
			} else if (status.equals("ng")) {
				onFailureResponse(objectInfo);
			}
			onFinishedLoad();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONObject jsonObject) {
			super.onFailure(statusCode, headers, throwable, jsonObject);
			onFinishedLoad();
			dismissLoadingDialog();
			// Only a 503 shows the server-error dialog, with the response body as its text; other
			// failures just end the load and log the code.
			if (statusCode == AppConstants.SERVER_ERROR_503) {
				DialogUtil.showServerErrDialog(mActivity,
						jsonObject.toString());
			}
			LogUtil.i("TAG", "statusCode1" + statusCode);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// This variant receives the body as a string; it only stops the spinners, hides the
			// dialog and logs the status code.
			super.onFailure(statusCode, headers, responseString, throwable);
			onFinishedLoad();
			dismissLoadingDialog();
			LogUtil.i("TAG", "statusCode3" + statusCode);
		}
	}

	private void setListBackgroundColor() {
		// Falls back to #FFFAF0 when no colour is stored. A value that Color.parseColor rejects
		// leaves the background as it was.
		String bgColor = String.valueOf(SPUtil.get(mActivity, "color", ""));
		if (bgColor.equals("")) {
			bgColor = "#FFFAF0";
		}
		try {
			mListView.setBackgroundColor(Color.parseColor(bgColor.trim()));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

}
