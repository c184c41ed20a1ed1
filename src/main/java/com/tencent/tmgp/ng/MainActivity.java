/*
 * Bridges the Unity game and the WDSdk singleton. Unity calls the public methods such as init,
 * login, pay and setUserInfo. Each one posts its SDK call to the UI thread and returns at once.
 * Results come back later through the single TSResultCallback set in onCreate, which forwards them
 * to the Unity object "SDKManager", mostly as "true" or "false". Login results fill the UserID,
 * Sign and ChannelID fields inherited from MainBaseActivity. The static IsLogin flag decides
 * whether a login is reported as a login or as an account switch, and IsInit gates the SDK's
 * onResume; most other lifecycle callbacks are passed to the SDK after the super call.
 */
package com.tencent.tmgp.ng;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.tmgp.ng.Utils.MainBaseActivity;
import com.ts.proxy.framework.bean.WDPayParam;
import com.ts.proxy.framework.bean.WDRoleParam;
import com.ts.proxy.framework.callback.TSResultCallback;
import com.ts.proxy.openapi.WDSdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class MainActivity extends MainBaseActivity
{
    /**
     * Set once the Runnable posted by init has called WDSdk.init; until then onResume skips the
     * SDK.
     */
    public static boolean IsInit = false;
    /**
     * True after the first successful login or switch and false again after a logout; a login
     * result arriving while it is true is reported to Unity as a switch.
     */
    public static boolean IsLogin = false;
    /**
     * Set in onCreate and read by base-class code for permissions and the notch check, so those
     * need this Activity created first; it is also the Activity passed to WDSdk.init.
     */
    public static MainActivity SdkActivity;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SdkActivity = this;

        WDSdk instance = WDSdk.getInstance();
        // Each handled code maps to one Unity method with a fixed argument; any code not matched
        // below is dropped without a message to Unity.
        instance.setResultCallback(new TSResultCallback() {
            @Override
            public void onResult(int code,JSONObject jsonObject) {
                if(code == 1) {//初始化成功
                    UnityPlayer.UnitySendMessage("SDKManager", "InitCallBack", "true");
                } else if(code == 2) {//初始化失败
                    UnityPlayer.UnitySendMessage("SDKManager", "InitCallBack", "false");
                } else if(code == 3) {//登入成功
                    // uid and token from the SDK's JSON become UserID and Sign; optString gives ""
                    // for a missing key instead of throwing.
                    UserID = jsonObject.optString("uid");
                    Sign = jsonObject.optString("token");
                    String sdkChannel = WDSdk.getInstance().getChannelId();
                    // The channel id must be a numeric string; otherwise Integer.parseInt throws
                    // NumberFormatException and the messages below are not sent.
                    ChannelID = Integer.parseInt(sdkChannel);
                    // Example: the first code 3 (IsLogin false) sends LoginCallBack and sets the
                    // flag; a later code 3 with no logout (code 7) in between sends SwitchCallBack
                    // instead.
                    if(IsLogin == true)//已经登入过了，走切号
                        UnityPlayer.UnitySendMessage("SDKManager", "SwitchCallBack", "true");
                    else //第一次，走登入
                    {
                        IsLogin = true;
                        UnityPlayer.UnitySendMessage("SDKManager", "LoginCallBack", "true");
                    }
                } else if(code == 4) {//登入失败
                    UnityPlayer.UnitySendMessage("SDKManager", "LoginCallBack", "false");
                } else if(code == 5) {//切号成功
                    // Same field updates as code 3, but the result is always reported as a switch
                    // and the flag is forced true.
                    UserID = jsonObject.optString("uid");
                    Sign = jsonObject.optString("token");
                    String sdkChannel = WDSdk.getInstance().getChannelId();
                    ChannelID = Integer.parseInt(sdkChannel);
                    IsLogin = true;
                    UnityPlayer.UnitySendMessage("SDKManager", "SwitchCallBack", "true");
                } else if(code == 6) {//切号失败
                    UnityPlayer.UnitySendMessage("SDKManager", "SwitchCallBack", "false");
                } else if(code == 7) {//登出成功
                    // Clearing the flag makes the next code 3 count as a fresh login.
                    IsLogin = false;
                    UnityPlayer.UnitySendMessage("SDKManager", "LogoutCallBack", "true");
                } else if(code == 8) {//登出失败
                    UnityPlayer.UnitySendMessage("SDKManager", "LogoutCallBack", "false");
                } else if(code == 9) {//支付成功
                    UnityPlayer.UnitySendMessage("SDKManager", "PayCallBack", "true");
                } else if(code == 11) {
                    // Codes 11 and 18 both report a failed payment to Unity in the same way.
                    UnityPlayer.UnitySendMessage("SDKManager", "PayCallBack", "false");
                } else if(code == 18) {
                    UnityPlayer.UnitySendMessage("SDKManager", "PayCallBack", "false");
                } else if(code == 12) {//退出游戏
                    // Ends the whole process immediately, so no further lifecycle callbacks such
                    // as onDestroy run.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else if(code == 21){
                    // Bind-phone results go to a generic JavaEvent handler as a constant name
                    // rather than as true/false.
                    UnityPlayer.UnitySendMessage("SDKManager", "JavaEvent", "CODE_BINDPHONE_SUCCESS");
                } else if(code == 22){
                    UnityPlayer.UnitySendMessage("SDKManager", "JavaEvent", "CODE_BINDPHONE_FAILURE");
                }
            }
        });
        // Hands the SDK the same saved-state Bundle that the Activity received.
        instance.onCreate(bundle);
    }

    @Override
    public boolean IsSdkLogin()//判断一下有没有启用登陆
    {
        // Overrides the base value false, telling the game that SDK login is in use.
        return true;
    }
    @Override
    public void init(int _OldInit)
    {
        // Callers may be on the game thread, so the SDK call is posted to the UI thread; the
        // parameter is not read.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("", "Unity.Java.MainActivity.init");
                WDSdk instance = WDSdk.getInstance();
                instance.init(SdkActivity);
                // Set only after WDSdk.init returns, so any onResume before this point skips
                // WDSdk.onResume.
                IsInit = true;
            }
        });
    }

    @Override
    public void login(int islogin) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WDSdk instance = WDSdk.getInstance();
                // The outcome arrives later through the callback as code 3 or 4.
                instance.login();
            }
        });
    }

    @Override
    public void logout() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WDSdk instance = WDSdk.getInstance();
                instance.logout();
            }
        });
    }

    @Override
    public void switchAccount() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WDSdk instance = WDSdk.getInstance();
                // Switching is done through the SDK's logout; its outcome comes back only through
                // the result callback.
                instance.logout();
            }
        });
    }

    @Override
    public boolean OpenQuitPanel()
    {
        return false;
    }

    @Override
    public int pay(String js)
    {
        final  String sParam = js;
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WDPayParam wdPayParam = new WDPayParam();
                // Fields are separated by the two-character sequence "}{", so "s0}{s1}{...}{s13"
                // gives sData[0] to sData[13]. Fields 0–4 are server id, server name, role name,
                // role id and level, 8 is the order id, 9 and 10 form the name, 11 is the price,
                // 12 is the product id and 13 is the extra. At least 14 fields are needed; with
                // fewer, the array read throws on the UI thread and no payment starts.
                String[] sData = sParam.split("[}][{]");
                String sCpBill = sData[8];//游戏订单号
                wdPayParam.setCpBill(sCpBill);
                // The name is field 10 followed by field 9, e.g. field 9 "Gems" and field 10 "60"
                // give "60Gems"; the same text is used as the description.
                String sGoodsName = sData[10] + sData[9];
                wdPayParam.setProductName(sGoodsName);//设置商品名称
                wdPayParam.setProductDesc(sGoodsName);//设置商品描述
                String strServerId = sData[0];
                wdPayParam.setServerId(strServerId);//设置游戏服务器Id
                wdPayParam.setServerName(sData[1]);
                wdPayParam.setRoleId(sData[3]);
                String sRole = sData[2];
                wdPayParam.setRoleName(sRole);
                String sRoleLevel = sData[4];
                wdPayParam.setRoleLevel(sRoleLevel);
                // The price is passed on as the raw string, with no parsing or unit change here.
                String sPrice = sData[11];
                wdPayParam.setPrice(sPrice);
                String sGoodsId = sData[12];
                wdPayParam.setProductId(sGoodsId);

                //透传字段
                JSONObject jsonObject = new JSONObject();
                // The pass-through JSON carries uid, order id, server id and field 13. A failure
                // in put is only logged, and the partly filled object is still sent.
                try {
                    jsonObject.put("uid", UserID);
                    jsonObject.put("orderid", sCpBill);
                    jsonObject.put("serverid", strServerId);
                    jsonObject.put("ext",sData[13]);
                } catch(java.lang.Exception e) {
                    Log.d("", "Unity.Java.MainActivity.pay:error=" + e.getMessage());
                }
                String gameInfo = jsonObject.toString();
                wdPayParam.setExtension(gameInfo);
                String gamePayNotifyUrl = "";
                wdPayParam.setPayNotifyUrl(gamePayNotifyUrl);

                WDSdk sdk = WDSdk.getInstance();//发起支付
                sdk.pay(wdPayParam);
            }
        });
        // Returns 3 at once, before the posted payment has run; the real outcome comes later as
        // callback code 9, 11 or 18.
        return 3;
    }

    @Override
    public boolean quit()
    {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WDSdk sdk = WDSdk.getInstance();//调用退出
                // Only sets the SDK's exit flag here; the process itself ends when the callback
                // receives code 12.
                sdk.setIsCpExitGame(true);
            }
        });

        // Returns true without waiting for the posted Runnable to run.
        return true;
    }

    @Override
    public void setUserInfo(String json)//玩家信息
    {
        final String Info = json;
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same "}{" layout as pay for fields 0 to 4; field 7 is the event type
                // and must be an integer, or parseInt throws.
                String[] sInfo = Info.split("[}][{]");
                int iType = Integer.parseInt(sInfo[7]);
                WDSdk sdk = WDSdk.getInstance();
                // Type 1 only triggers the game-services log and returns before any role field is
                // read.
                if(iType == 1)//登入
                {
                    sdk.gameServicesLog();
                    return;
                }
                WDRoleParam data = new WDRoleParam();
                data.setRoleId(sInfo[3]);//【必要】角色ID，请务必正确
                data.setRoleName(sInfo[2]);
                data.setRoleLevel(sInfo[4]);
                data.setServerId(sInfo[0]);
                data.setServerName(sInfo[1]);
                // Types 2, 3, 4 and 6 each send the role to one SDK call; any other type, such as
                // 5, builds the role and sends nothing.
                if(iType == 2)//创建
                {
                    sdk.createRole(data);
                }
                else if(iType == 3)//进房间
                {
                    sdk.enterGame(data);
                }
                else if(iType == 4)//升级
                {
                    sdk.roleUpLevel(data);
                }
                else if(iType == 6)//新手步骤完成
                {
                    sdk.reportFinishGuide(data);
                }
            }
        });
    }

    @Override
    public void AfSdk_Event(String sEvent)
    {
        final String sName = sEvent;
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WDSdk sdk = WDSdk.getInstance();
                // Each known name calls its own SDK method; every other name is passed unchanged
                // to logEvent. A null name throws in equals on the UI thread.
                if(sName.equals("splashLog"))
                    sdk.splashLog();
                else if(sName.equals("getPermissonLog"))
                    sdk.getPermissonLog();
                else if(sName.equals("checkGameUpdateLog"))
                    sdk.checkGameUpdateLog();
                else if(sName.equals("loadGameResLog"))
                    sdk.loadGameResLog();
                else if(sName.equals("goCustomerService"))
                    sdk.goCustomerService();
                else if(sName.equals("bindPhone")) {
                    sdk.bindPhone();
                }
                else
                    sdk.logEvent(sName);
            }
        });
    }

    @Override
    public void ShowFloatBall(final boolean bShow)
    {
    }

    @Override
    protected void onStart() {
        super.onStart();
        WDSdk.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WDSdk.onResume is skipped until init has run; the other lifecycle callbacks forward to
        // the SDK without this check.
        if(!IsInit)
            return;
        WDSdk.getInstance().onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        WDSdk.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        WDSdk.getInstance().onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WDSdk.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WDSdk.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WDSdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WDSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK sees each key first; if it consumes the key, the Activity's default handling
        // such as Back is skipped.
        if (WDSdk.getInstance().onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the superclass, not to the SDK.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        WDSdk.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WDSdk.getInstance().onConfigurationChanged(newConfig);
    }
}
