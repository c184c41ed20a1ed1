/*
 * Shows a non-cancelable dialog where the signed-in user binds a phone number: they pick a dialing
 * code from a dropdown, request a verification code, then submit that code. The base class
 * callbacks set it up in stages: the layout loads, views are found and sized, text watchers and
 * click handlers gate the send and confirm buttons, and processLogic builds the code set,
 * registers the two network result listeners on TsProxyConfig and creates the countdown handler.
 * Send and confirm start TSHttpUtil requests whose outcomes arrive through those listeners, which
 * either reset the buttons or close the dialog and open the success alert. dismiss stops the
 * countdown and clears the shared instance so the next getInstance builds a fresh dialog.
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
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * @Description 绑定手机弹出界面
 */
public class TsBindPhoneActivity extends TSBaseDialogAct {

    /**
     * Single shared dialog; dismiss clears it so a later getInstance call creates a new one.
     */
    private static volatile TsBindPhoneActivity instance = null;
    private LinearLayout ts_ll_countrycode; //区域码控件
    private RelativeLayout ts_rl_bind_phone; //绑定手机弹出框根布局
    private ImageView ts_iv_bindphone_alert_close, ts_iv_countrycode_more; //关闭弹出框  区域码选择更多按钮
    private EditText ts_edt_phone, ts_edt_verification_code; //手机 验证码
    private TextView ts_tv_countrycode, ts_tv_send_verification_code, ts_tv_bind_phone_confirm; //区域码 发验证码  确定
    /**
     * Drives the resend countdown with message what 0; it is null until processLogic runs and
     * again after dismiss.
     */
    private Handler timeHandler = null;
    /**
     * Seconds left before resending is allowed; reset to 60 on each send and decremented once per
     * handler message.
     */
    private int resendVerCodeTime = 60;
    private CommonPopupWindow ts_popupWindow = null;
    /**
     * Dialing codes offered in the dropdown; being a set, duplicate entries in the configured list
     * appear once, and entries that fail to parse are left out.
     */
    private Set<Integer> countryCodeSet = null;
    /**
     * Currently selected dialing code; 0 means none is chosen, and the send handler refuses to
     * request a code while it is 0.
     */
    private Integer countryCode = 0;

    /**
     * Double-checked lazy creation using the static mCtx inherited from the base class; the
     * volatile field makes the finished instance visible to other threads.
     */
    public static TsBindPhoneActivity getInstance() {
        if (instance == null) {
            synchronized (TsBindPhoneActivity.class) {
                if (instance == null) {
                    instance = new TsBindPhoneActivity(mCtx);
                }
            }
        }
        return instance;
    }


    public TsBindPhoneActivity(Context context) {
        super(context);
        setCancelable(false); //设置点击界面外部不可关闭
    }


