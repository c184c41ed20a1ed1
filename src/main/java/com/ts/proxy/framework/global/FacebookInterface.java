/*
 * Only holds the listener interface through which FBOpenApi reports one Facebook login as a code
 * and a message.
 */
package com.ts.proxy.framework.global;

/**
 * The listener of FBOpenApi.FBlogin.
 */
public class FacebookInterface {

    /**
     * resultCode is 1 (ok), 0 (cancelled) or -1 (failed). On success message is JSON {appID,
     * userID, tokenString, ErrorCode, fb_private}; otherwise it says what happened.
     */
    public interface OnFacebookLoginListener {
        void onFacebookLoginFinished(int resultCode, String message);
    }
}
