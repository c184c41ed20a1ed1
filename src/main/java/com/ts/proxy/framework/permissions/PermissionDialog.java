/*
 * Wraps AlertDialog.Builder so that the refused-permission dialog always has a positive button
 * leading to this app's system details page, while the caller picks the texts and the negative
 * action. build() only creates the AlertDialog; showing it is left to the caller.
 */
package com.ts.proxy.framework.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The dialog shown when a permission was refused for good: its positive button opens the app's
 * settings page, where the permission can still be granted.
 */
public class PermissionDialog {

    /**
     * Only the context and message are fixed at construction; the other values come from optional
     * setters that return the builder for chaining.
     */
    public static class Builder {
        private final Context mContext;
        private final String mMessage;
        private String mTitle;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context, String message) {
            mContext = context;
            mMessage = message;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setPositiveButton(String text) {
            mPositiveText = text;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog.Builder(mContext)
                    .setTitle(mTitle)
                    .setMessage(mMessage)
                    .setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The package: URI carrying this app's package name points
                            // ACTION_APPLICATION_DETAILS_SETTINGS at this app's own page rather
                            // than at the list of all apps.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", mContext.getPackageName(), null));
                            // mContext is the context given to the Builder, the same one the
                            // dialog itself is built on.
                            mContext.startActivity(intent);
                        }
                    })
                    .setNegativeButton(mNegativeText, mNegativeListener)
                    .create();
        }
    }
}
