/*
 * Base fragment that loads the signed-in member's mail, password and Facebook id, the shop number,
 * app type, project id, share text and a device id from stored preferences each time its view is
 * created, and gives subclasses a network check and a reusable loading dialog. onAttach must run
 * before onCreateView so that mActivity is set when the preferences are read. The loading dialog
 * is created lazily and dropped on dismiss, while the message dialog is only closed when the
 * fragment pauses.
 */
package com.dalvivo.GOOSEE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import java.util.UUID;

public class BaseFragment extends Fragment{
	
	private static final String TAG = "BaseFragment";
    /**
     * Set in onAttach; every preference read and dialog here uses it as the context, so it is null
     * before the fragment is attached.
     */
    public Activity mActivity;
    protected String memberMail;
    protected String facebookId;
    protected String memberPwd;
    protected String projectShopNum;
    protected String appType;
    protected String projectId;
    protected String uuid;

    /**
	 * 显示提示信息的Dialog
	 */
	protected AlertDialog dialog;
	
	/**
	 * loading显示的对话框
	 */
	Dialog dialogLoading;
	
    protected String shareUrl;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// Reloads the fields on every view creation, so values stored since the last one are
    	// picked up; this relies on mActivity already being set by onAttach.
    	initData();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

	/**
	 * 初始化数据
	 */
	private void initData() {
		appType = getString(R.string.appType);

        memberMail = String.valueOf(SPUtil.get(mActivity, "memberMail", ""));
        facebookId = (String) SPUtil.get(mActivity, "facebookId", "");
        memberPwd = String.valueOf(SPUtil.get(mActivity, "memberPwd", ""));
        String summaryChildShopNum = (String) SPUtil.get(mActivity, "summarychildshopnum", "");
        // A stored child shop number overrides the shop number from resources; an empty or missing
        // one falls back to the resource value.
        if (TextUtils.isEmpty(summaryChildShopNum)) {
            projectShopNum = getString(R.string.projectShopNum);
        } else {
            projectShopNum = summaryChildShopNum;
        }
                

        shareUrl = "" + SPUtil.get(mActivity, "shareUrl", "");
            // For "combination" apps the project id comes from preferences and is appended to the
            // share text with a fixed suffix; "custom" apps clear the project id.
            if ("custom".equals(appType)) {
            projectId = "";
        } else if ("combination".equals(appType)) {
            projectId = String.valueOf(SPUtil.get(mActivity, "projectId", ""));
            shareUrl = SPUtil.get(mActivity, "shareUrl", "")
                    + " \u5e97\u8217ID " + projectId + " \u3067\u767b\u9332";
        }

        uuid = (String) SPUtil.get(mActivity, "uuid", "");
        // The id is generated only when none is stored and is then persisted, so later calls reuse
        // the same value.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtil.put(mActivity, "uuid", uuid);
        }
    }
        
    /**
     * 判断网络的连接状态
     *
     * @return 网络已连接时为true
     */
    protected boolean isAvailableNet() {
        // Shows the offline error dialog itself, so callers only need to stop when this returns
        // false.
        if (!NetUtil.isConnected(mActivity)) {
            DialogUtil.showErrorDialog(mActivity, getString(R.string.net_offline_message));
            return false;
        }
        return true;
    }

	@Override
	public void onPause() {
		super.onPause();
		//消除Dialog
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 显示进度条对话框
	 */
	public void loadingDialogShow() {
		// Reuses the dialog still held from an earlier show; loadingDialogDismiss sets it to null,
		// so the next show builds a new one.
		if (null == dialogLoading) {
				dialogLoading = DialogUtil.createLoadingDialog(mActivity, "");
		}
		dialogLoading.show();
	}

	/**
	 * 关闭进度条对话框
	 */
	public void loadingDialogDismiss() {
		//关闭进度条，并且赋值对话框为null
		if (null != dialogLoading) {
			dialogLoading.dismiss();
			dialogLoading = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	
}
