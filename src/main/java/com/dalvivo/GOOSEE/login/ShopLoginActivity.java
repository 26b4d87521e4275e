/*
 * Logs into a shop from a typed project ID or a scanned QR code. A typed ID is trimmed, lowercased
 * and checked by isRule. A scan result is parsed as URL query parameters and its "psid" value is
 * used. Both paths set a login type code on the application and call shopLogin. shopLogin hides
 * the input panel while ShopLoginRequest runs and shows it again on every outcome except success,
 * which saves projectId and opens TopActivity in a new task. Back closes the drawer first;
 * otherwise it takes two presses within two seconds to finish.
 */
package com.dalvivo.GOOSEE.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.StringUtil;
import com.dalvivo.GOOSEE.framework.utils.UrlUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.qrscan.CaptureActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ShopLoginActivity extends BaseActivity {
	private static final String TAG = ShopLoginActivity.class.getSimpleName();
	/**
	 * カメラから QRコードをスキャンした結果を受け取る
	 */
	public static final int SCAN_CODE = 1;
	@ViewInject(R.id.shop_id_Text)
	private EditText editText;
	@ViewInject(R.id.union_loginBtn)
	private Button loginBtn;
	@ViewInject(R.id.union_QrBtn)
	private Button qrBtn;
	@ViewInject(R.id.login_panel)
	private LinearLayout shopLoginPanel;
	/**
	 * Assigned in onCreate; both button handlers write login type codes to it.
	 */
	private AppApplication appApplication;
	/**
	 * Kept so onDestroy can dismiss the request's loading dialog.
	 */
	ShopLoginRequest loginRequest;

	/**
	 * 最後にタップされた時間
	 */
	private long lastClickTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_login_layout);
		ViewUtil.inject(this);
		initActionbar();
		initDrawerLayout();
		initTitle();
		// Must be assigned before any button tap, since both handlers dereference it.
		appApplication = (AppApplication) getApplication();
	}

	private void initTitle() {
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(getString(R.string.shopLogin_title));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Other request codes and cancelled scans do nothing.
			case SCAN_CODE: {
				if (resultCode == RESULT_OK) {
					// Toggles the panel before parsing, so it is normally hidden while the result
					// is handled. Each error dialog's button makes it visible again.
					updateUI();
					// 1. スキャン結果を解析
					Map<String, String> map = UrlUtil.URLRequest(data.getStringExtra("scan_result"));
					LogUtil.i(TAG, map.toString());
					String key = null;
					String value = null;
					// Stops at the "psid" entry if there is one. Otherwise key and value end at
					// the last entry visited, so for {a=1, b=2} the check below sees key "b" and
					// shows qr_error_message.
					for (Map.Entry<String, String> entry : map.entrySet()) {
						key = entry.getKey();
						value = entry.getValue();
						if (TextUtils.equals(key, "psid")) {
							break;
						}
					}

					if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
						if (TextUtils.equals(key, "psid")) {
							// This fixed psid value gets its own message, and the break leaves the
							// switch case without logging in.
							if (TextUtils.equals(value, "00000000")) {
								showErrorDialog(getString(R.string.qr_error_app_exist));
								break;
							}
							// 2. 解析結果のチェック
							if (NetUtil.isConnected(this)) {
								// The scanned value is used as the project ID directly, without
								// the isRule check applied to typed input.
								shopLogin(value);
							} else {
								showErrorDialog(getString(R.string.net_offline_message));
							}
						} else {
							showErrorDialog(getString(R.string.qr_error_message));
						}
					} else {
						showErrorDialog(getString(R.string.qr_error_message));
					}
				}
				break;
			}
		}
	}

	/**
	 * Outside taps do not close the dialog, so the user closes it through the button, which also
	 * shows the panel again.
	 */
	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				shopLoginPanel.setVisibility(View.VISIBLE);
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	@OnClick(R.id.union_QrBtn)
	private void qrBtn(View v) {
		// The QR path records "2020", and the typed path records "2010".
		appApplication.loginShopType = "2020";

		Intent intent = new Intent(this, CaptureActivity.class);
		// The scan result comes back through onActivityResult under SCAN_CODE.
		startActivityForResult(intent, SCAN_CODE);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * Returns true only for input that passes. Note that StringUtil.isRule returning true means
	 * the input is rejected here. Each rejection shows its own dialog.
	 */
	private boolean isRule(String project) {
		if (TextUtils.isEmpty(project)) {
			new AlertDialog.Builder(ShopLoginActivity.this)
					.setMessage(getString(R.string.input_message_empty)).setPositiveButton(getString(R.string.dialog_yes), null).show();
			return false;
		}

		if (StringUtil.isRule(project)) {
			new AlertDialog.Builder(ShopLoginActivity.this).setMessage(getString(R.string.input_projectid_error))
					.setPositiveButton(getString(R.string.dialog_yes), null).show();
			return false;
		}

		return true;
	}

	@OnClick(R.id.union_loginBtn)
	private void loginBtn(View v) {
		if (!isAvailableNet()) {
			return;
		}

		appApplication.loginShopType = "2010";

		// Writes the shared projectId field, so " ShopA " becomes "shopa". Locale.ROOT keeps the
		// lowercasing independent of the device language.
		projectId = editText.getText().toString().trim().toLowerCase(Locale.ROOT);

		if (isRule(projectId)) {
			shopLogin(projectId);
		}

	}

	private void updateUI() {
		if (shopLoginPanel.getVisibility() == View.VISIBLE) {
			shopLoginPanel.setVisibility(View.INVISIBLE);
		} else {
			shopLoginPanel.setVisibility(View.VISIBLE);
		}
	}

	@Override protected void onStop() {
		super.onStop();
	}

	/**
	 * The parameter shadows the projectId field. Success saves this parameter, and the request
	 * below receives it together with the projectShopNum, appType, memberPwd and memberMail
	 * fields.
	 */
	private void shopLogin(final String projectId) {
		shopLoginPanel.setVisibility(View.INVISIBLE);
		loginRequest = new ShopLoginRequest(this) {

			@Override
			public void onShopLoginSuccess() {
				SPUtil.put(ShopLoginActivity.this, "projectId", projectId);
				Intent intent = new Intent(ShopLoginActivity.this, TopActivity.class);
				// setFlags replaces any existing flags, and CLEAR_TASK removes this screen from
				// the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}

			@Override
			public void onShopLoginFailed(JSONObject jsonObject) {
				shopLoginPanel.setVisibility(View.VISIBLE);
				showErrorDialog(getString(R.string.input_projectid_error));
			}

			@Override
			public void onServerReturnHtml(String html) {
				shopLoginPanel.setVisibility(View.VISIBLE);
				Intent intent = new Intent(ShopLoginActivity.this, AddInformationActivity.class);
				intent.putExtra("projectId", projectId);
				intent.putExtra("html", html);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}

			@Override
			public void onShopLoginServerError(int stCode, String errMessage) {
				shopLoginPanel.setVisibility(View.VISIBLE);
				if (stCode == AppConstants.SERVER_ERROR_503) {
					DialogUtil.showServerErrDialog(ShopLoginActivity.this, errMessage);
				} else {
					String message = getString(R.string.net_error_message);
					Toast.makeText(ShopLoginActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
		};
		loginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginRequest != null) {
			// Dismisses a loading dialog that may still be open, so it does not outlive the
			// activity.
			loginRequest.dismissLoadingDialog();
		}
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(menuDrawer)) {
			drawerLayout.closeDrawers();
		} else {
			doubleClickExitApp();
		}
	}

	/**
	 * Example: with lastClickTime at 10000, a press at 11500 gives 1500 and finishes, while a
	 * press at 12500 gives 2500, shows the toast again and restarts the window. The 0L lower bound
	 * sends a zero or negative gap, such as after a clock change, to the toast branch.
	 */
	private void doubleClickExitApp() {
		long currenttimemillis = System.currentTimeMillis();
		long clickTime = currenttimemillis - lastClickTime;
		if (0L < clickTime && clickTime < 2000L) {
			finish();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
			lastClickTime = currenttimemillis;
		}
	}


}
