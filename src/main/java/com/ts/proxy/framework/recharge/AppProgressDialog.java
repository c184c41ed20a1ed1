/*
 * show stores the activity in a static field and close reuses it. As a result, close hides the
 * overlay only on the activity from the most recent show, and it does nothing if show never ran.
 */
package com.ts.proxy.framework.recharge;

import android.app.Activity;

import com.ts.proxy.framework.util.ProgressBarUtil;

/**
 * The progress overlay shown while a pay order is requested. It is ProgressBarUtil's overlay; the
 * activity is kept so that closeSecDialog needs no argument.
 */
public class AppProgressDialog {
    private static Activity mActivity;

    public static void showSecDialog(Activity activity) {
        mActivity = activity;
        ProgressBarUtil.showProgressBar(activity);
    }

    public static void closeSecDialog() {
        if (mActivity != null) {
            ProgressBarUtil.hideProgressBar(mActivity);
        }
    }
}
