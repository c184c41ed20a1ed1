package com.ts.proxy.framework.util;

import android.content.Context;

public class ScreenUtil {

    /**
     * dp to pixels (CommonUtils.dip2px).
     */
    public static int toDip(Context context, float dipValue) {
        return CommonUtils.dip2px(context, dipValue);
    }
}
