/*
 * Shows one free content page. The content number and an optional source screen come from the
 * intent, the page is fetched by posting to "freecontent/<number>" and rendered into customWebView
 * by TextResponse, and a "3100" log is sent. The activity also serves as the web view's
 * RefreshWebViewInt, so a refresh fetches the same page again. CustomWebViewClient takes over
 * links: ones SkipHelper.openCalico accepts, mailto and tel links are handled here, and the rest
 * go to BaseWebViewClient.
 */
package com.dalvivo.GOOSEE.top.freecontent;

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
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class FreecontentDetailActivity extends BaseActivity implements
		CustomWebView.RefreshWebViewInt {
	/**
	 * Used to log each URL the web view is asked to open.
	 */
	private static final String TAG = FreecontentDetailActivity.class
			.getSimpleName();

	private CustomWebView customWebView;
	private String freeContentNum;
	/**
	 * Optional; sendLog includes it only when non-empty.
	 */
	private String previous;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freepage_detail);
		initActionbar();
		initDrawerLayout();
		initView();
		// Must run before getFreecontentDetail and sendLog, which both read freeContentNum. initView
		// does not depend on it.
		getParameters();
		getFreecontentDetail();
		sendLog();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initSummaryChildMyListAdd();
	}

	private void sendLog() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("freecontentNum", freeContentNum);
		// A null or "" value is left out, so the log then carries only freecontentNum.
		if (!TextUtils.isEmpty(previous))
			param.put("previous", previous);
		SendLogUtil.sendLog(this, "3100", param);
	}

	private void initView() {
		customWebView = (CustomWebView) findViewById(R.id.freepageDetail);
		customWebView.setWebViewClient(new CustomWebViewClient());
		// Assigned directly so the web view's refresh calls refreshWebView and fetches the page
		// again.
		customWebView.refreshWebViewInt = this;

		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(getString(R.string.freecontent_page));
		backTV.setVisibility(View.VISIBLE);
		backTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}

	private void getParameters() {
		// A missing extra gives null, and the request path then becomes "freecontent/null" through
		// string concatenation.
		freeContentNum = getIntent().getStringExtra("freecontentNum");
		previous = getIntent().getStringExtra(
				"INTENT_FROM_PREVIOUS");
	}

	/**
	 * コンテンツページ詳細を取得
	 */
	private void getFreecontentDetail() {

		RequestParams params = new RequestParams();
		// The params are empty because the content number is in the path; for example, number "12"
		// posts to "freecontent/12".
		RestClient.post(this, "freecontent/" + freeContentNum, params,
				new TextResponse(customWebView) {
					@Override
					public void onFailure(JSONObject json) {
						super.onFailure(json);
						// A msg of "noMember" shows the member dialog; any other failure,
						// including a missing msg, shows the content-not-found dialog.
						if (TextUtils.equals("noMember", json.optString("msg"))) {
							DialogUtil.showNoMemberDialog(FreecontentDetailActivity.this);
						} else {
							DialogUtil.showContentNotFoundDialog(FreecontentDetailActivity.this,
									getString(R.string.content_not_found_msg));
						}
					}
				});
	}

	@Override
	public void refreshWebView() {
		getFreecontentDetail();
	}

  @Override
  public void onBackPressed() {
    // The hardware back key and the title-bar back button both go through onBack, so they behave
    // the same.
    onBack();
  }

  private void onBack() {
    finish();
  }

	private class CustomWebViewClient extends BaseWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
      LogUtil.i(TAG, "url : " + url);
      // Links openCalico accepts are consumed; for shop links, the current freeContentNum,
      // projectId and projectShopNum are cached first.
      if (SkipHelper.openCalico(mActivity, url)) {
        if (url.startsWith("calico:///shop")) {
          SkipHelper.setCacheContent(appApplication, freeContentNum, projectId,
              projectShopNum);
        }
        return true;
      } else if (url.startsWith("mailto:")) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
          Toast.makeText(FreecontentDetailActivity.this,
              getString(R.string.open_url_faild), Toast.LENGTH_LONG)
              .show();
        }
        return true;
      } else if (url.startsWith("tel:")) {
        // Splitting "tel:0312345678" on ":" gives two parts and dials 0312345678; a URL with
        // another colon gives three parts, so nothing is dialed but the link is still consumed.
        String[] split = url.split(":");
        if (split.length == 2) {
          Uri phone = Uri.parse("tel:" + split[1]);
          try {
            Intent dial = new Intent();
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            dial.setAction(Intent.ACTION_DIAL);
            dial.setData(phone);
            startActivity(dial);
          } catch (ActivityNotFoundException e) {
            e.printStackTrace();
          }
        }
        return true;
      } else {
				// Any other scheme, such as http, goes to BaseWebViewClient's handling.
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}
}
