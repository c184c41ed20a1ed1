/*
 * Collects an activity, a list of permissions and a callback on a builder object, and passes all
 * three to PermissionFragmentActivity.request in one call. Nothing is asked of the system until
 * request() runs.
 */
package com.ts.proxy.framework.permissions;

import android.app.Activity;

/**
 * Builds a permission request that PermissionFragmentActivity carries out:
 * with(activity).permissions(...).callback(cb).request().
 */
public class DmPermissionsUtil {
    /**
     * The PermissionFragmentActivity now asking, set in its onCreate.
     */
    private static Activity mPermissionActivity;
    private final Activity mActivity;
    private String[] mPermissions;
    private PermissionCallback mCallback;

    private DmPermissionsUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * Each call makes a fresh builder, so settings from one request never carry over into another.
     */
    public static DmPermissionsUtil with(Activity activity) {
        return new DmPermissionsUtil(activity);
    }

    public static void setActivity(Activity activity) {
        mPermissionActivity = activity;
    }

    public DmPermissionsUtil permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public DmPermissionsUtil callback(PermissionCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Any field not set beforehand reaches PermissionFragmentActivity.request as null, so call
     * permissions and callback first.
     */
    public void request() {
        PermissionFragmentActivity.request(mActivity, mPermissions, mCallback);
    }
}
