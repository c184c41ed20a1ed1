/*
 * A lazily created singleton over the SDK's own login flow. initSDK must run first to give the
 * dialogs their activity. login hands off to BasicLoginLogic, logout clears the stored user and
 * the Google session, and setUserData writes the user straight into TsProxyConfig.
 */
package com.ts.sdk;

import android.app.Activity;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.util.UserData;
import com.ts.sdk.activity.BasicLoginLogic;
import com.ts.sdk.activity.TSBaseDialog;
import com.ts.sdk.helper.TsGooglePlusHelper;
import com.ts.sdk.listener.TsCallBack;
import com.ts.sdk.result.TsBaseResult;
import com.ts.sdk.result.TsLoginResult;

/**
 * Entry to the SDK's own account screens: login opens its dialogs, logout forgets the user.
 */
public class TSPlatform {
    private static TSPlatform instance = null;

    private TSPlatform() {
    }

    public static TSPlatform getInstance() {
        if (instance == null) {
            instance = new TSPlatform();
        }
        return instance;
    }

    /**
     * The dialogs open on this activity, so it must run before the first login.
     */
    public void initSDK(Activity activity) {
        // The field is static, so every dialog shares it, and a later initSDK replaces it for
        // dialogs made afterwards.
        TSBaseDialog.mCtx = activity;
    }

    /**
     * Shows the login dialogs; the result reaches callBack when a login succeeds.
     */
    public void login(Activity activity, TsCallBack<TsLoginResult> callBack) {
        BasicLoginLogic.CheckAndLogin(activity, callBack);
    }

    /**
     * Signs out of Google now and again before the next Google sign-in, so that the account can
     * be chosen anew, then forgets the user and reports code 1.
     */
    public void logout(Activity activity, TsCallBack<TsBaseResult> callBack) {
        // The flag is set before the sign-out, so the next Google sign-in also signs out first.
        TsGooglePlusHelper.setIsSignOut(true);
        TsGooglePlusHelper.googleSignOut();
        TsProxyConfig.getInstance().setUserData(null);
        // callBack is used without a null check, and code 1 is reported without waiting for the
        // Google sign-out.
        callBack.onCallback(new TsBaseResult(1, "logout success"));
    }

    public void setUserData(UserData userData) {
        TsProxyConfig.getInstance().setUserData(userData);
    }
}
