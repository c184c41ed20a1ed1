/*
 * Adds to the Unity player activity one call that puts the window into sticky immersive
 * fullscreen. The flags are set on the decor view from a runnable posted to the UI thread, so any
 * thread may call it.
 */
package com.tencent.tmgp.ng.Utils;

import android.view.View;

import com.unity3d.player.UnityPlayerActivity;

/**
 * System UI of the game's activity.
 */
public class SystemUI_Activity extends UnityPlayerActivity
{
    /**
     * Immersive fullscreen: status and navigation bars are hidden and only come back for a moment
     * on a swipe from the edge. Posted to the UI thread, as Unity may call it from its own.
     */
    public void InitSystemUI()
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // The LAYOUT_* flags lay the content out as if the bars were already hidden, so
                // the game view keeps its size when a swipe briefly brings them back.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }
}
