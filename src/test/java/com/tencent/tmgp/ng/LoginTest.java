/*
 * Drives the SDK's login dialogs end to end through AppTestBase's command helpers and judges each
 * flow in three places: the dialog left open (dialogName), the messages Unity received (unity,
 * expectUnity) and what the SdkServer recorded (usersByName, events). Each test starts from
 * initSdk or from a quick-registered account, then types and taps by view id. Flows that must fail
 * also assert that no LoginCallBack reached Unity. UnityPlayer.clearMessages is called before any
 * step whose messages must be checked on their own, since the list keeps earlier ones. Host and
 * bind-mode settings are switched inside the tests through TsProxyConfig's static setters.
 */
package com.tencent.tmgp.ng;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.util.ProgressBarUtil;
import com.ts.proxy.framework.util.TSHttpApi;
import com.ts.sdk.activity.TsCatchUserInfoActivity;
import com.ts.sdk.helper.TsGooglePlusHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import stubconsole.AppConsole;
import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void quickRegisterLogsInWithTheNewAccount() throws Exception {
        // The returned name is the new account's key in server.usersByName, which links the
        // server's uid to the one the activity reports.
        String name = quickRegister();
        // ShadowDialog lists every dialog shown so far, so this passes if the credentials screen
        // appeared at any point, even if it has closed since.
        assertTrue("credentials screen shown", ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof TsCatchUserInfoActivity));
        assertEquals(server.usersByName.get(name).uid, app.activity.getUid());
        assertFalse(app.activity.getSign().isEmpty());
        // Once the quick register has finished, no SDK dialog may remain open.
        assertEquals(null, dialogName());
    }

    @Test
    public void aRefusedQuickRegisterLeavesTheFirstLoginUsable() throws Exception {
        initSdk();
        // A second server with the app's game id but "another-key" where startServer passes
        // SECRET_KEY, so the signs the app makes with its own key don't match and this server
        // refuses the quick register. Port 0 leaves the choice of port to the server, which is
        // read back through port().
        SdkServer other = SdkServer.start(0, AppConsole.config("GAME_ID"), "another-key");
        try {
            // Host type 0 carries login requests (AppConsole.seedHosts lists login 0, pay 1, event
            // 2), so only login goes to the refusing server.
            TsProxyConfig.setHost(0, "http://127.0.0.1:" + other.port());
            run("login 0", "tap ts_login_quick_reg");
            // Lets the refused response arrive before the progress bar and the dialog are checked.
            app.settle();
            assertFalse("no progress bar is left over it", ProgressBarUtil.isShow());
            assertEquals("TsFirstLoginActivity", dialogName());
            assertTrue(unity().stream().noneMatch(m -> m.contains("LoginCallBack")));
        } finally {
            // Stopped in finally, so a failed assertion still frees the second server.
            other.stop();
        }
    }

    @Test
    public void firstLoginNeedsTheAgreement() throws Exception {
        initSdk();
        // Counted first, so an equal count afterwards shows that the refused tap created no
        // account.
        int users = server.usersByName.size();
        // After the tap on ts_iv_agree, the quick register is answered with the ts_agree_tips
        // toast instead of a request, which is how a missing agreement shows.
        run("login 0", "tap ts_iv_agree", "tap ts_login_quick_reg");
        assertEquals(string("ts_agree_tips"), ShadowToast.getTextOfLatestToast());
        assertEquals("TsFirstLoginActivity", dialogName());
        assertEquals(users, server.usersByName.size());
        assertTrue(unity().stream().noneMatch(m -> m.contains("LoginCallBack")));
    }

    @Test
    public void registerLogsInANewNameAndShowsTheErrorForATakenOne() throws Exception {
        initSdk();
        // ts_go_to_login_tv leads from the first-login dialog to account login, where register
        // starts.
        run("login 0", "tap ts_go_to_login_tv");
        register("login_reg1", "secret1");
        expectUnity("SDKManager.LoginCallBack(true)");
        assertEquals(server.usersByName.get("login_reg1").uid, app.activity.getUid());

        // With an account saved, login 0 opens its dialog, and ts_tv_account_switch returns to
        // account login for the second register.
        run("logout", "login 0", "tap ts_tv_account_switch");
        // Cleared so that the isEmpty check below covers only the refused register.
        UnityPlayer.clearMessages();
        // The same name with another password: the server answers NAME_TAKEN, and the register
        // dialog stays open and shows that code's message instead of logging in.
        register("login_reg1", "other12");
        assertEquals("TsRegisterActivity", dialogName());
        assertEquals(TSHttpApi.ErrorCodeMsg(SdkServer.NAME_TAKEN), text("ts_tv_message"));
        assertTrue(unity().isEmpty());
    }

    @Test
    public void accountLoginChecksTheFieldsAndThePassword() throws Exception {
        initSdk();
        run("login 0", "tap ts_go_to_login_tv");
        register("login_acc1", "secret1");
        expectUnity("SDKManager.LoginCallBack(true)");
        run("logout", "login 0", "tap ts_tv_account_switch");
        assertEquals("TsUserAccountLoginActivity", dialogName());
        UnityPlayer.clearMessages();

        // A type command with no text sets the field empty, so each tap here hits one local check
        // before anything is sent: no account gives ts_inputaccout, then no password gives
        // ts_inputpw.
        run("type ts_et_account", "tap ts_account_loginbtn");
        assertEquals(string("ts_inputaccout"), text("ts_tv_message"));
        run("type ts_et_account login_acc1", "type ts_et_password", "tap ts_account_loginbtn");
        assertEquals(string("ts_inputpw"), text("ts_tv_message"));
        // Only a filled-in pair reaches the server, whose WRONG_PASSWORD answer keeps the dialog
        // open and shows that code's message.
        run("type ts_et_password wrong12", "tap ts_account_loginbtn");
        assertEquals("TsUserAccountLoginActivity", dialogName());
        assertEquals(TSHttpApi.ErrorCodeMsg(SdkServer.WRONG_PASSWORD), text("ts_tv_message"));
        assertTrue(unity().isEmpty());

        run("type ts_et_password secret1", "tap ts_account_loginbtn");
        expectUnity("SDKManager.LoginCallBack(true)");
        assertEquals(server.usersByName.get("login_acc1").uid, app.activity.getUid());
    }

    @Test
    public void savedAccountContinuesAndTheListSwitchesAccount() throws Exception {
        // Kept to pick this account out of the saved list later.
        String first = quickRegister();
        run("logout", "login 0", "tap ts_tv_account_switch");
        register("login_saved2", "secret2");
        expectUnity("SDKManager.LoginCallBack(true)");

        // The next login offers the last logged-in account, login_saved2, in TsLoginActivity.
        run("logout", "login 0");
        assertEquals("TsLoginActivity", dialogName());
        assertEquals("login_saved2", text("ts_tv_account"));
        run("tap ts_tv_account");
        // Held here because app.popup() gives null once the list has closed, and the closing is
        // checked after the tap.
        PopupWindow popup = app.popup();
        // Rows count from 1 with the newest account first, so row 2 is the quick-registered one
        // chosen below.
        assertEquals("saved accounts, the last first", "login_saved2",
                ((TextView) app.row("ts_login_dropdown_username", 1)).getText().toString());
        run("tap ts_login_dropdown_username 2");
        assertFalse(popup.isShowing());
        assertEquals(first, text("ts_tv_account"));

        UnityPlayer.clearMessages();
        run("tap ts_login_continuebtn");
        expectUnity("SDKManager.LoginCallBack(true)");
        assertEquals(server.usersByName.get(first).uid, app.activity.getUid());
    }

    @Test
    public void logoutAndSwitchAccountReportAndTheNextLoginReportsAsMainActivityDecides() throws Exception {
        // quickRegister leaves a user logged in, so this second login without a logout reports
        // SwitchCallBack. After logout or switchAccount, each reported as LogoutCallBack, the next
        // login reports LoginCallBack again.
        quickRegister();
        run("login 0", "tap ts_login_continuebtn");
        expectUnity("SDKManager.SwitchCallBack(true)");

        UnityPlayer.clearMessages();
        run("logout");
        expectUnity("SDKManager.LogoutCallBack(true)");
        run("login 0", "tap ts_login_continuebtn");
        expectUnity("SDKManager.LoginCallBack(true)");

        UnityPlayer.clearMessages();
        run("switchAccount");
        expectUnity("SDKManager.LogoutCallBack(true)");
        run("login 0", "tap ts_login_continuebtn");
        expectUnity("SDKManager.LoginCallBack(true)");
    }

    @Test
    public void everyNamedErrorCodeHasItsOwnReadableMessage() throws Exception {
        initSdk();
        Set<String> messages = new HashSet<>();
        for (int code : new int[]{-1002, -1003, -1008, 0, 507, 508, 509, 513, 601, 599}) {
            String message = TSHttpApi.ErrorCodeMsg(code);
            // Each message must be over ten characters and hold no '%', so a message whose format
            // placeholder was left unfilled fails.
            assertTrue(code + ": " + message, message.length() > 10 && !message.contains("%"));
            messages.add(message);
        }
        // The HashSet drops equal texts, so a size of 10 means no two of the ten codes share a
        // message.
        assertEquals(10, messages.size());
        assertTrue(TSHttpApi.ErrorCodeMsg(599).contains("599"));
    }

    @Test
    public void facebookAndGoogleButtonsStartTheirSignInAndAFailureKeepsTheDialog() throws Exception {
        initSdk();
        run("login 0", "tap ts_ll_bottom_google");
        // Google's sign-in is started for a result with RC_SIGN_IN; a cancelled answer with no
        // data must produce the toast for code -1008.
        ShadowActivity shadow = shadowOf(app.activity);
        ShadowActivity.IntentForResult google = shadow.getNextStartedActivityForResult();
        assertEquals(TsGooglePlusHelper.RC_SIGN_IN, google.requestCode);
        shadow.receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        app.settle();
        assertEquals(TSHttpApi.ErrorCodeMsg(-1008), ShadowToast.getTextOfLatestToast());

        run("tap ts_ll_bottom_facebook");
        // Facebook's login screen is read from the started activities; a cancelled result gives
        // ts_fbloginfail and leaves the first-login dialog open.
        Intent facebook = shadow.getNextStartedActivity();
        assertNotNull("Facebook's login screen started", facebook);
        shadow.receiveResult(facebook, Activity.RESULT_CANCELED, null);
        app.settle();
        assertEquals(string("ts_fbloginfail"), ShadowToast.getTextOfLatestToast());
        assertEquals("TsFirstLoginActivity", dialogName());
        assertTrue(unity().stream().noneMatch(m -> m.contains("LoginCallBack")));
    }

    @Test
    public void googleSignInLogsInTheGoogleUsersAccount() throws Exception {
        initSdk();
        run("login 0");
        // In bind mode the Google sign-in completes but sends no login request, so neither a
        // progress bar nor a LoginCallBack may follow.
        TsProxyConfig.setBindMode(true);
        // signin answers the started Google screen for user g-7001, through AppConsole.signIn.
        run("tap ts_ll_bottom_google", "signin g-7001");
        app.settle();
        assertFalse("bind mode sends no login and leaves no progress bar", ProgressBarUtil.isShow());
        assertTrue(unity().stream().noneMatch(m -> m.contains("LoginCallBack")));

        TsProxyConfig.setBindMode(false);
        run("tap ts_ll_bottom_google", "signin g-7001");
        expectUnity("SDKManager.LoginCallBack(true)");
        String uid = app.activity.getUid();
        // The uid must belong to a server account whose username starts with "gg", the prefix
        // expected for Google accounts, where the Facebook test expects "fb".
        assertTrue(server.usersByName.values().stream().anyMatch(a -> a.uid.equals(uid) && a.username.startsWith("gg")));
    }

    @Test
    public void facebookSignInLogsInAndTheSavedFacebookAccountLogsInAgain() throws Exception {
        initSdk();
        run("login 0", "tap ts_ll_bottom_facebook", "signin fb-7001");
        expectUnity("SDKManager.LoginCallBack(true)");
        String uid = app.activity.getUid();
        assertTrue(server.usersByName.values().stream().anyMatch(a -> a.uid.equals(uid) && a.username.startsWith("fb")));

        UnityPlayer.clearMessages();
        run("logout", "login 0", "tap ts_login_continuebtn");
        expectUnity("SDKManager.LoginCallBack(true)");
        // The saved Facebook account logs in again through a request the server records as
        // fbLogin_request_existUid_event, and the uid stays the one from the first sign-in.
        assertTrue(server.events.stream().anyMatch(e -> "fbLogin_request_existUid_event".equals(e.get("event"))));
        assertEquals(uid, app.activity.getUid());
    }
}
