/*
 * A PopupWindow subclass that only its Builder can make. The Builder collects the layout, size,
 * child-view callback and outside-touch flag, and create() applies them in one pass. create()
 * inflates the layout, sets it as content with a transparent background and then hands the
 * inflated view to the ViewInterface, so listeners are attached to the very view the window shows.
 */
package com.ts.proxy.framework.view.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow built from a layout: new CommonPopupWindow.Builder(ctx).setView(layoutId)
 * .setWidthAndHeight(w, h).setViewOnclickListener(vi).setOutsideTouchable(true).create().
 */
public class CommonPopupWindow extends PopupWindow {

    /**
     * Gets the inflated content view, to fill it and set its click listeners.
     */
    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    private CommonPopupWindow(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private int mLayoutResId;
        /**
         * Width and height stay 0 when setWidthAndHeight is never called.
         */
        private int mWidth;
        private int mHeight;
        private ViewInterface mViewInterface;
        private boolean mOutsideTouchable;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The layout id starts at 0, so create() without setView has no layout to inflate.
         */
        public Builder setView(int layoutResId) {
            mLayoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface viewInterface) {
            mViewInterface = viewInterface;
            return this;
        }

        /**
         * Whether a touch outside the popup closes it.
         */
        public Builder setOutsideTouchable(boolean touchable) {
            mOutsideTouchable = touchable;
            return this;
        }

        public CommonPopupWindow create() {
            CommonPopupWindow window = new CommonPopupWindow(mContext);
            // With a null parent, the layout's own root size is dropped; the window's size comes
            // only from setWidthAndHeight.
            View view = LayoutInflater.from(mContext).inflate(mLayoutResId, null);
            window.setContentView(view);
            window.setWidth(mWidth);
            window.setHeight(mHeight);
            // The window needs a background for outside touches to reach it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setOutsideTouchable(mOutsideTouchable);
            if (mViewInterface != null) {
                // The layout id goes along so that one ViewInterface can tell apart several
                // layouts it serves.
                mViewInterface.getChildView(view, mLayoutResId);
            }
            return window;
        }
    }
}
