/*
 * Signs a member in by mail and password, then routes them into the app. A tap on the login button
 * checks the network and both fields, then posts to "login" with the password hashed twice with
 * SHA1. The loading dialog stays in a field so the response handler can close it. On "ok" the user
 * confirms in a dialog, the profile fields from "info" are saved to preferences, and appType picks
 * the next step: the shop list, a shop login leading to TopActivity or AddInformationActivity, or
 * a table bar request followed by TopActivity. The password typed at click time is also kept in a
 * field, because the hash is stored only after the response arrives.
 */
package com.dalvivo.GOOSEE.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.drawer.AppShopLogo;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.login.changepwd.ChangePWDActivity;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity {
	private final static String TAG = UserLoginActivity.class.getSimpleName();

	@ViewInject(R.id.user_mail)
	private EditText mailView;
	@ViewInject(R.id.user_pwd)
	private EditText passwordView;
	@ViewInject(R.id.user_login_btn)
	private Button loginBtn;
	@ViewInject(R.id.error_view)
	private TextView errorView;
	@ViewInject(R.id.tv_changepwd)
	private TextView changePwd;

	/**
	 * Set by the click handler and read later in onSuccessLogin, which hashes and saves it once
	 * the server has accepted the login.
	 */
	private String password;
	/**
	 * Loading dialog created in request and closed by whichever handler callback runs first; null
	 * if DialogUtil returns no dialog.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_layout);
		ViewUtil.inject(this);
		// initView runs after initActionbar and changes this screen's title, drawer switch and
		// back views.
		initActionbar();
		initView();
	}

	private void initView(){
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(getString(R.string.msg_logo_in));
		drawerSwitch.setVisibility(View.INVISIBLE);
		backTV.setVisibility(View.VISIBLE);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@OnClick(R.id.tv_changepwd)
	public void changePwd(View view){
		Intent intent = new Intent(UserLoginActivity.this,ChangePWDActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}

	/**
	 * Returns silently when there is no network. If either field is empty, for example mail "a@b"
	 * with an empty password, the error state is shown and nothing is sent.
	 */
	@OnClick(R.id.user_login_btn)
	private void loginBtn(View view){
		if(!isAvailableNet()) {
			return;
		}
		String mail = mailView.getText().toString();
		password = passwordView.getText().toString();
		if(TextUtils.isEmpty(mail) || TextUtils.isEmpty(password)){
			setErrorView();
			return;
		}
		// login request
		request(mail,password);
	}

	/**
	 * Marks both fields as errors even when only one is empty; it is also used when the server
	 * answers "ng".
	 */
	private void setErrorView(){
		mailView.setBackgroundResource(R.drawable.bg_edittext_error);
		passwordView.setBackgroundResource(R.drawable.bg_edittext_error);
		errorView.setVisibility(View.VISIBLE);
		errorView.setText(getString(R.string.input_error_message));
	}

	private void request(String mail,String password){
		dialog = DialogUtil.createLoadingDialog(UserLoginActivity.this, "");
		if(dialog != null) {
			dialog.show();
		}
		RequestParams params = new RequestParams();
		String shopNum = getString(R.string.projectShopNum);
		params.put("memberMail", mail);
		// The password is sent as SHA1(SHA1(text)). onSuccessLogin stores the same double hash, so
		// the saved value matches what the server received.
		params.put("memberPwd", EncryptUtil.SHA1(EncryptUtil.SHA1(password)));
		params.put("projectShopNum", shopNum);
		params.put("appType", appType);
		// The from_sample parameter is added only when the build's boolean resource marks this as
		// the sample app.
		if (getResources().getBoolean(R.bool.isSampleAppli)) {
			params.put("from_sample", "1");
		}
		RestClient.post(UserLoginActivity.this,"login",params, new LoginResponseHandler());
	}

	/**
	 * Handles the "login" response on the activity's behalf and shares its dialog, password and
	 * routing fields.
	 */
	private class LoginResponseHandler extends JsonHttpResponseHandler{

		@Override
		public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			LogUtil.i(TAG, "login response : " + response.toString());
			String status = response.optString("status");
			// On "ok" the loading dialog is closed and the user must confirm the change of user.
			// Only the button labelled yes continues into onSuccessLogin; the other just closes
			// the prompt and leaves the user on this screen.
			if (status.equals("ok")) {
				if (dialog != null) {
					dialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(UserLoginActivity.this);
				builder.setMessage(R.string.change_user_msg);
				builder.setNegativeButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						onSuccessLogin(response);
					}
				});
				builder.setPositiveButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// This local dialog hides the loading-dialog field inside this block; the loading
				// dialog has already been dismissed above.
				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else if (status.equals("ng")) {
				if (dialog != null) {
					dialog.dismiss();
				}
				setErrorView();
			}
		}

		/**
		 * Runs only after the user confirms. It records the login types and the hashed password,
		 * saves the profile fields, then routes by appType.
		 */
		private void onSuccessLogin(final JSONObject response) {
			if ("custom".equals(appType)) {
				((AppApplication) getApplication()).loginShopType = "2040";
			}
			((AppApplication) getApplication()).loginAppType = "1040";
			SPUtil.put(UserLoginActivity.this,"memberPwd",EncryptUtil.SHA1(EncryptUtil.SHA1(password)));
			String info = response.optString("info");
			JSONObject infoObject = null;
			// "info" holds a JSON object serialized as a string. If it fails to parse, the method
			// returns after the login types and password have already been saved, and no
			// navigation happens.
			try {
				infoObject = new JSONObject(info);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			String color = infoObject.optString("color");
			String mail = infoObject.optString("memberMail");
			String shareUrl = infoObject.optString("shareUrl");
			infoObject.optJSONArray("menuinfo");
			int notRead=infoObject.optInt("notRead");
			String shopIntro = infoObject.optString("shopintro");
			infoObject.optString("shopsearch");
			SPUtil.put(UserLoginActivity.this, "shopintro", shopIntro);
			SPUtil.put(UserLoginActivity.this,"memberMail",mail);
			SPUtil.put(UserLoginActivity.this,"color",color);
			SPUtil.put(UserLoginActivity.this,"shareUrl",shareUrl);
			// The unread count is saved as an int under PushBadgerNum, so a missing "notRead" is
			// stored as 0.
			SPUtil.put(UserLoginActivity.this, "PushBadgerNum",notRead);
			// Reads mail and password back from preferences; both were written just above, so they
			// match this login.
			String memberPwd = (String) SPUtil.get(UserLoginActivity.this,"memberPwd","");
			String memberMail = (String)SPUtil.get(UserLoginActivity.this,"memberMail","");
			// combination with no projectId opens the shop list; combination with a projectId logs
			// into that shop. custom uses the shop login for the summary app and the table bar
			// request otherwise. Any other appType stops after saving.
			if (appType.equals("combination")) {
				if (TextUtils.isEmpty(projectId)) {
					Intent intent = new Intent(UserLoginActivity.this, ShopListActivity.class);
					// NEW_TASK with CLEAR_TASK empties the back stack, so pressing back from the
					// shop list cannot return to this login screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				} else {
					shopLogin(memberMail, memberPwd);
				}
			} else if (appType.equals("custom")) {
				if(getResources().getBoolean(R.bool.isSummaryApp)){
					shopLogin(memberMail, memberPwd);
				}else {
					shopLoginMyAppli(memberMail, memberPwd);
				}
			}
		}

		/**
		 * Covers failures whose body is plain text. A 503 shows the server's message in a dialog;
		 * any other status shows the generic network toast.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			if(dialog != null){
				dialog.dismiss();
			}
			if (statusCode == AppConstants.SERVER_ERROR_503) {
				DialogUtil.showServerErrDialog(UserLoginActivity.this, responseString);
			} else {
				String message = getString(R.string.net_error_message);
				Toast.makeText(UserLoginActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Covers failures whose body is JSON and behaves like the text overload, passing the JSON
		 * body as text to the 503 dialog.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			if(dialog != null){
				dialog.dismiss();
			}
			if (statusCode == AppConstants.SERVER_ERROR_503) {
				DialogUtil.showServerErrDialog(UserLoginActivity.this, errorResponse.toString());
			} else {
				String message = getString(R.string.net_error_message);
				Toast.makeText(UserLoginActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Logs into the shop given by projectId and projectShopNum using the stored mail and password
	 * hash, and sends the user on according to the result.
	 */
	private void shopLogin(String memberMail, String memberPwd) {
		ShopLoginRequest request = new ShopLoginRequest(UserLoginActivity.this) {
			@Override
			public void onShopLoginSuccess() {
				// projectId is saved only for combination apps, so the selected shop is remembered
				// across launches.
				if (appType.equals("combination")) {
					SPUtil.put(UserLoginActivity.this, "projectId", projectId);
				}
				Intent intent = new Intent(UserLoginActivity.this, TopActivity.class);
				// SkipHelper may replace the intent; the returned one is launched with the back
				// stack cleared.
				Intent nextIntent = SkipHelper.setBackPage(mContext, intent);
				nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(nextIntent);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}

			@Override
			public void onServerReturnHtml(String html) {
				Intent intent = new Intent(UserLoginActivity.this, AddInformationActivity.class);
				intent.putExtra("projectId", projectId);
				intent.putExtra("html", html);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}

			@Override
			public void onShopLoginFailed(JSONObject response) {

			}

			@Override
			public void onShopLoginServerError(int statusCode, String responseString) {
				if (statusCode == AppConstants.SERVER_ERROR_503) {
					DialogUtil.showServerErrDialog(UserLoginActivity.this, responseString);
				} else {
					String message = getString(R.string.net_error_message);
					Toast.makeText(UserLoginActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
		};
		request.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
	}

	/**
	 * Every outcome of the table bar request, success or either failure, leads to TopActivity, so
	 * its result never blocks entry.
	 */
	private void shopLoginMyAppli(String memberMail, String memberPwd) {
		TableBarRequest tableBarRequest = new TableBarRequest(UserLoginActivity.this, projectShopNum, projectId, memberMail, memberPwd, appType);
		tableBarRequest.requestInterface = new TableBarRequest.TableBarRequestInterface() {
			@Override
			public void onTableBarRequestSuccess() {
				intentToTopActivity();
			}

			@Override
			public void onTableBarRequestFailed() {
				intentToTopActivity();
			}

			@Override
			public void onTableBarRequestFailed(int statusCode, String responseString) {
				intentToTopActivity();
			}
		};
		tableBarRequest.requestTableBar();
	}

	/**
	 * Same exit as a successful shop login: the back stack is cleared so the login screen cannot
	 * be reached with back.
	 */
	private void intentToTopActivity() {
		Intent intent = new Intent(UserLoginActivity.this, TopActivity.class);
		Intent nextIntent = SkipHelper.setBackPage(mContext, intent);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(nextIntent);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden while the password view still has a window token, before the
		// activity is torn down.
		hideInputKeyboard(passwordView);
		finish();
		super.onBackPressed();
	}

	protected void hideInputKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Clears every saved preference and frees the cached shop logo bitmap.
	 */
	private void removeCacheInfo() {
		SPUtil.removesAllDatas(this);
		AppShopLogo.getInstance().recycleBitmap();
	}
}
