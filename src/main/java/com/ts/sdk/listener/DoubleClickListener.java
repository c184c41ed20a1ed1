/*
 * Sorts a view's clicks by their spacing in uptime: onClick compares each click with the one
 * before it and calls one of two abstract hooks, so a subclass supplies both actions.
 */
package com.ts.sdk.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Guards a button against repeated taps: a click within FAST_CLICK_INTERVAL_MS of the previous
 * one goes to onFastClick, any other to onSingleClick. Subclasses are anonymous classes inside
 * the dialogs, so this class keeps its own state private and names nothing they use.
 */
public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long FAST_CLICK_INTERVAL_MS = 1000;
    // Starts one interval back, so the first click is always a single click.
    private long lastClickUptimeMs = -FAST_CLICK_INTERVAL_MS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // The time is stored even for a fast click, so tapping every 600 ms stays fast after the
        // first tap rather than letting every other tap through.
        boolean fast = now - lastClickUptimeMs < FAST_CLICK_INTERVAL_MS;
        lastClickUptimeMs = now;
        if (fast) {
            onFastClick();
        } else {
            onSingleClick();
        }
    }

    protected abstract void onSingleClick();

    protected abstract void onFastClick();
}
