/*
 * createDialog builds a dialog with a style looked up by name at runtime through ResourcesUtil,
 * makes a large ProgressBar its only content and turns off cancelling. The caller gets it back
 * unshown and shows and dismisses it itself.
 */
package com.ts.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.ts.util.base.ResourcesUtil;

/**
 * A loading spinner on the SDK's translucent dialog style; it can't be cancelled by the user.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressDialog createDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context, ResourcesUtil.getStyleId(context, "ts_Translucent_dialog"));
        dialog.setContentView(new ProgressBar(context, null, android.R.attr.progressBarStyleLarge));
        dialog.setCancelable(false);
        return dialog;
    }
}
