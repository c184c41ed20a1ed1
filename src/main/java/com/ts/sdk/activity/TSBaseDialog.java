/*
 * A Dialog subclass that keeps a static list of its showing instances. show() and dismiss() are
 * overridden to keep that list in step, so getCurrentDialog and closeAllActivity see every
 * subclass dialog, numbered or not. show(int) and dismiss(int) map the ids 0 to 11 to each dialog
 * class's getInstance(). The protected helpers shrink the hint text of input fields and tie a
 * clear icon to a field's contents.
 */
package com.ts.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Base of the SDK's dialogs and their registry. The numbered dialogs are reached through
 * show(int) and dismiss(int), each by its class's getInstance(); every dialog that shows is
 * kept in a list until it is dismissed, so the top one and all of them can be found.
 */
public class TSBaseDialog extends Dialog {
    /**
     * The activity the dialogs open on. TSPlatform.initSDK sets it before the first dialog.
     */
    public static Context mCtx;

    /**
     * Ordered by the last time each dialog showed, with the newest at the end and no duplicates.
     */
    private static final ArrayList<TSBaseDialog> showingDialogs = new ArrayList<TSBaseDialog>();

    public TSBaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * show(2), for example, shows TsRegisterActivity's instance; an id outside 0–11 throws
     * IllegalArgumentException.
     */
    public static void show(int dialogId) {
        dialogOf(dialogId).show();
    }

    public static void dismiss(int dialogId) {
        dialogOf(dialogId).dismiss();
    }

    private static TSBaseDialog dialogOf(int dialogId) {
        switch (dialogId) {
            case 0:
                return TsFirstLoginActivity.getInstance();
            case 1:
                return TsLoginActivity.getInstance();
            case 2:
                return TsRegisterActivity.getInstance();
            case 3:
                return TsFindPasswordActivity.getInstance();
            case 4:
                return TsUserAccountLoginActivity.getInstance();
            case 5:
                return TsCatchUserInfoActivity.getInstance();
            case 6:
                return TsServiceContentActivity.getInstance();
            case 7:
                return TsCustomerServiceActivity.getInstance();
            case 8:
                return TsForgotPasswordActivity.getInstance();
            case 9:
                return TsFindPwToEmailActivity.getInstance();
            case 10:
                return TsFindPwToPhoneActivity.getInstance();
            case 11:
                return TsSetPwActivity.getInstance();
            default:
                throw new IllegalArgumentException("No SDK dialog " + dialogId);
        }
    }

    /**
     * The dialog shown last among those still showing, or null when none is.
     */
    public static Dialog getCurrentDialog() {
        if (showingDialogs.isEmpty()) {
            return null;
        }
        return showingDialogs.get(showingDialogs.size() - 1);
    }

    /**
     * Dismisses every SDK dialog that is showing, numbered or not.
     */
    public static void closeAllActivity() {
        // Iterates over a copy because each dismiss() removes its dialog from showingDialogs;
        // iterating the list itself would throw ConcurrentModificationException.
        for (TSBaseDialog dialog : new ArrayList<TSBaseDialog>(showingDialogs)) {
            dialog.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Removing first and then adding moves a dialog that is shown again to the top without
        // listing it twice.
        showingDialogs.remove(this);
        showingDialogs.add(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing a dialog that is not listed leaves the list unchanged, so dismissing twice is
        // harmless.
        showingDialogs.remove(this);
    }

    /**
     * Hints outside Chinese run long, so the input fields get a smaller hint text.
     */
    protected boolean getChangeTexthint() {
        // Any locale whose language is "zh" counts as Chinese, whatever its country, and gives
        // false.
        return !"zh".equals(getContext().getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Sets the hint of editText in size dp, leaving the typed text at its own size.
     */
    protected void setEditTextHint(EditText editText, int size) {
        SpannableString hint = new SpannableString(editText.getHint());
        // The true flag makes the size dp and not pixels. The span covers only the hint, so typed
        // text keeps the field's own size.
        hint.setSpan(new AbsoluteSizeSpan(size, true), 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(hint));
    }

    /**
     * The delete icon shows while editText holds text; a click on it clears the text.
     */
    protected void setEditTextWithDelete(final EditText editText, final ImageView deleteView) {
        // Set once here because the watcher fires only on later changes, so text already in the
        // field still shows the icon.
        deleteView.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                deleteView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which hides the icon again.
                editText.setText("");
            }
        });
    }
}
