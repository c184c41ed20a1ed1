/*
 * Exercises password recovery by email and by phone, email and phone binding, and the WebView
 * pages for customer service, terms and privacy. Recovery tests bind the address straight on the
 * SdkServer's account with bindOnServer and reach the recovery routes through openRecoveryRoutes.
 * They then read the code the server issued with server.lastCode and set a new password, checked
 * by logging in or against the stored MD5. Page tests assert the loaded URL, then make the
 * WebView's client report a failure so that failThenRetry sees the error panel and its retry.
 * sendWaitsForTheCountdown must run right after a send, since it checks the button while that
 * send's countdown runs.
 */
package com.tencent.tmgp.ng;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.ts.game.ts.TSSDK;
import com.ts.proxy.framework.TsProxyConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecoveryBindTest extends AppTestBase {

    @Test
    public void forgottenPasswordIsResetByEmail() throws Exception {
        initSdk();
        run("login 0", "tap ts_go_to_login_tv");
        register("rbmail01", "oldpass1");
        expectUnity("SDKManager.LoginCallBack(true)");
        // Binding on the server skips the binding dialogs; recovery only needs the account
        // record's address and its bound flag.
        bindOnServer("rbmail01", "rb1@example.com", null);
        openRecoveryRoutes("rbmail01");

        // The email route opens TsFindPwToEmailActivity, and the send asks the server for a code
        // for that address.
        run("tap ts_forgot_go_email", "type ts_edt_email rb1@example.com", "tap ts_tv_send_verification_code");
        sendWaitsForTheCountdown("ts_edt_email rb1@example.com");
        // lastCode gives the latest code the server issued for that address or number, as the
        // person would read it.
        run("type ts_edt_verification_code " + server.lastCode("rb1@example.com"), "tap ts_tv_bind_email_confirm");
        assertEquals("TsSetPwActivity", dialogName());
        run("type ts_et_password newpass1", "type ts_et_newpassword newpass1", "tap ts_btn_resetpw");
        assertEquals("TsUserAccountLoginActivity", dialogName());

        UnityPlayer.clearMessages();
        // The old password is refused after the reset: the login dialog stays open and Unity hears
        // nothing.
        run("type ts_et_account rbmail01", "type ts_et_password oldpass1", "tap ts_account_loginbtn");
        assertEquals("TsUserAccountLoginActivity", dialogName());
        assertTrue(unity().isEmpty());
        run("type ts_et_password newpass1", "tap ts_account_loginbtn");
        expectUnity("SDKManager.LoginCallBack(true)");
    }

    @Test
    public void forgottenPasswordIsResetByPhone() throws Exception {
        String name = quickRegister();
        // Numbers are kept with the country code in front and no plus, so the default code 1
        // followed by the ten digits typed below makes the number bound here.
        bindOnServer(name, null, "12015550123");
        openRecoveryRoutes(name);

        run("tap ts_forgot_go_phone", "type ts_edt_phone 2015550123", "tap ts_tv_send_verification_code");
        sendWaitsForTheCountdown("ts_edt_phone 2015550123");
        run("type ts_edt_verification_code " + server.lastCode("12015550123"), "tap ts_tv_bind_phone_confirm");
        assertEquals("TsSetPwActivity", dialogName());
        run("type ts_et_password newpass2", "type ts_et_newpassword newpass2", "tap ts_btn_resetpw");
        assertEquals("TsUserAccountLoginActivity", dialogName());
        // The server keeps the password as pwMd5, so the reset is checked with the same
        // StringUtil.MD5.
        assertEquals(md5("newpass2"), server.usersByName.get(name).pwMd5);
    }

    @Test
    public void recoveryRefusesUnboundRoutesAndWrongCodes() throws Exception {
        String name = quickRegister();
        openRecoveryRoutes(name);
        // With nothing bound, the email and phone routes are refused with toasts and the dialog
        // stays open. The service route opens TsCustomerServiceActivity, whose back button returns
        // to the routes.
        run("tap ts_forgot_go_email");
        assertEquals(string("ts_notbindemail"), ShadowToast.getTextOfLatestToast());
        run("tap ts_forgot_go_phone");
        assertEquals(string("ts_mobilenotbind"), ShadowToast.getTextOfLatestToast());
        run("tap ts_forgot_go_service");
        assertEquals("TsCustomerServiceActivity", dialogName());
        run("tap ts_iv_back");
        assertEquals("TsForgotPasswordActivity", dialogName());

        bindOnServer(name, "rb3@example.com", null);
        // After the binding, the test leaves the routes and finds the account again so that the
        // lookup runs with the new email, then asks for a code to a different address, which is
        // refused with a mismatch toast.
        run("tap ts_iv_back", "type ts_et_account " + name, "tap ts_btn_find", "tap ts_forgot_go_email",
                "type ts_edt_email other@example.com", "tap ts_tv_send_verification_code");
        assertEquals(string("ts_error_email_mismatch"), ShadowToast.getTextOfLatestToast());
        run("type ts_edt_email rb3@example.com", "tap ts_tv_send_verification_code");
        // The wrong code is chosen to differ from the issued one: 111111 when the server issued
        // 000000, else 000000.
        String wrong = server.lastCode("rb3@example.com").equals("000000") ? "111111" : "000000";
        run("type ts_edt_verification_code " + wrong, "tap ts_tv_bind_email_confirm");
        // A wrong code keeps TsFindPwToEmailActivity open with ts_error_fail instead of going on
        // to TsSetPwActivity.
        assertEquals("TsFindPwToEmailActivity", dialogName());
        assertEquals(string("ts_error_fail"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailIsBound() throws Exception {
        String name = quickRegister();
        TSSDK.getInstance().bindEmail();
        assertEquals("TsBindEmailActivity", dialogName());
        // This address has no domain ending and is refused with ts_emailformaterror.
        run("type ts_edt_email bound@example", "tap ts_tv_send_verification_code");
        assertEquals(string("ts_emailformaterror"), ShadowToast.getTextOfLatestToast());

        run("type ts_edt_email bound@example.com", "tap ts_tv_send_verification_code");
        sendWaitsForTheCountdown("ts_edt_email bound@example.com");
        run("type ts_edt_verification_code " + server.lastCode("bound@example.com"), "tap ts_tv_bind_email_confirm");
        assertEquals("TsBindEmailAlertActivity", dialogName());
        // After the binding, the alert hides the button that leads to binding and ends its message
        // with the success text.
        assertEquals(View.GONE, app.view("ts_btn_goto_bind_email").getVisibility());
        assertTrue(text("ts_tv_bind_email_alert_msg").endsWith(string("ts_bind_success_email_alert")));
        assertTrue(server.usersByName.get(name).emailBound);

        // Cleared by hand so that the next login has to set it again, from the binding the server
        // now keeps.
        TsProxyConfig.IsbindEmail = false;
        run("tap ts_iv_alert_close", "logout", "login 0", "tap ts_login_continuebtn");
        expectUnity("SDKManager.LoginCallBack(true)");
        assertTrue(TsProxyConfig.IsbindEmail);
    }

    @Test
    public void phoneIsBound() throws Exception {
        String name = quickRegister();
        // AfSdk_Event is a bridge call; its argument bindPhone opens the phone-binding dialog.
        run("AfSdk_Event bindPhone");
        assertEquals("TsBindPhoneActivity", dialogName());
        // A two-digit number is too short and gives ts_phoneformaterror.
        run("type ts_edt_phone 12", "tap ts_tv_send_verification_code");
        assertEquals(string("ts_phoneformaterror"), ShadowToast.getTextOfLatestToast());

        run("tap ts_ll_countrycode");
        PopupWindow countries = app.popup();
        run("tap ts_tv_popupview_item 5");
        assertFalse(countries.isShowing());
        assertEquals("row 5 in the code set's order (1, 81, 82, 86, 44)", "+44", text("ts_tv_countrycode"));
        run("type ts_edt_phone 7911123456", "tap ts_tv_send_verification_code");
        sendWaitsForTheCountdown("ts_edt_phone 7911123456");
        // The server keys the code by country code and number together: 44 followed by 7911123456.
        run("type ts_edt_verification_code " + server.lastCode("447911123456"), "tap ts_tv_bind_phone_confirm");
        assertEquals("TsBindPhoneSuccAlertActivity", dialogName());
        assertTrue(server.usersByName.get(name).phoneBound);
        run("tap ts_iv_alert_close");
        // Closing the success alert is the step that sends JavaEvent(CODE_BINDPHONE_SUCCESS) to
        // Unity.
        expectUnity("SDKManager.JavaEvent(CODE_BINDPHONE_SUCCESS)");
    }

    @Test
    public void customerServiceNeedsALoginThenShowsItsErrorPanelAndRetries() throws Exception {
        initSdk();
        // Before any login, customer service is refused with a toast and its dialog doesn't open.
        run("AfSdk_Event goCustomerService");
        assertEquals(string("ts_pleaseentergameuse"), ShadowToast.getTextOfLatestToast());
        assertNotEquals("TsCustomerServiceActivity", dialogName());

        run("login 0", "tap ts_login_quick_reg");
        expectUnity("SDKManager.LoginCallBack(true)");
        // setUserInfo takes one "}{"-separated String. The URL check below shows S7 as the server
        // id, Srv7 as the server name, Hero as the role name and r42 as the role id.
        run("setUserInfo S7}{Srv7}{Hero}{r42}{10}{}{}{3", "AfSdk_Event goCustomerService");
        assertEquals("TsCustomerServiceActivity", dialogName());
        String url = shadowOf((WebView) app.view("ts_webview")).getLastLoadedUrl();
        // The page URL carries the uid as fromId and the role fields as query parameters.
        assertTrue(url, url.startsWith("https://support.chat.example/home/customer/normalChat?fromId="
                + app.activity.getUid() + "&"));
        assertTrue(url, url.contains("&server_id=S7&server_name=Srv7&role_id=r42&role_name=Hero&"));
        failThenRetry("ts_webview", "ts_ll_openwebviewerror");

        ShadowWebView web = shadowOf((WebView) app.view("ts_webview"));
        // With canGoBack true, the back key is spent on going back in the page, which
        // getGoBackInvocations counts.
        web.setCanGoBack(true);
        run("back");
        assertEquals("the back key goes back in the page", 1, web.getGoBackInvocations());
        // The close button ends customer service: whatever is on top afterwards, it is no longer
        // TsCustomerServiceActivity.
        run("tap ts_iv_close");
        assertNotEquals("TsCustomerServiceActivity", dialogName());
    }

    @Test
    public void termsAndPrivacyPagesShowTheirErrorPanelAndRetry() throws Exception {
        initSdk();
        // ts_tv_agree on the first-login dialog opens the terms page in TsServiceContentActivity
        // with the English terms URL, and back returns to first login.
        run("login 0", "tap ts_tv_agree");
        assertEquals("TsServiceContentActivity", dialogName());
        assertEquals(string("ts_agree_tv_two_title"), text("ts_title_tv"));
        assertEquals("http://sdk.service.example/api/serviceTerms/en", loadedUrl());
        failThenRetry("ts_content_webview", "ts_content_ll_error");
        run("tap ts_iv_back");
        assertEquals("TsFirstLoginActivity", dialogName());

        // The privacy page is reached from the register dialog's ts_tv_permission link.
        run("tap ts_go_to_login_tv", "tap ts_account_regbtn", "tap ts_tv_permission");
        assertEquals("TsServiceContentActivity", dialogName());
        assertEquals("http://sdk.service.example/api/privacyPolicy/en", loadedUrl());
    }

    private String loadedUrl() {
        return shadowOf((WebView) app.view("ts_content_webview")).getLastLoadedUrl();
    }

    /** The page can't load here: the WebView reports the error as it would; the panel's retry loads it again. */
    private void failThenRetry(String webId, String panelId) throws Exception {
        WebView web = (WebView) app.view(webId);
        String url = shadowOf(web).getLastLoadedUrl();
        View panel = app.view(panelId);
        // The error panel starts hidden while the page loads normally.
        assertEquals(View.GONE, panel.getVisibility());
        // Calls the client's onReceivedError as the WebView would for a failed host lookup, which
        // must show the panel.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The WebView then starts the failed page: the panel stays for the retry, which hides it.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Tapping the panel hides it and loads the same URL again, as the last loaded URL shows.
        run("tap " + panelId);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    /** Typing the address again while the resend countdown runs leaves send off. */
    private void sendWaitsForTheCountdown(String field) throws Exception {
        run("type " + field);
        assertFalse(app.view("ts_tv_send_verification_code").isClickable());
    }

    /** Logs out, then goes from account login through find password to the recovery routes. */
    private void openRecoveryRoutes(String name) throws Exception {
        // Logout, login and account switch reach account login; ts_tv_password_lock then leads to
        // the find step, where the name is typed and found.
        run("logout", "login 0", "tap ts_tv_account_switch", "tap ts_tv_password_lock",
                "type ts_et_account " + name, "tap ts_btn_find");
        assertEquals("TsForgotPasswordActivity", dialogName());
    }

    /**
     * Edits the server's account record directly, and a null email or phone leaves that route as
     * it was. A name without an account throws NullPointerException.
     */
    private static void bindOnServer(String name, String email, String phone) {
        SdkServer.Account account = server.usersByName.get(name);
        if (email != null) {
            account.email = email;
            account.emailBound = true;
        }
        if (phone != null) {
            account.phone = phone;
            account.phoneBound = true;
        }
    }

    /**
     * Hashes with the SDK's own StringUtil.MD5, the helper the app's code provides.
     */
    private static String md5(String text) {
        return com.ts.proxy.framework.utils.StringUtil.MD5(text);
    }
}
