/*
 * Holds the proxy SDK's process-wide settings and callback registry in static fields, plus one
 * singleton that carries the current UserData. loadConfig reads two JSON files through FileUtil
 * into PlatformConfig, then copies known keys into the static fields. When the HOST entry is
 * official, loadConfig also resolves the login, pay and event hosts from a host list cached in
 * SharedPreferences. Other code reads endpoint paths, hosts, IDs and plugin class names through
 * static getters, and registers one callback per operation in static slots that it later reads
 * back. Every getter returns the built-in defaults until loadConfig has run, so it must be called
 * first.
 */
package com.ts.proxy.framework;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ts.proxy.framework.bean.CountryCodeData;
import com.ts.proxy.framework.bean.TsHostUrl;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.util.AppUtil;
import com.ts.proxy.framework.util.FileUtil;
import com.ts.proxy.framework.util.HostUtil;
import com.ts.proxy.framework.util.SharePreferencesHelper;
import com.ts.proxy.framework.util.StringUtil;
import com.ts.proxy.framework.util.UserData;
import com.ts.util.base.PlatformConfig;
import com.ts.util.base.TSLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TsProxyConfig {

    private static final String TAG = TsProxyConfig.class.getSimpleName();

    private static final String VERSION = "5.3";

    /**
     * loadConfig reads this file first and CHANNEL_FILE second, and both go through the same
     * PlatformConfig.setMap call in that order.
     */
    private static final String CONFIG_FILE = "tssdk_Config.json";

    private static final String CHANNEL_FILE = "tssdk_Channel.json";

    /**
     * Endpoint paths that start with a slash and carry no host. The matching static getters return
     * them unchanged, and loadConfig never overrides them.
     */
    private static final String URI_ACTIVE = "/active";

    private static final String URI_REGISTER = "/user/register";

    private static final String URI_THIRDLOGIN = "/user/openLogin";

    private static final String URI_FBLOGIN_BY_SERVER = "/user/newFacebookLogin";

    private static final String URI_LOGIN = "/user/login";

    private static final String URI_AUTH_LOGIN = "/partner/login";

    private static final String URI_AUTH_ORDER = "/partner/order";

    private static final String URI_FORGET_PWD = "/user/forgotPwd";

    private static final String URI_GETACCOUNT_INFO = "/user/getAccountBindInfo";

    private static final String URI_ResetPWD = "/user/resetPwd";

    private static final String URI_REPORT = "/statistics";

    private static final String URI_ORDER = "/pay/order";
    private static final String URI_GOOGLEPAY = "/google/pay";

    private static final String URI_QUERY_ORDERSTATUS = "/webPay/orderStatus";

    private static final String URI_FB_CREATEACCOUNT = "/fb/createAccount";

    private static final String URI_GETRECHARGECOUNT = "/statistics/getRechargeCount";

    private static final String URL_EMAIL_GETCODE = "/user/emailGetCode";

    private static final String URL_PHONE_GETCODE = "/user/phoneGetCode";

    private static final String URL_VERIFY_EMAILCODE = "/user/verifyEmailCode";

    private static final String URL_VERIFY_PHONECODE = "/user/verifyPhoneCode";

    private static final String URI_WEBGM = "/api/customService";

    private static final String FB_LOGIN_LOG = "/statistics/fbLoginLog";

    private static final String URL_H5Game = "/h5/game";

    private static final String URI_UP_EVENT = "/statistics/index";
    /**
     * Starts equal to the text of its own lookup key, and loadConfig passes this value as the
     * second argument when it reads that key.
     */
    private static String googlePlusId ="googlePlusId";

    public static String getUriGetrechargecount() {
        return URI_GETRECHARGECOUNT;
    }

    public static String getVERSION() {
        return VERSION;
    }

    public static String getUriActive() {
        return URI_ACTIVE;
    }

    public static String getUriRegister() {
        return URI_REGISTER;
    }

    public static String getUriThirdlogin() {
        return URI_THIRDLOGIN;
    }

    public static String getUriFbloginByServer() {
        return URI_FBLOGIN_BY_SERVER;
    }

    public static String getUriLogin() {
        return URI_LOGIN;
    }

    public static String getUriAuthLogin() {
        return URI_AUTH_LOGIN;
    }

    public static String getUriAuthOrder() {
        return URI_AUTH_ORDER;
    }

    public static String getUriForgetPwd() {
        return URI_FORGET_PWD;
    }

    public static String getUriAccountInfo() {
        return URI_GETACCOUNT_INFO;
    }

    public static String getUriResetPwd() {
        return URI_ResetPWD;
    }

    public static String getUriReport() {
        return URI_REPORT;
    }

    public static String getUriOrder() {
        return URI_ORDER;
    }

    public static String getUriGooglepay() {
        return URI_GOOGLEPAY;
    }

    public static String getUriQueryOrderstatus() {
        return URI_QUERY_ORDERSTATUS;
    }

    public static String getCreateAccount() {
        return URI_FB_CREATEACCOUNT;
    }

    public static String getEventLog() {
        return URI_UP_EVENT;
    }

    public static String getH5Game() {
        return URL_H5Game;
    }

    public static String getUriEmailGetcode() {
        return URL_EMAIL_GETCODE;
    }

    public static String getUriVerifyEmailcode() {
        return URL_VERIFY_EMAILCODE;
    }

    public static String getUriPhoneGetcode() {
        return URL_PHONE_GETCODE;
    }

    public static String getUriVerifyPhonecode() {
        return URL_VERIFY_PHONECODE;
    }

    /**
     * sServerId and sRoleName start empty and change only through their setters. loadConfig never
     * touches them, so they keep the last value any caller stored, for the whole process.
     */
    public static String getsServerId() {
        return sServerId;
    }

    public static String getFbLoginLog() {
        return FB_LOGIN_LOG;
    }

    public static void setsServerId(String sServerId) {
        TsProxyConfig.sServerId = sServerId;
    }

    public static String getsRoleName() {
        return sRoleName;
    }

    public static void setsRoleName(String sRoleName) {
        TsProxyConfig.sRoleName = sRoleName;
    }


    public static int IsPullOff = 0;
    /**
     * loadConfig reads DEBUG_MODE with this field's current value as the fallback argument. Only
     * loadConfig forwards the result to TSLogUtil.setIsDebugMode; this setter does not.
     */
    public static void setDebugMode(boolean debugMode) {
        TsProxyConfig.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * loadConfig sets bindMode back to false unconditionally. A value set here before loadConfig
     * is lost, so it must be set after loadConfig to stick.
     */
    public static void setBindMode(boolean bindMode) {
        TsProxyConfig.bindMode = bindMode;
    }

    public static boolean isBindMode() {
        return bindMode;
    }

    public static boolean isOpenCheckPermission() {
        return openCheckPermission;
    }

    /**
     * loadConfig reads LANGUAGE_MODIFIABLE using this field's current value as the fallback, so a
     * value set here before loadConfig only serves as that fallback.
     */
    public static void setLanguageModifiable(boolean languageModifiable) {
        TsProxyConfig.languageModifiable = languageModifiable;
    }

    public static boolean isLanguageModifiable() {
        return languageModifiable;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getPartnerId() {
        return partnerId;
    }

    /**
     * Returns the public field Ts_Partner_Type. Because the field is public, it may also have been
     * assigned directly rather than through loadConfig.
     */
    public static String getPartnerType() {
        return Ts_Partner_Type;
    }

    public static String getGametype() {
        return Ts_Game_Type;
    }

    public static String getPkgChannel() {
        return pkgChannel;
    }

    public static String getFacebookId() {
        return Ts_FACEBOOK_ID;
    }

    public static String getAdChannel() {
        return adChannel;
    }

    public static String getAdSubChannel() {
        return adSubChannel;
    }

    /**
     * loadConfig never sets gamePackageName, so it stays empty until this setter is called.
     */
    public static void setGamePackageName(String gamePackageName) {
        TsProxyConfig.gamePackageName = gamePackageName;
    }

    public static String getGamePackageName() {
        return gamePackageName;
    }

    // hostType: 0 = login, 1 = pay, 2 = event
    public static String getHost(int hostType){
        // Picks one of the three cached host fields. Any hostType other than the HostUtil
        // constants falls to the default branch, so getHost(7) returns loginHost. Each field is an
        // empty string until loadConfig resolves it for the official channel or setHost stores a
        // value.
        String domain;
        switch (hostType){
            case HostUtil.LOGINHOST:
                domain=loginHost;
                break;
            case HostUtil.PAYHOST:
                domain=payHost;
                break;
            case HostUtil.EVENTHOST:
                domain=eventHost;
                break;
            default:
                domain=loginHost;
        }
        return domain;
    }

    /**
     * Mirrors getHost, so an unknown hostType overwrites loginHost. Only the in-memory field
     * changes; the list stored in SharedPreferences is left as it was. The next loadConfig with
     * HOST official therefore replaces whatever was set here.
     */
    public static void setHost(int hostType,String hostUrl){
        switch (hostType){
            case HostUtil.LOGINHOST:
                loginHost=hostUrl;
                break;
            case HostUtil.PAYHOST:
                payHost=hostUrl;
                break;
            case HostUtil.EVENTHOST:
                eventHost=hostUrl;
                break;
            default:
                loginHost=hostUrl;
        }
    }

    public static String getLoginHost() {
        return loginHost;
    }

    public static String getPayHost() {
        return payHost;
    }

    public static String getEventHost() {
        return eventHost;
    }

    public static String getGooglePlusId() {
        return googlePlusId;
    }

    /**
     * Defaults in effect before loadConfig. For each field that loadConfig reads, it passes the
     * field's current value to getData as the second argument.
     */
    private static boolean bindMode = false;
    private static boolean debugMode = false;
    private static boolean languageModifiable = false;
    private static boolean logoutMode = false;
    private static String language = "";

    /**
     * Holds the HOST entry. Only the exact, case-sensitive text official makes loadConfig resolve
     * hosts; with any other value, loginHost, payHost and eventHost stay empty until setHost is
     * called.
     */
    private static String hostChannel = "";
    private static String loginHost = "";
    private static String payHost = "";
    private static String eventHost = "";

    private static String gameId = "1";
    private static String secretKey = "YOUR_SECRET_KEY";
    private static String partnerId = "250";
    private static String pkgChannel = "demo_android";
    private static String adChannel = "0";
    private static String adSubChannel = "0";

    private static String pluginLogin = "";
    private static String pluginPay = "";
    /**
     * Three class names joined by a pipe character. A PLUGIN_DA entry in the configuration
     * replaces the whole string, not single names.
     */
    private static String pluginDA = "com.ts.plugin.analysis.staFacebook.staPlugin|" +"com.ts.plugin.analysis.staAppfly.staPlugin|"+  "com.ts.plugin.analysis.staFirebase.staPlugin";
    /**
     * loadConfig has no key for pluginURL, so getPluginURL always returns this literal.
     */
    private static String pluginURL = "com.ts.game.ts.plugin.TsUrl";

    private static String orientation = "1";
    private static boolean openCheckPermission = true;

    /**
     * Static flag changed only by setLoginState. It is independent of isLogin, which looks at the
     * singleton's UserData instead.
     */
    private static boolean LOGINSTATE = false;
    private static String adwordsId = "";
    private static String adwordsLabel = "";
    private static String adwordsValue = "";

    public final static int PLUGIN_TYPE_PAY = 2;

    public static String Ts_LOADVIEW_STYLE = "";
    public static String  Ts_Partner_Type = "";
    public static String  Ts_Game_Type = "";
    public static String Ts_FACEBOOK_ID = "";

    private static String gamePackageName = "";

    /**
     * Public, mutable and shared by the whole process. Nothing in this class fills it, so it stays
     * empty until other code adds entries.
     */
    public static List<CountryCodeData> countryCodeList = new ArrayList<CountryCodeData>();

    private static String sServerId = "";
    private static String sRoleName = "";
    private static String content_id = "";
    private static String content = "";

    public static String sFacebook_Fans_Url = "";
    public static String ad_Url = "";

    public static boolean IsopenBindEmail = false;      //是否游戏开放邮箱绑定
    public static boolean IsbindEmail = false;              //是否以及绑定邮箱
    public static boolean IsopenBindPhone = false;      //是否游戏开放手机绑定
    public static boolean IsbindPhone = false;              //是否以及绑定手机

    public static void setLoginState(boolean result) {
        LOGINSTATE = result;
    }

    public static boolean getLoginState() {
        return LOGINSTATE;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData mUserData) {
        this.mUserData = mUserData;
    }

    /**
     * True whenever the singleton holds any UserData object. It does not read LOGINSTATE, so the
     * two can disagree.
     */
    public boolean isLogin() {
        return getUserData() != null;
    }


    /**
     * Each listener slot below holds one callback at a time. A set call replaces the previous
     * callback and passing null clears it. Each getter returns null until something is set, so
     * callers must null-check before invoking.
     */
    private static TSListener.onActiveListener mActiveListener=null;
    public static TSListener.onActiveListener getActiveListener() {
        return mActiveListener;
    }

    public static void setActiveListener(TSListener.onActiveListener activeListener) {
        mActiveListener = activeListener;
    }

    private static  TSListener.onForgetAccountListener mForgetListener = null;
    public static void setForgetAccountListener(TSListener.onForgetAccountListener listener){
        mForgetListener=listener;
    }
    public static TSListener.onForgetAccountListener getForgetAccountListener(){
        return mForgetListener;
    }

    private static  TSListener.onGetAccountInfoListener mGetAccountInfoListener = null;
    public static void setGetAccountInfoListener(TSListener.onGetAccountInfoListener listener){
        mGetAccountInfoListener=listener;
    }
    public static TSListener.onGetAccountInfoListener getGetAccountInfoListener(){
        return mGetAccountInfoListener;
    }

    private static  TSListener.onResetPwdListener mResetPwdListener = null;
    public static void setResetPwdListener(TSListener.onResetPwdListener listener){
        mResetPwdListener=listener;
    }
    public static TSListener.onResetPwdListener getResetPwdListener(){
        return mResetPwdListener;
    }

    private static TSListener.onLoginListener mLoginListener=null;

    public static void setLoginListener(TSListener.onLoginListener loginListener) {
        mLoginListener = loginListener;
    }

    public static TSListener.onLoginListener getLoginListener() {
        return mLoginListener;
    }

    private static TSListener.onOrderListener mOrderListener=null;
    public static void setOrderListener(TSListener.onOrderListener orderListener) {
        mOrderListener = orderListener;
    }
    public static TSListener.onOrderListener getOrderListener() {
        return mOrderListener;
    }

    private static TSListener.onCheckOrderListener mCheckOrderListener=null;
    public static void setCheckOrderListener(TSListener.onCheckOrderListener checkOrderListener) {
        mCheckOrderListener = checkOrderListener;
    }
    public static TSListener.onCheckOrderListener getCheckOrderListener() {
        return mCheckOrderListener;
    }

    /**
     * 注册监听器
     */
    private static TSListener.onRegisterListener mRegisterListener=null;
    public static void setRegisterListener(TSListener.onRegisterListener listener){
        mRegisterListener=listener;
    }
    public static TSListener.onRegisterListener getRegisterListener(){
        return mRegisterListener;
    }

    /**
     * 第三方登录监听器
     */
    private static TSListener.onThirdLoginListener mThirdListener=null;
    public static void setThirdLoginListener(TSListener.onThirdLoginListener listener){
        mThirdListener=listener;
    }
    public static TSListener.onThirdLoginListener getThirdLoginListener(){
        return mThirdListener;
    }

    private static TSListener.onGoodsIdGetSkuDetailListener mGoodsIdGetSkuDetailListener=null;
    public static void setGoodsIdGetSkuDetailListener(TSListener.onGoodsIdGetSkuDetailListener listener) {
        mGoodsIdGetSkuDetailListener = listener;
    }

    public static TSListener.onGoodsIdGetSkuDetailListener getGoodsIdGetSkuDetailListener() {
        return mGoodsIdGetSkuDetailListener;
    }

    /**
     * 游戏SDK监听器
     */
    private static TSListener.onTsAccountListener mTsAccountListener=null;

    public static void setTsAccountListener(TSListener.onTsAccountListener listener){
        mTsAccountListener=listener;
    }
    public static TSListener.onTsAccountListener getTsAccountListener(){
        return mTsAccountListener;
    }


    private static TSListener.onAuthLoginListener mAuthLoginListener=null;
    public static void setAuthLoginListener(TSListener.onAuthLoginListener listener) {
        mAuthLoginListener = listener;
    }

    public static TSListener.onAuthLoginListener getAuthLoginListener() {
        return mAuthLoginListener;
    }

    private static TSListener.onAuthOrderListener mAuthOrderListener=null;
    public static void setAuthOrderListener(TSListener.onAuthOrderListener listener) {
        mAuthOrderListener = listener;
    }

    public static TSListener.onAuthOrderListener getAuthOrderListener() {
        return mAuthOrderListener;
    }

    private static TSListener.onTsLoginHostListener mTsLoginHostListener=null;
    public static void setLoginHostListener(TSListener.onTsLoginHostListener listener){
        mTsLoginHostListener=listener;
    }
    public static TSListener.onTsLoginHostListener getLoginHostListener(){
        return mTsLoginHostListener;
    }

    private static TSListener.onTsPayHostListener mTsPayHostListener=null;
    public static void setPayHostListener(TSListener.onTsPayHostListener listener){
        mTsPayHostListener=listener;
    }
    public static TSListener.onTsPayHostListener getPayHostListener(){
        return mTsPayHostListener;
    }

    private static TSListener.onGetBindEmailCodeListener mGetBindEmailCodeListener = null;
    public static void setGetBindEmailCodeListener(TSListener.onGetBindEmailCodeListener listener){
        mGetBindEmailCodeListener = listener;
    }
    public static TSListener.onGetBindEmailCodeListener getGetBindEmailCodeListener(){
        return mGetBindEmailCodeListener;
    }

    private static TSListener.onVerifyEmailCodeListener mVerifyEmailCodeListener = null;
    public static void setVerifyEmailCodeListener(TSListener.onVerifyEmailCodeListener listener){
        mVerifyEmailCodeListener = listener;
    }
    public static TSListener.onVerifyEmailCodeListener getVerifyEmailCodeListener(){
        return mVerifyEmailCodeListener;
    }

    private static TSListener.onGetBindPhoneCodeListener mGetBindPhoneCodeListener = null;
    public static void setGetBindPhoneCodeListener(TSListener.onGetBindPhoneCodeListener listener){
        mGetBindPhoneCodeListener = listener;
    }
    public static TSListener.onGetBindPhoneCodeListener getGetBindPhoneCodeListener(){
        return mGetBindPhoneCodeListener;
    }

    private static TSListener.onVerifyPhoneCodeListener mVerifyPhoneCodeListener = null;
    public static void setVerifyPhoneCodeListener(TSListener.onVerifyPhoneCodeListener listener){
        mVerifyPhoneCodeListener = listener;
    }
    public static TSListener.onVerifyPhoneCodeListener getVerifyPhoneCodeListener(){
        return mVerifyPhoneCodeListener;
    }

    /**
     * Unlike the single slots, this keeps every distinct listener in insertion order. contains
     * compares with equals, so adding the same object twice leaves a single entry.
     */
    private static List<TSListener.onCustomerGetPointListener> mCustomerGetPointListenerList = new ArrayList<>();
    public static void addCustomerGetPointListener(TSListener.onCustomerGetPointListener listener){
        if (mCustomerGetPointListenerList != null && !mCustomerGetPointListenerList.contains(listener)) {
            mCustomerGetPointListenerList.add(listener);
        }
    }

    /**
     * Returns the registry list itself, not a copy, so any change a caller makes to it changes the
     * registered set.
     */
    public static List<TSListener.onCustomerGetPointListener> getCustomerGetPointListenerList(){
        return mCustomerGetPointListenerList;
    }

    /**
     * An instance field. Since getInstance hands out the same object every time, it acts as one
     * shared user slot.
     */
    private UserData mUserData;

    /**
     * Returns SECRET_KEY as loaded by loadConfig, or the built-in initial string if loadConfig has
     * not run.
     */
    public static String getSecretKey() {
        return secretKey;
    }

    public static String getOrientation() {
        return orientation;
    }

    public static String getPluginLogin() {
        return pluginLogin;
    }

    public static String getPluginPay() {
        return pluginPay;
    }

    public static String getPluginURL() {
        return pluginURL;
    }

    public static String getPluginDA() {
        return pluginDA;
    }

    public static String getAdwordsId() {
        return adwordsId;
    }

    public static String getAdwordsLabel() {
        return adwordsLabel;
    }

    public static String getAdwordsValue() {
        return adwordsValue;
    }

    public static String getLanguage() {
        return language;
    }

    /**
     * content_id and content change only through these setters; loadConfig does not read them.
     */
    public static void setContentId(String content_id){ TsProxyConfig.content_id = content_id; }
    public static void setContent(String content){ TsProxyConfig.content = content ;}
    public static String getContentId() {
        return content_id;
    }
    public static String getContent() { return content;}

    public static boolean isLogoutMode() {
        return logoutMode;
    }

    public static void setLogoutMode(boolean logoutMode) {
        TsProxyConfig.logoutMode = logoutMode;
    }

    /**
     * volatile makes a thread that sees a non-null instance in getInstance also see a fully
     * constructed object, which the unlocked first check relies on.
     */
    private static volatile TsProxyConfig instance;

    private TsProxyConfig() {

    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists. The
     * inner test, made while holding the lock, stops two threads that both saw null from each
     * creating an object.
     */
    public static TsProxyConfig getInstance() {
        if(instance == null) {
            synchronized (TsProxyConfig.class) {
                if(instance == null) {
                    instance = new TsProxyConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Turns one JSON file into a flat string map and hands it to PlatformConfig. Any exception,
     * such as an unreadable file or malformed JSON, is logged and swallowed, so PlatformConfig is
     * not updated for that file. Later reads then fall back to the values passed in by loadConfig.
     */
    private static void loadConfigFile(Context context, String fileName) {
        TSLogUtil.d(TAG, "开始解析配置文件数据");
        String strCfg = FileUtil.readFileToString(context, fileName);
        try {

            // The file must hold a single JSON object at the top level. An array or malformed text
            // throws here and lands in the catch below.
            JSONObject jso = new JSONObject(strCfg);
            Map<String, String> kvMap = StringUtil.jsonToMap(jso);
            PlatformConfig.getInstance().setMap(kvMap);

        } catch (Exception e) {
            e.printStackTrace();
            String err = String.format("parse file %s fail", fileName);
            TSLogUtil.d(TAG, err);
        }
    }

    /**
     * Both files must be loaded before the fields are copied, because every getData call below
     * reads what setMap stored. The Context is needed both for reading the files and for the
     * SharedPreferences lookups during host resolution. Calling this again re-reads the files and
     * uses each field's current value as its new fallback.
     */
    public void loadConfig(Context context) {
        loadConfigFile(context, CONFIG_FILE);
        loadConfigFile(context, CHANNEL_FILE);
        // Reset on every load, discarding any earlier setBindMode call.
        bindMode = false;

        googlePlusId =  PlatformConfig.getInstance().getData("googlePlusId", googlePlusId);

        // Boolean.valueOf returns true only for the text true in any letter case, so a value of 1
        // or yes gives false. The fallback text comes from String.valueOf, for example false
        // becomes "false".
        debugMode = Boolean.valueOf(PlatformConfig.getInstance().getData("DEBUG_MODE", String.valueOf(debugMode)));
        openCheckPermission = Boolean.valueOf(PlatformConfig.getInstance().getData("OPEN_CHECK_PERMISSION", String.valueOf(openCheckPermission)));
        // TSLogUtil learns the debug setting only at this point, so the log calls made inside
        // loadConfigFile run under its earlier setting.
        TSLogUtil.setIsDebugMode(debugMode);
        languageModifiable = Boolean.valueOf(PlatformConfig.getInstance().getData("LANGUAGE_MODIFIABLE", String.valueOf(languageModifiable)));
        language = PlatformConfig.getInstance().getData("LANGUAGE", language);

        // The empty-string default makes the equals check below safe when no HOST entry was
        // loaded.
        hostChannel = PlatformConfig.getInstance().getData("HOST", "");
        if(hostChannel.equals("official")){
            // Each call reads, and on first use seeds, its own SharedPreferences entry, so the
            // three host types are tracked separately.
            loginHost = getHost(context, HostUtil.LOGINHOST);
            payHost = getHost(context, HostUtil.PAYHOST);
            eventHost = getHost(context, HostUtil.EVENTHOST);
        }

        // Identity and channel values; each keeps its built-in initial value when the
        // configuration does not override it.
        gameId = PlatformConfig.getInstance().getData("GAME_ID", gameId);
        secretKey = PlatformConfig.getInstance().getData("SECRET_KEY", secretKey);
        partnerId = PlatformConfig.getInstance().getData("PARTNER_ID", partnerId);
        pkgChannel = PlatformConfig.getInstance().getData("PKG_CHANNEL", pkgChannel);
        adChannel = PlatformConfig.getInstance().getData("AD_CHANNEL", adChannel);
        adSubChannel = PlatformConfig.getInstance().getData("AD_SUB_CHANNEL", adSubChannel);

        pluginLogin = PlatformConfig.getInstance().getData("PLUGIN_LOGIN", pluginLogin);
        pluginPay = PlatformConfig.getInstance().getData("PLUGIN_PAY", pluginPay);
        // Replaces the whole pipe-separated default list when PLUGIN_DA is present.
        pluginDA = PlatformConfig.getInstance().getData("PLUGIN_DA", pluginDA);
        orientation = PlatformConfig.getInstance().getData("ORIENTATION", orientation);

        adwordsId = PlatformConfig.getInstance().getData("ADWORDS_ID", adwordsId);
        adwordsLabel = PlatformConfig.getInstance().getData("ADWORDS_LABEL", adwordsLabel);
        adwordsValue = PlatformConfig.getInstance().getData("ADWORDS_VALUE", adwordsValue);

        // These four public fields are also assigned here, overwriting any value other code wrote
        // into them before loadConfig.
        Ts_LOADVIEW_STYLE=PlatformConfig.getInstance().getData("Ts_LOADVIEW_STYLE", Ts_LOADVIEW_STYLE);
        Ts_Partner_Type=PlatformConfig.getInstance().getData("Ts_Partner_Type", Ts_Partner_Type);
        // Reads the key Game_Type, not Ts_Game_Type, unlike the partner type on the line above.
        Ts_Game_Type=PlatformConfig.getInstance().getData("Game_Type", Ts_Game_Type);
        Ts_FACEBOOK_ID=PlatformConfig.getInstance().getData("FACEBOOK_ID", Ts_FACEBOOK_ID);
    }

    /**
     * Gives any configuration key, including ones with no field in this class, with an empty
     * string as fallback. Before loadConfig, it returns whatever PlatformConfig already holds.
     */
    public String getConfig(String key) {
        return PlatformConfig.getInstance().getData(key, "");
    }


    /**
     * Builds the default host list for one host type, in the order of the matching HostUtil array.
     * Every entry starts unblocked with block time "0" and unflagged. An unknown type uses the
     * login array.
     */
    private List<TsHostUrl> getUrlList(int hostType){
        List<TsHostUrl> urlList = new ArrayList<>();
        String[] hostList=new String[]{};
        switch(hostType){
            case HostUtil.LOGINHOST:
                hostList=HostUtil.LoginUri.HOST;
                break;
            case HostUtil.PAYHOST:
                hostList=HostUtil.PayUri.HOST;
                break;
            case HostUtil.EVENTHOST:
                hostList=HostUtil.EventUri.HOST;
                break;
            default:
                hostList=HostUtil.LoginUri.HOST;
                break;
        }
        for(String host:hostList){
            TsHostUrl url = new TsHostUrl();
            url.setBlocktime("0");
            url.setHostname(host);
            url.setUser_host(false);
            urlList.add(url);
        }

        // Marks the first array entry as the chosen host, so the array's order decides the
        // default. The array must have at least one entry, because get(0) is called.
        urlList.get(0).setUser_host(true);
        return urlList;
    }

    /**
     * Returns the flagged host name for one host type and keeps the list in SharedPreferences file
     * TSProxySdkData up to date. On the first call, it seeds that list from getUrlList. On later
     * calls, it clears blocks older than the threshold, reads the flagged host and writes the list
     * back.
     */
    private String getHost(Context context,int hostType){
        String userHost="";
        // The key is the prefix followed by the type number; for example, hostType 1 gives
        // TSSdkURLList_HOSTType_1.
        String  record=  SharePreferencesHelper.getInstance().   getCommonPreferences(context,Context.MODE_PRIVATE,"TSProxySdkData",String.format("%s%s","TSSdkURLList_HOSTType_",hostType),"");
        if(TextUtils.isEmpty(record)){
            //No stored host list yet, build the default one
            List<TsHostUrl> urlList = getUrlList(hostType);
            // On first use, the host comes from the freshly built list, where entry 0 is the
            // flagged one.
            userHost=urlList.get(0).getHostname();
            String json = "";
            try {
                Gson gson = new Gson();
                json = gson.toJson(urlList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stored even when serialisation failed and json is still empty. In that case the next
            // call takes the empty-record branch again and rebuilds the defaults.
            SharePreferencesHelper.getInstance().setCommonPreferences( context,Context.MODE_PRIVATE, "TSProxySdkData", String.format("%s%s", "TSSdkURLList_HOSTType_",hostType), json);
        }else{
            List<TsHostUrl> urlList = null;
            try {
                Gson gson = new Gson();
                // A parse failure leaves urlList null. The loop below is then skipped, and the
                // method returns an empty host.
                urlList= gson.fromJson(record,new  TypeToken<List<TsHostUrl>>(){}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            long now = System.currentTimeMillis();
            // A non-"0" block time is parsed as a millisecond timestamp to compare with now.
            if(urlList !=null && urlList.size()>0){
                for(int i=0; i<urlList.size(); i++){
                    //使用本地时间不准确，用户修改会导致获取不到数据
                    if(!urlList.get(i).getBlocktime().equals("0")) {
                        Long blocktime = Long.valueOf(urlList.get(i).getBlocktime());
                        // Clears the block once AppUtil.getMinCount reports 30 or more between the
                        // stored time and now. For example, with a blocktime of 0L after an hour,
                        // the count meets the threshold and the entry becomes "0" again.
                        if (AppUtil.getMinCount(blocktime, now) >= 30) {
                            //延时时间大于30分钟,解锁
                            urlList.get(i).setBlocktime("0");
                        }
                    }
                    //用户标记
                    if(urlList.get(i).getUser_host()){
                        // If several entries are flagged, the last one in list order wins. If none
                        // is flagged, userHost stays an empty string.
                        userHost=urlList.get(i).getHostname();
                    }
                }
            }

            String json = "";
            try {
                Gson gson = new Gson();
                // A list that could not be read is stored as "", so the next call rebuilds the
                // defaults.
                json = urlList == null ? "" : gson.toJson(urlList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Writing the list back persists any block times cleared above, so later calls see
            // them as unblocked.
            SharePreferencesHelper.getInstance().setCommonPreferences( context,Context.MODE_PRIVATE, "TSProxySdkData", String.format("%s%s", "TSSdkURLList_HOSTType_",hostType), json);
        }
        // May be empty when the stored list could not be read or had no flagged entry; loadConfig
        // stores that value as is.
        return userHost;
    }
}
