package com.ts.proxy.framework.util;

public class MD5Util {

    public static String encode(String str) {
        return com.ts.proxy.framework.utils.StringUtil.MD5(str);
    }
}
