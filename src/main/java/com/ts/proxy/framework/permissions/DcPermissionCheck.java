/*
 * Runs a runtime permission request and passes its outcome by reflection to annotated methods of
 * the activity. A caller builds a checker with with(), sets the request code and permissions, and
 * calls request(). The activity must pass its own onRequestPermissionsResult to the static method
 * here. That method sorts the answer into granted, never-ask-again or denied and invokes the
 * matching methods. Nothing is kept between request and result, so the request code alone links
 * the two.
 */
package com.ts.proxy.framework.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ts.util.base.TSLogUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions and hands the outcome to the activity's methods marked
 * {@link OnDcPermissionGranted}, {@link OnDcPermissionDenied} or
 * {@link OnDcPermissionNeverAskAgain} whose value() is the request code.
 */
public class DcPermissionCheck {
    private final Activity mActivity;
    private int mRequestCode;
    private String[] mPermissions;

    private DcPermissionCheck(Activity activity) {
        mActivity = activity;
    }

    public static DcPermissionCheck with(Activity activity) {
        return new DcPermissionCheck(activity);
    }

    public DcPermissionCheck addRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public DcPermissionCheck permissions(String[] permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * Asks for the permissions not yet granted; when all are granted already, the granted method
     * runs at once.
     */
    public void request() {
        List<String> missing = new ArrayList<>();
        // permissions must be set before request(). Only missing permissions are asked for: asking
        // for camera and microphone while camera is held asks for microphone only.
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // With nothing missing there is no dialog, and the granted methods run synchronously
            // inside request().
            invoke(mActivity, OnDcPermissionGranted.class, mRequestCode);
        } else {
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), mRequestCode);
        }
    }

    /**
     * Granted when every permission was granted; never-ask-again when a denied one may no longer
     * be asked for (no rationale to show); denied otherwise.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
            int[] grantResults) {
        // An empty result, such as after an interrupted dialog, starts as not granted and has no
        // denied entry, so it goes to the denied methods.
        boolean granted = grantResults.length > 0;
        boolean neverAskAgain = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // A denial with no rationale to show counts as never-ask-again; one such
                // permission outweighs any others that were merely denied.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAskAgain = true;
                }
            }
        }
        if (granted) {
            invoke(activity, OnDcPermissionGranted.class, requestCode);
        } else if (neverAskAgain) {
            invoke(activity, OnDcPermissionNeverAskAgain.class, requestCode);
        } else {
            invoke(activity, OnDcPermissionDenied.class, requestCode);
        }
    }

    /**
     * Calls each method of target carrying the annotation type with value() == requestCode.
     */
    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        // getDeclaredMethods sees the activity class's own methods, private ones included, but not
        // inherited ones; setAccessible lets the private ones run.
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation == null) {
                continue;
            }
            try {
                // value() is read by reflection and cast to int, so each annotation needs an int
                // value(). Methods are called with no arguments, and a failing one is logged
                // without stopping the rest.
                if ((int) type.getMethod("value").invoke(annotation) == requestCode) {
                    method.setAccessible(true);
                    method.invoke(target);
                }
            } catch (Exception e) {
                TSLogUtil.e("DcPermissionCheck: " + method.getName() + " failed: " + e);
            }
        }
    }
}
