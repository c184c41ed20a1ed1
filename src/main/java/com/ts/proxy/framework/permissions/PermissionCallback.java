/*
 * The three outcomes of a permission request, which PermissionFragmentActivity reports to the
 * caller of its request method.
 */
package com.ts.proxy.framework.permissions;

public interface PermissionCallback
{
    /**
     * 权限授权允许的。
     */
    void permissionGranted();

    /**
     * 拒绝权限。
     */
    void permissionDenied();

    /**
     * 拒绝权限且不再询问。
     */

    void permissionNeverAskAgain();
}
