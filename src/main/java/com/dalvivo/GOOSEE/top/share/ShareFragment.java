/*
 * Share buttons fragment. Each click sends a log code through SendLogUtil, then shares the
 * inherited shareUrl by LINE or by mail via ShareUtil, or opens QRShareActivity. When no app
 * handles the intent, a Toast is shown and no exception escapes. The inflated view is kept across
 * view recreations; every start sends a screen log code and every resume hides the keyboard
 * shortly afterwards.
 */
package com.dalvivo.GOOSEE.top.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.utils.DeviceUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;

public class ShareFragment extends BaseFragment {

    /**
     * Inflated once and then reused, so the fields injected from it stay bound to this same view.
     */
    private View rootView;
    @ViewInject(R.id.mail_share_layout) private RelativeLayout mailShareLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_share, null);
            ViewUtil.inject(this, rootView);
        }
        // A reused view may still be attached to the old container, and a View can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        SendLogUtil.sendLog(mActivity, "3030", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hiding runs 100 ms after resume, posted on mailShareLayout, rather than at once;
        // mailShareLayout serves only as the view to post on.
        mailShareLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                DeviceUtil.hideKeyboard(mActivity);
            }
        }, 100);
    }

    /**
     * 共有LINE的callback
     * 
     * @param view
     */
    @OnClick(R.id.share_line_btn)
    public void shareForLine(View view) {

        SendLogUtil.sendLog(mActivity, "5030", null);
        try {
            ShareUtil.getInstance(mActivity).shareToLine(0, shareUrl);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mActivity, getString(R.string.error_not_install_line), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.share_mail_btn)
    public void shareForMail(View view) {
        SendLogUtil.sendLog(mActivity, "5040", null);
        try {
            ShareUtil.getInstance(mActivity).sendMail(shareUrl);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mActivity, getString(R.string.open_url_faild), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.share_qr_btn)
    public void shareForQR(View view) {
        SendLogUtil.sendLog(mActivity, "5050", null);
        startActivity(new Intent(mActivity, QRShareActivity.class));
    }

}
