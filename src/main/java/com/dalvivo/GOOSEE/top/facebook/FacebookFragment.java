/*
 * Loads a page into FacebookWebView whose URL comes from a server call. request posts to the
 * "timeline" endpoint, and FaceBookTimeLineResponse then either loads the returned url or shows an
 * error page or dialog. The back and forward arrows appear only after a URL loads, and hideKey
 * hides them on each failure path and on web view errors. rootView is kept between onCreateView
 * calls, so inflation, injection and listener setup happen once per fragment instance.
 */
package com.dalvivo.GOOSEE.top.facebook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.JsonResponse;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFragment extends WebViewFragment implements
		FacebookWebView.OnRefreshListener {

	private View rootView;
	private ImageView refreshImageView;
	@ViewInject(R.id.map_webView)
	private FacebookWebView facebookWebView;
	@ViewInject(R.id.map_back)
	private ImageView map_back;
	@ViewInject(R.id.map_forword)
	private ImageView map_forword;
	private String mProjectId;
	private String mProjectShopNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Only the first call inflates and injects; later calls reuse the cached view and its
		// fields.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_facebook, null);
			ViewUtil.inject(this, rootView);
			getParameters();
			initView(rootView);
		}
		// A view can have only one parent, so the cached view is detached from its old container
		// before being returned; re-adding it while still attached would throw.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void getParameters() {
		// Set by FacebookActivity.addFragment; a fragment created without arguments gets null here
		// and the next line throws.
		Bundle bundle = getArguments();
		mProjectId = bundle.getString("projectId");
		mProjectShopNum = bundle.getString("projectShopNum");
	}

	private void initView(View rootView) {
		// Looks up the same id that ViewUtil.inject filled, so the field holds the same view
		// either way.
		facebookWebView = (FacebookWebView) rootView
				.findViewById(R.id.map_webView);
		facebookWebView.setWebViewClient(new CustomWebViewClient());
		// Makes the web view's own 404 and 408 refresh buttons call back into request.
		facebookWebView.setOnRefreshListener(this);
		refreshImageView = (ImageView) rootView.findViewById(R.id.refresh_imageView);
		refreshImageView.setVisibility(View.VISIBLE);
		refreshImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request();
			}
		});

	}

	/**
	 * 请求数据
	 */
	@Override
	public void request() {
		// This runs on every onStart, from the refresh icon, and from the web view's refresh
		// buttons through OnRefreshListener.
		facebookWebView.showWebView();
		RequestParams params = new RequestParams();
		params.put("projectShopNum", projectShopNum);
		params.put("projectId", projectId);
		params.put("appType", appType);
		JsonResponse jsonResponse = new FaceBookTimeLineResponse();
		// The reply arrives asynchronously in FaceBookTimeLineResponse; nothing after this line
		// waits for it.
		RestClient.post(mActivity, "timeline", params, jsonResponse);
	}

	/**
	 * Returns null when "url" is absent, and onSuccess treats that the same as an empty string.
	 */
	private String getLoadUrl(JSONObject json) {
		try {
			return json.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private class CustomWebViewClient extends BaseWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the web view load every link itself instead of handing it to
			// another app.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Arrows are hidden on any load error; only 503 uses the view's own error page, and
			// other codes fall through to BaseWebViewClient.
			hideKey();
			if (errorCode == AppConstants.SERVER_ERROR_503) {
				facebookWebView.showErrorPage(errorCode, description);
			} else {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}
	}

	@Override
	public void onStart() {
		// When offline the arrows are hidden first, but request still runs.
		if (!NetUtil.isConnected(mActivity))
			hideKey();
		SendLogUtil.sendLog(mActivity, "3040", null);
		// Hands the web view to the base class before request starts loading into it.
		setWebView(facebookWebView);
		request();
		super.onStart();
	}

	/**
	 * JSON 返回体
	 * 
	 * 
	 */
	private class FaceBookTimeLineResponse extends JsonResponse {

		@Override
		public void onFailure(JSONObject json) {
			super.onFailure(json);
			String msg = null;
			// A null body leaves msg null, and TextUtils.equals("noMember", null) is false, so the
			// final branch shows the 404 page.
			if (json != null) {
				msg = json.optString("msg");
			}
			if (TextUtils.equals("noMember", msg)) {
				DialogUtil.showNoMemberDialog(mActivity);
			} else if (TextUtils.equals("projectId", msg)) {
				DialogUtil.showNoProjectIdDialog(mActivity,
						getString(R.string.net_error_message));

			} else if (TextUtils.equals("noShop", msg)) {
				DialogUtil.showNoShopDialog(mActivity,
						getString(R.string.no_shop));

			} else {
				facebookWebView.showErrorPage(AppConstants.SERVER_ERROR_404, "");
			}
			hideKey();
		}

		@Override
		public void onSuccess(JSONObject json) {
			super.onSuccess(json);
			LogUtil.i("Facebook", "onSuccess" + json.toString());
			String url = getLoadUrl(json);
			// Both null and "" count as empty, so a reply with no usable url shows the 404 page
			// instead of loading.
			if (!TextUtils.isEmpty(url)) {
				facebookWebView.loadUrl(url);
				// The only place the arrows become visible, after a URL has been handed to the web
				// view.
				map_forword.setVisibility(View.VISIBLE);
				map_back.setVisibility(View.VISIBLE);
			} else {
				facebookWebView.showErrorPage(AppConstants.SERVER_ERROR_404, "");
				hideKey();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			// The HTTP status code itself decides which error page the view shows.
			facebookWebView.showErrorPage(statusCode, responseString);
			hideKey();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A missing error body becomes "" so showErrorPage always gets a string.
			String errorResString = errorResponse != null ? errorResponse
					.toString() : "";
			facebookWebView.showErrorPage(statusCode, errorResString);
			hideKey();
		}
	}

	private void hideKey() {
		// INVISIBLE keeps the arrows' layout space, so the bar does not shift when they reappear.
		map_forword.setVisibility(View.INVISIBLE);
		map_back.setVisibility(View.INVISIBLE);
	}

	/**
	 * Bound to the map_back view through the OnClick annotation instead of a setOnClickListener
	 * call.
	 */
	@OnClick(R.id.map_back)
	public void webBack(View v) {
		facebookWebView.goBack();
	}

	@OnClick(R.id.map_forword)
	public void webForward(View v) {
		facebookWebView.goForward();

	}
}
