/*
 * Sends a status update for one push message to the server's "push" endpoint and acts as its own
 * JSON response handler. The caller builds it with the push and shop numbers and then calls
 * updateStatus. Credentials are read through SPUtil inside getParams, so the request carries
 * whatever is stored at the moment of the call.
 */
package com.dalvivo.GOOSEE.push;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class PushStatus extends JsonHttpResponseHandler {
    private String appType;
    private Context context;
    private String facebookId;
    private String memberMail;
    private String memberPwd;
    private String pushNum;
    private String projectShopNum;

    public PushStatus(Context context, String pushNum, String projectShopNum) {
        this.context = context;
        this.pushNum = pushNum;
        this.projectShopNum = projectShopNum;
    }

    /**
     * Missing stored values fall back to "". With no Facebook id, the saved member password is
     * sent; with one, memberPwd becomes SHA1 applied twice to that id. All six values go out as
     * form fields.
     */
    private RequestParams getParams() {
        RequestParams requestParams = new RequestParams();
        this.appType = this.context.getString(R.string.appType);
        this.memberMail = String.valueOf(SPUtil.get(this.context, "memberMail", ""));
        this.facebookId = String.valueOf(SPUtil.get(this.context, "facebookId", ""));
        if (this.facebookId.equals("")) {
            this.memberPwd = String.valueOf(SPUtil.get(this.context, "memberPwd", ""));
        } else {
            this.memberPwd = EncryptUtil.SHA1(EncryptUtil.SHA1(this.facebookId));
        }
        requestParams.add("projectShopNum", this.projectShopNum);
        requestParams.add("appType", this.appType);
        requestParams.add("memberMail", this.memberMail);
        requestParams.add("facebookId", this.facebookId);
        requestParams.add("memberPwd", this.memberPwd);
        requestParams.add("pushNum", this.pushNum);
        return requestParams;
    }

    public void updateStatus() {
        // Passing this object as the handler routes the reply to onSuccess or onFailure below.
        RestClient.post(this.context, "push", getParams(), this);
    }

    /**
     * Both callbacks only defer to the superclass, so the reply is not inspected.
     */
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        super.onFailure(statusCode, headers, throwable, response);
    }
}
