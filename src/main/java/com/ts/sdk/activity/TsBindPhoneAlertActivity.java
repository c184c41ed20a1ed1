/*
 * Shows a notice dialog about phone binding whose content depends on TsProxyConfig.IsbindPhone at
 * the moment its views are found. When the flag is set it reports success, hides the close and
 * warning icons, and its button only closes it; otherwise it warns that no phone is bound, and its
 * button opens the shared TsBindPhoneActivity before closing. Like that dialog it is a lazily
 * created singleton that is cleared on dismiss.
 */
package com.ts.sdk.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.util.base.ResourcesUtil;

/**
 * @Description 绑定手机提示弹出界面
 */
public class TsBindPhoneAlertActivity extends TSBaseDialogAct {

    /**
     * Cleared in dismiss, so the next getInstance rebuilds the dialog and reads the flag again.
     */
    private static volatile TsBindPhoneAlertActivity instance = null;
    private ImageView ts_iv_alert_close, ts_iv_warning_tips; //弹出框关闭   警告图标
    private Button ts_btn_goto_bind_phone; //去绑定手机
    private TextView ts_tv_alert, ts_tv_bind_phone_alert_msg; //弹出框提示

    /**
     * Double-checked lazy creation using the static mCtx from the base class.
     */
    public static TsBindPhoneAlertActivity getInstance() {
        if (instance == null) {
            synchronized (TsBindPhoneAlertActivity.class) {
                if (instance == null) {
                    instance = new TsBindPhoneAlertActivity(mCtx);
                }
            }
        }
        return instance;
    }


    public TsBindPhoneAlertActivity(Context context) {
        super(context);
    }


    public TsBindPhoneAlertActivity(Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    protected void loadViewLayout() {
        setContentView(ResourcesUtil.getLayoutId(mCtx, "ts_activity_bind_phone_alert_v2"));
        TSHttpUtil.getEventLog("to_bindPhoneAlertActivity_event", null, null);
    }


    @Override
    protected void findViewById() {
        ts_tv_alert = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_alert"));
        ts_iv_alert_close = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_alert_close"));
        ts_iv_warning_tips = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_warning_tips"));
        ts_btn_goto_bind_phone = (Button) findViewById(ResourcesUtil.getViewID(mCtx, "ts_btn_goto_bind_phone"));
        ts_tv_bind_phone_alert_msg = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_bind_phone_alert_msg"));

        //设置布局文字图片
        if (TsProxyConfig.IsbindPhone) {
            ts_iv_warning_tips.setVisibility(View.GONE);
            ts_iv_alert_close.setVisibility(View.GONE);
            ts_tv_alert.setText(ResourcesUtil.getStringFromResource(mCtx, "ts_bind_phone_success"));
            // Two full-width spaces indent the start of the message.
            ts_tv_bind_phone_alert_msg.setText("　　" + ResourcesUtil.getStringFromResource(mCtx, "ts_bind_success_phone_alert"));
            ts_btn_goto_bind_phone.setText(ResourcesUtil.getStringFromResource(mCtx, "ts_sure"));
        } else {
            ts_iv_warning_tips.setVisibility(View.VISIBLE);
            ts_iv_alert_close.setVisibility(View.VISIBLE);
            ts_tv_alert.setText(ResourcesUtil.getStringFromResource(mCtx, "ts_bind_phone_alert"));
            ts_tv_bind_phone_alert_msg.setText("　　" + ResourcesUtil.getStringFromResource(mCtx, "ts_no_bind_phone_alert"));
            ts_btn_goto_bind_phone.setText(ResourcesUtil.getStringFromResource(mCtx, "ts_goto_bind_phone"));
        }

    }


    @Override
    protected void setListener() {

        //关闭
        ts_iv_alert_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TSHttpUtil.getEventLog("to_bindPhoneAlert_click_close_event", null, null);
                dismiss();
            }
        });

        //去绑定手机或确定
        ts_btn_goto_bind_phone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TSHttpUtil.getEventLog("to_bindPhoneAlert_click_gobind_event", null, null);
                // The binding dialog is shown before this one is dismissed; in the bound case the
                // button only closes the alert.
                if (!TsProxyConfig.IsbindPhone) {  //未绑定 会打开绑定界面
                    TsBindPhoneActivity.getInstance().show();
                }
                dismiss();
            }
        });
    }


    @Override
    protected void processLogic() {


    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (null != instance) {
            instance = null;
        }
    }


}
