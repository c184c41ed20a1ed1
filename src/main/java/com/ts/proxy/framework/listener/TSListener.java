/*
 * Holds the shared result codes and the callback interfaces that report the outcome of account,
 * payment, verification and support requests. The SUCCESS and FAIL constants are plain ints. Every
 * interface declares one onFinished method whose first argument is an int status and whose later
 * arguments carry the result. Login, register and third-party login callbacks deliver a UserData.
 * Most other callbacks deliver a JSONObject. The SKU detail callback delivers a String.
 */
package com.ts.proxy.framework.listener;

import com.ts.proxy.framework.util.UserData;

import org.json.JSONObject;

/**
 * Only a holder: the two constants and the nested interfaces are reached through the class name,
 * and nothing here is ever instantiated.
 */
public class TSListener
{
    /**
     * 返回成功
     */
    public static final int SUCCESS = 1;
    /**
     * 返回失败
     */
    public static final int FAIL = -1;
    /**
     * 登录返回接口
     */
    public interface onLoginListener
    {
        /**
         * Same signature as the register and third-party login callbacks, so one handler body can
         * serve all three flows.
         */
        void onFinished(int status, UserData val);
    }

    /** 注册返回接口 */
    public interface onRegisterListener
    {
        void onFinished(int status, UserData val);
    }

    /**
     * 获取验证账户信息接口
     */
    public interface onGetAccountInfoListener
    {
        void onFinished(int status, JSONObject val);
    }
    /**
     * 忘记账号接口
     */
    public interface onForgetAccountListener
    {
        void onFinished(int status, JSONObject val);
    }
    /**
     * 重置密码接口
     */
    public interface onResetPwdListener
    {
        void onFinished(int status, JSONObject val);
    }

    /**
     * 激活账号返回接口
     */
    public interface onActiveListener
    {
        void onFinished(int status, JSONObject val);
    }


    /**
     * 第三方登录返回接口
     */
    public interface onThirdLoginListener
    {
        void onFinished(int status, UserData val);
    }
    /**
     * 支付返回接口
     */
    public interface onOrderListener
    {
        /**
         * The payment result arrives as raw JSON rather than a UserData, so callers read its
         * fields by key.
         */
        void onFinished(int status,  JSONObject val);
    }
    /**
     * 验证订单返回接口
     */
    public interface onCheckOrderListener
    {
        /**
         * The only callback that passes a string between the status and the data: the target given
         * to TSHttpUtil.checkOrderIdStatus.
         */
        void onFinished(int status,String target,  JSONObject val);
    }

    /**
     * Google支付返回接口
     */
    public interface onGooglePayListener{
        public void onFinished(int code, JSONObject val);
    }

    /**
     * Unlike most interfaces here it has no description, and its first argument is named error
     * rather than status, though the type is still int.
     */
    public interface onTsAccountListener
    {
        void onFinished(int error, JSONObject data);
    }

    /**
     * 统一登录状态通知
     */
    public interface onTsLoginHostListener{
        public void onFinished(int error, JSONObject data);
    }
    /**
     * 统一下单状态通知
     */
    public interface onTsPayHostListener{
        public void onFinished(int error, JSONObject data);
    }


    /**
     * 具体需要授权的账号返回接口
     */
    public interface onAuthLoginListener
    {
        void onFinished(int error, JSONObject data);
    }

    /**
     * 订单回调
     */
    public interface onAuthOrderListener
    {
        void onFinished(int error, JSONObject data);
    }

    /**
     * 商品回调
     */
    public interface onGoodsIdGetSkuDetailListener
    {
        /**
         * The only callback whose payload is a String rather than JSON or UserData.
         */
        void onFinished(int error, String data);
    }




    /**
     * 绑定邮箱接口回调（请求验证邮件）
     */
    public interface onGetBindEmailCodeListener
    {
        void onFinished(int error, JSONObject data);
    }
    /**
     * 验证邮箱接口回调（根据验证邮件修改验证状态）
     */
    public interface onVerifyEmailCodeListener
    {
        void onFinished(int error, JSONObject data);
    }


    /**
     * 绑定手机号码接口回调（请求验证手机）
     */
    public interface onGetBindPhoneCodeListener
    {
        void onFinished(int error, JSONObject data);
    }
    /**
     * 验证手机号码接口回调（根据验证手机修改验证状态）
     */
    public interface onVerifyPhoneCodeListener
    {
        void onFinished(int error, JSONObject data);
    }


    /**
     * 客服获取数据后回调
     */
    public interface onCustomerGetPointListener
    {
        void onFinished(int error, JSONObject data);
    }

}
