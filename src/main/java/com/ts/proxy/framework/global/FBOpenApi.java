/*
 * Wraps Facebook login in a lazily created singleton. initSdk stores the activity, initialises the
 * SDK and registers one callback on LoginManager. FBlogin stores the listener and starts the
 * login, and onActivityResult forwards activity results so that the registered callback fires.
 * finish then hands each login exactly one answer. initSdk must run first: FBlogin uses the
 * activity it stores, and results are routed only once the CallbackManager exists; onDestroy
 * unregisters that callback.
 */
package com.ts.proxy.framework.global;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ts.proxy.framework.TsProxyConfig;
import com.ts.util.base.TSLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login through facebook-login's LoginManager. The login result comes back through the
 * activity's onActivityResult, which drives the CallbackManager.
 */
public class FBOpenApi {
    private static FBOpenApi instance;
    private Activity mActivity;
    private CallbackManager mCallbackManager;
    private FacebookInterface.OnFacebookLoginListener mLoginListener;

    private FBOpenApi() {
    }

    /**
     * Not synchronized; the lazy creation expects all calls from one thread, such as the UI
     * thread.
     */
    public static FBOpenApi getInstance() {
        if (instance == null) {
            instance = new FBOpenApi();
        }
        return instance;
    }

    /**
     * Initialises the Facebook SDK with the app id FACEBOOK_ID from the config and registers the
     * login callback. An empty FACEBOOK_ID leaves Facebook off, as in the analytics plug-in.
     */
    public void initSdk(Activity activity) {
        // The activity is stored even when Facebook is off, so FBlogin still has an activity to
        // pass.
        mActivity = activity;
        if (TextUtils.isEmpty(TsProxyConfig.getFacebookId())) {
            return;
        }
        // Skipping an SDK that is already initialised keeps a second initSdk from setting it up
        // again.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(TsProxyConfig.getFacebookId());
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        // The null check keeps one callback registered however often initSdk runs; onDestroy
        // clears it so that a later initSdk registers afresh.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    AccessToken token = result.getAccessToken();
                    JSONObject js = new JSONObject();
                    try {
                        js.put("appID", token.getApplicationId());
                        js.put("userID", token.getUserId());
                        js.put("tokenString", token.getToken());
                        // A failing put is only logged, and the JSON built so far still goes out
                        // with code 1.
                        js.put("ErrorCode", "0");
                        js.put("fb_private", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finish(1, js.toString());
                }

                @Override
                public void onCancel() {
                    finish(0, "cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    // String.valueOf turns a null message into the text "null" rather than handing
                    // the listener null.
                    finish(-1, String.valueOf(error.getMessage()));
                }
            });
        }
    }

    /**
     * Starts the Facebook login with the comma-separated read permissions. When it can't start (no
     * Facebook id, or no FacebookActivity to open) the listener hears -1 at once.
     */
    public void FBlogin(String permissions, FacebookInterface.OnFacebookLoginListener listener) {
        // A new login replaces any listener still waiting for an answer, and that earlier listener
        // is never called.
        mLoginListener = listener;
        try {
            // "email,public_profile" becomes [email, public_profile]; nothing is trimmed, so a
            // space after a comma stays part of the next name.
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList(permissions.split(",")));
        } catch (FacebookException e) {
            TSLogUtil.e("FBlogin: " + e.getMessage());
            finish(-1, String.valueOf(e.getMessage()));
        }
    }

    private void finish(int resultCode, String message) {
        if (mLoginListener != null) {
            // The listener is cleared before it is called, so a second callback for the same login
            // is dropped, and a listener that starts a new login from inside its callback keeps
            // the new one.
            FacebookInterface.OnFacebookLoginListener listener = mLoginListener;
            mLoginListener = null;
            listener.onFacebookLoginFinished(resultCode, message);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Until initSdk has created the manager, results are dropped.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Facebook login needs nothing at these lifecycle points.
     */
    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (mCallbackManager != null) {
            LoginManager.getInstance().unregisterCallback(mCallbackManager);
            mCallbackManager = null;
        }
    }
}
