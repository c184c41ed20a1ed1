/*
 * Reads the device's connection type and mobile operator name from the system services, for
 * reporting.
 */
package com.ts.proxy.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtils {

    /**
     * "wifi" on a Wi-Fi connection, else "carrier" (as Info_Activity.GetNetType).
     */
    public static String getNetworkStateName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, info is null and the result is "carrier", the same as on mobile
        // data.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return "carrier";
    }

    /**
     * The mobile network operator's name, "" when there is none.
     */
    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service, such as on a device without one, also gives "".
        if (telephonyManager == null || telephonyManager.getNetworkOperatorName() == null) {
            return "";
        }
        return telephonyManager.getNetworkOperatorName();
    }
}
