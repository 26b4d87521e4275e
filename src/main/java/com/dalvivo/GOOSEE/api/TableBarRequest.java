/*
 * Fetches the tab bar data for one shop from the server's tablebar endpoint, using the credentials
 * passed to the constructor, and stores the returned shop settings in preferences and in the
 * application object. Responses arrive through the inner JSON handler, which decides the outcome
 * from the response status and reports it through the TableBarRequestInterface held in
 * requestInterface. requestInterface must be assigned before a response arrives, because every
 * handler path calls it without a null check.
 */
package com.dalvivo.GOOSEE.api;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableBarRequest {

	private Context context;
	/**
	 * Assigned by the caller after construction; each response path calls exactly one of its
	 * methods.
	 */
	public TableBarRequestInterface requestInterface;
	private String projectShopNum;
	private String projectId;
	private String memberMail;
	private String memberPwd;
	private String appType;
	
	
	public TableBarRequest(Context context, String projectShopNum, String projectId, String memberMail, String memberPwd, String appType){

		this.context = context;
		this.projectShopNum = projectShopNum;
		this.projectId = projectId;
		this.memberMail = memberMail;
		this.memberPwd = memberPwd;
		this.appType = appType;
	}
	
	
	public void requestTableBar(){
		RequestParams params = new RequestParams();
		params.put("projectShopNum", projectShopNum);
		params.put("projectId", projectId);
		params.put("memberMail", memberMail);
		params.put("memberPwd", memberPwd);
		params.put("appType", appType);
		// Sample builds add a from_sample flag, as the shop login request does.
		if(context.getResources().getBoolean(R.bool.isSampleAppli)){
        	params.put("from_sample", "1");
        }
		
		GetMenuinfoResponse getMenuinfoResponse = new GetMenuinfoResponse();
		RestClient.post(context, "tablebar", params, getMenuinfoResponse);
	}
	
	public class GetMenuinfoResponse extends JsonHttpResponseHandler{
		@Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			
			LogUtil.i("TableBarRequest", response.toString());
			String status = response.optString("status");
            // Only "ng" reports failure and returns early; "ok" stores the shop data before
            // success is reported.
            if (status.equals("ok")) {
               onSuccessLogin(response);
            } else if (status.equals("ng")) {
                requestInterface.onTableBarRequestFailed();
                return;
			}
            requestInterface.onTableBarRequestSuccess();
		}
		
		private void onSuccessLogin(JSONObject response){
			// The shop data arrives as a JSON string inside the info field and has to be parsed a
			// second time; if that parse fails, nothing is stored.
			String infoJson = response.optString("info");
	        JSONObject jObject;
			try {
				jObject = new JSONObject(infoJson);
			} catch (JSONException e) {
				e.printStackTrace();
				return ;
			}
			JSONArray array = jObject.optJSONArray("menuinfo");
			String color = jObject.optString("color");
			String shareUrl = jObject.optString("shareUrl");
			String logoUrl = jObject.optString("logourl");
            String shopName = jObject.optString("shopname");
			String btnColor = jObject.optString("btnColor");
            final String inMyList = jObject.optString("in_mylist");
			final String shopIntro = jObject.optString("shopintro");
			final String shopSearch=jObject.optString("shopsearch");

			SPUtil.put(context, "shopintro", shopIntro);
			SPUtil.put(context, "btnColor", btnColor);
			SPUtil.put(context, "menuinfo", array);
			
			SPUtil.put(context, "color", color);
			SPUtil.put(context, "shareUrl", shareUrl);
			
			SPUtil.put(context, "logourl", logoUrl);
			
			SPUtil.put(context, "shopname", shopName);
            AppApplication appApplication=(AppApplication)context.getApplicationContext();
			// Follows the same summary-shop rule as the shop login: only the shop number
			// configured in resources updates menuinfosummary, the search page and both
			// application lists.
			if (context.getResources().getBoolean(R.bool.isSummaryApp)) {
				if(context.getResources().getString(R.string.projectShopNum).equals(projectShopNum)){
					SPUtil.put(context, "menuinfosummary", array);
					SPUtil.put(context, "shopsearch", shopSearch);
					appApplication.shopsearchList = String.valueOf(SPUtil.get(context, "shopsearch", context.getResources().getString(R.string.shop_list_page))).trim();
					appApplication.shopintroList = String.valueOf(SPUtil.get(context, "shopintro", context.getResources().getString(R.string.shop_details_page))).trim();
				}
			}else{
				appApplication.shopintroList = String.valueOf(SPUtil.get(context, "shopintro", context.getResources().getString(R.string.shop_details_page))).trim();
				SPUtil.put(context, "shopsearch", shopSearch);

			}

			// Stored only when present, so any earlier value is kept otherwise.
			if (!TextUtils.isEmpty(inMyList)) {
				SPUtil.put(context, "inmylist", inMyList);
			}
			// Removes premyapplishopnum, which is a different key from the one the shop login
			// clears.
			SPUtil.remove(context, "premyapplishopnum");
		}

		@Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.i("TableBarRequest", "statusCode"+statusCode);
            // An error with a JSON body reports the failure callback that takes no arguments.
            requestInterface.onTableBarRequestFailed();
        }


        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            LogUtil.i("TableBarRequest", "statusCode"+statusCode);
            // An error with a plain-text body passes the status code and the raw text on to the
            // caller.
            requestInterface.onTableBarRequestFailed(statusCode, responseString);
        }
	}
	
	public interface TableBarRequestInterface{
		public void onTableBarRequestSuccess();
		public void onTableBarRequestFailed();
		public void onTableBarRequestFailed(int statusCode, String content);
	}
}
