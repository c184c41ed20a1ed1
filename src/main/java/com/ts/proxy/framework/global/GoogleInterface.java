/*
 * Groups the four callbacks of GoogleOpenApi: billing setup, purchase result, restore of
 * unconsumed purchases and price lookup. Each callback gets an int code, then either text, a JSON
 * string or the Purchase itself.
 */
package com.ts.proxy.framework.global;

import com.android.billingclient.api.Purchase;

/**
 * The listeners of GoogleOpenApi. A resultCode of 1 means success in each of them.
 */
public class GoogleInterface {

    public interface OnGoogleInitListener {
        void onGoogleInitFinished(int resultCode, String info);
    }

    /**
     * On success the purchase carries a developer payload, JSON {uid, orderid, serverid, roleid}.
     */
    public interface OnGooglePayListener {
        /**
         * purchase is null for -1 (query or launch failed) and for 0 after a cancel. It is the
         * purchase as returned by the store when the server rejects it (0).
         */
        void onGooglePayFinished(int resultCode, Purchase purchase);
    }

    public interface OnGoogleRestoreOrderListener {
        void onGoogleRestoreOrderFinished(int resultCode, String info);
    }

    /**
     * info is always a JSON object.
     */
    public interface OnGoogleGetPriceListener {
        void onGoogleGetPriceFinished(int resultCode, String info);
    }
}
