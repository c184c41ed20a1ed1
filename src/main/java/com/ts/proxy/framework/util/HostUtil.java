/*
 * Server address constants: int ids for the login, pay and event host kinds, two host-list URLs,
 * and fixed arrays of base hosts for each kind.
 */
package com.ts.proxy.framework.util;

public class HostUtil {
    /**
     * These ids are 0, 1 and 2, one per nested host class below.
     */
    public static final int LOGINHOST = 0;
    public static final int PAYHOST = 1;
    public static final int EVENTHOST = 2;
    public static final String LOGINHOST_LIST_URL = "http://sea.sdkhost.example/login.json";
    public static final String PAYHOST_LIST_URL = "http://sea.sdkhost.example/login.json";

    public static class LoginUri {
        /**
         * There are five login base hosts, five pay base hosts and one event host.
         */
        public static final String[] HOST = {"https://vx60.sdkhost.example", "https://o49i.sdkhost.example", "https://i87p.sdkhost.example",
                "https://80kr.sdkhost.example", "https://1vl9.sdkhost.example"};
    }
    public static class PayUri {
        public static final String[] HOST = {"https://19oj.sdkhost.example", "https://96su.sdkhost.example", "https://m21n.sdkhost.example",
                "https://13ch.sdkhost.example", "https://qe22.sdkhost.example"};
    }
    public static class EventUri {
        public static final String[] HOST = {"https://event.sdkhost.example"};
    }

}
