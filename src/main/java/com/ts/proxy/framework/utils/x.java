/*
 * Static holder of the process's Application; app() returns null until init runs, and a later init
 * replaces it.
 */
package com.ts.proxy.framework.utils;

import android.app.Application;

/**
 * Holds the Application, which WDApplication sets at start (attachBaseContext).
 */
public class x {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application app() {
        return app;
    }
}
