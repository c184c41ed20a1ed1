/*
 * Base class for Robolectric tests of the game activity. Before each test it clears the state the
 * previous test left, starts the local SdkServer once for the whole run, empties the recorded
 * Unity messages and launches the app through AppConsole. After each test it closes the SDK
 * dialogs. Subclasses drive the app with console lines, then check what Unity and the server
 * received.
 */
package com.tencent.tmgp.ng;

import android.widget.TextView;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.sdk.activity.TSBaseDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import stubconsole.AppConsole;
import stubserver.SdkServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as stubs/run-app.sh does: one server stand-in for the whole run, the host setting
 * pointing at it, GameApplication and MainActivity; tests drive it with AppConsole's lines.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Singletons that outlive a test in Robolectric's class loader; each test starts without them. */
    private static final String[] SINGLETONS = {
            "com.ts.proxy.openapi.WDSdk", "com.ts.game.ts.TSSDK", "com.ts.proxy.framework.TsProxyConfig",
            "com.ts.proxy.framework.TsInit", "com.ts.sdk.TSPlatform", "com.ts.proxy.framework.plugin.TsStatistics",
            "com.ts.proxy.framework.global.GoogleOpenApi", "com.ts.proxy.framework.global.FBOpenApi",
            "com.ts.proxy.framework.util.AppUtil", "com.ts.proxy.framework.util.ProgressBarUtil",
            "com.ts.sdk.activity.TsFirstLoginActivity", "com.ts.sdk.activity.TsLoginActivity",
            "com.ts.sdk.activity.TsRegisterActivity", "com.ts.sdk.activity.TsFindPasswordActivity",
            "com.ts.sdk.activity.TsUserAccountLoginActivity", "com.ts.sdk.activity.TsServiceContentActivity",
            "com.ts.sdk.activity.TsCustomerServiceActivity", "com.ts.sdk.activity.TsForgotPasswordActivity",
            "com.ts.sdk.activity.TsFindPwToEmailActivity", "com.ts.sdk.activity.TsFindPwToPhoneActivity",
            "com.ts.sdk.activity.TsSetPwActivity", "com.ts.sdk.activity.TsBindEmailActivity",
            "com.ts.sdk.activity.TsBindEmailAlertActivity", "com.ts.sdk.activity.TsBindPhoneActivity",
            "com.ts.sdk.activity.TsBindPhoneAlertActivity", "com.ts.sdk.activity.TsBindPhoneSuccAlertActivity"};
    /**
     * Static, so it keeps its value between tests; the first test skips the reset because nothing
     * has run before it.
     */
    private static boolean started;
    /**
     * Shared by every test, so server.events and server.usersByName keep growing; a test that
     * counts requests should note the starting size first.
     */
    protected static SdkServer server;
    protected AppConsole app;

    @Before
    public void startApp() throws Exception {
        if (started) {
            resetStatics();
        }
        started = true;
        if (server == null) {
            server = AppConsole.startServer(0);
        }
        // UnityPlayer's list is static; emptying it here keeps earlier tests' callbacks from
        // satisfying expectUnity.
        UnityPlayer.clearMessages();
        app = AppConsole.startApp(host());
    }

    @After
    public void closeDialogs() {
        // JUnit runs this after each test, even one that failed.
        TSBaseDialog.closeAllActivity();
    }

    protected static String host() {
        // The port comes from startServer(0), so the address can only be built once the server has
        // started.
        return "http://127.0.0.1:" + server.port();
    }

    private static void resetStatics() throws Exception {
        // These booleans are cleared by hand, because the loop below only nulls fields whose type
        // is their own class, plus the two exceptions; MainActivity is not in the list.
        MainActivity.IsInit = false;
        MainActivity.IsLogin = false;
        TsProxyConfig.IsbindEmail = false;
        TsProxyConfig.IsbindPhone = false;
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // AppUtil keeps the host lists it read, ProgressBarUtil the overlay of an earlier activity.
                boolean own = field.getType().getName().equals(name) || name.endsWith("ProgressBarUtil")
                        || name.endsWith("AppUtil") && List.class.equals(field.getType());
                // Example: a static field of type TsStatistics inside TsStatistics qualifies and
                // is set to null, while a static String in the same class, or any final field, is
                // left as it is.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && own) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected List<String> unity() {
        return UnityPlayer.getMessages();
    }

    /** Waits for a Unity message such as "SDKManager.InitCallBack(true)". */
    protected void expectUnity(String message) {
        // The condition calls unity() on every poll, so messages that arrive after the wait began
        // are seen. Matching is by substring, so a longer message that contains the text also
        // passes, and the failure text lists everything Unity got.
        assertTrue("Unity got " + unity() + ", not " + message,
                app.waitUntil(() -> unity().stream().anyMatch(m -> m.contains(message))));
    }

    protected void run(String... lines) throws Exception {
        for (String line : lines) {
            // Lines run in order, and the first one that throws stops the rest.
            app.run(line);
        }
    }

    protected String dialogName() {
        // Returns null rather than throwing when no dialog is open.
        return app.dialog() == null ? null : app.dialog().getClass().getSimpleName();
    }

    /** The text of a TextView in the open dialog. */
    protected String text(String idName) {
        // A ClassCastException follows if the view with that id is not a TextView.
        return ((TextView) app.view(idName)).getText().toString();
    }

    /** A string resource by name, e.g. "ts_agree_tips". */
    protected String string(String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException, so a misspelled name fails the test.
        return app.activity.getString(app.activity.getResources().getIdentifier(name, "string", app.activity.getPackageName()));
    }

    /** Unity's init with the storage permission allowed. */
    protected void initSdk() throws Exception {
        // "grant" answers the permission request that "init 0" opened; as InitTest shows, init
        // only reports to Unity once the permission is allowed.
        run("init 0", "grant");
        expectUnity("SDKManager.InitCallBack(true)");
    }

    /** Init, then the first login through quick register; returns the new account's name. */
    protected String quickRegister() throws Exception {
        initSdk();
        run("login 0", "tap ts_login_quick_reg");
        expectUnity("SDKManager.LoginCallBack(true)");
        // The test doesn't know the quick-register name in advance, so it looks the account up by
        // the activity's uid; get() throws if no account has that uid.
        return server.usersByName.values().stream()
                .filter(a -> a.uid.equals(app.activity.getUid())).findFirst().get().username;
    }

    /** On the account login dialog: its register button, then name and password. */
    protected void register(String name, String password) throws Exception {
        run("tap ts_account_regbtn", "type ts_et_account " + name, "type ts_et_password " + password, "tap ts_btn_register");
    }
}
