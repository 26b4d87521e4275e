/*
 * Shows one freepage in a web view and routes taps on its links. onCreate reads the intent extras,
 * then posts summary/freepage/<number> with the member's credentials through a TextResponse given
 * the web view, then sends log 4060; failures are answered by their msg code. Search links open
 * SearchResultActivity and save their URL, which onStart reopens while it stays stored. Back
 * either finishes this screen or restarts TopActivity.
 */
package com.dalvivo.GOOSEE.top.freepage;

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
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.shopsearch.SearchResultActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class FreepageDetailActivity extends BaseActivity implements
		CustomWebView.RefreshWebViewInt {

	private static final String TAG = FreepageDetailActivity.class
			.getSimpleName();

	private String previous; // 前一个页面的标志

	private CustomWebView customWebView;

	private String freepageNum;

	private boolean isFromChildShop;

	private boolean hasFreepage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freepage_detail);
		initActionbar();
		initDrawerLayout();
		initView();
		// Must run before getFreepageDetail and sendLog, which read the freepageNum and previous
		// fields it fills.
		getParameters();
		getFreepageDetail();
		sendLog();

	}

	@Override
	protected void onStart() {
		super.onStart();
		initSummaryChildMyListAdd();

		// openShopListActivity saves the search URL under this key. While the key holds a
		// non-empty value, each start of this screen opens the results again with that URL.
		String freepageSearchUrl = (String) SPUtil.get(this,
				"FREEPAGE_SEARCHRESULT_PARAME_URL", "");
		if (!TextUtils.isEmpty(freepageSearchUrl)) {
			openShopListActivity(freepageSearchUrl);
		}
	}

	/**
	 * 打点
	 */
	private void sendLog() {
		HashMap<String, String> mapLog = new HashMap<String, String>();
		mapLog.put("freepageNum", freepageNum);
		// previous is added only when the caller passed INTENT_FROM_PREVIOUS; freepageNum is added
		// even when it is null.
		if (!TextUtils.isEmpty(previous)) {
			mapLog.put("previous", previous);
		}
		SendLogUtil.sendLog(FreepageDetailActivity.this, "4060", mapLog);
	}

	private void initView() {
		customWebView = (CustomWebView) findViewById(R.id.freepageDetail);
		customWebView.setWebViewClient(new CustomWebViewClient());
		// Lets the web view ask for a reload through refreshWebView, which posts the detail
		// request again.
		customWebView.refreshWebViewInt = this;
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(getString(R.string.freepage_page));
		backTV.setVisibility(View.VISIBLE);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}

	private void getParameters() {
		Intent intent = getIntent();
		freepageNum = intent.getStringExtra("freepageNum");
		// A missing flag defaults to false, and with it false back simply finishes this screen.
		isFromChildShop = intent.getBooleanExtra("INTENT_FROM_CHILD_SHOP",
				false);
		hasFreepage = intent.getBooleanExtra("HASFREEPAGE", false);
		previous = intent.getStringExtra("INTENT_FROM_PREVIOUS");
	}

	private void getFreepageDetail() {
		RequestParams params = new RequestParams();
		params.put("projectShopNum", projectShopNum);
		params.put("appType", appType);
		params.put("memberMail", memberMail);
		params.put("memberPwd", memberPwd);
		params.put("uuid", uuid);
		// Example: number 12 gives summary/freepage/12. The inherited shop number, app type and
		// credentials go as parameters.
		String url = "summary/freepage/" + freepageNum;
		RestClient.post(this, url, params, new TextResponse(customWebView) {
			@Override
			public void onFailure(JSONObject jsonInfo) {
				super.onFailure(jsonInfo);
				// server and noPermission share the content-not-found dialog but show different
				// messages; any other or missing msg gives the network-error toast.
				String errorCode = jsonInfo.optString("msg");
				if (TextUtils.equals(errorCode, "noMember")) {
					DialogUtil.showNoMemberDialog(FreepageDetailActivity.this);
				} else if (TextUtils.equals(errorCode, "server")) {
					DialogUtil.showContentNotFoundDialog(
							FreepageDetailActivity.this,
							getString(R.string.content_not_found_msg));
				} else if (TextUtils.equals(errorCode, "noPermission")) {
					DialogUtil.showContentNotFoundDialog(
							FreepageDetailActivity.this,
							getString(R.string.member_denied));
				} else {
					Toast.makeText(FreepageDetailActivity.this,
							getString(R.string.net_error_message),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 打开列表查询页面
	 */
	private void openShopListActivity(String url) {
		// onBack clears the origin marker again, and onStart checks the saved URL.
		SPUtil.put(this, "fromtopshoppage", "top_freepage");
		SPUtil.put(this, "freepageNum", freepageNum);
		SPUtil.put(this, "FREEPAGE_SEARCHRESULT_PARAME_URL", url);
		Uri uri = Uri.parse(url);
		String search = uri.getQueryParameter("search");
		String type = uri.getQueryParameter("type");
		LogUtil.i(TAG, "search " + search + "type: " + type);
		Intent intent = new Intent(FreepageDetailActivity.this,
				SearchResultActivity.class);
		intent.putExtra("search", search);
		intent.putExtra("type", type);
		intent.putExtra("INTENT_FROM_FREEPAGEDETAIL", true);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	private class CustomWebViewClient extends BaseWebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i(TAG, "url : " + url);
			// Checked before openCalico, so search links always take the search-results path.
			if (url.startsWith("calico:///fire_search")) {
				openShopListActivity(url);
				return true;
			}

			if (SkipHelper.openCalico(mActivity, url)) {
				// Shop links that openCalico handles also record this freepage number with the
				// inherited projectId and projectShopNum.
				if (url.startsWith("calico:///shop")) {
					SkipHelper.setCacheFreepage(appApplication, freepageNum,
							projectId, projectShopNum);
				}
				return true;
			}

			if (url.startsWith("mailto:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(FreepageDetailActivity.this,
							getString(R.string.open_url_faild),
							Toast.LENGTH_LONG).show();
				}
				return true;
			} else if (url.startsWith("tel:")) {
				// Example: tel:0123 splits into two parts and opens the dialer with 0123. A URL
				// with another colon splits into more parts, and nothing opens. True is returned
				// either way, so the web view never loads a tel link.
				String[] split = url.split(":");
				if (split.length == 2) {
					Uri uri = Uri.parse("tel:" + split[1]);
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(uri);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	@Override
	public void refreshWebView() {
		getFreepageDetail();
	}

	private void onBack() {
		SPUtil.put(mContext, "fromtopshoppage", "");
		// Coming from a child shop, back starts TopActivity in a new, cleared task instead of
		// returning to the old stack. It opens the top_freepage tab when hasFreepage is set.
		if (isFromChildShop) {
			Intent intent = new Intent(this, TopActivity.class);
			if (hasFreepage) {
				intent.putExtra("currentTag", "top_freepage");
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		} else {
			finish();
		}
	}

}
