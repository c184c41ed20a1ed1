/*
 * Builds signed JSON request bodies for the SDK's account, payment, binding and reporting
 * endpoints, sends them through TSHttpApi, and routes each parsed reply to the listener registered
 * on TsProxyConfig. Every create*Params method starts from jsonParam, which adds the shared game,
 * channel and device fields, then appends call-specific fields plus a millisecond "time" and an
 * MD5 "sign" mixed with the game secret key. The request methods join a host from
 * TsProxyConfig.getHost with an endpoint path and post the body. Their callbacks treat "code" 1 as
 * success, use -1002 when the key is missing and -1003 after a parse error, and report failures
 * through showTips. Login replies are stored through saveLocalUserInfo or saveLocalThirdUserInfo,
 * which set the current UserData on TsProxyConfig, and the static mActivity and contact_email feed
 * the blocked-account dialog.
 */
package com.ts.proxy.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.bean.CountryCodeData;
import com.ts.proxy.framework.bean.WDPayParam;
import com.ts.proxy.framework.bean.WDRoleParam;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.utils.NetUtils;
import com.ts.proxy.framework.utils.http.IHttpRequestJsonCallBack;
import com.ts.proxy.openapi.WDSdk;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, so results travel through return values,
 * listener callbacks and static fields on TsProxyConfig and this class.
 */
public class TSHttpUtil {

