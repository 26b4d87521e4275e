package com.dalvivo.GOOSEE.top.shopsearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import org.json.JSONObject;

public class ShopSearchFragment extends WebViewFragment {
	private static final String TAG = "ShopSearchFragment";
	private View rootView;
	private AlertDialog alertDialog;
	private CustomWebView webView;
	/**
	 * Replaced by a new anonymous request on each shopLogin call, so only the latest login's
	 * callbacks are referenced here.
	 */
	ShopLoginRequest shopLoginRequest;
	/**
	 * The one listener of this fragment: registering it again replaces its request, and onDestroy
	 * removes it.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {//位置发生改变后调用
			// 无论是精确坐标还是粗略坐标都满足条件
			if (location != null) {
				((AppApplication) mActivity.getApplication()).location = location;
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {//位置状态发生改变

		}

		@Override
		public void onProviderEnabled(String provider) {//provider被用户打开时触发该函数
			// Calling getLocation again renews the request for the re-enabled provider.
			getLocation(provider);

		}

		@Override
		public void onProviderDisabled(String provider) {//provider被用户关闭时触发该函数

		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The inflated view and web view are kept on the fragment instance, so a later
		// onCreateView reuses them instead of reloading the layout.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_shopsearch, null);
			webView = (CustomWebView) rootView.findViewById(R.id.shopsearch);
			webView.setWebViewClient(new CustomWebViewClient());
			setWebView(webView);
		}
		
		// A reused rootView may still belong to the previous container; Android lets a view have
		// only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// 如果系统大于等于Android 6.0这里要使用运行时权限配置，这样获取的地理坐标才准确，否则获取到的系统最近一次的地理坐标
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 判断定位权限
			if (AndPermission.hasPermissions(mActivity, "android.permission.ACCESS_FINE_LOCATION") || AndPermission.hasPermissions(mActivity, "android.permission.ACCESS_COARSE_LOCATION")) {
				// Either location permission is enough, because only the network provider is
				// requested.
				getLocation(LocationManager.NETWORK_PROVIDER);
			} else {
				checkPermission();
			}
		} else {
			getLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//从搜索回来后，直接返回到搜索结果
		String type = (String) SPUtil.get(mActivity,"SHOPLIST_SEARCHRESULT_PARAME_TYPE","");
		// Reopens the saved result only when no child shop number is stored and a search type was
		// saved. The three keys are removed after launching so this happens once, and
		// showShopSearch still loads this page underneath.
		if(TextUtils.isEmpty((String) SPUtil.get(mActivity,"summarychildshopnum","")) && !TextUtils.isEmpty(type)){
			String search = (String) SPUtil.get(mActivity,"SHOPLIST_SEARCHRESULT_PARAME_SEARCH","");
			String changeLog = (String) SPUtil.get(mActivity,"SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST","");
			Intent intent = new Intent(mActivity, SearchResultActivity.class);
			intent.putExtra("search", search);
			intent.putExtra("type", type);
			intent.putExtra("changeLog", changeLog);
			startActivity(intent);
			SPUtil.remove(mActivity, "SHOPLIST_SEARCHRESULT_PARAME_TYPE");
			SPUtil.remove(mActivity, "SHOPLIST_SEARCHRESULT_PARAME_SEARCH");
			SPUtil.remove(mActivity, "SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST");
		}
		showShopSearch();
		SendLogUtil.sendLog(mActivity, "3070", null);
	}

	/**
	 * 使用AndPermission权限库，在运行时检测定位权限
	 */
	private void checkPermission() {
		AndPermission.with(this)
				.runtime()
				.permission("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
				.onGranted(new Action<List<String>>() {
					@Override
					public void onAction(List<String> permissions) {
						Log.i(TAG, "onGranted onAction:permissions== " + permissions.toString());
						getLocation(LocationManager.NETWORK_PROVIDER);
					}
				})
				.onDenied(new Action<List<String>>() {// 而如果检测到权限未通过时判定
					@Override
					public void onAction(List<String> permissions) {
						Log.i(TAG, "onDenied onAction:permissions== " + permissions.toString());
						// 这样仅仅在精确权限被拒绝的时候只拿到粗略坐标
						if (permissions.size() == 1 && permissions.get(0).equals("android.permission.ACCESS_FINE_LOCATION")) {
							getLocation(LocationManager.NETWORK_PROVIDER);
						}
					}
				})
				.start();
	}
	
	/**
	 * 获取地理坐标
	 * @param provider String 获取坐标模式
	 */
	public void getLocation(String provider) {
		// Zero minimum time and distance ask for every update the provider delivers. A disabled
		// provider makes this a no-op. Otherwise the last known fix is stored immediately, even
		// when it is null, and the listener replaces it as fixes arrive.
		LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		//判断定位提供者是否可用
		if (locationManager.isProviderEnabled(provider)) {
			locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
			//获取最近一次地理坐标信息
			((AppApplication) mActivity.getApplication()).location = locationManager.getLastKnownLocation(provider);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	private void showShopSearch() {
		RequestParams params = new RequestParams();
		params.put("memberPwd",memberPwd);
		params.put("memberMail",memberMail);
		params.put("projectShopNum", getResources().getString(R.string.projectShopNum));
		params.put("appType", appType);
		// The same parameters are rendered as a query string and recorded as the web view's
		// current URL, while the request itself is sent as a POST.
		String url = AppConstants.BASE_URL + "summary/shop-search/show" + "?" + params.toString();
		webView.setCurrentUrl(url);
		RestClient.post(mActivity, "summary/shop-search/show", params , new TextResponse(webView) {
			@Override
			public void onFailure(JSONObject errorResponse) {
				super.onFailure(errorResponse);
				// noMember shows the membership dialog, other shows the page with a network-error
				// toast, and no-condition falls back to the all-shops listing. Any other msg gets
				// only the superclass handling.
				String msg = errorResponse.optString("msg");
				if(msg.equals("noMember")){//如果没有会员有效期，弹出提示
					dialog = DialogUtil.showNoMemberDialog(mActivity);
				}else if(msg.equals("other")){
					webView.showWebView();
					Toast.makeText(mActivity, getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
				}else if(msg.equals("no-condition")){
					webView.showWebView();
					requestAllShop();
				}
			}
		});
	}
	
	private void intentToResultActivity(String url) {
		String search;
		int queryStart = url.indexOf("?");
		String parameterUrl = queryStart >= 0 ? url.substring(queryStart) : "";
		LogUtil.i(TAG, "parameterUrl : " + parameterUrl);
		Uri uri = Uri.parse(url);
		if ( parameterUrl.contains("search")) {
			search = uri.getQueryParameter("search");
		} else {
			Location location = ((AppApplication) mActivity.getApplication()).location;
			if (location != null) {
				search = location.getLongitude() + "," + location.getLatitude();
			} else {
				// Without any stored location there is nothing to search by, so the alert is shown
				// and no result screen is opened.
				alertDialog = DialogUtil.showAlertDialog(mActivity,getString(R.string.location_no_employ));
				alertDialog.show();
				return;
			}
		}
		String type = uri.getQueryParameter("type");
		LogUtil.i(TAG, "search " + search + "type: " + type);
		Intent intent = new Intent(mActivity, SearchResultActivity.class);
		intent.putExtra("search", search);
		intent.putExtra("type", type);
		intent.putExtra("changeLog", uri.getQueryParameter("changeLog"));
		startActivity(intent);
	}
	
	/**
	 * Lists every shop by sending the shopname type with an empty search term.
	 */
	private void requestAllShop() {
		RequestParams params = new RequestParams();
		params.put("appType",appType);
		params.put("projectShopNum", getResources().getString(R.string.projectShopNum));
		params.put("memberPwd", memberPwd);
		params.put("memberMail", memberMail);
		params.put("type", "shopname");
		params.put("search","");
		String url = AppConstants.BASE_URL + "summary/shop-search/fire" + "?" + params.toString();
		webView.setCurrentUrl(url);
		RestClient.post(mActivity, "summary/shop-search/fire",params, new TextResponse(webView){
			@Override
			public void onFailure(JSONObject errorResponse) {
				super.onFailure(errorResponse);
				String msg = errorResponse.optString("msg");
				if(msg.equals("noMember")){//如果没有会员有效期，弹出提示
					dialog = DialogUtil.showNoMemberDialog(mActivity);
				}else if(msg.equals("other")) {
					webView.showWebView();
					Toast.makeText(mActivity, getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void intentToDetailActivity(String url) {
		Uri uri = Uri.parse(url);
		String contentType = uri.getQueryParameter("contentType");
		String contentNum = uri.getQueryParameter("contentNum");
		String projectId = uri.getQueryParameter("projectId");
		String projectShopNum = uri.getQueryParameter("projectShopNum");
		Intent intent = NewsDetailActivity.getIntent(mActivity, contentType, contentNum,"ShopList", projectId, projectShopNum, projectShopNum);
		// Passed alongside the standard detail intent so the detail screen can tell it was opened
		// from the shop list.
		intent.putExtra("shopListStatus",true);
		startActivity(intent);
		mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * Credentials, projectId and appType come from the superclass. On success, the stored
	 * summarychildshopnum is the key onViewCreated checks, so saved search results are no longer
	 * reopened automatically afterwards.
	 */
	public void shopLogin(final String projectShopNum) {
		shopLoginRequest = new ShopLoginRequest(mActivity) {
			@Override
			public void onShopLoginSuccess() {
				SPUtil.put(mActivity, "summarychildshopnum",	projectShopNum);
				loginSuccess();
			}

			@Override
			public void onServerReturnHtml(String html) {
				// The server answered with an HTML form instead of a login result, so the form and
				// shop number go to AddInformationActivity.
				Intent intent = new Intent(mActivity , AddInformationActivity.class);
				intent.putExtra("html",html);
				intent.putExtra("projectShopNum",projectShopNum);
				startActivity(intent);
				mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}

			@Override
			public void onShopLoginFailed(JSONObject errorResponse) {
				String msg = errorResponse.optString("msg");
				// noShop gets its own message; every other failure msg is reported as a network
				// error.
				if(TextUtils.equals(msg,"noShop")){
					Toast.makeText(mActivity, getString(R.string.no_shop), Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(mActivity, getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onShopLoginServerError(int statusCode, String errorResponse) {
				// HTTP-level errors are rendered inside the web view rather than as a toast.
				webView.showErrorPage(statusCode, errorResponse);
			}
		};
		
		shopLoginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
		
	}

	private void loginSuccess() {
		Intent intent = new Intent(mActivity, TopActivity.class);
		// NEW_TASK with CLEAR_TASK finishes every activity in the current task, so Back cannot
		// return to this search page after switching shop.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	private class CustomWebViewClient extends BaseWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			LogUtil.i(TAG, "url : " + url);
			// Three link prefixes are handled natively and consume the load by returning true.
			// Every other URL goes to the base client.
			if (url.startsWith("calico:///fire_search")) {
				intentToResultActivity(url);
				return true;
			}else if(url.startsWith("calico:///shop")){
				Uri uri = Uri.parse(url);
				String projectShopNum = uri.getQueryParameter("projectShopNum");
				shopLogin(projectShopNum);
				// Records that this shop login started from the top search page, alongside the
				// application's loginShopType.
				SPUtil.put(mActivity,"fromtopshoppage","top_search");
				((AppApplication) mActivity.getApplication()).loginShopType = "2090";
				return true;
			}else if(url.startsWith("calico:///top_news")){
				intentToDetailActivity(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
