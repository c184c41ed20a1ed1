/*
 * Application class that adds nothing to WDApplication; attachBaseContext only calls through to
 * its parent.
 */
package com.tencent.tmgp.ng;

import android.content.Context;

import com.ts.proxy.openapi.WDApplication;

public class GameApplication extends WDApplication{

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
