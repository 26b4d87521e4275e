package com.dalvivo.GOOSEE.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

public class NewLoginActivity extends BaseActivity {

	private static final String TAG = NewLoginActivity.class.getSimpleName();

	@ViewInject(R.id.newloginView)
	private CustomWebView webView;
	/**
	 * Created by the first showDialog call and reused afterwards; only the form post shows it.
	 */
	private Dialog dialog;

	/**
	 * Keeps the request built by shopLogin referenced while its callbacks are pending.
	 */
	private ShopLoginRequest loginRequest;
	private ShopLoginRequest shopLoginRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_login_layout);
		ViewUtil.inject(this);
		initActionbar();
		initView();
		requestPage();
		AppApplication app = (AppApplication) getApplication();
		// Records this screen's login type on the shared application object, after the page
		// request has started.
		app.loginAppType = "1010";
	}

	private void initView() {
		webView.setWebViewClient(new CustomWebViewClient());
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(getString(R.string.newlogin));
		drawerSwitch.setVisibility(View.INVISIBLE);
		// The back label is hidden, so leaving this screen goes through onBackPressed, either from
		// the key or from the top_setting link.
		backTV.setVisibility(View.GONE);
		backTV.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
		// The action bar's custom view must contain action_bar_id_list; otherwise findViewById
		// returns null and the next line throws.
		TextView idList = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_id_list);
		idList.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Clears cached data before switching to the shop list, so that screen does not
				// reuse this session's state.
				SkipHelper.clearCacheNew(appApplication, mContext);
				Intent intent = new Intent(mContext, ShopListActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		webView.onStart();
	}

	private void requestPage() {
		final RequestParams params = new RequestParams();
		params.put("projectShopNum", getString(R.string.projectShopNum));
		// RequestParams.toString gives "key=value" pairs, so the URL becomes BASE_URL +
		// "user/index?projectShopNum=" + the string resource value.
		String nativeUrl = AppConstants.BASE_URL + "user/index?" + params.toString();
		// The page arrives as a POST reply rather than by URL, so the equivalent URL is recorded
		// on the view separately.
		webView.setCurrentUrl(nativeUrl);
		RestClient.post(this, "user/index", params, new TextResponse(webView) {
			@Override
			public void loadHtml(String html) {
				super.loadHtml(html);
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable, String responseString) {
				super.onFailure(statusCode, throwable, responseString);
				LogUtil.i(TAG, "st ::" + statusCode);
			}
		});
	}

	private void registLoginForm(String url) {
		showDialog();
		// strip the "calico:///" scheme prefix
		String postUrl = url.substring(10);
		RequestParams params = new RequestParams();
		params.put("projectShopNum", getString(R.string.projectShopNum));
		// memberNum is always sent empty from this screen.
		params.put("memberNum", "");
		if (getResources().getBoolean(R.bool.isSampleAppli)) {
			params.put("from_sample", "1");
		}
		String nativeUrl = postUrl + "&" + params.toString();
		webView.setCurrentUrl(nativeUrl);
		RestClient.webPost(this, postUrl, params, new TextResponse(webView) {
			@Override
			public void onFailure(int statusCode, Throwable throwable, String responseString) {
				super.onFailure(statusCode, throwable, responseString);
				hideDialog();
			}

			@Override
			public void loadHtml(String html) {
				super.loadHtml(html);
				hideDialog();
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				hideDialog();
				// Only the "custom" type overrides the shop login type, and this happens before
				// any branching below.
				if ("custom".equals(appType)) {
					((AppApplication)getApplication()).loginShopType = "2040";
				}
				// These fields keep the Base64 password from the reply, while the local pwd holds
				// the hashed form that is stored and sent.
				memberMail = response.optString("memberMail");
				memberPwd = response.optString("memberPwd");
				SPUtil.put(NewLoginActivity.this, "memberMail", memberMail);
				// The password is Base64-decoded and then SHA1-hashed twice. Both the saved value
				// and the value passed to the login calls are this double hash.
				String pwd = EncryptUtil.SHA1(EncryptUtil.SHA1(EncryptUtil.getFromBase64(memberPwd)));
				SPUtil.put(NewLoginActivity.this, "memberPwd", pwd);
				// "combination" without a projectId opens the shop list; with a projectId it logs
				// into that shop. For "custom", summary apps use shopLogin and other apps use the
				// table bar request. Any other appType stops after the dialog is hidden.
				if (appType.equals("combination")) {
					if (TextUtils.isEmpty(projectId)) {
						Intent intent = new Intent(NewLoginActivity.this, ShopListActivity.class);
						// NEW_TASK together with CLEAR_TASK drops the back stack, so Back cannot
						// return to this login page.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					} else {
						shopLogin(memberMail, pwd);
					}
				} else if (appType.equals("custom")) {
					if (getResources().getBoolean(R.bool.isSummaryApp)) {
						shopLogin(memberMail, pwd);
					} else {
						shopLoginMyAppli(memberMail, pwd);
					}
				}
			}
		});
	}

	/**
	 * On the first call the dialog is only created by DialogUtil.createLoadingDialog. show() is
	 * called only on later calls, and only when it is not already showing.
	 */
	private void showDialog() {
		if (dialog == null) {
			dialog = DialogUtil.createLoadingDialog(mActivity, "");
		} else {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden, so every callback can
	 * call it unconditionally.
	 */
	private void hideDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Success and both failure callbacks all lead to TopActivity, so a failed table bar request
	 * never keeps the user on this screen.
	 */
	private void shopLoginMyAppli(final String memberMail, final String memberPwd) {
		TableBarRequest request = new TableBarRequest(this, projectShopNum, projectId, memberMail, memberPwd, appType);
		request.requestInterface = new TableBarRequest.TableBarRequestInterface() {

			@Override
			public void onTableBarRequestSuccess() {
				intentToTopActivity();
			}

			@Override
			public void onTableBarRequestFailed() {
				intentToTopActivity();
			}

			@Override
			public void onTableBarRequestFailed(int stCode, String errMessage) {
				intentToTopActivity();
			}

		};
		request.requestTableBar();
	}

	private void intentToTopActivity() {
		Intent intent = new Intent(this, TopActivity.class);
		// SkipHelper.setBackPage returns the intent that is actually started, possibly adjusted
		// for back navigation.
		Intent nextIntent = SkipHelper.setBackPage(mContext, intent);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(nextIntent);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * projectId is saved only for the "combination" type on success. An HTML reply opens
	 * AddInformationActivity without finishing this screen. A 503 shows the server error dialog,
	 * and other errors show a toast.
	 */
	private void shopLogin(String memberMail, String memberPwd) {
		loginRequest = new ShopLoginRequest(this) {
			@Override
			public void onShopLoginSuccess() {
				if (appType.equals("combination")) {
					SPUtil.put(NewLoginActivity.this, "projectId", projectId);
				}
				Intent intent = new Intent(NewLoginActivity.this, TopActivity.class);
				Intent nextIntent = SkipHelper.setBackPage(mContext, intent);
				nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(nextIntent);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}

			@Override
			public void onShopLoginFailed(JSONObject jsonObject) {
			}

			@Override
			public void onServerReturnHtml(String html) {
				Intent intent = new Intent(NewLoginActivity.this, AddInformationActivity.class);
				intent.putExtra("projectId", projectId);
				intent.putExtra("html", html);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}

			@Override
			public void onShopLoginServerError(int stCode, String errMessage) {
				if (stCode == AppConstants.SERVER_ERROR_503) {
					DialogUtil.showServerErrDialog(NewLoginActivity.this, errMessage);
				} else {
					String message = getString(R.string.net_error_message);
					Toast.makeText(NewLoginActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
		};
		loginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
	}

	private class CustomWebViewClient extends BaseWebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A 503 gets the view's own error page; every other error uses the default handling.
			if (errorCode == AppConstants.SERVER_ERROR_503) {
				webView.showErrorPage(errorCode, description);
			} else {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.i(TAG, "url :" + url);

			// Returning true cancels the navigation when there is no network.
			if (!isAvailableNet()) {
				return true;
			}
			if (url.startsWith("calico:///")) {
				if (url.startsWith("calico:///top_setting")) {
					NewLoginActivity.this.onBackPressed();
				} else {
					registLoginForm(url);
				}
				return true;
			} else if (url.startsWith("http")) {
				NewLoginActivity.this.webView.loadUrl(url);
				return true;
			}
			// Any other scheme falls back to the base client's decision.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

}
