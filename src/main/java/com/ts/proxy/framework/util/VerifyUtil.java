/*
 * Tells whether a string is an email address; null counts as not one.
 */
package com.ts.proxy.framework.util;

import android.util.Patterns;

public class VerifyUtil {

    public static boolean isEmail(String str) {
        return str != null && Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }
}
