/*
 * Runs a Google Sign-In round trip for the SDK. initGooglePlus builds one GoogleSignInClient that
 * asks for an ID token for the client id read from TsProxyConfig, plus email and id. It signs out
 * first if setIsSignOut(true) was called, then starts the sign-in activity under RC_SIGN_IN. The
 * host activity must route the returned Intent to handleSignInResult. That method logs a success,
 * cancel or failure event and, outside bind mode, forwards the ID token to TSHttpUtil.ThirdLogin.
 */
package com.ts.sdk.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.util.ProgressBarUtil;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.openapi.WDSdk;
import com.ts.util.base.TSLogUtil;

import java.util.TreeMap;

/**
 * Holds all state in static fields. initGooglePlus must run before handleSignInResult or
 * googleSignOut, because it sets mActivity.
 */
public class TsGooglePlusHelper {

    /**
     * Static reference to the activity given to initGooglePlus. It serves as the context for the
     * client, the progress bar, startActivityForResult and the sign-out listener's lifecycle.
     */
    private static Activity mActivity;

    /**
     * Re-read on every initGooglePlus and sent as client_id next to the token, even though the
     * client below keeps the id it was first built with.
     */
    private static String mClientId = "";
    /**
     * Public and non-final: the host's onActivityResult must compare its request code against this
     * value before calling handleSignInResult.
     */
    public static int RC_SIGN_IN = 10000;
    private static GoogleSignInClient mGoogleSignInClient;
    private static boolean isSignOut = false;

    public static void initGooglePlus(Activity activity) {
        mActivity = activity;
        mClientId = TsProxyConfig.getGooglePlusId();
        // The client is built only on the first call. Later calls reuse it, with the options and
        // activity it was created with.
        if (mGoogleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mClientId)
                    .requestEmail()
                    .requestId()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
        }
        TSLogUtil.d("google初始化完毕");
        // The flag is consumed here and reset, so one setIsSignOut(true) causes exactly one
        // sign-out. signOut runs asynchronously and googleLogin below does not wait for it.
        if (isSignOut) {
            googleSignOut();
            isSignOut = false;
        }
        // Every initGooglePlus call ends by launching the sign-in UI, so init doubles as "start
        // login".
        googleLogin();
    }

    public static void setIsSignOut(boolean result) {
        isSignOut = result;
    }

    private static void googleLogin() {
        TSLogUtil.d("googleLogin 开始");
        // The progress bar shown here is hidden by handleSignInResult on every branch except the
        // one that hands off to ThirdLogin.
        ProgressBarUtil.showProgressBar(mActivity);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Does nothing until a client exists. The completion listener is empty and scoped to
     * mActivity, so the result of sign-out is ignored.
     */
    public static void googleSignOut() {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
        }
    }

    public static void handleSignInResult(Intent data) {
        // Extracts the sign-in result from the activity-result Intent. A null result takes the
        // branch below.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            TSLogUtil.d("handleSignInResult: result is null，google登录失败");
            ProgressBarUtil.hideProgressBar(mActivity);
            TSHttpUtil.showTips(-1008);
            // Only the null-result branch reports to the SDK result callback, here with code 4 and
            // no data. The failure and cancel branches below only show a tip and log.
            WDSdk.getInstance().getResultCallback().onResult(4, null);
            TSLogUtil.d("Google login fail log");
            TSHttpUtil.getEventLog("googleLogin_login_fail_event", null, null);
        } else {
            TSLogUtil.d("handleSignInResult:" + result.isSuccess());
            if (result.isSuccess()) {
                TSLogUtil.d("Google login success log");
                TSHttpUtil.getEventLog("googleLogin_login_succ_event", null, null);
                //登录成功
                GoogleSignInAccount acct = result.getSignInAccount();
                TSLogUtil.d("google登录成功 = " + acct);
                // With no account, or in bind mode, nothing more is sent from here and the
                // progress bar is hidden.
                if (acct != null) {
                    //邦定处理
                    TreeMap<String, Object> pMap = new TreeMap<>();
                    // In bind mode the account is not sent anywhere from here. Otherwise a
                    // third-party login request is built from the token.
                    if (!TsProxyConfig.isBindMode()) {
                        //非邦定模式
                        TSLogUtil.d("request Google login log");
                        TSHttpUtil.getEventLog("googleLogin_login_to_thirdLogin_event", null, null);
                        // Login type "6" is the value this helper sends for Google login requests.
                        pMap.put("login_type", "6");
                        pMap.put("client_id", mClientId);
                        // getIdToken is available because the options requested an ID token for
                        // mClientId.
                        pMap.put("IdToken", acct.getIdToken());
                        TSHttpUtil.ThirdLogin(mActivity, pMap);
                    } else {
                        ProgressBarUtil.hideProgressBar(mActivity);
                    }
                } else {
                    ProgressBarUtil.hideProgressBar(mActivity);
                }
            } else {
                ProgressBarUtil.hideProgressBar(mActivity);
                TSHttpUtil.showTips(-1008);
                TSLogUtil.d("google 登录失败:" + result.getStatus());
                // Cancel and other failures show the same tip (-1008). Only the logged event name
                // differs.
                if (result.getStatus().isCanceled()) {
                    TSLogUtil.d("Google login cancel log");
                    TSHttpUtil.getEventLog("googleLogin_login_cancel_event", null, null);
                } else {
                    TSLogUtil.d("Google login fail log");
                    TSHttpUtil.getEventLog("googleLogin_login_fail_event", null, null);
                }
            }
        }
    }

    /**
     * Logs the ConnectionResult only. It takes no other action on a failed connection.
     */
    private static class MyGoogleConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            TSLogUtil.d("google登录-->onConnectionFailed,connectionResult==" + connectionResult);
        }
    }

    /**
     * Connection callbacks that only log the bundle or the suspension cause.
     */
    private static class MyGoogleConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            TSLogUtil.d("google登录-->onConnected,bundle==" + bundle);
        }

        @Override
        public void onConnectionSuspended(int i) {
            TSLogUtil.d("google登录-->onConnectionSuspended,i==" + i);
        }
    }
}
