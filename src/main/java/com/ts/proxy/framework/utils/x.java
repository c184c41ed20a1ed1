package com.ts.proxy.framework.utils;

import android.app.Application;

import com.ts.proxy.openapi.WDSdk;

/**
 * Holds the Application. WDApplication sets it at start (attachBaseContext); before that the
 * Application of the SDK's activity is used.
 */
public class x {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application app() {
        if (app == null) {
            return WDSdk.getInstance().getActivity().getApplication();
        }
        return app;
    }
}