    /**
     * Returns the base body that every other builder extends, so a field added here reaches every
     * request. The device identifier comes from the "uuid" and "type" keys of a local config file.
     * When no uuid is stored yet, it is chosen now and written back. When one is stored, "type"
     * "0" sends it with an "afid_" prefix and any other non-empty type sends it with "gaid_". For
     * a stored uuid "abc" of type "1", uuid becomes "gaid_abc" and idfv becomes "abc". The
     * serverId argument is not read, and a null action throws at the SDKInit comparison.
     */
    public static JSONObject jsonParam(String action,String serverId) {
        JSONObject paramObj = new JSONObject();
        try {

            paramObj.put("gameid", TsProxyConfig.getGameId());
            paramObj.put("referer", TsProxyConfig.getAdChannel());
            paramObj.put("partner_type",TsProxyConfig.getPartnerType());
            // 设备标识: 优先使用本地缓存, 否则取 Google 广告 ID, 再否则取 AppsFlyer ID
            String targetUUIDPath = AppUtil.root_SDK_PATH + AppUtil.CONFIG_PATH + "TSGlobalUUID.cfg";
            // This is the first-run path. It only runs while the cached uuid reads back as empty,
            // so whatever it saves decides the prefix on every later call.
            if(TextUtils.isEmpty(AppUtil.getLocalConfigData(targetUUIDPath,"uuid" ,""))){
                // An ad id of "0" counts as unavailable, the same as an empty one. Each
                // DeviceUtil.getGoogleAdId call here queries again rather than reusing a local
                // value.
                if(!TextUtils.isEmpty(DeviceUtil.getGoogleAdId(WDSdk.getInstance().getActivity())) &&
                        !DeviceUtil.getGoogleAdId(WDSdk.getInstance().getActivity()).equals("0")){
                    paramObj.put("uuid","gaid_"+DeviceUtil.getGoogleAdId(WDSdk.getInstance().getActivity()));
                    paramObj.put("idfv",DeviceUtil.getGoogleAdId(WDSdk.getInstance().getActivity()));
                    AppUtil.saveLocalConfigData(targetUUIDPath,"uuid",DeviceUtil.getGoogleAdId(WDSdk.getInstance().getActivity()));
                    // Type "1" records the choice of the ad id, so later calls rebuild the value
                    // as "gaid_" plus the cached id.
                    AppUtil.saveLocalConfigData(targetUUIDPath,"type","1");
                }else{
                    // Fallback when no usable ad id exists: the AppsFlyer id saved earlier under
                    // "AppsFlyerID" in a separate config file.
                    String targetAFIdPath = AppUtil.root_SDK_PATH + AppUtil.CONFIG_PATH + "TSGlobalAFId.cfg";
                    if(!TextUtils.isEmpty(AppUtil.getLocalConfigData(targetAFIdPath,"AppsFlyerID" ,""))){
                        String appsFlyerId = AppUtil.getLocalConfigData(targetAFIdPath,"AppsFlyerID" ,"");
                        paramObj.put("uuid","afid_"+appsFlyerId);
                        paramObj.put("idfv",appsFlyerId);
                    }else{
                        // With neither identifier available, uuid is sent empty and idfv as the
                        // literal "0".
                        paramObj.put("uuid","");
                        paramObj.put("idfv","0");
                    }
                    // Type "0" is saved even when the AppsFlyer id is empty. In that case the
                    // stored uuid is also empty, so the next call takes the first-run path again
                    // and retries the ad id.
                    AppUtil.saveLocalConfigData(targetUUIDPath,"uuid",AppUtil.getLocalConfigData(targetAFIdPath,"AppsFlyerID" ,""));
                    AppUtil.saveLocalConfigData(targetUUIDPath,"type","0");
                }
            }else{
                // A uuid stored without a type produces the same empty uuid and "0" idfv as the
                // no-identifier case.
                if(TextUtils.isEmpty(AppUtil.getLocalConfigData(targetUUIDPath, "type", "")))
                {
                    paramObj.put("uuid","");
                    paramObj.put("idfv","0");
                }else{
                    if ("0".equals(AppUtil.getLocalConfigData(targetUUIDPath, "type", "")))
                    {
                        paramObj.put("uuid","afid_"+ AppUtil.getLocalConfigData(targetUUIDPath,"uuid" ,""));
                        paramObj.put("idfv",AppUtil.getLocalConfigData(targetUUIDPath,"uuid" ,""));
                    }else
                    {
                        paramObj.put("uuid","gaid_"+ AppUtil.getLocalConfigData(targetUUIDPath,"uuid" ,""));
                        paramObj.put("idfv",AppUtil.getLocalConfigData(targetUUIDPath,"uuid" ,""));
                    }
                }
            }
            // Device and package details are added on every call, whichever identifier branch ran
            // above.
            paramObj.put("mac", DeviceUtil.getMacAddress());
            paramObj.put("mode", DeviceUtil.getDeviceName());
            paramObj.put("os_ver", DeviceUtil.getSystemVer());
            paramObj.put("game_pkg", TsProxyConfig.getPkgChannel());
            //sdk version
            paramObj.put("sdk_ver", TsProxyConfig.getVERSION());

            //app version
            paramObj.put("game_ver", DeviceUtil.getVersionCode(null));
            // The install flag is read from the "TSProxySdkData" preferences and defaults to "1"
            // when nothing is stored. No shown code writes it.
            String iFirstInstall = SharePreferencesHelper.getInstance().getCommonPreferences(WDSdk.getInstance().getActivity(), Context.MODE_PRIVATE, "TSProxySdkData", "TSProxySdkInstall", "1");

            // Only the activation request (action "SDKInit") carries "install". All other builders
            // pass an empty action, so their bodies never include it.
            if (action.equals("SDKInit")) {
                paramObj.put("install", iFirstInstall);
            }
            // Network type and operator name are read from the SDK's current activity at build
            // time, so they reflect the state when the request is made.
            paramObj.put("net_type", NetUtils.getNetworkStateName(WDSdk.getInstance().getActivity()));
            paramObj.put("wifi" , NetUtils.getOperatorName(WDSdk.getInstance().getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramObj;
    }
    /**
     * Produces the activation body used by init. It adds screen size in pixels and signs gameId, a
     * fixed separator, time, "@" and the secret key. With gameId "10" and time "1700000000000",
     * the MD5 input is "10", the separator, "1700000000000@" and then the key.
     */
    public static JSONObject createActiveParams(){
        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        JSONObject paramObj = jsonParam("SDKInit","0");
        try {
            paramObj.put("hpixels",DeviceUtil.getHeightPixels(WDSdk.getInstance().getActivity()));
            paramObj.put("wpixels",DeviceUtil.getWidthPixels(WDSdk.getInstance().getActivity()));
            paramObj.put("time", time);
            // The server can only recompute this sign when it uses the same time value sent in
            // "time", so both come from the single timestamp taken above.
            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$" + time+ "@" + gameKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramObj;
    }

    /**
     * Registration body. The password is sent as its MD5 hex, never as typed, and the sign covers
     * gameId, userName and time but not the password or email.
     */
    public static JSONObject createRegisterParams(String userName,String pwd,String eMail) {

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        String password = com.ts.proxy.framework.utils.StringUtil.MD5(pwd);
        JSONObject paramObj = jsonParam("","0");
        try {
            paramObj.put("username", userName);
            paramObj.put("password", password);
            paramObj.put("email", eMail);
            paramObj.put("time", time);

            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ userName + "yah$" + time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }

    /**
     * Order-creation body for the standard pay host. Role and server fields come from payParam,
     * not roleParam. roleParam is only consulted for the notify URL and may be null, but payParam
     * and its getPayNotifyUrl result must not be.
     */
    public static JSONObject createOrderIdParams(String uid,WDRoleParam roleParam,WDPayParam payParam){

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();

        JSONObject paramObj = jsonParam("","0");
        try {
            paramObj.put("uid", uid);
            paramObj.put("role_id", payParam.getRoleId());
            paramObj.put("role_name", payParam.getRoleName());
            paramObj.put("role_level", payParam.getRoleLevel());

            paramObj.put("server_id", payParam.getServerId());
            paramObj.put("server_name", payParam.getServerName());

            paramObj.put("pext", payParam.getExtension());

            paramObj.put("pay_way", payParam.getPayWay());

            paramObj.put("product_id", payParam.getProductId());
            paramObj.put("game_orderid", payParam.getCpBill());

            paramObj.put("partner", payParam.getPayChannel());
            paramObj.put("money", payParam.getPrice());
            // Chooses the notify URL in priority order: roleParam's non-empty URL wins, then
            // payParam's non-empty URL. If both are empty, the "pay_notify_url" key is left out.
            if(roleParam != null && !roleParam.getPayNotifyUrl().equals("")){
                paramObj.put("pay_notify_url",roleParam.getPayNotifyUrl());
            } else if(!payParam.getPayNotifyUrl().equals("")){
                paramObj.put("pay_notify_url",payParam.getPayNotifyUrl());
            }




            paramObj.put("time", time);

            // The sign binds only gameId, uid and time. Amounts and product ids are sent unsigned.
            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ uid + "yah$" + time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;

    }

    /**
     * Body for reporting a Google Play purchase. The sign includes partner_token, so the token
     * sent must be exactly the one signed. The extend argument is not added to the body.
     */
    public static JSONObject createGooglePayParams(String uid, String orderid, String out_orderid, String server_id, String package_name, String product_id, String partner_token, String extend){
        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();

        JSONObject paramObj = jsonParam("","0");
        // An empty out_orderid is replaced with "test" plus the timestamp, e.g.
        // "test1700000000000". A null out_orderid throws here instead.
        if (out_orderid.equals("")){
            out_orderid = "test"+time;
        }
        try {
            paramObj.put("uid", uid);
            paramObj.put("orderid", orderid);
            paramObj.put("out_orderid", out_orderid);

            paramObj.put("server_id", server_id);
            paramObj.put("package_name", package_name);

            paramObj.put("product_id", product_id);
            paramObj.put("partner_token", partner_token);

            paramObj.put("time", time);

            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ uid + "yah$" + partner_token + "yah$" + time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }

    /**
     * Third-party login body. login_type must be a decimal string: a null or non-numeric value
     * throws NumberFormatException, which is not caught here. Type 6 sends IdToken and client_id.
     * Type 2 sends the partner fields and partner_token. Any other number gets only the common
     * fields, with no time or sign.
     */
    public static JSONObject createThirdLoginParams(Map<String, Object> pMap){

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();

        JSONObject paramObj = jsonParam("","0");
        String loginType = (String) pMap.get("login_type");
        int type = Integer.valueOf(loginType);
        switch (type){
            case 6:
                try {
                    String token = (String) pMap.get("IdToken");
                    paramObj.put("login_type", loginType);
                    paramObj.put("client_id", (String) pMap.get("client_id"));
                    paramObj.put("IdToken", token);
                    paramObj.put("time", time);
                    // For type 6 the signed token is the IdToken, so the server checks gameId,
                    // IdToken and time.
                    paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ token + "yah$" + time + "@" + gameKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:

                try {
                    String token = (String) pMap.get("partner_token");
                    paramObj.put("login_type", loginType);
                    paramObj.put("partner_uid", (String) pMap.get("partner_uid"));
                    paramObj.put("partner_name", (String) pMap.get("partner_name"));
                    paramObj.put("business_uid", (String) pMap.get("business_uid"));
                    paramObj.put("fb_private", (String) pMap.get("fb_private"));
                    paramObj.put("partner_token", token);
                    paramObj.put("time", time);
                    // For type 2 the signed token is partner_token. The partner_uid, partner_name,
                    // business_uid and fb_private values are sent but not signed.
                    paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ token + "yah$" + time + "@" + gameKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


        }


        return paramObj;
    }

    /**
     * Body for logging in by an already known partner uid. It carries the same partner fields as
     * type 2 of createThirdLoginParams, but sends and signs the map's "uid" entry where that
     * method uses partner_token.
     */
    public static JSONObject createFBLoginParams(Map<String, Object> pMap){

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();

        JSONObject paramObj = jsonParam("","0");
        String loginType = (String) pMap.get("login_type");
        // login_type 必须是数字
        Integer.valueOf(loginType);

        try {
            // The map's "uid" entry takes the token's place in the sign, so the server checks
            // gameId, uid and time.
            String token = (String) pMap.get("uid");

            paramObj.put("login_type", loginType);
            paramObj.put("partner_uid", (String) pMap.get("partner_uid"));
            paramObj.put("partner_name", (String) pMap.get("partner_name"));
            paramObj.put("business_uid", (String) pMap.get("business_uid"));
            paramObj.put("fb_private", (String) pMap.get("fb_private"));
            paramObj.put("uid", token);
            paramObj.put("time", time);

            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ token + "yah$" + time + "@" + gameKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return paramObj;
    }

    /**
     * Body for the login-log report sent by SendFBLoginInfo. logs_type and code are not covered by
     * the sign, which only spans gameId and time.
     */
    public static JSONObject createFBLoginLogParams( String logs_type,String code){

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();

        JSONObject paramObj = jsonParam("","0");
        try {
            paramObj.put("logs_type", logs_type);
            paramObj.put("code", code);
            paramObj.put("time", time);
            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return paramObj;
    }

    /**
     * Login body. It matches registration in hashing the password and signing gameId, userName and
     * time, but it sends no email.
     */
    public static JSONObject createLoginParams(String userName,String pwd) {

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        String passWord = com.ts.proxy.framework.utils.StringUtil.MD5(pwd);
        JSONObject paramObj = jsonParam("","0");
        try {
            paramObj.put("username", userName);
            paramObj.put("password", passWord);
            paramObj.put("time", time);

            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ userName + "yah$" + time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }

    /**
     * Forgot-password body. The email is sent but not signed. The signed fields match
     * createGetAccountInfoParams.
     */
    public static JSONObject createForgetpasswordParams(String userName,String email) {

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        JSONObject paramObj = jsonParam("","0");
        try {
            paramObj.put("username", userName);
            paramObj.put("email", email);
            paramObj.put("time", time);

            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ userName + "yah$" + time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }

    /**
     * Account lookup by user name. The signed string has the same shape as login's.
     */
    public static JSONObject createGetAccountInfoParams(String userName) {

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        JSONObject paramObj = jsonParam("","0");
        try {
            paramObj.put("username", userName);
            paramObj.put("time", time);

            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ userName + "yah$" + time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }

    /**
     * Reset-password body. Both new passwords are hashed before sending, and only the first hash
     * goes into the sign alongside gameId, userName and time. Any check that the two match is left
     * to the server.
     */
    public static JSONObject  createResetPwdParams(String userName,String new_pwd,String new_pwd2){
        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        JSONObject paramObj = jsonParam("","0");
        String password = com.ts.proxy.framework.utils.StringUtil.MD5(new_pwd);
        String password2 = com.ts.proxy.framework.utils.StringUtil.MD5(new_pwd2);
        try {

            paramObj.put("username", userName);
            paramObj.put("new_pwd", password);
            paramObj.put("new_pwd2", password2);
            paramObj.put("time", time);

            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ userName + "yah$" + password + "yah$" + time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramObj;
    }

    /**
     * Order status query. orderIdlist is sent and signed exactly as given, so any list formatting
     * is the caller's.
     */
    public static JSONObject createCheckOrderIdParams(String orderIdlist) {

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        JSONObject paramObj = jsonParam("","0");
        try {
            paramObj.put("orderid", orderIdlist);
            paramObj.put("time", time);

            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ orderIdlist + "yah$" + time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }

    /**
     * Role data report body used by SendPlayerInfo. data_type is the caller's int. Unlike the
     * other builders this one catches every Exception, so a null roleparam yields a body with the
     * common fields and uid and no role fields or sign.
     */
    public static JSONObject CreateSendParams(String uid,WDRoleParam roleparam,int type){
        JSONObject paramObj = jsonParam("","0");
        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();

        try {
            paramObj.put("uid", uid);
            paramObj.put("role_id", roleparam.getRoleId());
            paramObj.put("role_name", roleparam.getRoleName());
            paramObj.put("role_level", roleparam.getRoleLevel());
            paramObj.put("server_id",roleparam.getServerId());
            paramObj.put("server_name", roleparam.getServerName());
            paramObj.put("data_type",type);
            paramObj.put("time", time);

            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ uid + "yah$" + time + "@" + gameKey));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramObj;
    }

    /**
     * 请求获取邮箱验证码
     */
    public static JSONObject createGetBindEmailCodeParams(String uid,String eMail,String type) {

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        JSONObject paramObj = jsonParam("","0");
        try {
            if(type.equals("2")){
                paramObj.put("username", uid);
            }else {
                paramObj.put("uid", uid);
            }
            paramObj.put("gameid", gameId);
            paramObj.put("email", eMail);
            paramObj.put("type", type);
            paramObj.put("time", time);

            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(eMail + "yah$"+ time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }

    /**
     * 验证邮箱验证码
     */
    public static JSONObject createVerifyBindEmailCodeParams(String uid,String eMail,String code,String type,String login_type) {

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        JSONObject paramObj = jsonParam("","0");
        try {
            if(type.equals("2")){
                paramObj.put("username", uid);
            }else {
                paramObj.put("uid", uid);
            }
            paramObj.put("type", type);
            paramObj.put("gameid", gameId);
            paramObj.put("email", eMail);
            paramObj.put("code", code);
            paramObj.put("login_type", login_type);
            paramObj.put("time", time);
            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(eMail + "yah$"+ code + "yah$" + time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }

    /**
     * 请求获取手机验证码
     */
    public static JSONObject createGetBindPhoneCodeParams(String uid,String phone,String type) {

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        String partnerType = TsProxyConfig.getPartnerType();
        JSONObject paramObj = jsonParam("","0");
        try {
            if(type.equals("2")){
                paramObj.put("username", uid);
            }else {
                paramObj.put("uid", uid);
            }
            paramObj.put("type", type);
            paramObj.put("gameid", gameId);
            paramObj.put("phone", phone);
            paramObj.put("time", time);
            paramObj.put("partner_type", partnerType);


            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(phone + "yah$"+ time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }

    /**
     * 验证手机验证码
     */
    public static JSONObject createVerifyBindPhoneCodeParams(String uid,String phone,String code,String type) {

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        String partnerType = TsProxyConfig.getPartnerType();
        JSONObject paramObj = jsonParam("","0");
        try {
            if(type.equals("2")){
                paramObj.put("username", uid);
            }else {
                paramObj.put("uid", uid);
            }
            paramObj.put("type", type);
            paramObj.put("gameid", gameId);
            paramObj.put("phone", phone);
            paramObj.put("code", code);
            paramObj.put("time", time);
            paramObj.put("partner_type", partnerType);


            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(phone + "yah$"+ code + "yah$" + time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }



    /**
     * Body for getOfficialAccount. No user fields are added, and the sign covers only gameId and
     * time.
     */
    public static JSONObject getAccountParams() {

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        JSONObject paramObj = jsonParam("","0");
        try {
            paramObj.put("time", time);
            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ time + "@" + gameKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }


    // 上报
    public static JSONObject getEventLogParams(String eventType,String uid ,WDRoleParam roleparam) {

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        JSONObject paramObj = jsonParam("","0");
        try {

            if (uid != null && uid.length()>0) {
                paramObj.put("uid", uid);
            }else{
                paramObj.put("uid",  "");
            }

            if (roleparam != null) {
                paramObj.put("role_id", roleparam.getRoleId());
                paramObj.put("role_name", roleparam.getRoleName());
                paramObj.put("server_id", roleparam.getServerId());
                paramObj.put("role_level",roleparam.getRoleLevel());
            }else{
                paramObj.put("role_id", 0);
                paramObj.put("role_name", 0);
                paramObj.put("server_id", 0);
                paramObj.put("role_level",0);
            }

            paramObj.put("data_type","4");

            paramObj.put("event",eventType);
            paramObj.put("time", time);
            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ time + "@" + gameKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }


    /**
     * Partner (联运) order body. Caller extras are merged in first, so every fixed key written
     * afterwards replaces a same-named extra; an extra "uid" would be overwritten by the uid
     * argument. "partner" comes from the configured partner type, not from payParam.
     */
    public static JSONObject createPartnerOrderIdParams(String uid,WDRoleParam roleParam, WDPayParam payParam, JSONObject extrajson) {

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();

        JSONObject paramObj = jsonParam("","0");
        try {
            if (extrajson != null){
                // The merge returns a new object, so paramObj is reassigned. Every extra value is
                // converted to a string, so a numeric extra of 5 arrives as "5".
                paramObj = combineJson(paramObj.toString(),extrajson.toString());
            }
            paramObj.put("uid", uid);

            paramObj.put("app_subject", payParam.getProductName());
            paramObj.put("app_description", payParam.getProductDesc());
            paramObj.put("role_id", payParam.getRoleId());
            paramObj.put("role_name", payParam.getRoleName());
            paramObj.put("role_level", payParam.getRoleLevel());

            paramObj.put("server_id", payParam.getServerId());
            paramObj.put("server_name", payParam.getServerName());

            paramObj.put("pext", payParam.getExtension());

            paramObj.put("pay_way", payParam.getPayWay());

            paramObj.put("product_id", payParam.getProductId());
            paramObj.put("game_orderid", payParam.getCpBill());
            paramObj.put("money", payParam.getPrice());
            paramObj.put("partner",TsProxyConfig.getPartnerType());
            if(roleParam!= null && !roleParam.getPayNotifyUrl().equals("")){
                paramObj.put("pay_notify_url",roleParam.getPayNotifyUrl());
            } else if(!payParam.getPayNotifyUrl().equals("")){
                paramObj.put("pay_notify_url",payParam.getPayNotifyUrl());
            }


            paramObj.put("time", time);

            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ uid + "yah$" + time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;

    }
    /**
     * 联运登录参数
     */
    public static JSONObject createAuthLoginParams(JSONObject loginCode) {

        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();

        JSONObject paramObj = jsonParam("","0");
        try {

            paramObj = combineJson(paramObj.toString(),loginCode.toString());

            paramObj.put("time", time);

            paramObj.put("sign", com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$"+ time + "@" + gameKey));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;

    }

    /**
     * JSON 合并
     */
    private static JSONObject combineJson(String srcJObjStr,
                                          String additionJObjStr) throws JSONException {
        JSONObject srcJObj = new JSONObject(srcJObjStr);
        JSONObject additionJObj = new JSONObject(additionJObjStr);

        mergeInto(srcJObj, additionJObj);

        return srcJObj;

    }

    /**
     * 将additionJobj 合并到srcJObj中
     */
    private static JSONObject mergeInto(JSONObject srcJObj,
                                        JSONObject additionJObj) throws JSONException {
            /* 取出additionJObj 中所有key值 */
        Iterator<String> itKeys = additionJObj.keys();
        while (itKeys.hasNext()) {
            String key = itKeys.next();
            String value = additionJObj.optString(key);
            srcJObj.put(key, value);
        }
        return srcJObj;
    }


    /**
     * 初始化SDK
     *
     */
    public static void init(final SuccessCallback callback) {
        JSONObject params = createActiveParams();
        String initUrl = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getUriActive();
        TSLogUtil.d(initUrl);
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, initUrl, params, false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                TSListener.onActiveListener ActiveListener = TsProxyConfig.getActiveListener();

                try {
                    // A reply without "code" falls into the failure branch as -1002. A "code" that
                    // is not an integer throws JSONException and reaches the catch below.
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    String msg = jsObj.has("msg") ? jsObj.getString("msg") : "";

                    // A missing "data" becomes an empty object, so the success path can read it
                    // without a null check.
                    JSONObject data = jsObj.has("data") ? jsObj.getJSONObject("data") : new JSONObject();

                    if (code == 1) {

                        // Missing, JSON-null or non-object "areaCode" all give null here, which
                        // skips the list rebuild.
                        JSONObject areaCodeJSONObj = data.has("areaCode") ? data.isNull("areaCode") ? null : data.optJSONObject("areaCode") : null;


                        // Builds one CountryCodeData per key, taking the key as code and its value
                        // as name. TsProxyConfig.countryCodeList is replaced only when the reply
                        // carries the object, so an earlier list survives replies without it.
                        if (areaCodeJSONObj != null){
                            Iterator<String> codeIterator = areaCodeJSONObj.keys();

                            List<CountryCodeData> countryCodeList = new ArrayList<>();
                            while (codeIterator.hasNext()){
                                String countryCode = codeIterator.next();
                                CountryCodeData countryCodeData = new CountryCodeData();
                                countryCodeData.setCode(countryCode);
                                countryCodeData.setName(areaCodeJSONObj.has(countryCode) ? areaCodeJSONObj.optString(countryCode) : "");
                                countryCodeList.add(countryCodeData);
                            }
                            TsProxyConfig.countryCodeList = countryCodeList;
                        }

                        // callback.onSuccess runs before the active listener, so code waiting on
                        // either sees the country code list already stored.
                        callback.onSuccess(jsObj);
                        if(ActiveListener != null)
                            ActiveListener.onFinished(code,data);
                    }else{
                        callback.onFaile(msg);
                        showTips(code);
                        if(ActiveListener != null)
                            ActiveListener.onFinished(code,null);
                    }

                } catch (JSONException e) {
                    // onFaile always receives the fixed text here. The tip for -1003 is only shown
                    // when an active listener is registered.
                    callback.onFaile("SDK init failed");
                    if(ActiveListener != null){
                        ActiveListener.onFinished(-1003,null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }
            }

            @Override
            public void callBack(JSONArray jsonArray) {

            }
        });

    }

    /**
     * Reports role data on the event host. The role level must be a decimal string because it is
     * parsed first, and a non-numeric value throws NumberFormatException before anything is sent.
     * The parsed level is also written into the current UserData. The reply is ignored.
     */
    public static void SendPlayerInfo(int type,WDRoleParam param){
        int level = Integer.parseInt(param.getRoleLevel());

        TSLogUtil.d("当前角色等级:"+level);

        // A role reported while no user is logged in has no uid to go with it, so it isn't sent.
        if(TsProxyConfig.getInstance().getUserData() != null){
            TsProxyConfig.getInstance().getUserData().setUser_roleLevel(level);
        }else{
            return;
        }

        // The uid sent is read from the same UserData checked above, so the report always belongs
        // to the logged-in user.
        String url = TsProxyConfig.getHost(HostUtil.EVENTHOST) + TsProxyConfig.getUriReport();
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url, CreateSendParams(TsProxyConfig.getInstance().getUserData().getUid(), param, type), true, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {

            }

            @Override
            public void callBack(JSONArray jsonArray) {
            }
        });
    }


    /**
     * Fire-and-forget log report on the event host. Its body is built by createFBLoginLogParams
     * and the reply is ignored.
     */
    public static void SendFBLoginInfo(String logs_type,String code){
        TSLogUtil.d("Facebook日志上报-->logs_type:"+logs_type+" -->code:"+code);

        String url = TsProxyConfig.getHost(HostUtil.EVENTHOST) + TsProxyConfig.getFbLoginLog();
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url, createFBLoginLogParams(logs_type,code), true, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {

            }

            @Override
            public void callBack(JSONArray jsonArray) {
            }
        });
    }

    /**
     * Account and password login. An empty userName does nothing at all: no progress bar, no
     * request and no listener call. The typed password is hashed inside createLoginParams but
     * handed unhashed to saveLocalUserInfo. context is saved in mActivity so a 514 reply can show
     * its dialog over it.
     */
    public static void login(final Activity context, final String userName, final String password, final boolean isMobile) {

        if(!TextUtils.isEmpty(userName)){

            mActivity = context;
            ProgressBarUtil.showProgressBar(context);
            String url = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getUriLogin();

            new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createLoginParams(userName,password), false, new IHttpRequestJsonCallBack() {
                @Override
                public void callBack(JSONObject jsObj) {
                    ProgressBarUtil.hideProgressBar(context);
                    TSListener.onLoginListener LoginListener = TsProxyConfig.getLoginListener();

                    try {
                        // Same code rule as init: missing means -1002, and a non-integer throws
                        // into the catch, which reports -1003.
                        int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                        if (code == 1){
                            // On success "data" must hold "review" as an integer and a "config"
                            // object. A missing "review" throws JSONException and the listener
                            // gets -1003, but the user has already been saved by then.
                            JSONObject userObj = jsObj.optJSONObject("data");
                            String uid = userObj.optString("uid");
                            userObj.optString("username");
                            String token = userObj.optString("token");
                            String fb_private = userObj.optString("fb_private");
                            String newUser = userObj.has("newuser") ? userObj.getString("newuser") : "";
                            String bind_array = userObj.has("bind_array") ? userObj.getString("bind_array") : "";
                            // Login type "3" marks an account login. Saving here sets
                            // TsProxyConfig's current user before the flags below are read.
                            UserData userdata = saveLocalUserInfo(context,uid,userName,password,token,"","",fb_private,newUser, "3",bind_array,true);

                            int review = userObj.getInt("review");
                            userdata.setReview(review);
                            JSONObject configObj = userObj.optJSONObject("config");
                            int roleLevel = configObj.optInt("roleLevel");
                            userdata.setWapPayRoleLevel(roleLevel);
                            int fbBut = configObj.optInt("fbBut");
                            userdata.setFbBut(fbBut);
                            String fbHome = configObj.optString("fbHome");
                            userdata.setFbHomeUrl(fbHome);
                            int pulloff = configObj.optInt("pulloff");
                            // IsPullOff and the role level, button and home URL fields all come
                            // from "config". optInt turns a missing key into 0 and optString turns
                            // a missing one into "".
                            TsProxyConfig.IsPullOff = pulloff;

                            int is_bind_email = userObj.has("is_bind_email") ? userObj.optInt("is_bind_email") : 0;
                            // Each bind and pop-up flag is true only for a value of exactly 1.
                            // Missing keys count as 0, so the flag becomes false.
                            TsProxyConfig.IsbindEmail = is_bind_email  == 1 ? true:false;
                            int is_pop = userObj.has("is_pop") ? userObj.optInt("is_pop") : 0;
                            TsProxyConfig.IsopenBindEmail = is_pop  == 1 ? true:false;

                            //手机验证
                            int is_bind_phone = userObj.has("is_bind_phone") ? userObj.optInt("is_bind_phone") : 0;
                            TsProxyConfig.IsbindPhone = is_bind_phone  == 1 ? true:false;
                            int is_bind_phone_pop = userObj.has("bind_phone_pop") ? userObj.optInt("bind_phone_pop") : 0;
                            TsProxyConfig.IsopenBindPhone = is_bind_phone_pop  == 1 ? true:false;
                            if (LoginListener != null)
                                LoginListener.onFinished(1,userdata);

                        }else{
                            // A failed reply may carry "contact_email". It replaces the static
                            // address that showAlertDialog appends, and an absent key sets it to
                            // "", which stops the append.
                            JSONObject userObj = jsObj.optJSONObject("data");
                            if(userObj != null) {
                                contact_email = userObj.optString("contact_email");
                            }
                            showTips(code);

                            if (LoginListener != null)
                                LoginListener.onFinished(code,null);
                        }

                    } catch (JSONException e) {
                        if(LoginListener != null){
                            LoginListener.onFinished(-1003,null);
                            showTips(-1003);
                        }

                        e.printStackTrace();
                    }

                }

                // A reply parsed as an array only closes the progress bar: the login listener is
                // never called in that case.
                @Override
                public void callBack(JSONArray jsonArray) {
                    ProgressBarUtil.hideProgressBar(context);
                }
            });
        }

    }
    /**
     * Address appended to the blocked-account message in showAlertDialog. login overwrites it from
     * failed replies, and it keeps the last value for the rest of the process.
     */
    private static String contact_email = "service@vendor.example";
    /**
     * Registration. The progress bar is shown on the SDK activity only when not already showing,
     * but hidden through context. Success stores the user like login, with type "3", then also
     * stores any "areaCode" list before calling the register listener.
     */
    public static void Register(final Activity context, String userName, String password, String email){

        mActivity = context;
        if(!ProgressBarUtil.isShow())
            ProgressBarUtil.showProgressBar(WDSdk.getInstance().getActivity());

        String url = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getUriRegister();
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createRegisterParams(userName,password,email), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                ProgressBarUtil.hideProgressBar(context);
                TSListener.onRegisterListener regListener = TsProxyConfig.getRegisterListener();
                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    if (code == 1){
                        JSONObject userObj = jsObj.optJSONObject("data");
                        String uid = userObj.optString("uid");
                        userObj.optString("username");
                        String token = userObj.optString("token");
                        String fb_private = userObj.optString("fb_private");
                        String newUser = userObj.has("newuser") ? userObj.getString("newuser") : "";
                        String bind_array = userObj.has("bind_array") ? userObj.getString("bind_array") : "";
                        // The password saved here is the one the caller passed in, before hashing.
                        // The hash exists only inside the request body.
                        UserData userdata = saveLocalUserInfo(context,uid,userName,password,token,"","",fb_private,newUser,"3",bind_array,true);
                        int review = userObj.getInt("review");
                        userdata.setReview(review);
                        JSONObject configObj = userObj.optJSONObject("config");
                        int roleLevel = configObj.optInt("roleLevel");
                        userdata.setWapPayRoleLevel(roleLevel);
                        int fbBut = configObj.optInt("fbBut");
                        userdata.setFbBut(fbBut);
                        String fbHome = configObj.optString("fbHome");
                        userdata.setFbHomeUrl(fbHome);
                        int pulloff = configObj.optInt("pulloff");
                        TsProxyConfig.IsPullOff = pulloff;

                        int is_bind_email = userObj.has("is_bind_email") ? userObj.optInt("is_bind_email") : 0;
                        TsProxyConfig.IsbindEmail = is_bind_email  == 1 ? true:false;
                        int is_pop = userObj.has("is_pop") ? userObj.optInt("is_pop") : 0;
                        TsProxyConfig.IsopenBindEmail = is_pop  == 1 ? true:false;

                        //手机验证
                        int is_bind_phone = userObj.has("is_bind_phone") ? userObj.optInt("is_bind_phone") : 0;
                        TsProxyConfig.IsbindPhone = is_bind_phone  == 1 ? true:false;
                        int is_bind_phone_pop = userObj.has("bind_phone_pop") ? userObj.optInt("bind_phone_pop") : 0;
                        TsProxyConfig.IsopenBindPhone = is_bind_phone_pop  == 1 ? true:false;

                        // Unlike init, the country code object is read from the user "data"
                        // itself. The missing/null handling and replace-only-when-present rule are
                        // the same.
                        JSONObject areaCodeJSONObj = null;

                        if(userObj.has("areaCode")){

                            areaCodeJSONObj = userObj.isNull("areaCode") ? null :  userObj.optJSONObject("areaCode");
                        }


                        if (areaCodeJSONObj != null){
                            Iterator<String> codeIterator = areaCodeJSONObj.keys();

                            List<CountryCodeData> countryCodeList = new ArrayList<>();
                            while (codeIterator.hasNext()){
                                String countryCode = codeIterator.next();
                                CountryCodeData countryCodeData = new CountryCodeData();
                                countryCodeData.setCode(countryCode);
                                countryCodeData.setName(areaCodeJSONObj.has(countryCode) ? areaCodeJSONObj.optString(countryCode) : "");
                                countryCodeList.add(countryCodeData);
                            }
                            TsProxyConfig.countryCodeList = countryCodeList;
                        }
                        if (regListener != null)
                            regListener.onFinished(1,userdata);

                    }else{
                        showTips(code);
                        if (regListener != null)
                            regListener.onFinished(code,null);
                    }

                } catch (JSONException e) {
                    if(regListener != null){
                        regListener.onFinished(-1003,null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }
            }

            @Override
            public void callBack(JSONArray jsonArray) {
                ProgressBarUtil.hideProgressBar(context);
            }
        });
    }
    /**
     * Looks up account details by user name and hands the reply's "data" object to the account
     * info listener unchanged. Nothing is saved locally.
     */
    public static void GetAccountInfo(Activity context,String userName){

        mActivity = context;
        String url = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getUriAccountInfo();
        ProgressBarUtil.showProgressBar(context);
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createGetAccountInfoParams(userName), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {

                TSListener.onGetAccountInfoListener getAccountInfoListener = TsProxyConfig.getGetAccountInfoListener();
                ProgressBarUtil.hideProgressBar(context);
                try {

                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    if (code == 1){
                        JSONObject userObj = jsObj.optJSONObject("data");
                        if(getAccountInfoListener != null)
                            getAccountInfoListener.onFinished(1,userObj);
                    }else{
                        showTips(code);
                        if(getAccountInfoListener != null)
                            getAccountInfoListener.onFinished(code,null);
                    }

                } catch (JSONException e) {
                    if(getAccountInfoListener != null){
                        getAccountInfoListener.onFinished(-1003,null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }
            }
            @Override
            public void callBack(JSONArray jsonArray) {
                ProgressBarUtil.hideProgressBar(context);
            }
        });

    }


    /**
     * Password reset. On success the listener gets the reply's "data". Stored credentials are not
     * touched here, so callers must update them if needed.
     */
    public static void resetPwd(Activity context,String userName,String new_pwd,String new_pwd2){
        mActivity = context;
        String url = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getUriResetPwd();
        ProgressBarUtil.showProgressBar(context);
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createResetPwdParams(userName,new_pwd,new_pwd2), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                TSListener.onResetPwdListener resetPwdListener = TsProxyConfig.getResetPwdListener();
                ProgressBarUtil.hideProgressBar(context);
                try {

                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    if (code == 1){
                        JSONObject userObj = jsObj.optJSONObject("data");
                        if(resetPwdListener != null)
                            resetPwdListener.onFinished(1,userObj);
                    }else{
                        showTips(code);
                        if(resetPwdListener != null)
                            resetPwdListener.onFinished(code,null);
                    }

                } catch (JSONException e) {
                    if(resetPwdListener != null){
                        resetPwdListener.onFinished(-1003,null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }
            }
            @Override
            public void callBack(JSONArray jsonArray) {
                ProgressBarUtil.hideProgressBar(context);
            }
        });

    }


    /**
     * Forgot-password request. The listener is called on every reply, and success also shows a
     * "sent" toast after the listener returns. Failures pick their message by code.
     */
    public static void ForgetPassword(Activity context,String userName,String email){
        mActivity = context;
        String url = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getUriForgetPwd();
        ProgressBarUtil.showProgressBar(context);
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createForgetpasswordParams(userName,email), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                TSListener.onForgetAccountListener ForgetAccountListener = TsProxyConfig.getForgetAccountListener();
                ProgressBarUtil.hideProgressBar(context);
                try {

                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    if (code == 1){
                        JSONObject userObj = jsObj.optJSONObject("data");

                        if(ForgetAccountListener != null)
                            ForgetAccountListener.onFinished(1,userObj);
                        showTipsforString(ResourcesUtil.getStringFromResource(context,"ts_sendemailsuccess"));
                    }else{
                        // 509 and 601 show their own resource strings. 507 and 513 show nothing.
                        // Any other code falls back to showTips, so a 514 there opens the blocked
                        // dialog.
                        switch (code){
                            case 509:
                                    showTipsforString(ResourcesUtil.getStringFromResource(context, "ts_accountnoexist"));
                                    break;
                            case 507:
                                break;

                            case 513:
                                break;
                            case 601:
                                showTipsforString(ResourcesUtil.getStringFromResource(context,"ts_sendemailfail"));
                                break;

                                default:
                                    showTips(code);
                                    break;

                        }

                        if(ForgetAccountListener != null)
                            ForgetAccountListener.onFinished(code,null);
                    }

                } catch (JSONException e) {
                    if(ForgetAccountListener != null){
                        ForgetAccountListener.onFinished(-1003,null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }
            }
            @Override
            public void callBack(JSONArray jsonArray) {
                ProgressBarUtil.hideProgressBar(context);
            }
        });

    }

    /**
     * Third-party login. login_type is read once and reused in the callback, so it must not be
     * null. The body comes from createThirdLoginParams, which throws before sending on a
     * non-numeric type. No progress bar is shown or hidden here.
     */
    public static void ThirdLogin(final Activity context,final Map<String, Object> pMap){
        mActivity = context;
        String url = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getUriThirdlogin();
        final String loginType = (String) pMap.get("login_type");
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createThirdLoginParams(pMap), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                TSListener.onThirdLoginListener ThirdLoginListener = TsProxyConfig.getThirdLoginListener();
                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    if (code == 1){

                        JSONObject userObj = jsObj.optJSONObject("data");
                        String uid = userObj.optString("uid");
                        String userName = userObj.optString("username");
                        // The server-issued "pass" is not given to saveLocalThirdUserInfo, which
                        // receives an empty password. It is set on the returned object further
                        // down.
                        String password =  userObj.optString("pass");
                        String token = userObj.optString("token");
                        String status = userObj.optString("status");
                        String fb_private = userObj.optString("fb_private");
                        String newUser = userObj.has("newuser") ? userObj.getString("newuser") : "";
                        String bind_array = userObj.has("bind_array") ? userObj.getString("bind_array") : "";
                        // The server's "status" is passed as the last argument, and the login type
                        // is the caller's, not a fixed "3".
                        UserData userdata = saveLocalThirdUserInfo(context, uid, userName, "", token, "", "",fb_private,newUser, loginType,bind_array,true,status);

                        int review = userObj.getInt("review");
                        userdata.setReview(review);
                        JSONObject configObj = userObj.optJSONObject("config");
                        int roleLevel = configObj.optInt("roleLevel");
                        userdata.setWapPayRoleLevel(roleLevel);
                        int fbBut = configObj.optInt("fbBut");
                        userdata.setFbBut(fbBut);
                        String fbHome = configObj.optString("fbHome");
                        userdata.setFbHomeUrl(fbHome);
                        int pulloff = configObj.optInt("pulloff");
                        TsProxyConfig.IsPullOff = pulloff;

                        int is_bind_email = userObj.has("is_bind_email") ? userObj.optInt("is_bind_email") : 0;
                        TsProxyConfig.IsbindEmail = is_bind_email  == 1 ? true:false;
                        int is_pop = userObj.has("is_pop") ? userObj.optInt("is_pop") : 0;
                        TsProxyConfig.IsopenBindEmail = is_pop  == 1 ? true:false;

                        //手机验证
                        int is_bind_phone = userObj.has("is_bind_phone") ? userObj.optInt("is_bind_phone") : 0;
                        TsProxyConfig.IsbindPhone = is_bind_phone  == 1 ? true:false;
                        int is_bind_phone_pop = userObj.has("bind_phone_pop") ? userObj.optInt("bind_phone_pop") : 0;
                        TsProxyConfig.IsopenBindPhone = is_bind_phone_pop  == 1 ? true:false;

                        JSONObject areaCodeJSONObj = null;

                        if(userObj.has("areaCode")){

                            areaCodeJSONObj = userObj.isNull("areaCode") ? null :  userObj.optJSONObject("areaCode");
                        }


                        if (areaCodeJSONObj != null){
                            Iterator<String> codeIterator = areaCodeJSONObj.keys();

                            List<CountryCodeData> countryCodeList = new ArrayList<>();
                            while (codeIterator.hasNext()){
                                String countryCode = codeIterator.next();
                                CountryCodeData countryCodeData = new CountryCodeData();
                                countryCodeData.setCode(countryCode);
                                countryCodeData.setName(areaCodeJSONObj.has(countryCode) ? areaCodeJSONObj.optString(countryCode) : "");
                                countryCodeList.add(countryCodeData);
                            }
                            TsProxyConfig.countryCodeList = countryCodeList;
                        }

                        // Runs after saving, so the object TsProxyConfig holds gets the server
                        // password. The password argument the save steps received was still empty.
                        userdata.setPassword(password);
                        // For login type "2" the partner uid sent in the request and the uid
                        // returned are kept in the "data" preferences under "fb_partner_uid" and
                        // "fb_uid".
                        if (loginType.equals("2")){
                            SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "data", "fb_partner_uid", (String) pMap.get("partner_uid"));
                            SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "data", "fb_uid", uid);

                        }



                        if (ThirdLoginListener != null) {
                            TSLogUtil.d("ThirdLogin 第三方登录成功");
                            ThirdLoginListener.onFinished(1, userdata);
                        }

                    }else{
                        // Code 508 only shows the login-failure string for type "2" and is silent
                        // for other types. Every other failure goes to showTips, and the listener
                        // then gets the code with null data.
                        switch (code)
                        {
                            case 508:
                                if (loginType.equals("2")){
                                    TSHttpUtil.showTipsforString(ResourcesUtil.getStringFromResource(context,"ts_fbloginfail"));
                                }

                                break;
                            default:
                                showTips(code);
                                break;

                        }

                        if (ThirdLoginListener != null)
                            ThirdLoginListener.onFinished(code,null);

                    }

                } catch (JSONException e) {

                    if(ThirdLoginListener != null){
                        ThirdLoginListener.onFinished(-1003,null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }

            }

            @Override
            public void callBack(JSONArray jsonArray) {
            }
        });

    }

    /**
     * Login by a known partner uid, using createFBLoginParams and a separate endpoint. It hides
     * the progress bar on reply but never shows one itself. Success handling matches ThirdLogin
     * except that no password is set and no preferences are written.
     */
    public static void FBLoginByServer(final Activity context,final Map<String, Object> pMap){
        mActivity = context;
        String url = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getUriFbloginByServer();
        final String loginType = (String) pMap.get("login_type");
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createFBLoginParams(pMap), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                ProgressBarUtil.hideProgressBar(context);
                TSListener.onThirdLoginListener ThirdLoginListener = TsProxyConfig.getThirdLoginListener();
                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    if (code == 1){

                        JSONObject userObj = jsObj.optJSONObject("data");
                        String uid = userObj.optString("uid");
                        String userName = userObj.optString("username");
                        String token = userObj.optString("token");
                        String status = userObj.optString("status");
                        String fb_private = userObj.optString("fb_private");
                        String newUser = userObj.has("newuser") ? userObj.getString("newuser") : "";
                        String bind_array = userObj.has("bind_array") ? userObj.getString("bind_array") : "";
                        // The password stays empty because this reply is not read for "pass".
                        UserData userdata = saveLocalThirdUserInfo(context, uid, userName, "", token, "", "",fb_private,newUser, loginType,bind_array,true,status);
                        int review = userObj.getInt("review");
                        userdata.setReview(review);
                        JSONObject configObj = userObj.optJSONObject("config");
                        int roleLevel = configObj.optInt("roleLevel");
                        userdata.setWapPayRoleLevel(roleLevel);
                        int fbBut = configObj.optInt("fbBut");
                        userdata.setFbBut(fbBut);
                        String fbHome = configObj.optString("fbHome");
                        userdata.setFbHomeUrl(fbHome);
                        int pulloff = configObj.optInt("pulloff");
                        TsProxyConfig.IsPullOff = pulloff;

                        int is_bind_email = userObj.has("is_bind_email") ? userObj.optInt("is_bind_email") : 0;
                        TsProxyConfig.IsbindEmail = is_bind_email  == 1 ? true:false;
                        int is_pop = userObj.has("is_pop") ? userObj.optInt("is_pop") : 0;
                        TsProxyConfig.IsopenBindEmail = is_pop  == 1 ? true:false;

                        //手机验证
                        int is_bind_phone = userObj.has("is_bind_phone") ? userObj.optInt("is_bind_phone") : 0;
                        TsProxyConfig.IsbindPhone = is_bind_phone  == 1 ? true:false;
                        int is_bind_phone_pop = userObj.has("bind_phone_pop") ? userObj.optInt("bind_phone_pop") : 0;
                        TsProxyConfig.IsopenBindPhone = is_bind_phone_pop  == 1 ? true:false;

                        JSONObject areaCodeJSONObj = null;

                        if(userObj.has("areaCode")){

                            areaCodeJSONObj = userObj.isNull("areaCode") ? null :  userObj.optJSONObject("areaCode");
                        }


                        if (areaCodeJSONObj != null){
                            Iterator<String> codeIterator = areaCodeJSONObj.keys();

                            List<CountryCodeData> countryCodeList = new ArrayList<>();
                            while (codeIterator.hasNext()){
                                String countryCode = codeIterator.next();
                                CountryCodeData countryCodeData = new CountryCodeData();
                                countryCodeData.setCode(countryCode);
                                countryCodeData.setName(areaCodeJSONObj.has(countryCode) ? areaCodeJSONObj.optString(countryCode) : "");
                                countryCodeList.add(countryCodeData);
                            }
                            TsProxyConfig.countryCodeList = countryCodeList;
                        }

                        if (ThirdLoginListener != null) {
                            TSLogUtil.d("ThirdLogin uid登录方式 第三方登录成功");
                            ThirdLoginListener.onFinished(1, userdata);
                        }

                    }else{
                        switch (code)
                        {
                            case 508:
                                if (loginType.equals("2")){
                                    TSHttpUtil.showTipsforString(ResourcesUtil.getStringFromResource(context,"ts_fbloginfail"));
                                }

                                break;
                            default:
                                showTips(code);
                                break;

                        }

                        if (ThirdLoginListener != null)
                            ThirdLoginListener.onFinished(code,null);

                    }

                } catch (JSONException e) {
                    if(ThirdLoginListener != null){
                        ThirdLoginListener.onFinished(-1003,null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }

            }

            @Override
            public void callBack(JSONArray jsonArray) {

            }
        });

    }

    /**
     * Creates an order on the pay host. On success the listener receives the reply's "data"
     * object, which must be present because it is read without a null check. Failures show a tip
     * and pass null.
     */
    public static void getOrder(Activity context, String uid, WDRoleParam roleParam, WDPayParam payParam){
        String url = TsProxyConfig.getHost(HostUtil.PAYHOST) + TsProxyConfig.getUriOrder();
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url, createOrderIdParams(uid,roleParam,payParam), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                TSLogUtil.d("getorder = "+jsObj.toString());
                TSListener.onOrderListener OrderListener = TsProxyConfig.getOrderListener();
                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    JSONObject data = jsObj.optJSONObject("data");
                    if (code == 1){

                        String orderid = data.has("orderid")? data.getString("orderid") : "";
                        String productId = data.has("productId")? data.getString("productId") : "";
                        if(OrderListener != null)
                            OrderListener.onFinished(code,data);
                    }else{
                        showTips(code);
                        if(OrderListener != null)
                            OrderListener.onFinished(code,null);
                    }

                } catch (JSONException e) {
                    if(OrderListener != null){
                        OrderListener.onFinished(-1003,null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }
            }

            @Override
            public void callBack(JSONArray jsonArray) {

            }
        });
    }

    /**
     * Requests an email verification code. The listener only learns the code: it receives null
     * data on both success and failure, and the server message is read but not passed on.
     */
    public static void getBindEmailCode(Activity context,String uid,String eMail,String type){
        String url = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getUriEmailGetcode();
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createGetBindEmailCodeParams(uid,eMail,type), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                TSLogUtil.d("getBindEmailCode = "+jsObj.toString());

                TSListener.onGetBindEmailCodeListener emailCodeListener = TsProxyConfig.getGetBindEmailCodeListener();
                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    String msg = jsObj.has("msg") ? jsObj.getString("msg") : "";

                    if (code == 1){
                        if(emailCodeListener != null)
                            emailCodeListener.onFinished(code,null);
                    }else{

                        showTips(code);
                        if(emailCodeListener != null)
                            emailCodeListener.onFinished(code,null);
                    }

                } catch (JSONException e) {
                    if(emailCodeListener != null){
                        emailCodeListener.onFinished(-1003,null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }
            }

            @Override
            public void callBack(JSONArray jsonArray) {

            }
        });
    }

    /**
     * Checks an email code, sending the cached login type with it. On success, a type other than
     * "2" marks the email as bound in TsProxyConfig.IsbindEmail. Type "2" uses "username" instead
     * of "uid" and changes no flag.
     */
    public static void verifyBindEmailCode(Activity context,String uid,String eMail,String code,String type){
        String url = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getUriVerifyEmailcode();

        ProgressBarUtil.showProgressBar(context);

        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createVerifyBindEmailCodeParams(uid,eMail,code,type,UserDateCacheUtil.getLoginType(context)), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                TSLogUtil.d("verifyBindEmailCode = "+jsObj.toString());
                ProgressBarUtil.hideProgressBar(context);
                TSListener.onVerifyEmailCodeListener verifyEmailCodeListener = TsProxyConfig.getVerifyEmailCodeListener();


                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    String msg = jsObj.has("msg") ? jsObj.getString("msg") : "";

                    if (code == 1){
                        // Only the flag for the current account is raised here, so it stays in
                        // step with the server until the next login resets it from the reply.
                        if(!type.equals("2")){
                            TsProxyConfig.IsbindEmail = true;
                        }


                        if(verifyEmailCodeListener != null)
                            verifyEmailCodeListener.onFinished(code,null);
                    }else{

                        showTips(code);
                        if(verifyEmailCodeListener != null)
                            verifyEmailCodeListener.onFinished(code,null);
                    }

                } catch (JSONException e) {
                    if(verifyEmailCodeListener != null){
                        verifyEmailCodeListener.onFinished(-1003,null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }
            }

            @Override
            public void callBack(JSONArray jsonArray) {

            }
        });
    }

    /**
     * Phone counterpart of getBindEmailCode. Success and failure both give the listener null data,
     * and the raw reply goes to the debug log.
     */
    public static void getBindPhoneCode(Activity context,String uid,String phone,String type){
        String url = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getUriPhoneGetcode();

        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createGetBindPhoneCodeParams(uid,phone,type), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                TSLogUtil.d("getBindPhoneCode = "+jsObj.toString());

                TSListener.onGetBindPhoneCodeListener phoneCodeListener = TsProxyConfig.getGetBindPhoneCodeListener();
                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;
                    TSLogUtil.d("手机验证返回"+code);
                    TSLogUtil.d("手机返回数据"+jsObj);
                    String msg = jsObj.has("msg") ? jsObj.getString("msg") : "";

                    if (code == 1){
                        if(phoneCodeListener != null)
                            phoneCodeListener.onFinished(code,null);
                    }else{

                        showTips(code);
                        if(phoneCodeListener != null)
                            phoneCodeListener.onFinished(code,null);
                    }

                } catch (JSONException e) {
                    if(phoneCodeListener != null){
                        phoneCodeListener.onFinished(-1003,null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }
            }

            @Override
            public void callBack(JSONArray jsonArray) {

            }
        });
    }

    /**
     * Phone counterpart of verifyBindEmailCode. It shows and hides its own progress bar, and on
     * success a type other than "2" sets TsProxyConfig.IsbindPhone.
     */
    public static void verifyBindPhoneCode(Activity context,String uid,String phone,String code,String type){
        String url = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getUriVerifyPhonecode();
        ProgressBarUtil.showProgressBar(context);
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createVerifyBindPhoneCodeParams(uid,phone,code,type), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                TSLogUtil.d("verifyBindPhoneCode = "+jsObj.toString());
                ProgressBarUtil.hideProgressBar(context);
                TSListener.onVerifyPhoneCodeListener verifyPhoneCodeListener = TsProxyConfig.getVerifyPhoneCodeListener();

                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    String msg = jsObj.has("msg") ? jsObj.getString("msg") : "";

                    if (code == 1){
                        if(!type.equals("2")){
                            TsProxyConfig.IsbindPhone = true;
                        }

                        if(verifyPhoneCodeListener != null)
                            verifyPhoneCodeListener.onFinished(code,null);
                    }else{

                        showTips(code);
                        if(verifyPhoneCodeListener != null)
                            verifyPhoneCodeListener.onFinished(code,null);
                    }

                } catch (JSONException e) {
                    if(verifyPhoneCodeListener != null){
                        verifyPhoneCodeListener.onFinished(-1003,null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }
            }

            @Override
            public void callBack(JSONArray jsonArray) {

            }
        });
    }

    /**
     * Sends a GET to the given URL with no added or signed parameters. The outcome goes to every
     * non-null listener in TsProxyConfig's list: success passes "data" (null when missing), and
     * failure or a parse error passes null.
     */
    public static void customerGetPoint(String url){

        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.GET, url, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                TSLogUtil.d("customerGetPoint = "+jsObj.toString());
                List<TSListener.onCustomerGetPointListener> customerGetPointListenerList = TsProxyConfig.getCustomerGetPointListenerList();

                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    JSONObject data =  jsObj.has("data") ? jsObj.optJSONObject("data") : null;

                    String msg = jsObj.has("msg") ? jsObj.getString("msg") : "";

                    if (code == 1){

                        // A null or empty listener list means the reply is only logged. No tip is
                        // shown on any path here.
                        if(customerGetPointListenerList !=null && customerGetPointListenerList.size()!=0){
                            for(TSListener.onCustomerGetPointListener listener : customerGetPointListenerList){

                                if(listener != null)
                                    listener.onFinished(code,data);
                            }

                        }


                    }else{
                        if(customerGetPointListenerList !=null && customerGetPointListenerList.size()!=0){
                            for(TSListener.onCustomerGetPointListener listener : customerGetPointListenerList){

                                if(listener != null)
                                    listener.onFinished(code,null);
                            }

                        }
                    }

                } catch (JSONException e) {

                    if(customerGetPointListenerList != null && customerGetPointListenerList.size()!=0){

                        for(TSListener.onCustomerGetPointListener listener : customerGetPointListenerList){
                            if(listener != null){
                                listener.onFinished(-1003,null);
                            }
                        }

                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void callBack(JSONArray jsonArray) {

            }
        });
    }

    /**
     * Queries order status. target is not sent; it is passed back to the listener untouched so the
     * caller can match replies. Success hands over the whole reply, not just "data".
     */
    public static void checkOrderIdStatus(Activity context,final String target, String orderIdList){

        String url = TsProxyConfig.getHost(HostUtil.PAYHOST) + TsProxyConfig.getUriQueryOrderstatus();

        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createCheckOrderIdParams(orderIdList), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {

                TSListener.onCheckOrderListener CheckOrderListener = TsProxyConfig.getCheckOrderListener();
                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    if (code == 1){
                        if(CheckOrderListener != null)
                            CheckOrderListener.onFinished(code,target,jsObj);
                    }else{
                        showTips(code);
                        if(CheckOrderListener != null)
                            CheckOrderListener.onFinished(code,target,null);
                    }

                } catch (JSONException e) {
                    if(CheckOrderListener != null){
                        CheckOrderListener.onFinished(-1003,target,null);
                        showTips(-1003);

                    }

                    e.printStackTrace();
                }
            }

            @Override
            public void callBack(JSONArray jsonArray) {

            }
        });
    }

    /**
     * Reads "walletname" from the extend JSON before calling getGoogleGamePay. Invalid JSON leaves
     * the name empty, and the request still goes out.
     */
    public static void getGooglePay(String uid, String orderid, String out_orderid, String server_id, String package_name, String product_id, String partner_token, String extend, TSListener.onGooglePayListener listener){
        String appwalletName = "";
        try {
            JSONObject Payload = new JSONObject(extend);
            appwalletName = Payload.optString("walletname");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getGoogleGamePay(uid,orderid,out_orderid,server_id,package_name,product_id,partner_token,extend,appwalletName,listener);

    }

    /**
     * Posts the purchase report to the pay host. The supplied listener, not one from
     * TsProxyConfig, gets every code together with the full reply, and no tip is shown. A parse
     * error is only logged and the listener is not called.
     */
    public static void getGoogleGamePay(String uid, String orderid, String out_orderid, String server_id, String package_name, String product_id, String partner_token, String extend,String appwalletName,TSListener.onGooglePayListener listener){

        String url = TsProxyConfig.getHost(HostUtil.PAYHOST) + TsProxyConfig.getUriGooglepay();
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createGooglePayParams(uid,orderid,out_orderid,server_id,package_name,product_id,partner_token,extend), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;
                    if (listener != null){
                        listener.onFinished(code,jsObj);
                        TSLogUtil.d("getOrder Success : sendGooglePaySuccess = " + TsProxyConfig.getGameId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void callBack(JSONArray jsonArray) {
            }
        });
    }

    // 获取官方账号
    public static void getOfficialAccount(Activity context){
        String url = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getCreateAccount();
        if(!ProgressBarUtil.isShow())
            ProgressBarUtil.showProgressBar(WDSdk.getInstance().getActivity());

        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,getAccountParams(), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                ProgressBarUtil.hideProgressBar(context);
                TSListener.onTsAccountListener accountListener = TsProxyConfig.getTsAccountListener();
                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;
                    String data = jsObj.has("msg") ? jsObj.getString("msg") : "";

                    if (code == 1) {
                        if (accountListener != null)
                            accountListener.onFinished(1,jsObj);
                    } else {
                        showTips(0);
                        if (accountListener != null)
                            accountListener.onFinished(0,null);
                    }
                } catch (Exception e) {
                    TSLogUtil.d("解析json数据出现问题 ： " + e.getMessage());
                    if(accountListener != null){
                        accountListener.onFinished(-1003,null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }

            }

            @Override
            public void callBack(JSONArray jsonArray) {
                ProgressBarUtil.hideProgressBar(context);
            }


        });
    }

    /**
     * Fire-and-forget event report on the event host. The reply is only written to the debug log.
     */
    public static void getEventLog(String event,String uid,WDRoleParam roleParam){

        String url = TsProxyConfig.getHost(HostUtil.EVENTHOST) + TsProxyConfig.getEventLog();
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url, getEventLogParams(event,uid,roleParam), true, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                try {
                    TSLogUtil.d("event = "+event  +" jsObj = " + jsObj);
                }catch (Exception e){
                    e.printStackTrace();
                    TSLogUtil.d("event = "+event  +" jsObj = " + jsObj);
                }

            }
            @Override
            public void callBack(JSONArray jsonArray) {

            }
        });
    }

    // 获取登录地址
    public static void getHostUrl(final int hostType){

        String url = "";
        switch (hostType){
            case HostUtil.LOGINHOST:
                url = "https://hosts.vendor.example/login.json";
                break;
            case HostUtil.PAYHOST:
                url = "https://hosts.vendor.example/login.json";
                break;
        }
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.GET, url, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                TSLogUtil.d("getHostUrl = "+jsObj.toString());
                TSListener.onTsLoginHostListener loginHostListener = null;
                TSListener.onTsPayHostListener payHostListener = null;
                // The listener is looked up when the reply arrives, so only the one for the
                // requested host type is ever called. The other stays null.
                switch (hostType){
                    case HostUtil.LOGINHOST:
                        loginHostListener= TsProxyConfig.getLoginHostListener();
                        break;
                    case HostUtil.PAYHOST:
                        payHostListener = TsProxyConfig.getPayHostListener();
                        break;
                }
                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;

                    if (code == 1) {
                        if (loginHostListener != null)
                            loginHostListener.onFinished(code, jsObj);
                        if (payHostListener != null)
                            payHostListener.onFinished(code, jsObj);
                    } else {
                        showTips(code);
                        if (loginHostListener != null)
                            loginHostListener.onFinished(code, null);
                        if (payHostListener != null)
                            payHostListener.onFinished(code, null);
                    }
                } catch (JSONException e) {
                    TSLogUtil.d("解析json数据出现问题 ： " + e.getMessage());
                    if (loginHostListener != null) {
                        loginHostListener.onFinished(-1003, null);
                        showTips(-1003);
                    }
                    if (payHostListener != null) {
                        payHostListener.onFinished(-1003, null);
                        showTips(-1003);
                    }

                    e.printStackTrace();
                }
            }
            @Override
            public void callBack(JSONArray jsonArray) {

            }
        });
    }

    // 联运登录
    public static void authLogin(final Activity context,JSONObject loginCode){
        String url = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getUriAuthLogin();
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createAuthLoginParams(loginCode), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                TSLogUtil.d("联运登录 jsObj");

                TSListener.onAuthLoginListener authLoginListener = TsProxyConfig.getAuthLoginListener();

                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;


                    if (code == 1){
                        JSONObject userObj = jsObj.optJSONObject("data");
                        String uid = userObj.optString("uid");
                        String account = userObj.optString("username");
                        String token = userObj.optString("token");
                        String fb_private = userObj.optString("fb_private");
                        String newUser = userObj.has("newuser") ? userObj.getString("newuser") : "";
                        String bind_array = userObj.has("bind_array") ? userObj.getString("bind_array") : "";
                        UserData userdata = saveLocalUserInfo(context, uid, account, "", token, "", "",fb_private,newUser, "3",bind_array,true);

                        int review = userObj.getInt("review");
                        userdata.setReview(review);
                        JSONObject configObj = userObj.optJSONObject("config");
                        int roleLevel = configObj.optInt("roleLevel");
                        userdata.setWapPayRoleLevel(roleLevel);
                        int fbBut = configObj.optInt("fbBut");
                        userdata.setFbBut(fbBut);
                        String fbHome = configObj.optString("fbHome");
                        userdata.setFbHomeUrl(fbHome);
                        int pulloff = configObj.optInt("pulloff");
                        TsProxyConfig.IsPullOff = pulloff;
                        if (authLoginListener != null) {
                            authLoginListener.onFinished(code,userObj);
                        }

                    }else{
                        showTips(code);
                        if (authLoginListener != null)
                            authLoginListener.onFinished(code,null);
                    }

                }catch (JSONException e) {

                    TSLogUtil.d("解析json数据出现问题 ： " + e.getMessage());
                    if(authLoginListener != null){
                            authLoginListener.onFinished(-1003,null);
                            showTips(-1003);
                        }

                    e.printStackTrace();
                }
            }
            @Override
            public void callBack(JSONArray jsonArray) {

            }
        });
    }

    // 联运下单
    public static void SdkPartnerOrderId(String uid, WDRoleParam roleParam, WDPayParam payParam, JSONObject extrajson){
        String url = TsProxyConfig.getHost(HostUtil.PAYHOST) + TsProxyConfig.getUriAuthOrder();
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, url,createPartnerOrderIdParams(uid,roleParam,payParam,extrajson), false, new IHttpRequestJsonCallBack() {
            @Override
            public void callBack(JSONObject jsObj) {
                TSLogUtil.d("getorder = "+jsObj.toString());

                TSListener.onAuthOrderListener OrderListener = TsProxyConfig.getAuthOrderListener();

                try {
                    int code = jsObj.has("code") ? jsObj.getInt("code") : -1002;
                    if (code == 1) {
                        if(OrderListener != null)
                            OrderListener.onFinished(code,jsObj);
                    } else {
                        showTips(code);
                    if(OrderListener != null)
                        OrderListener.onFinished(code,null);
                    }
                }catch (JSONException e) {
                    if(OrderListener != null){
                        OrderListener.onFinished(-1003,null);
                        showTips(-1003);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void callBack(JSONArray jsonArray) {

            }
        });

    }

    /**
     * Builds the H5 game URL as a plain query string with no URL encoding, so values containing
     * "&" or spaces would break it. Without a logged-in user, uid and token are empty. With
     * partner type "p", gameId "10" and no user, it ends
     * "?partner_type=p&gameid=10&time=...&sign=...&game_version=...&uid=&token=".
     */
    public static String getH5GameUrl(){
        String webUrl = "";
        String urlh5 = TsProxyConfig.getHost(HostUtil.LOGINHOST) + TsProxyConfig.getH5Game();

        String versionCode = "";
        try{
            versionCode = DeviceUtil.getVersionCode(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        String uid = "";
        String token = "";
        if (TsProxyConfig.getInstance().getUserData() != null){
            uid = TsProxyConfig.getInstance().getUserData().getUid();
            token = TsProxyConfig.getInstance().getUserData().getSessionid();
        }
        String time = "" + System.currentTimeMillis();
        String gameId = TsProxyConfig.getGameId();
        String gameKey = TsProxyConfig.getSecretKey();
        // This sign uses the same gameId and time form as createActiveParams, so the receiving
        // page can check it the same way.
        String sign = com.ts.proxy.framework.utils.StringUtil.MD5(gameId + "yah$" + time+ "@" + gameKey);
        try{
            webUrl = urlh5 + "?partner_type=" +TsProxyConfig.getPartnerType()+ "&gameid=" + gameId + "&time=" + time + "&sign=" + sign + "&game_version=" + versionCode  + "&uid=" + uid + "&token=" + token;
        }catch (Exception e){
            e.printStackTrace();
        }
        return webUrl;
    }


    // 保存到缓存
    public static UserData saveLocalUserInfo(Activity act,String uid,String account,String password,String token,String time,String email,String fb_private,String newUser,String type,String bind_array,boolean check){
        UserData userData = new UserData(uid,account,account,password,token,time,email,fb_private,newUser,type,bind_array,check);
        AppUtil.saveDatatoFile(userData);
        UserDateCacheUtil.saveLoginUser(act, uid, account, password,bind_array, false);
        TsProxyConfig.getInstance().setUserData(userData);
        return userData;
    }

    /**
     * Third-party variant that writes the login cache first with the type and the bind status
     * argument, then builds UserData with the same arguments as saveLocalUserInfo. The returned
     * object is again the one set on TsProxyConfig.
     */
    public static UserData saveLocalThirdUserInfo(Activity act,String uid,String account,String password,String token,String time,String email,String fb_private,String newUser,String type,String bind_array,boolean check,String bind){
        UserDateCacheUtil.saveThirdLoginUser(act,uid,type,token,account,bind_array,bind);
        UserData userData = new UserData(uid,account,account,password,token,time,email,fb_private,newUser,type,bind_array,check);
        AppUtil.saveDatatoFile(userData);
        TsProxyConfig.getInstance().setUserData(userData);
        return userData;
    }

    /**
     * Shows nothing when the SDK has no activity. Code 514 opens the blocking dialog, and every
     * other code is turned into a toast through TSHttpApi.ErrorCodeMsg.
     */
    public static void showTips(int code){
        if(WDSdk.getInstance().getActivity() != null){
            if(code == 514){
                showAlertDialog(code);
            }else {
                ToastUtil.showToast(WDSdk.getInstance().getActivity(),TSHttpApi.ErrorCodeMsg(code));
            }

        }
    }

    /**
     * Toasts raw text on the SDK activity, and does nothing when there is none.
     */
    public static void showTipsforString(String tips){
        if(WDSdk.getInstance().getActivity() != null){
            ToastUtil.showToast(WDSdk.getInstance().getActivity(),tips);
        }
    }

    /**
     * Shows a non-cancelable notice whose OK button just closes it. The activity is the last one
     * stored in mActivity, or the SDK activity when none was stored. Nothing is shown when both
     * are null.
     */
    public static void showAlertDialog(int code){
        Activity ac = WDSdk.getInstance().getActivity();
        if(mActivity != null){
            ac = mActivity;
        }

        if(ac != null){
            // String ids are resolved against ResourcesUtil.getMainActivity, but the text is read
            // from ac's resources, so both must belong to the same package.
            String tipsStr = ac.getResources().getText( ResourcesUtil.getStringId(ResourcesUtil.getMainActivity(),"ts_tips")).toString();
            String okStr = ac.getResources().getText( ResourcesUtil.getStringId(ResourcesUtil.getMainActivity(),"ts_tips_button_ok")).toString();
            String message =  ac.getResources().getText( ResourcesUtil.getStringId(ResourcesUtil.getMainActivity(),"ts_blocked")).toString();
            // The address from contact_email is appended directly after the blocked message, with
            // no separator added.
            if(!"".equals(contact_email)){
                message = message + contact_email;
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(ac)
                    .setCancelable(false)
                    .setTitle(tipsStr)
                    .setMessage(message)
                    .setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog.show();

        }
        TSLogUtil.d("");
    }


    /**
     * Set by login, Register, GetAccountInfo, resetPwd, ForgetPassword, ThirdLogin and
     * FBLoginByServer, and read only by showAlertDialog. It is never cleared, so it holds the most
     * recent of those activities.
     */
    private static Activity mActivity;

    /**
     * Used only by init. onSuccess receives the whole reply. onFaile receives the server "msg", or
     * the fixed init-failure text after a parse error.
     */
    public interface SuccessCallback {
        void onSuccess(JSONObject jsObj);
        void onFaile(String string);
    }
}
