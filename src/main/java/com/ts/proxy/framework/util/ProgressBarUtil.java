/*
 * Shows a full-screen, transparent overlay with a large centered spinner over an activity through
 * WindowManager, and removes it again. Every change is posted with runOnUiThread, which runs the
 * task at once when called on the UI thread. The static fields wm, wmParams and relativeLayout
 * hold the one overlay: showing adds it only when it is not already showing, and hiding removes it
 * and clears wm and the layout. wmParams stays built for reuse.
 */
package com.ts.proxy.framework.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 显示不可取消的窗口
 */
public class ProgressBarUtil {
    /**
     * One overlay is shared by all calls. While it is not showing, the next show builds it again
     * with that call's activity, and hiding it lets go of the activity.
     */
    private static WindowManager wm = null;
    private static WindowManager.LayoutParams wmParams;
    private static RelativeLayout relativeLayout = null;

    //显示
    public static void showProgressBar(final Activity mActivity) {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The WindowManager is taken from this call's activity unless an overlay is
                    // already on screen.
                    if (relativeLayout == null || !relativeLayout.isShown()) {
                        wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                    }

                    // The layout params are built once and kept for every later show.
                    if (wmParams == null) {
                        wmParams = new WindowManager.LayoutParams();
                        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                        wmParams.format = PixelFormat.RGBA_8888;
                        wmParams.gravity = Gravity.CENTER;
                        // 设置Window flag  
                        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;     // 不能获得输入焦点
                        // With FLAG_NOT_TOUCH_MODAL, touches outside the window's bounds go to
                        // windows behind it.
                        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;   // 窗口外的触摸事件交给后面的窗口

                        wmParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  // 半透明状态栏
                        wmParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION; // 半透明导航栏

                        // The whole screen, so the layer below takes every touch while it shows.
                        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                    }

                    // A layout that is not showing is discarded and rebuilt for this activity.
                    if (relativeLayout == null || !relativeLayout.isShown()){
                        relativeLayout = new RelativeLayout(mActivity);
                        // A clickable root consumes taps inside the overlay, so views under the
                        // spinner do not receive them.
                        relativeLayout.setClickable(true);
                        relativeLayout.setBackgroundColor(Color.parseColor("#00000000"));
                        RelativeLayout.LayoutParams mBackLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        relativeLayout.setLayoutParams(mBackLayoutParams);

                        ProgressBar progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleLarge);
                        RelativeLayout.LayoutParams progressbarLP = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );
                        progressbarLP.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                        progressBar.setLayoutParams(progressbarLP);
                        relativeLayout.addView(progressBar);
                    }

                    // Adding happens only when the layout is not already on screen, so repeated
                    // show calls do not add it twice.
                    if (wm != null && wmParams != null && relativeLayout != null && !relativeLayout.isShown()) {
                        wm.addView(relativeLayout, wmParams);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while handing off the task are caught here. Exceptions inside
            // a task that was posted for later are not caught.
            e.printStackTrace();
        }
    }

    //隐藏
    public static void hideProgressBar(final Activity mActivity) {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This does nothing if no overlay is showing.
                    if (wm != null && wmParams != null && relativeLayout != null && relativeLayout.isShown()) {
                        // The view is removed synchronously, so it is gone before the fields are
                        // cleared.
                        wm.removeViewImmediate(relativeLayout);
                        // Clearing these fields makes the next show rebuild the overlay and
                        // releases the activity's WindowManager.
                        wm = null;
                        relativeLayout = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //是否显示

    /**
     * @return 已经显示
     */
    public static boolean isShow() {
        // This reads the shared fields on the calling thread without posting to the UI thread.
        return wm != null && wmParams != null && relativeLayout != null && relativeLayout.isShown();
    }
}
