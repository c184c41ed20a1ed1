package com.ts.proxy.framework.util;

import com.ts.proxy.openapi.WDSdk;

public class AppInfo {

    public static String getAppName() {
        return CommonUtils.getAppname(WDSdk.getInstance().getActivity());
    }
}