    public TsBindPhoneActivity(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false); //设置点击界面外部不可关闭
    }


    @Override
    protected void loadViewLayout() {
        setContentView(ResourcesUtil.getLayoutId(mCtx, "ts_activity_bind_phone_v2"));
        // Logs a view event each time the layout is loaded.
        TSHttpUtil.getEventLog("to_bindPhoneActivity_event", null, null);
    }


    @Override
    protected void findViewById() {
        ts_ll_countrycode = (LinearLayout) findViewById(ResourcesUtil.getViewID(mCtx, "ts_ll_countrycode"));
        ts_rl_bind_phone = (RelativeLayout) findViewById(ResourcesUtil.getViewID(mCtx, "ts_rl_bind_phone"));
        ts_iv_bindphone_alert_close = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_bindphone_alert_close"));
        ts_iv_countrycode_more = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_countrycode_more"));
        ts_edt_phone = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "ts_edt_phone"));
        ts_edt_verification_code = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "ts_edt_verification_code"));
        ts_tv_countrycode = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_countrycode"));
        ts_tv_send_verification_code = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_send_verification_code"));
        ts_tv_bind_phone_confirm = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_bind_phone_confirm"));

        // Sizes the dialog root to 345 by 250 dp, converted to pixels for the current screen
        // density.
        ts_rl_bind_phone.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_bg_v2"));
        ViewGroup.LayoutParams params = ts_rl_bind_phone.getLayoutParams();
        params.width = CommonUtils.dip2px(mCtx, 345);
        params.height = CommonUtils.dip2px(mCtx, 250);
        ts_rl_bind_phone.setLayoutParams(params);
        // processLogic enables the row again once the code list has been read.
        ts_ll_countrycode.setEnabled(false); //先屏蔽

    }

    @Override
    protected void setListener() {
        //关闭
        ts_iv_bindphone_alert_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TSHttpUtil.getEventLog("to_bindPhone_click_back_event", null, null);
                dismiss();
            }
        });
        //打开区域码选择界面
        ts_ll_countrycode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TSHttpUtil.getEventLog("to_bindPhone_click_countrycode_event", null, null);
                openCountryCodeSelectView();
            }
        });

        ts_edt_phone.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Send is enabled whenever the phone is non-empty and no countdown runs. Confirm is only
            // enabled here if the trimmed code is also exactly 4 characters.
            public void afterTextChanged(Editable s) {
                // Reads both fields on every change, because the confirm button depends on the
                // phone and the code together.
                String et_phone_text = ts_edt_phone.getText().toString().trim();
                String et_verCode_text = ts_edt_verification_code.getText().toString().trim();

                if (TextUtils.isEmpty(et_phone_text)) {
                    ts_tv_bind_phone_confirm.setClickable(false);
                    ts_tv_send_verification_code.setClickable(false);
                    ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));
                    ts_tv_bind_phone_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));
                } else {
                    // Send stays disabled while the resend countdown runs.
                    if (timeHandler == null || !timeHandler.hasMessages(0)) {
                        ts_tv_send_verification_code.setClickable(true);
                        ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
                    }
                    if (!TextUtils.isEmpty(et_verCode_text) && et_verCode_text.length() == 4) {
                        ts_tv_bind_phone_confirm.setClickable(true);
                        ts_tv_bind_phone_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
                    }
                }
            }
        });

        ts_edt_verification_code.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Confirm is usable only when the phone is non-empty and the trimmed code is exactly 4
            // characters, e.g. " 1234 " trims to "1234" and enables it, while "123" disables it
            // again.
            public void afterTextChanged(Editable s) {
                String et_phone_text = ts_edt_phone.getText().toString().trim();
                String et_verCode_text = ts_edt_verification_code.getText().toString().trim();

                if (!TextUtils.isEmpty(et_phone_text) && !TextUtils.isEmpty(et_verCode_text) && et_verCode_text.length() == 4) {
                    ts_tv_bind_phone_confirm.setClickable(true);
                    ts_tv_bind_phone_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
                } else {
                    ts_tv_bind_phone_confirm.setClickable(false);
                    ts_tv_bind_phone_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));
                }
            }
        });

        //发送验证码
        ts_tv_send_verification_code.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Validation builds an international number from the selected code and the trimmed
                // input, e.g. code 44 with "7700" gives "+447700", checked against region "44";
                // the untrimmed text is only tested for emptiness.
                if (countryCode != 0 && !TextUtils.isEmpty(ts_edt_phone.getText().toString())
                        && AndroidLibTools.isPhoneNumberValid(String.format("+%s%s", countryCode, ts_edt_phone.getText().toString().trim()), String.valueOf(countryCode))) {
                    // Starts the countdown at once and disables the button, so no second request
                    // can be sent until the countdown ends or the request fails.
                    resendVerCodeTime = 60;
                    ts_tv_send_verification_code.setClickable(false);
                    ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));
                    // Relies on processLogic having already created timeHandler.
                    timeHandler.sendEmptyMessage(0);  //开启定时器

                    TSHttpUtil.getEventLog("to_bindPhone_click_sendcode_event", null, null);

                    // Without user data the countdown still runs but no request is made.
                    if (TsProxyConfig.getInstance().getUserData() != null) {
                        String uid = TsProxyConfig.getInstance().getUserData().getUid();
                        // The request carries the number without the plus sign, e.g. "447700"; its
                        // result comes back through the listener set in processLogic.
                        TSHttpUtil.getBindPhoneCode(WDSdk.getInstance().getActivity(), uid, String.format("%s%s", countryCode, ts_edt_phone.getText().toString().trim()), "");
                    }
                } else {
                    // Shown for a missing dialing code, empty input, or a number the validator
                    // rejects.
                    String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_phoneformaterror");
                    TSHttpUtil.showTipsforString(ErrCodeMsg);
                }
            }
        });


        //点击确定按钮
        ts_tv_bind_phone_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Confirm stays disabled until the verify listener reports a failure and
                // re-enables it.
                if (!TextUtils.isEmpty(ts_edt_phone.getText().toString().trim()) && !TextUtils.isEmpty(ts_edt_verification_code.getText().toString().trim())) {
                    ts_tv_bind_phone_confirm.setClickable(false);
                    ts_tv_bind_phone_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));
                    //上传日志
                    TSHttpUtil.getEventLog("to_bindPhone_click_confirm_event", null, null);
                    //调用验证接口
                    if (TsProxyConfig.getInstance().getUserData() != null) {
                        String uid = TsProxyConfig.getInstance().getUserData().getUid();
                        // Sends the same code-plus-number string as the send request, together
                        // with the trimmed verification code.
                        TSHttpUtil.verifyBindPhoneCode(WDSdk.getInstance().getActivity(), uid, String.format("%s%s", countryCode, ts_edt_phone.getText().toString().trim()), ts_edt_verification_code.getText().toString().trim(), "");
                    }
                }
            }
        });

        // Both buttons start disabled; the text watchers enable them once the input qualifies.
        ts_tv_send_verification_code.setClickable(false);
        ts_tv_bind_phone_confirm.setClickable(false);

    }

    @Override
    protected void processLogic() {
        //生成对应的区域码数据
        countryCodeSet = new HashSet<Integer>();
        // Entries whose code does not parse as an integer are skipped after their stack trace is
        // printed.
        for (CountryCodeData data : TsProxyConfig.countryCodeList) {
            try {
                countryCodeSet.add(Integer.valueOf(data.getCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ts_ll_countrycode != null) {
            ts_ll_countrycode.setEnabled(true);
            // Preselects the first configured entry, shown with a plus prefix and stored as the
            // numeric code.
            ts_tv_countrycode.setText("+" + TsProxyConfig.countryCodeList.get(0).getCode());
            countryCode = Integer.valueOf(TsProxyConfig.countryCodeList.get(0).getCode());
        }

        //设置取验证码回调
        TsProxyConfig.setGetBindPhoneCodeListener(new TSListener.onGetBindPhoneCodeListener() {

            @Override
            public void onFinished(int code, JSONObject jsObj) {
                // Code 1 means the code was sent; on any other value the send button is restored
                // at once and the countdown stopped so the user can retry.
                if (code == 1) {
                    //上传日志
                    TSHttpUtil.getEventLog("to_bindPhone_sendcode_succ_event", null, null);
                    TSHttpUtil.showTipsforString(ResourcesUtil.getStringFromResource(mCtx, "ts_send_verification_code_success"));
                } else {
                    //上传日志
                    TSHttpUtil.getEventLog("to_bindPhone_sendcode_fail_event", null, null);
                    TSHttpUtil.showTipsforString(ResourcesUtil.getStringFromResource(mCtx, "ts_send_verification_code_failure"));
                    ts_tv_send_verification_code.setClickable(true);
                    ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
                    ts_tv_send_verification_code.setText(ResourcesUtil.getStringFromResource(mCtx, "ts_send_verification_code"));
                    if (null != timeHandler) {
                        timeHandler.removeMessages(0);  //移除定时器
                    }
                }
            }
        });
        //设置校验验证码回调
        TsProxyConfig.setVerifyPhoneCodeListener(new TSListener.onVerifyPhoneCodeListener() {

            @Override
            public void onFinished(int code, JSONObject jsObj) {
                // On code 1 this dialog closes and the success alert opens; on any other code the
                // confirm button is re-enabled, with a failure tip shown only for code 0.
                if (code == 1) {
                    //上传日志
                    TSHttpUtil.getEventLog("to_bindPhone_bind_succ_event", null, null);
                    dismiss();
                    TsBindPhoneSuccAlertActivity.getInstance().show();

                } else {
                    //上传日志
                    TSHttpUtil.getEventLog("to_bindPhone_bind_fail_event", null, null);
                    if (code == 0) {
                        TSHttpUtil.showTipsforString(ResourcesUtil.getStringFromResource(mCtx, "ts_bind_phone_failure"));
                    }
                    ts_edt_verification_code.setFocusable(true);
                    ts_edt_verification_code.setFocusableInTouchMode(true);
                    ts_tv_bind_phone_confirm.setClickable(true);
                    ts_tv_bind_phone_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
                }
            }
        });

        //生成timer处理
        timeHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                resendVerCodeTime--;
                if (ts_tv_send_verification_code != null) {
                    if (resendVerCodeTime > 0) {
                        ts_tv_send_verification_code.setText(String.format("%s(%s)", ResourcesUtil.getStringFromResource(mCtx, "ts_resend_verification_code"), resendVerCodeTime));
                        if (timeHandler != null) {
                            timeHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    } else {
                        ts_tv_send_verification_code.setClickable(true);
                        ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
                        ts_tv_send_verification_code.setText(ResourcesUtil.getStringFromResource(mCtx, "ts_resend_verification_code"));
                        if (timeHandler != null) {
                            timeHandler.removeMessages(0);
                        }
                    }
                }
            }
        };
    }

    //弹出区域码选择控件
    private void openCountryCodeSelectView() {
        // Built once on first open; its width matches the country code row as measured at that
        // moment.
        if (ts_popupWindow == null) {
            ts_popupWindow = new CommonPopupWindow.Builder(mCtx)
                    .setView(ResourcesUtil.getLayoutId(mCtx, "ts_popupview_v2"))
                    .setWidthAndHeight(ts_ll_countrycode.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setViewOnclickListener(viewInterface)
                    .setOutsideTouchable(true)
                    .create();
            //监听消失
            ts_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (ts_iv_countrycode_more != null) {
                        ts_iv_countrycode_more.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_icon_pull_down_v2"));
                    }
                }
            });
        }
        // Toggles: a second tap on the row closes the dropdown, and the arrow icon flips to show
        // which state it is in.
        if (ts_popupWindow.isShowing()) {
            ts_popupWindow.dismiss();
        } else {
            ts_popupWindow.showAsDropDown(ts_ll_countrycode);
            if (ts_iv_countrycode_more != null) {
                ts_iv_countrycode_more.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_icon_pull_up_v2"));
            }
        }
    }


    /**
     * Fills the dropdown's list from countryCodeSet; because it is a HashSet, the order need not
     * match the configured list.
     */
    private CommonPopupWindow.ViewInterface viewInterface = new CommonPopupWindow.ViewInterface() {
        @Override
        public void getChildView(View view, int layoutResId) {
            //设置item背景颜色
            view.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_dropdown_item_bg_v3"));
            //设置数据并实现点击事件
            ListView ts_lv = (ListView) view.findViewById(ResourcesUtil.getViewID(mCtx, "ts_popupview_lv"));

            TsCountryCodeAdapter countryCodeAdapter = new TsCountryCodeAdapter(mCtx, countryCodeSet);
            ts_lv.setAdapter(countryCodeAdapter);
            countryCodeAdapter.setOnItemClickListener(new TsCountryCodeAdapter.ItemClickListener() {
                public void onItemClick(View view, int position, Object obj) {
                    TSLogUtil.d("bindPhone --- countryCode: " + obj);
                    // The adapter passes the chosen code as an Integer, which the later send and
                    // verify requests use.
                    countryCode = (Integer) obj;
                    ts_tv_countrycode.setText(String.format("+%s", obj));
                    if (ts_popupWindow != null) {
                        ts_popupWindow.dismiss();
                    }
                }
            });
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing message 0 stops a running countdown so no further tick updates this dialog
        // after it closes.
        if (null != timeHandler) {
            timeHandler.removeMessages(0);
            timeHandler = null;
        }
        if (null != instance) {
            instance = null;
        }
    }


}
