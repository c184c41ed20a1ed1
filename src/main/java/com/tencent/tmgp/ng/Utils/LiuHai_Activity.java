/*
 * Detects whether the screen has a notch and reports it to the game as 64 for a notch or 0 for
 * none. GetLiuHai runs the check lazily on its first call. StartScreenAdapation picks a
 * manufacturer-specific probe from the uppercased Build.MANUFACTURER, using reflection or a system
 * feature flag, and falls back to the platform DisplayCutout API. Each probe writes its answer
 * into _iLiuHai. Separately, on API 28 and later, onCreate lets the window draw into the cutout
 * area on one manufacturer's devices.
 */
package com.tencent.tmgp.ng.Utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.tencent.tmgp.ng.MainActivity;

import java.lang.reflect.Method;
import java.util.List;

public class LiuHai_Activity extends Photo_Activity
{
    /**
     * -1 means not yet checked; after GetLiuHai's first call it holds only 0 or 64.
     */
    public int _iLiuHai = -1;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //Oppo全面屏设置全屏
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Applies only when the manufacturer string matches case-insensitively; any
                // exception while setting the mode is logged and ignored.
                if ("oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // 1是允许使用刘海
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    getWindow().setAttributes(lp);
                }
            }
        } catch (Exception e) {
            Log.e("", "NotchSetFullScreen:" + e.getMessage());
        }
    }

    public int GetLiuHai()//0:没有刘海 64:有刘海
    {
        // Set to 0 before probing so that a failing probe still leaves a valid answer and later
        // calls skip the probe. The probe's context is MainActivity.SdkActivity, so MainActivity
        // must exist first. On the platform-API path the probe finishes later on the UI thread, so
        // this first call returns 0 and 64 appears only on later calls.
        if (_iLiuHai < 0){
            _iLiuHai = 0;
            StartScreenAdapation(MainActivity.SdkActivity);
        }
        return _iLiuHai;
    }

    public void StartScreenAdapation(Context context)
    {
        // Matching uses substrings of the uppercased name and the first match wins; any other
        // manufacturer goes to the platform API.
        String MANUFACTURER = android.os.Build.MANUFACTURER.toUpperCase();
        if (MANUFACTURER.contains("HUAWEI")) {
            huaWeiScreenAdaptation(context);
        } else if (MANUFACTURER.contains("XIAOMI")) {
            xiaomiScreenAdaptation(context);
        } else if (MANUFACTURER.contains("OPPO")) {
            oppoScreenAdaptation(context);
        } else if (MANUFACTURER.contains("VIVO")) {
            vivoScreenAdaptation(context);
        } else {
            GoogleAdaptation();
        }
    }


 	/**华为刘海屏判断*/
    private void huaWeiScreenAdaptation(Context context) {
        boolean ret = false;
        try {
            //方法无参 定义无参
            ClassLoader cl = context.getClassLoader();
            // A missing class or method throws and is caught, which gives 0; the static method is
            // invoked with the class as a receiver that is ignored.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if(get != null)
            {
                Object obj = get.invoke(HwNotchSizeUtil);
                // The result is compared as text, so a Boolean true or the string "true" in any
                // letter case counts.
                if(obj != null)
                    ret = obj.toString().toUpperCase().equals("TRUE");
            }
        } catch (Exception e) {
            Log.e("", "error hasNotchInScreen Exception:" + e.getMessage());
            ret = false;
        }
        _iLiuHai = ret ? 64 : 0;
    }

    /**小米刘海屏判断，读取系统属性ro.miui.notch*/
    private void xiaomiScreenAdaptation(Context context) {
        int ret = 0;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class systemPropertiesClass = classLoader.loadClass("android.os.SystemProperties");
            Method method = systemPropertiesClass.getMethod("get", String.class);
            // Only a property value exactly equal to "1" counts as a notch; any other value or an
            // exception leaves 0.
            Object obj = method.invoke(systemPropertiesClass, "ro.miui.notch");
            if (obj != null) {
                if ("1".equals(obj))
                    ret = 1;
                else
                    ret = 0;
            }
        } catch (Exception e) {
            Log.e("", "error hasNotchInScreen_Xiaomi Exception:" + e.getMessage());
        }
        _iLiuHai = ret > 0 ? 64 : 0;
    }

    /**Oppo刘海屏判断*/
    private void oppoScreenAdaptation(Context context) {
        // The presence of this system feature alone decides the answer.
        if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism"))
            _iLiuHai = 64;
        else
            _iLiuHai = 0;
    }

 	/**vivo刘海屏判断*/
    private void vivoScreenAdaptation(Context context)
    {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            Object obj = method.invoke(FtFeature, 0x00000020);//0x00000020 是否有刘海
            // The second query runs only when the first returns null; a false from the first query
            // is final.
            if (obj == null) {
                obj = method.invoke(FtFeature, 0x00000008); //0x00000008 是否是圆角屏
            }
            if(obj != null)
                ret = obj.toString().toUpperCase().equals("TRUE");
        } catch (Exception e) {
            Log.e("", "hasNotchInScreen Exception");
            ret = false;
        }
        _iLiuHai = ret ? 64 : 0;
    }

    /**原生API判断*/
    public void GoogleAdaptation()
    {
        // Below API 28 nothing runs and the value stays as the caller left it, which is 0 when
        // reached through GetLiuHai.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        final View decorView = getWindow().getDecorView();
        // Posted because root insets are only available once the decor view is attached; the value
        // is updated later, not by the time this method returns.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    // Null insets leave _iLiuHai unchanged; a null display cutout throws inside
                    // the try and is only logged.
                    if (windowInsets == null) {
                        return;
                    }
                    List<Rect> boundingRects = windowInsets.getDisplayCutout().getBoundingRects();
                    boolean ret = boundingRects != null && boundingRects.size() != 0; //有刘海区域才算刘海屏
                    _iLiuHai = ret ? 64 : 0;
                } catch (Exception e) {
                    Log.e("", "hasNotchInScreen Exception");
                }
            }
        });
    }
}
