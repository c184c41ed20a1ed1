/*
 * Registers the app with x in attachBaseContext, which runs before the Application's own onCreate,
 * so x.app() is set from then on.
 */
package com.ts.proxy.openapi;

import android.app.Application;
import android.content.Context;

import com.ts.proxy.framework.utils.x;

/**
 * The SDK's Application: it makes itself known to x.app() as early as it can.
 */
public class WDApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        x.init(this);
    }
}
