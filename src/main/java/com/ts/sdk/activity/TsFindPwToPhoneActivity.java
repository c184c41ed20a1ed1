/*
 * Password-recovery dialog step that verifies a phone number with a one-time code. The user picks
 * a country code from a popup, enters a phone number, requests a code, then submits a 4-character
 * code. processLogic builds the country code set, picks the first configured code as the default,
 * registers the send and verify result callbacks and creates the countdown handler, so it has to
 * have run before the send button is pressed. Sending starts a once-a-second countdown on
 * timeHandler that keeps the send button disabled until the countdown ends or the send request
 * fails. A successful verification opens TsSetPwActivity, and the back button reopens
 * TsForgotPasswordActivity; both hand on isBindEmail, isBindPhone and forgotUsername unchanged.
 */
package com.ts.sdk.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.bean.CountryCodeData;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.tools.AndroidLibTools;
import com.ts.proxy.framework.util.CommonUtils;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.framework.view.popupwindow.CommonPopupWindow;
import com.ts.proxy.openapi.WDSdk;
import com.ts.sdk.adapter.TsCountryCodeAdapter;
import com.ts.sdk.listener.DoubleClickListener;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class TsFindPwToPhoneActivity extends TSBaseDialogAct
{
    private LinearLayout ts_ll_countrycode;
    private RelativeLayout ts_rl_bind_phone;
    private ImageView ts_iv_countrycode_more;
    private EditText ts_edt_phone, ts_edt_verification_code;
    private TextView ts_tv_countrycode, ts_tv_send_verification_code, ts_tv_bind_phone_confirm;
    /**
     * Shared instance returned by getInstance; dismiss sets it back to null, so the next
     * getInstance builds a fresh dialog with freshly initialised fields.
     */
    private static volatile TsFindPwToPhoneActivity instance = null;

    /**
     * Main-thread countdown handler created in processLogic. A pending message 0 means a countdown
     * is running, which the phone watcher checks before enabling send. It is null before
     * processLogic and after dismiss.
     */
    private Handler timeHandler = null;
    /**
     * Seconds left before a new code may be requested. Reset to 60 on each send and decremented
     * once per handler message.
     */
    private int resendVerCodeTime = 60;

    private CommonPopupWindow ts_popupWindow = null;
    /**
     * Numeric dialing codes taken from TsProxyConfig.countryCodeList and fed to the country code
     * popup adapter.
     */
    private Set<Integer> countryCodeSet = null;
    /**
     * Selected dialing code. It stays 0 until processLogic sets the default, and the send button
     * refuses to request a code while it is 0.
     */
    private Integer countryCode = 0;

    /**
     * The two flags are only handed on to the previous or next dialog. forgotUsername is also sent
     * with both the send and verify requests.
     */
    private boolean isBindEmail = false;
    private boolean isBindPhone = false;
    private String forgotUsername = "";

    public TsFindPwToPhoneActivity(Context context)
    {
        super(context);
        setCancelable(false);
    }

    public TsFindPwToPhoneActivity(Context context, int resId)
    {
        super(context, resId);
        setCancelable(false);
    }

    /**
     * Double-checked lazy creation on the class lock. Because instance is volatile, a thread that
     * sees it non-null also sees a fully constructed dialog.
     */
    public static TsFindPwToPhoneActivity getInstance()
    {
        if(instance == null)
        {
            synchronized(TsFindPwToPhoneActivity.class)
            {
                if(instance == null)
                    instance = new TsFindPwToPhoneActivity(mCtx);
            }
        }
        return instance;
    }

    /**
     * Call before showing the dialog, since the requests and the moves to other dialogs read these
     * values.
     */
    public void setData(boolean isBindingEmail, boolean isBindingPhone, String username)
    {
        isBindPhone = isBindingPhone;
        isBindEmail = isBindingEmail;
        forgotUsername = username;
    }

    @Override
    protected void loadViewLayout()
    {
        setContentView(ResourcesUtil.getLayoutId(mCtx, "ts_activity_phone_verify_v2"));
        setTitleMessage(ResourcesUtil.getStringId(mCtx, "ts_phone_verify_title"));

        showBackBtn(true);
        showLogo(false);

        TSHttpUtil.getEventLog("to_findPwToPhoneActivity_event", null, null);
    }

    @Override
    protected void findViewById()
    {
        ts_ll_countrycode = (LinearLayout)findViewById(ResourcesUtil.getViewID(mCtx, "ts_ll_countrycode"));
        ts_rl_bind_phone = (RelativeLayout) findViewById(ResourcesUtil.getViewID(mCtx, "ts_rl_bind_phone"));

        ts_iv_countrycode_more = (ImageView)findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_countrycode_more"));
        ts_edt_phone = (EditText)findViewById(ResourcesUtil.getViewID(mCtx, "ts_edt_phone"));
        ts_edt_verification_code = (EditText)findViewById(ResourcesUtil.getViewID(mCtx, "ts_edt_verification_code"));
        ts_tv_countrycode  = (TextView)findViewById(ResourcesUtil.getViewID(mCtx,"ts_tv_countrycode"));
        ts_tv_send_verification_code  = (TextView)findViewById(ResourcesUtil.getViewID(mCtx,"ts_tv_send_verification_code"));
        ts_tv_bind_phone_confirm  = (TextView)findViewById(ResourcesUtil.getViewID(mCtx,"ts_tv_bind_phone_confirm"));

        ts_rl_bind_phone.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_dialog_bg"));

        // Fixes the card size through CommonUtils.dip2px, whatever the layout file declares.
        ViewGroup.LayoutParams params = ts_rl_bind_phone.getLayoutParams();
        params.width = CommonUtils.dip2px(mCtx, 345.0f);
        params.height = CommonUtils.dip2px(mCtx, 250.0f);
        ts_rl_bind_phone.setLayoutParams(params);

        // The country code row stays disabled until processLogic has built countryCodeSet and
        // chosen a default, so the popup cannot open without codes.
        ts_ll_countrycode.setEnabled(false);
    }

    @Override
    protected void setBaseListener()
    {
        //返回按钮事件
        super.setBaseListener();
        // A single click logs an event, closes dialog 10 and shows dialog 8; onFastClick does
        // nothing.
        SafeSetListener("ts_iv_back", new DoubleClickListener()
        {
            @Override
            protected void onFastClick()
            {

            }

            @Override
            protected void onSingleClick()
            {
                TSHttpUtil.getEventLog("to_findPwToPhone_click_back_event", null, null);
                TSBaseDialog.dismiss(10);

                // Data is set before show(8) so the reopened forgot-password dialog gets the same
                // flags and username.
                TsForgotPasswordActivity.getInstance().setData(isBindEmail, isBindPhone, forgotUsername);
                TSBaseDialog.show(8);
            }
        });
    }

    @Override
    protected void setListener()
    {
        ts_ll_countrycode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TSHttpUtil.getEventLog("to_findPwToPhone_click_countrycode_event", null, null);
                openCountryCodeSelectView();
            }
        });

        ts_edt_phone.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String et_phone_text = ts_edt_phone.getText().toString().trim();
                String et_verCode_text = ts_edt_verification_code.getText().toString().trim();

                // An empty phone disables both buttons. A non-empty phone enables sending outside a
                // countdown, and enables confirm only when the code is exactly 4 characters after
                // trimming.
                if(TextUtils.isEmpty(et_phone_text)) {
                    ts_tv_bind_phone_confirm.setClickable(false);
                    ts_tv_send_verification_code.setClickable(false);
                    ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));
                    ts_tv_bind_phone_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));
                }
                else {
                    // Send stays disabled while the resend countdown runs.
                    if(timeHandler == null || !timeHandler.hasMessages(0)) {
                        ts_tv_send_verification_code.setClickable(true);
                        ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
                    }

                    if(!TextUtils.isEmpty(et_verCode_text) && et_verCode_text.length() == 4) {
                        ts_tv_bind_phone_confirm.setClickable(true);
                        ts_tv_bind_phone_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
                    }
                }
            }
        });

        ts_edt_verification_code.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String et_phone_text = ts_edt_phone.getText().toString().trim();
                String et_verCode_text = ts_edt_verification_code.getText().toString().trim();

                // Unlike the phone watcher, this one also turns confirm off. For example, "123" or
                // "12345" disables it, while "1234" with a phone present enables it.
                if(!TextUtils.isEmpty(et_phone_text) && !TextUtils.isEmpty(et_verCode_text) && et_verCode_text.length() == 4) {
                    ts_tv_bind_phone_confirm.setClickable(true);
                    ts_tv_bind_phone_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
                }
                else {
                    ts_tv_bind_phone_confirm.setClickable(false);
                    ts_tv_bind_phone_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));
                }
            }
        });

        ts_tv_send_verification_code.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Refuses when no country code is set, the phone is empty, or AndroidLibTools
                // rejects the number in +code form. For example, code 44 and phone " 1234 " is
                // checked as "+441234" with region "44".
                if(countryCode == 0 ||
                        TextUtils.isEmpty(ts_edt_phone.getText().toString()) ||
                        !AndroidLibTools.isPhoneNumberValid(String.format("+%s%s", countryCode, ts_edt_phone.getText().toString().trim()), String.valueOf(countryCode))) {
                    String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_phoneformaterror");
                    TSHttpUtil.showTipsforString(ErrCodeMsg);
                }
                else {
                    // Starts the countdown. The immediate message below drops the counter to 59
                    // and shows it, then one message per second follows until the counter reaches
                    // 0.
                    resendVerCodeTime = 60;

                    ts_tv_send_verification_code.setClickable(false);
                    ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));

                    // Relies on timeHandler having been created in processLogic.
                    timeHandler.sendEmptyMessage(0);

                    TSHttpUtil.getEventLog("to_findPwToPhone_click_sendcode_event", null, null);
                    // The request carries the number without the plus, for example "441234". Its
                    // result arrives in the send-code callback registered in processLogic.
                    TSHttpUtil.getBindPhoneCode(WDSdk.getInstance().getActivity(), forgotUsername, String.format("%s%s", countryCode, ts_edt_phone.getText().toString().trim()), "2");
                }
            }
        });

        ts_tv_bind_phone_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only checks that both fields are non-empty; the 4-character rule is kept by the
                // watchers that make this button clickable. The button then stays disabled until
                // the verify callback re-enables it on failure.
                if(!TextUtils.isEmpty(ts_edt_phone.getText().toString().trim()) && !TextUtils.isEmpty(ts_edt_verification_code.getText().toString().trim())) {
                    ts_tv_bind_phone_confirm.setClickable(false);
                    ts_tv_bind_phone_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));

                    TSHttpUtil.getEventLog("to_findPwToPhone_click_confirm_event", null, null);
                    TSHttpUtil.verifyBindPhoneCode(WDSdk.getInstance().getActivity(), forgotUsername, String.format("%s%s", countryCode, ts_edt_phone.getText().toString().trim()), ts_edt_verification_code.getText().toString().trim(), "2");
                }
            }
        });

        // Both buttons start disabled until the text watchers enable them.
        ts_tv_send_verification_code.setClickable(false);
        ts_tv_bind_phone_confirm.setClickable(false);
    }

    @Override
    protected void processLogic()
    {
        // The set keeps each dialing code once even if the list repeats it. An entry whose code
        // does not parse as an integer is logged and skipped.
        countryCodeSet = new HashSet<Integer>();

        for(CountryCodeData data : TsProxyConfig.countryCodeList)
        {
            try {
                countryCodeSet.add(Integer.valueOf(data.getCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The first list entry becomes the default code. The row is enabled only now that
        // countryCodeSet exists.
        if(ts_ll_countrycode != null) {
            ts_ll_countrycode.setEnabled(true);
            ts_tv_countrycode.setText("+" + TsProxyConfig.countryCodeList.get(0).getCode());
            countryCode = Integer.valueOf(TsProxyConfig.countryCodeList.get(0).getCode());
        }

        //发送验证码的回调
        TsProxyConfig.setGetBindPhoneCodeListener(new TSListener.onGetBindPhoneCodeListener() {
            @Override
            public void onFinished(int ret, JSONObject json)
            {
                //只有请求成功时才执行
                if(ret == 1) {
                    TSHttpUtil.getEventLog("to_findPwToPhone_sendcode_succ_event", null, null);
                    TSHttpUtil.showTipsforString(ResourcesUtil.getStringFromResource(mCtx, "ts_send_verification_code_success"));
                }
                else {
                    TSHttpUtil.getEventLog("to_findPwToPhone_sendcode_fail_event", null, null);
                    // On failure the send button is usable again at once and the countdown is
                    // stopped, so the user can retry without waiting out the 60 seconds.
                    ts_tv_send_verification_code.setClickable(true);
                    ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));

                    //恢复显示
                    ts_tv_send_verification_code.setText(ResourcesUtil.getStringFromResource(mCtx, "ts_send_verification_code"));

                    //停止倒数
                    if(timeHandler != null)
                        timeHandler.removeMessages(0);
                }
            }
        });

        //校验手机验证码的回调
        TsProxyConfig.setVerifyPhoneCodeListener(new TSListener.onVerifyPhoneCodeListener() {

            @Override
            public void onFinished(int ret, JSONObject json)
            {
                //只有请求成功时才执行
                if(ret == 1) {
                    TSHttpUtil.getEventLog("to_findPwToPhone_find_succ_event", null, null);
                    TSBaseDialog.dismiss(10);

                    // Hands on the same flags and username, plus 0, before showing dialog 11.
                    TsSetPwActivity.getInstance().setData(isBindEmail, isBindPhone, forgotUsername, 0);
                    TSBaseDialog.show(11);
                }
                else {
                    TSHttpUtil.getEventLog("to_findPwToPhone_find_fail_event", null, null);
                    // On failure the code field is made focusable again and confirm is re-enabled,
                    // so the user can correct the code and resubmit.
                    ts_edt_verification_code.setFocusable(true);
                    ts_edt_verification_code.setFocusableInTouchMode(true);
                    ts_tv_bind_phone_confirm.setClickable(true);
                    ts_tv_bind_phone_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
                }
            }
        });

        // Each message 0 is one countdown tick. Running on the main looper keeps the view updates
        // on the UI thread.
        timeHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Trace after a send: ticks show 59, 58, and so on down to 1, one second apart.
                // The tick that reaches 0 takes the else branch, about 59 seconds after the click.
                resendVerCodeTime --;

                if(ts_tv_send_verification_code != null)
                {
                    if(resendVerCodeTime > 0)
                    {
                        ts_tv_send_verification_code.setText(String.format("%s(%s)", ResourcesUtil.getStringFromResource(mCtx, "ts_resend_verification_code"), resendVerCodeTime));

                        // Skips rescheduling once dismiss has cleared timeHandler.
                        if(timeHandler != null)
                            timeHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    else
                    {
                        // Countdown finished: sending is enabled again and the label shows the
                        // resend text without a number.
                        ts_tv_send_verification_code.setClickable(true);
                        ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));

                        //恢复显示
                        ts_tv_send_verification_code.setText(ResourcesUtil.getStringFromResource(mCtx, "ts_resend_verification_code"));

                        //停止倒数
                        if(timeHandler != null)
                            timeHandler.removeMessages(0);
                    }
                }
            }
        };
    }

    /**
     * Fills the popup with countryCodeSet through TsCountryCodeAdapter. A picked item becomes
     * countryCode and the shown +code, and then the popup closes.
     */
    private CommonPopupWindow.ViewInterface viewInterface = new CommonPopupWindow.ViewInterface()
    {
        @Override
        public void getChildView(View view, int layoutResId)
        {
            view.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_dropdown_item_bg_v3"));
            ListView ts_lv = (ListView)view.findViewById(ResourcesUtil.getViewID(mCtx,"ts_popupview_lv"));
            TsCountryCodeAdapter countryCodeAdapter = new TsCountryCodeAdapter(mCtx, countryCodeSet);
            ts_lv.setAdapter(countryCodeAdapter);

            countryCodeAdapter.setOnItemClickListener(new TsCountryCodeAdapter.ItemClickListener()
            {
                @Override
                public void onItemClick(View clickView, int position, Object obj)
                {
                    TSLogUtil.d("FindPhone --- countryCode: " + obj);
                    // The cast relies on the adapter passing the code as an Integer.
                    countryCode = (Integer)obj;
                    ts_tv_countrycode.setText(String.format("+%s", obj));

                    if(ts_popupWindow != null)
                        ts_popupWindow.dismiss();
                }
            });
        }
    };

    /**
     * Toggles the country code popup under the row and flips the arrow icon to match.
     */
    private void openCountryCodeSelectView()
    {
        // Built once and reused. Its width is the row's measured width at the first open, so the
        // row must already be laid out by then.
        if(ts_popupWindow == null)
        {
            // The popup is as wide as the country code row
            ts_popupWindow = new CommonPopupWindow.Builder(mCtx)
                    .setView(ResourcesUtil.getLayoutId(mCtx, "ts_popupview_v2"))
                    .setWidthAndHeight(ts_ll_countrycode.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setViewOnclickListener(viewInterface).setOutsideTouchable(true).create();

            // Any close, whether by picking an item or touching outside, resets the arrow to
            // pull-down.
            ts_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    if(ts_iv_countrycode_more != null)
                        ts_iv_countrycode_more.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_icon_pull_down_v2"));
                }
            });
        }

        if (ts_popupWindow.isShowing())
            ts_popupWindow.dismiss();
        else {
            ts_popupWindow.showAsDropDown(ts_ll_countrycode);

            if(ts_iv_countrycode_more != null)
                ts_iv_countrycode_more.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_icon_pull_up_v2"));
        }
    }

    /**
     * Besides closing, stops any pending countdown tick and drops both the handler and the shared
     * instance, so the next getInstance starts from a fresh dialog.
     */
    @Override
    public void dismiss()
    {
        super.dismiss();

        if(timeHandler != null) {
            timeHandler.removeMessages(0);
            timeHandler = null;
        }

        if(instance != null)
            instance = null;
    }
}
