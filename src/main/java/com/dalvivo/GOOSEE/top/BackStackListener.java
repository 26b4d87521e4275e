/*
 * Keeps the up arrow in step with the fragment back stack by rereading its entry count on each
 * change; a null action bar makes every change a no-op.
 */
package com.dalvivo.GOOSEE.top;

import android.app.ActionBar;
import android.support.v4.app.FragmentManager;

/**
 * Shows the action bar's up button while the fragment back stack is not empty.
 */
public class BackStackListener implements FragmentManager.OnBackStackChangedListener {

    private static final String TAG="BackStackListener";

    private FragmentManager fragmentManager;
    private ActionBar actionBar;

    public BackStackListener(FragmentManager fragmentManager, ActionBar actionBar){
        this.fragmentManager=fragmentManager;
        this.actionBar=actionBar;
    }

    @Override
    public void onBackStackChanged() {

        if(actionBar!=null){
            int backStackCount = fragmentManager.getBackStackEntryCount();
            // Zero, as after popping the last entry, hides the arrow; any positive count shows it.
            if(backStackCount<=0){
                actionBar.setDisplayHomeAsUpEnabled(false);
            }else{
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }
}
