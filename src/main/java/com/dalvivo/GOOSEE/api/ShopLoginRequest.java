/*
 * Posts a shop login to the server's shoplogin endpoint and, on success, stores the returned shop
 * settings (colors, logo, name, menu, share text, intro and search page) in preferences and in the
 * application object before notifying the subclass. Subclasses implement the four abstract
 * callbacks, one for each outcome: success, a JSON failure reply, an HTTP error, or an HTML page
 * returned instead of JSON. When requested, the loading dialog is shown before the request and
 * dismissed in every outcome. The context must be an Activity, because the dialog methods cast it
 * to one and would otherwise throw ClassCastException.
 */
package com.dalvivo.GOOSEE.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.drawer.AppShopLogo;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ShopLoginRequest {

	private Context context;
	/**
	 * Replaced on each showLoadingDialog call, so dismissLoadingDialog only closes the most
	 * recently created dialog.
	 */
	Dialog loadingDialog;
	
	public ShopLoginRequest(Context context){
		this.context = context;
	}
	
	public void shopLogin(String projectId, String projectShopNum, String appType, String memberPwd, String memberMail){
		// Same as the full overload, with the loading dialog shown.
		shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail, true);
	}
	
	
	public void shopLogin(String projectId, final String projectShopNum, String appType, String memberPwd, String memberMail, final boolean isShowDialog){
		if (isShowDialog) {
			showLoadingDialog();
		}
		RequestParams params = new RequestParams();
		params.put("projectShopNum", projectShopNum);
		params.put("projectId", projectId);
        params.put("appType", appType);
        params.put("memberPwd", memberPwd);
        params.put("memberMail", memberMail);
        // Sample builds add a from_sample flag to the request.
        if(context.getResources().getBoolean(R.bool.isSampleAppli)){
        	params.put("from_sample", "1");
        }
		
        RestClient.post(context, "shoplogin", params, new TextResponse() {
        	@Override
			public void onFailure(int statusCode, Throwable throwable,
					String responseString) {
				super.onFailure(statusCode, throwable, responseString);
				LogUtil.i("ShopLoginRequest", "onFailure statusCode"+statusCode);
				// The subclass is notified before the dialog is closed here and in the other JSON
				// outcomes; loadHtml closes the dialog first.
				ShopLoginRequest.this.onShopLoginServerError(statusCode, responseString);
				if (isShowDialog) {
					dismissLoadingDialog();
				}
			}
        	
        	
        	@Override
        	public void onFailure(JSONObject object) {
        		super.onFailure(object);
        		LogUtil.i("ShopLoginRequest", "onFailure info"+object.toString());
        		ShopLoginRequest.this.onShopLoginFailed(object);
        		if (isShowDialog) {
					dismissLoadingDialog();
				}
        	}
        	
        	@Override
        	public void onSuccess(final JSONObject info) {
        		super.onSuccess(info);
        		LogUtil.i("ShopLoginRequest", "onSuccess info"+info.toString());
        		// The previous shop's cached logo bitmap is released before the new logo URL is
        		// stored.
        		AppShopLogo.getInstance().recycleBitmap();
        		final String color = info.optString("color");
		        final String logoUrl = info.optString("logourl");
		        final String shopName = info.optString("shopname");
		        final JSONArray array = info.optJSONArray("menuinfo");
		        final String shareUrl = info.optString("shareUrl");
				final String inMyList = info.optString("in_mylist");
				final String btnColor = info.optString("btnColor");
				final String shopIntro = info.optString("shopintro");
				final String shopSearch=info.optString("shopsearch");
		        
		        SPUtil.put(context, "shopintro", shopIntro);
		        SPUtil.put(context, "btnColor", btnColor);
		        SPUtil.put(context, "shareUrl", shareUrl);
		        SPUtil.put(context, "menuinfo", array);
		        SPUtil.put(context, "color", color);
		        SPUtil.put(context, "shopname", shopName);
		        SPUtil.put(context, "logourl", logoUrl);
		        
		        AppApplication appApplication=(AppApplication)context.getApplicationContext();

		        // In a summary app, only a login to the shop number configured in resources stores
		        // the summary menu and search page and refreshes both application lists; logins to
		        // other shops leave them as they were. In other apps the intro list is always
		        // refreshed and the search page is stored, but shopsearchList is not updated.
		        if (context.getResources().getBoolean(R.bool.isSummaryApp)) {
					if(context.getResources().getString(R.string.projectShopNum).equals(projectShopNum)){

						SPUtil.put(context, "menuinfosummary", array);
						SPUtil.put(context, "shopsearch", shopSearch);
						// Reads back the value just stored, with the resource page name as the
						// default, and trims it.
						appApplication.shopsearchList = String.valueOf(SPUtil.get(context, "shopsearch", context.getResources().getString(R.string.shop_list_page))).trim();
						appApplication.shopintroList = String.valueOf(SPUtil.get(context, "shopintro", context.getResources().getString(R.string.shop_details_page))).trim();

					}
				}else{
					appApplication.shopintroList = String.valueOf(SPUtil.get(context, "shopintro", context.getResources().getString(R.string.shop_details_page))).trim();
					SPUtil.put(context, "shopsearch", shopSearch);

				}
		        
		        
		        // Stored only when present, so an earlier in_mylist value survives a response
		        // without one.
		        if (!TextUtils.isEmpty(inMyList)) {
		        	SPUtil.put(context, "inmylist", inMyList);
				}
		        // Removes the pregooseeshopnum entry once this login has succeeded.
		        SPUtil.remove(context, "pregooseeshopnum");

		        ShopLoginRequest.this.onShopLoginSuccess();
				if (isShowDialog) {
					dismissLoadingDialog();
				}
        	}
        	
        	@Override
        	public void loadHtml(String html) {
        		super.loadHtml(html);
        		LogUtil.i("ShopLoginRequest", "onSuccess loadHtml");
        		if (isShowDialog) {
					dismissLoadingDialog();
				}
        		// The dialog is closed before the subclass receives the HTML.
        		ShopLoginRequest.this.onServerReturnHtml(html);
        	}
			
		});
	}
	
	public abstract void onShopLoginSuccess();
	
	public abstract void onShopLoginFailed(JSONObject info);
	
	public abstract void onShopLoginServerError(int statusCode, String responseString);
	
	public abstract void onServerReturnHtml(String html);
	
	public void showLoadingDialog(){
		loadingDialog = DialogUtil.createLoadingDialog(context, "");
		// Skips showing when the activity is finishing, since showing a dialog on a finishing
		// activity can fail.
		if (loadingDialog != null && !((Activity)context).isFinishing()) {
			loadingDialog.show();
		}
	}
	
	
	public void dismissLoadingDialog(){
		// Uses the same finishing guard as showLoadingDialog.
		if (loadingDialog != null && !((Activity)context).isFinishing()) {
			loadingDialog.dismiss();
		}
	}

}
