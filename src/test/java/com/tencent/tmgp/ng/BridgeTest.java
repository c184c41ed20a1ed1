/*
 * Robolectric tests of the methods MainActivity exposes to Unity. Each test drives the app through
 * console lines or direct calls. It then checks the local SdkServer's recorded requests, the Unity
 * message list, a recording analytics plug-in added to TsStatistics by reflection, or Robolectric
 * shadows of system services. The tests cover role reports, analytics events, the back-key exit
 * dialog, the clipboard, device info, assets and APK install, runtime permissions and the ids
 * given after login.
 */
package com.tencent.tmgp.ng;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ts.proxy.framework.plugin.IStatistics;
import com.ts.proxy.framework.plugin.TsStatistics;

import org.junit.Test;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BridgeTest extends AppTestBase {
    /**
     * Fields are joined by "}{" and end with a separator, so appending one action digit completes
     * the string. The assertions read them as server id 7, server name Seven, role name Hero, role
     * id r1 and level 30, followed by two empty fields.
     */
    private static final String ROLE = "7}{Seven}{Hero}{r1}{30}{}{}{";

    @Test
    public void setUserInfoReportsTheRoleToTheServerAndAnalytics() throws Exception {
        quickRegister();
        String uid = app.activity.getUid();
        List<String> analytics = recordAnalytics();
        // Five reports with the action digits 2, 3, 4, 6 and 1. The assertions show that 2, 3 and
        // 4 reach /statistics as data_type 1 to 3, 6 reaches /statistics/index, and 1 sends no
        // request carrying role id r1, only an analytics event.
        run("setUserInfo " + ROLE + "2", "setUserInfo " + ROLE + "3", "setUserInfo " + ROLE + "4",
                "setUserInfo " + ROLE + "6", "setUserInfo " + ROLE + "1");

        // Filtering on the role id picks this test's role reports out of everything the shared
        // server has recorded.
        List<Map<String, String>> roles = server.events.stream().filter(e -> "r1".equals(e.get("role_id")))
                .collect(Collectors.toList());
        assertEquals("create, enter, level-up, guide", 4, roles.size());
        // Only the first three share the /statistics shape; the fourth goes to another path, with
        // an event name instead of a data_type, and is checked on its own.
        for (int i = 0; i < 3; i++) {
            Map<String, String> role = roles.get(i);
            assertEquals("/statistics", role.get("path"));
            // data_type is the position plus one: the third report, with action digit 4, gives
            // "3".
            assertEquals(String.valueOf(i + 1), role.get("data_type"));
            assertEquals(Arrays.asList(uid, "Hero", "30", "7", "Seven"), Arrays.asList(role.get("uid"),
                    role.get("role_name"), role.get("role_level"), role.get("server_id"), role.get("server_name")));
        }
        assertEquals("/statistics/index", roles.get(3).get("path"));
        assertEquals("newRole_finishguide", roles.get(3).get("event"));
        // Each of the five reports gives exactly one plug-in call, in the order they were sent.
        assertEquals(Arrays.asList("setEvent[createRole]", "setEvent[enterGame]", "setEvent[roleUpLevel]",
                "setEvent[newRole_finishguide]", "setEvent[gameServicesLog]"), analytics);
    }

    @Test
    public void afSdkLogEventsReachTheAnalyticsPlugins() throws Exception {
        initSdk();
        // The recorder is added after init, so only the calls made from here on are recorded.
        List<String> analytics = recordAnalytics();
        // Event names pass through unchanged and in order, including one that doesn't end in Log.
        run("AfSdk_Event splashLog", "AfSdk_Event getPermissonLog", "AfSdk_Event checkGameUpdateLog",
                "AfSdk_Event loadGameResLog", "AfSdk_Event level_5_done");
        assertEquals(Arrays.asList("setEvent[splashLog]", "setEvent[getPermissonLog]",
                "setEvent[checkGameUpdateLog]", "setEvent[loadGameResLog]", "setEvent[level_5_done]"), analytics);
    }

    @Test
    public void analyticsPluginsLoadAtInitAndGetLifecycleRegistrationAndLogin() throws Exception {
        initSdk();
        // Read right after init and before recordAnalytics appends its proxy, so the list holds
        // only what init loaded; the reset in AppTestBase drops the earlier TsStatistics instance,
        // so this holds whatever order the tests run in.
        assertEquals(Arrays.asList("com.ts.plugin.analysis.staFacebook.staPlugin",
                "com.ts.plugin.analysis.staAppfly.staPlugin", "com.ts.plugin.analysis.staFirebase.staPlugin"),
                plugins().stream().map(p -> p.getClass().getName()).collect(Collectors.toList()));
        List<String> analytics = recordAnalytics();
        // The callbacks are called directly, in this order, and the recorder must see each one
        // passed on exactly once.
        app.activity.onPause();
        app.activity.onStop();
        app.activity.onRestart();
        app.activity.onStart();
        app.activity.onResume();
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume"), analytics);
        run("login 0", "tap ts_login_quick_reg");
        expectUnity("SDKManager.LoginCallBack(true)");
        // contains rather than equals, so other calls recorded during login don't fail the test.
        assertTrue(analytics.toString(), analytics.contains("setEvent[Registration]"));
        assertTrue(analytics.toString(), analytics.contains("setLoginSuccessBusiness[" + app.activity.getUid() + "]"));
    }

    @Test
    public void backOpensTheExitDialogAndAfterQuitEndsTheGame() throws Exception {
        initSdk();
        run("back");
        assertEquals(app.activity.getString(R.string.ts_exitgametip), ((TextView) app.view("message")).getText());
        // button2 is the id of an AlertDialog's negative button, which the assertion shows cancels
        // the exit dialog.
        run("tap button2");
        assertNull("cancel closes it", app.dialog());

        // After "quit", back ends the game instead of showing the dialog; ShadowProcess records
        // the kill without ending the test JVM.
        run("quit", "back");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(app.dialog());
        // Neither the exit dialog nor quitting sent anything to Unity.
        assertEquals(Arrays.asList("SDKManager.InitCallBack(true)"), unity());
    }

    @Test
    public void clipboardCopiesAndPastes() throws Exception {
        // Console replies take the form "= value"; an empty clipboard gives an empty value.
        assertEquals("empty clipboard", "= ", app.run("GetCutPanel"));
        run("ToCutPanel copied");
        assertEquals("= copied", app.run("GetCutPanel"));
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set from outside the app, so this shows that GetCutPanel reads the system
        // clipboard's current clip, not only what ToCutPanel stored.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "pasted"));
        assertEquals("= pasted", app.run("GetCutPanel"));

        // A URI clip has no plain text; the result below shows that GetCutPanel returns the URI as
        // a string.
        clipboard.setPrimaryClip(ClipData.newRawUri(null, Uri.parse("https://example.com/gift")));
        // Called off the main thread, as Unity's thread would call it; waitUntil polls until the
        // call has returned, so get() doesn't block afterwards.
        FutureTask<String> gameThread = new FutureTask<>(app.activity::GetCutPanel);
        new Thread(gameThread).start();
        assertTrue(app.waitUntil(gameThread::isDone));
        assertEquals("Unity's own thread waits for the current clip", "https://example.com/gift", gameThread.get());
    }

    @Test
    public void deviceInfoAndSystemUiComeFromTheSystem() throws Exception {
        MainActivity activity = app.activity;
        // The first line of the host's /proc/meminfo is its MemTotal in kB; keeping only the
        // digits and dividing by 1024 gives MB, for example 16384000 becomes 16000, so this check
        // needs a Linux host.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D+", "");
        assertEquals(Integer.parseInt(memTotal) / 1024, activity.getPhoneMemorySize());
        assertEquals("1.0", activity.GetVersion());
        assertEquals(Build.MODEL, activity.getModel());
        // Masking with the three flags checks that all of them are set and ignores any other
        // visibility bits.
        int immersive = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility() & immersive);

        // The battery level arrives as a sticky broadcast, so a receiver registered later still
        // gets it.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A single GSM cell signal strength, installed on the shadow TelephonyManager.
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Arrays.asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
        // Idling the main looper lets queued broadcasts and listener callbacks run before the
        // getters are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, activity.GetPower());
        assertEquals(20, activity.GetSignalNum());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", activity.GetNetType());
        // With no active network the getter answers "carrier" rather than failing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("carrier", activity.GetNetType());

        assertEquals(0, activity.GetLiuHai());
        // The field is set back to -1 before the device changes, so the next call doesn't return
        // the 0 found above.
        activity._iLiuHai = -1;
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(64, activity.GetLiuHai());
    }

    @Test
    public void assetsAreReadAndAnApkGoesToTheInstaller() throws Exception {
        MainActivity activity = app.activity;
        // Compared byte for byte with the source asset, so loadByte returns the asset unchanged; a
        // missing asset gives null, not an exception.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/tssdk_Channel.json")),
                activity.loadByte("tssdk_Channel.json"));
        assertNull(activity.loadByte("no_such_asset.json"));

        // As the platform does for targetSdk >= 24: a file:// Uri leaving the app throws.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure()
                .penaltyDeathOnFileUriExposure().build());
        // The finally block puts the lax policy back, so a failure here doesn't leave the strict
        // policy in place for later tests.
        try {
            activity.installApk(activity.getFilesDir() + "/update.apk");
        } finally {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Without the read-grant flag, the installer could not open the content Uri.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void onlyMissingPermissionsAreAsked() throws Exception {
        MainActivity activity = app.activity;
        ShadowActivity shadow = shadowOf(activity);
        // Camera is already granted, so of the two permissions only audio is missing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        run("RequestPermission " + Manifest.permission.CAMERA + "," + Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertEquals("= false", app.run("HasRight " + Manifest.permission.RECORD_AUDIO));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("= true", app.run("HasRight " + Manifest.permission.RECORD_AUDIO));
        // Audio is now granted, so AskRight must request nothing; assertSame compares the request
        // object itself, and any new request would have replaced it.
        run("AskRight " + Manifest.permission.RECORD_AUDIO + " talk");
        assertSame("nothing asked when nothing is missing", request, shadow.getLastRequestedPermission());
    }

    @Test
    public void loginGivesUnityTheIdsOfTheAccountAndChannel() throws Exception {
        // Before any login, getUid answers 0.
        assertEquals("= 0", app.run("getUid"));
        assertEquals("= true", app.run("IsSdkLogin"));
        assertEquals("= false", app.run("OpenQuitPanel"));
        String name = quickRegister();
        assertEquals("= " + server.usersByName.get(name).uid, app.run("getUid"));
        // After login the sign is not empty; its exact value depends on the server's reply.
        assertFalse(app.run("getSign").equals("= "));
        assertEquals("PARTNER_ID of tssdk_Channel.json", "= 250", app.run("getChannelId"));
        assertEquals("= 0", app.run("getSDKId"));
        assertEquals("= 0", app.run("getSubChannelId"));
    }

    /** Adds a plug-in to TsStatistics that records each call, e.g. "setEvent[splashLog]" or "onPause". */
    private static List<String> recordAnalytics() throws Exception {
        List<String> calls = new ArrayList<>();
        // Appended to the live plug-in list, so the recorder gets every call alongside the
        // plug-ins init loaded.
        plugins().add((IStatistics) Proxy.newProxyInstance(IStatistics.class.getClassLoader(),
                new Class<?>[] {IStatistics.class}, (proxy, method, args) -> {
                    // args is null for methods without arguments, which gives the bare method
                    // name.
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
        return calls;
    }

    @SuppressWarnings("unchecked")
    private static List<IStatistics> plugins() throws Exception {
        // The private field "plugins" is read by reflection, so renaming it makes this throw
        // NoSuchFieldException.
        Field field = TsStatistics.class.getDeclaredField("plugins");
        field.setAccessible(true);
        return (List<IStatistics>) field.get(TsStatistics.getInstance());
    }
}
