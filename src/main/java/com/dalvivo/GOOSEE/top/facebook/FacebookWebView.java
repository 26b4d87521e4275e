/*
 * Makes CustomWebView's 404 and 408 refresh buttons call an OnRefreshListener instead of reloading
 * the page themselves. A click first checks connectivity: when offline it shows an error dialog
 * and stops, and otherwise it shows the web view and calls the registered listener's request.
 */
package com.dalvivo.GOOSEE.top.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.widget.CustomWebView;

public class FacebookWebView extends CustomWebView {

	public FacebookWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FacebookWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FacebookWebView(Context context) {
		super(context);
	}

	/**
	 * Null until setOnRefreshListener is called; FacebookFragment sets it in initView.
	 */
	private OnRefreshListener listener;

	/**
	 * Calls the argument, not the field, so a null argument throws. The click handler passes the
	 * field, which means setOnRefreshListener must be called before a refresh button is pressed.
	 */
	public void refresh(OnRefreshListener listener) {
		listener.request();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public interface OnRefreshListener {
		public void request();
	}

	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The check runs before showWebView, so when offline the error page stays in place
			// under the dialog.
			if (!NetUtil.isConnected(getContext())) {
				DialogUtil.showErrorDialog(getContext(), getContext()
						.getString(R.string.net_offline_message));
				return;
			}
			showWebView();
			refresh(listener);
		}
	};

	@Override
	public void initListeners() {
		// Both buttons share one listener, so a 404 and a 408 are retried the same way.
		refreshWebView404.setOnClickListener(refreshClickListener);
		refreshWebView408.setOnClickListener(refreshClickListener);
	}

}
