/*
 * Default implementation of the game-facing API that MainActivity overrides. Most methods here do
 * nothing or return false or 0; init is the exception and reports success to Unity at once. The
 * class holds the login state (UserID, Sign and the channel ids) that subclasses fill and the
 * getters hand back to the game. It also checks and requests runtime permissions through
 * MainActivity.SdkActivity.
 */
package com.tencent.tmgp.ng.Utils;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.tmgp.ng.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class MainBaseActivity extends Info_Activity
{
    /**
     * UserID starts as "0" and AllUserServer stays null until SetInitData runs; MainActivity
     * overwrites UserID and Sign on login.
     */
    protected String UserID = "0", Sign = "", AllUserServer; // 用户ID，登陆验证，服务器列表
    /**
     * ChannelID is filled from the SDK at login; the other two keep 0 unless a subclass sets them.
     */
    protected int SdkID = 0, ChannelID = 0, SubChannelID = 0; // sdk ID，渠道ID，子渠道ID
    @Override//Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void SetInitData(String json)//服务器列表
    {
        AllUserServer = json;
    }

    public boolean IsSdkLogin()//判断一下有没有启用登陆
    {
        return false;
    }

    public void SendDown(String _Url)//下载
    {

    }

    public  void Share(String _info)
    {

    }

    public boolean OpenQuitPanel()
    {
        return false;
    }

    public int pay(String info)
    {
        return 0;
    }
    public boolean quit()
    {
        return false;
    }
    public void setUserInfo(String info)
    {

    }
    public void AfSdk_Event(String info)
    {

    }
    public void ShowFloatBall(boolean bShow)
	{
		
	}
    /**
     * When no SDK overrides it, init reports a successful start to Unity immediately.
     */
    public void init(int _OldInit)
    {
        UnityPlayer.UnitySendMessage("SDKManager","InitCallBack","true");
    }

    public void login(int islogin)
    {

    }
    public void logout()
    {

    }
    public void switchAccount()
    {

    }
    public String getUid()
    {
        return UserID;
    }
    public String getSign()
    {
        return Sign;
    }
    public void SetUserID(String _uid)
    {
        UserID = _uid;
    }
    public int getSDKId()
    {
        return SdkID;
    }
    public int getChannelId()
    {
        return ChannelID;
    }
    public int getSubChannelId()
    {
        return SubChannelID;
    }
    /**
     * Example: "android.permission.CAMERA,android.permission.RECORD_AUDIO" splits into two names,
     * and only those not yet granted are requested together. Nothing is requested when all are
     * granted. Spaces are not trimmed, so a space after a comma stays part of the next name.
     */
    public void RequestPermission(String _Rights)//申请权限，以逗号分隔
    {
        String[] permissions = _Rights.split("[,]");//分割字符串
        List<String> mPermissionList = new ArrayList<>();
        for (int _i = 0; _i < permissions.length; _i++) {
            String  _s = permissions[_i];
            if(_s == null) continue;
            boolean bHaveRight = (ContextCompat.checkSelfPermission(MainActivity.SdkActivity.getApplicationContext(), _s) == PackageManager.PERMISSION_GRANTED);
            if(!bHaveRight) mPermissionList.add(_s);
        }
        if (mPermissionList.size() > 0)//有未授权的权限，需要申请
        {
            String [] permissionStrings =  mPermissionList.toArray(new String[mPermissionList.size()]);
            // Request code 100 identifies these results when they reach
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(MainActivity.SdkActivity,permissionStrings,100);
        }
    }
    public boolean HasRight(String right)
    {
        // Checks against MainActivity.SdkActivity, so that Activity must have been created.
        int permissionState = ContextCompat.checkSelfPermission(MainActivity.SdkActivity, right);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }
	public void AskRight(final String sRight2,String use)
    {
        // Posts the request to the UI thread, so callers on another thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestPermission(sRight2);
            }
        });
    }
}
