package com.dalvivo.GOOSEE.framework.ioc;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/****
 * 查找 View 的工具，包装一个 View（Fragment 的根布局等）或一个 Activity
 ****/
public class ViewFinder {

    private View view;
    private Activity activity;

    public ViewFinder(View view) {
        this.view = view;
    }

    public ViewFinder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Looks the id up inside the view with parentId when parentId is above 0 and that view is
     * found; otherwise in the whole wrapped view or activity.
     */
    public View findViewById(int id, int parentId) {
        View parentView = null;
        if (parentId > 0) {
            parentView = findViewById(parentId);
        }
        if (parentView != null) {
            return parentView.findViewById(id);
        }
        return findViewById(id);
    }

    private View findViewById(int id) {
        return view == null ? activity.findViewById(id) : view.findViewById(id);
    }

    public Context getContext() {
        return view == null ? activity : view.getContext();
    }
}
