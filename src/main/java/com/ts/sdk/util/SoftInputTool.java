/*
 * resizeView runs on one lazily created shared instance and installs a global-layout listener on
 * the view. On every layout pass the listener measures how much of the window the keyboard hides,
 * then rewrites the view's layout height to match, or puts back the original height once the
 * keyboard has gone.
 */
package com.ts.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a view clear of the soft keyboard in a fullscreen window, where adjustResize does nothing.
 */
public class SoftInputTool {
    private static SoftInputTool instance = null;

    private SoftInputTool() {
    }

    public static SoftInputTool getInstance() {
        if (instance == null) {
            instance = new SoftInputTool();
        }
        return instance;
    }

    /**
     * While the keyboard covers more than a quarter of the activity's height, the view ends where
     * the visible part of the window ends; otherwise it keeps the height it was laid out with.
     */
    public void resizeView(final Activity activity, final View view) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Read once, when the listener is installed; this is the value put back after the keyboard
        // closes.
        final int normalHeight = params.height;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenHeight = activity.getWindow().getDecorView().getHeight();
                Rect visible = new Rect();
                view.getWindowVisibleDisplayFrame(visible);
                int height = normalHeight;
                // Example: with a decor height of 1920 and a visible bottom of 1000, 920 pixels
                // are hidden, which is more than 480, so the keyboard counts as open; a 100-pixel
                // gap stays under the quarter and leaves the height alone.
                if (screenHeight - visible.bottom > screenHeight / 4) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // Runs from the view's top on screen down to the visible bottom, so a view
                    // whose top is at 200 with a visible bottom of 1000 gets 800.
                    height = visible.bottom - location[1];
                }
                // The listener fires on every layout, so requesting a layout only when the height
                // really changes keeps it from triggering itself without end.
                if (params.height != height) {
                    params.height = height;
                    view.requestLayout();
                }
            }
        });
    }
}
