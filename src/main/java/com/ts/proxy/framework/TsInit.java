/*
 * Holds a lazily created singleton that makes the rest of SDK initialization wait for storage
 * permission. checkSdkPermission asks for write and read external storage through
 * DmPermissionsUtil. On the granted callback it records an event through TSHttpUtil and calls
 * WDSdk.ContinueInitWithoutCheck with the given activity. The denied and never-ask-again callbacks
 * only log.
 */
package com.ts.proxy.framework;

import android.Manifest;
import android.app.Activity;

import com.ts.proxy.framework.permissions.DmPermissionsUtil;
import com.ts.proxy.framework.permissions.PermissionCallback;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.openapi.WDSdk;
import com.ts.util.base.TSLogUtil;

public class TsInit {
    private static TsInit instance;
    private static String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;//写入权限
    private static String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;//读取权限
    /**
     * A zero-length array that serves only as the monitor for creating the singleton.
     */
    private static byte[] lock = new byte[0];

    public static TsInit getInstance(){
        // Checks once without locking for the common case, and again inside the lock, so that two
        // threads racing on first use create only one instance.
        if(instance == null){
            synchronized(lock){
                if(instance == null){
                    instance = new TsInit();
                }
            }
        }
        return instance;

    }

    public void  checkSdkPermission(final Activity activity){
        // The request runs on the activity held by WDSdk, not on the parameter; the parameter is
        // only handed on to continue initialization.
        DmPermissionsUtil.with(WDSdk.getInstance().getActivity())
                .permissions(WRITE_EXTERNAL_STORAGE,
                        READ_EXTERNAL_STORAGE )
                .callback(new PermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        TSLogUtil.d("permissionGranted 获取权限->授权成功->开始初始化SDK");
                        TSHttpUtil.getEventLog("open_permisson_event",null,null);
                        WDSdk.getInstance().ContinueInitWithoutCheck(activity);
                    }

                    @Override
                    public void permissionDenied() {
                        // ContinueInitWithoutCheck is not reached on this path, so initialization
                        // goes no further from here.
                        TSLogUtil.d("permissionDenied 获取权限->授权失败->弹框提示");
                    }

                    @Override
                    public void permissionNeverAskAgain() {
                        TSLogUtil.d("permissionNeverAskAgain 获取权限->授权失败->弹框提示");
                    }
                }).request();


    }
}
