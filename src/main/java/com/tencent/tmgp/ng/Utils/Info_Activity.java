/*
 * Collects device facts for the game. Battery level and GSM signal strength are pushed into fields
 * by listeners that onCreate registers and onDestroy removes, and the getters just return the
 * latest values. Other methods answer on demand: asset bytes, total RAM from /proc/meminfo, the
 * app's version name and the network type. Another method opens the system install screen for an
 * APK through the app's FileProvider. In the chain, this class sits between the notch detection of
 * LiuHai_Activity and the login and permission state of MainBaseActivity.
 */
package com.tencent.tmgp.ng.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/// 一些基础信息和方法
public class Info_Activity extends LiuHai_Activity
{
    /**
     * Cached in onCreate and used by loadByte, so loadByte must not run before onCreate.
     */
    protected AssetManager _assetManager;
    /**
     * _power is the raw battery level extra (-1 if absent, not divided by EXTRA_SCALE), and
     * _signalNum is the raw GSM reading; both stay 0 until their first callback.
     */
    protected int _power, _signalNum;
    private Uri _selPhoto;
    /**
     * Kept so that onDestroy can unregister the exact instances registered in onCreate.
     */
    private BroadcastReceiver _powerReceiver;
    private PhoneStateListener _signalListener;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        _assetManager = this.getAssets();
        //负责电量监听
        registerReceiver(_powerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives right
                // after registration and again on each change.
                _power =intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        //负责信号监听
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(_signalListener = new PhoneStateListener(){
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // Only the GSM reading is kept, even when the device reports other signal types.
                _signalNum = signalStrength.getGsmSignalStrength();
                super.onSignalStrengthsChanged(signalStrength);
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate.
        unregisterReceiver(_powerReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(_signalListener, PhoneStateListener.LISTEN_NONE);
    }

    public String getModel() {//获取设备名
        return android.os.Build.MODEL;
    }
    /**
     * resourceName is relative to the APK assets folder. A name that isn't there gives null.
     */
    public byte[] loadByte(String resourceName)//返回StreamingAssets/resourceName的数据
    {
        InputStream ims = null;
        try {
            // A missing name raises IOException, which is logged and turned into a null result.
            ims = _assetManager.open(resourceName);
        } catch (IOException e) {
            Log.e("unity", e.getMessage());
            return null;
        }
        return readtextbytes(ims);
    }
    /**
     * Copies the stream in 1024-byte chunks; a read error is swallowed and the bytes read so far
     * are returned.
     */
    private byte[] readtextbytes(InputStream in) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        try {
            int i = 0;
            while ((i = in.read(bytes)) != -1) {
                bao.write(bytes, 0, i);
            }
            bao.close();
            in.close();
        } catch (IOException e) {  }
        return bao.toByteArray();
    }
    public int getPhoneMemorySize() {//获取手机内存
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 2048);
            String memoryLine = br.readLine();
            // Example: a first line "MemTotal:  3887612 kB" stays whole, loses its non-digits to
            // become 3887612, and is divided by 1024 to give 3796 (MB). Only IOException is
            // caught, so a first line without "MemTotal:" makes substring throw.
            String totalString = memoryLine.substring(memoryLine.indexOf("MemTotal:"));//先去掉MemTotal:
            br.close();

            return Integer.parseInt(totalString.replaceAll("\\D+",""))/1024;//再将非数字去掉,得到总内存
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;

    }
    public String GetVersion()
    {
        String version = "";
        PackageManager manager =  getPackageManager();
        try {
            // If the package lookup fails, the exception is printed and "" is returned.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
    public int GetPower()
    {
        return _power;
    }
    public int GetSignalNum()
    {
        return _signalNum;
    }
    public void installApk(String apkPath) {//调起系统安装框
        File file = new File(apkPath);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 a file:// Uri may not leave the app: the installer reads it through the
        // app's FileProvider (manifest) with a read grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setAction(Intent.ACTION_VIEW);
        // The authority must match a provider declared as the package name plus ".fileprovider",
        // and the file must lie in its configured paths, or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }
    public String GetNetType()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network (info is null) and every non-Wi-Fi type, such as Ethernet, give
        // "carrier".
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else {
            return "carrier";
        }
    }
}
