/*
 * Gathers device facts for SDK requests. The advertising id is looked up once on a background
 * thread and cached. The Wi-Fi MAC is read from the network interfaces, and model, OS release, app
 * version and screen size come straight from the system. Only the advertising id keeps state
 * between calls; every other method reads fresh values each time.
 */
package com.ts.proxy.framework.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ts.util.base.TSLogUtil;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtil {
    /**
     * volatile because the lookup thread writes this value and the main thread reads it; callers
     * see "" until that write happens.
     */
    private static volatile String googleAdId = "";
    /**
     * Set before the thread starts, so only one lookup is ever started. A failed lookup is never
     * retried and leaves the id "" for the rest of the process.
     */
    private static boolean googleAdIdRequested = false;

    /**
     * The Google advertising id, "" while it is unknown. It is called on the main thread for
     * every request, so the first call starts the lookup in the background and later calls
     * return what it found.
     */
    public static String getGoogleAdId(Activity activity) {
        if (!googleAdIdRequested && activity != null) {
            googleAdIdRequested = true;
            // The application context is captured instead of the activity, so the background
            // thread does not keep the activity alive.
            final Context appContext = activity.getApplicationContext();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                        if (info != null && info.getId() != null) {
                            googleAdId = info.getId();
                        }
                    } catch (Exception e) {
                        TSLogUtil.d("no Google advertising id: " + e);
                    }
                }
            });
            // As a daemon thread, a lookup that hangs does not hold the process open.
            thread.setDaemon(true);
            thread.start();
        }
        return googleAdId;
    }

    /**
     * The Wi-Fi MAC address (wlan0) as "aa:bb:...", "" when the system does not give it.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    // An interface found without a hardware address ends the search with ""
                    // instead of looking further.
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // b & 0xff turns the signed byte into 0..255 so that %02x prints two digits;
                    // for example, byte -86 becomes 170 and prints "aa".
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getSystemVer() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The app's version code. Callers pass null; the version is read through the SDK's activity
     * (AppUtil.getAppversionCode).
     */
    public static String getVersionCode(Context context) {
        return String.valueOf(AppUtil.getAppversionCode());
    }

    public static int getHeightPixels(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWidthPixels(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
