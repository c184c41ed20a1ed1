/*
 * Method annotation holding a request code; RUNTIME retention keeps it readable by reflection, and
 * PermissionFragmentActivity tags its denial handler with it.
 */
package com.ts.proxy.framework.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnDcPermissionDenied
{

    int value();
}
