/*
 * Asks for runtime permissions on behalf of a caller. request stores the caller's callback in a
 * static field and starts this activity, passing the permission names as an extra. onCreate hands
 * those names to DcPermissionCheck under request code 110, and onRequestPermissionsResult forwards
 * the platform's answer back to it. The handlers tagged with that code act on the result. On grant
 * the callback hears permissionGranted. On denial the same list is asked for again. On
 * never-ask-again the callback is told, and a settings dialog is shown on the SDK's activity. The
 * callback is static, so a second request made before the first finishes replaces the first
 * caller's callback.
 */
package com.ts.proxy.framework.permissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ts.proxy.framework.util.CommonUtils;
import com.ts.proxy.openapi.WDSdk;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import java.util.Arrays;

public class PermissionFragmentActivity extends FragmentActivity
{
    /**
     * Static so the callback passes from the static request call to the new activity instance; it
     * holds one caller at a time.
     */
    private static PermissionCallback mPermissionCallback;
    /**
     * Saved so the denial handler can ask for the same list again.
     */
    String[] mPermissions;
    public static final String KEY_PERMISSIONS = "permissions";
    /**
     * The three annotated handlers below carry this same value, matching the code given to
     * addRequestCode.
     */
    public static final int BASIC_PERMISSION_REQUEST_CODE = 110;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DmPermissionsUtil.setActivity(this);
        // After the process was killed no caller waits for the answer.
        if (mPermissionCallback == null)
        {
            finish();
            return;
        }
        // Without this extra nothing is requested, and the activity stays open. A recreated
        // activity gets the answer to the request that is already showing.
        if (savedInstanceState == null && getIntent().hasExtra(KEY_PERMISSIONS))
        {
            String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
            requestMyPermission(permissions);
        }
    }

    /**
     * 权限确认。
     *
     * @param activity 调用者
     * @param permissions 需要授权的权限
     * @param callback 授权结果回调
     */
    public static void request(Activity activity, String[] permissions, PermissionCallback callback)
    {
        // Overwrites any earlier callback, so only the latest caller hears the result.
        mPermissionCallback = callback;
        Intent intent = new Intent(activity, PermissionFragmentActivity.class);
        // Read back in onCreate under the same key.
        intent.putExtra(KEY_PERMISSIONS, permissions);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

    }

    /**
     * 检测权限。
     *
     * @param permissions 需要授权的权限
     */
    public void requestMyPermission(String[] permissions)
    {
        mPermissions=permissions;
        TSLogUtil.d("需要授权的列表："+Arrays.toString(permissions));
        // A null or empty list counts as granted at once: an empty array calls permissionGranted
        // and finishes without showing any prompt.
        if (permissions != null && permissions.length > 0)
        {
            DcPermissionCheck.with(this)
                    .addRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                    .permissions(permissions)
                    .request();
        }
        else
        {
            mPermissionCallback.permissionGranted();
            finish();
        }
    }

    @OnDcPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess()
    {
        TSLogUtil.d("授权成功之后的处理");
        mPermissionCallback.permissionGranted();

        finish();
    }

    /**
     * 授权被拒绝时重新申请。
     */
    @OnDcPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed()
    {
        TSLogUtil.d("授权失败的处理");
        // Asks again with the saved list, so each denial leads straight to another prompt until
        // the user grants or picks never ask again.
        requestMyPermission(mPermissions);
    }

    @OnDcPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionNeverAskAgain()
    {
        TSLogUtil.d("用户拒绝了权限并且勾选了不在提醒的");
        mPermissionCallback.permissionNeverAskAgain();
        // The dialog is built on the SDK's activity, not this one, so finishing this activity on
        // the next line does not close it.
        goSetDialog();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the platform's answer to DcPermissionCheck so the request made with
        // BASIC_PERMISSION_REQUEST_CODE can be resolved.
        DcPermissionCheck.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    /**
     * 去设置列表授权
     */
    private void goSetDialog()
    {
        // The text always names the write-external-storage permission, whatever permissions were
        // actually asked for.
        String permission1 = ResourcesUtil.getStringFromResource(
                ResourcesUtil.getMainActivity(), "ts_permission_write_external_storage");
        String rationale_format = ResourcesUtil.getStringFromResource(
                ResourcesUtil.getMainActivity(), "ts_rationale_format");




        String appName = CommonUtils.getAppname(WDSdk.getInstance().getActivity());

        String rationale_title =appName;
        // The message is the app name followed by the format string filled with the storage
        // permission label.
        String rationale = appName + String.format(rationale_format, permission1);
        String okStr =ResourcesUtil.getStringFromResource(
                ResourcesUtil.getMainActivity(), "ts_permission_button_ok");
        String cancelStr =    ResourcesUtil.getStringFromResource(
                ResourcesUtil.getMainActivity(), "ts_permission_button_cancel");
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel finishes the SDK's host activity, the same one the dialog was shown on.
                WDSdk.getInstance().getActivity().finish();
            }
        };



        // The positive button is given only a label here, and no listener.
        PermissionDialog.Builder dialog = new
                PermissionDialog.Builder(WDSdk.getInstance().getActivity(),rationale)
                .setTitle(rationale_title)
                .setPositiveButton(okStr)
                .setNegativeButton(cancelStr, negativeListener);
        dialog.build().show();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
