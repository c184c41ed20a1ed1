/*
 * Robolectric tests of SDK init. They cover the permission gate before InitCallBack, the
 * permission screen across recreation, sign checks against a server that uses another key, and the
 * host lists kept in the TSProxySdkData preferences: moving to the next host, blocking and
 * unblocking a host, and rebuilding an unreadable list. Each test seeds state, runs init through
 * console lines, then checks Unity's callback, TsProxyConfig and the stored lists.
 */
package com.tencent.tmgp.ng;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.permissions.PermissionCallback;
import com.ts.proxy.framework.permissions.PermissionFragmentActivity;
import com.ts.proxy.framework.util.AppUtil;
import com.ts.proxy.framework.util.HostUtil;
import com.ts.proxy.framework.util.TSHttpApi;
import com.ts.proxy.framework.utils.http.IHttpRequestJsonCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubconsole.AppConsole;
import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InitTest extends AppTestBase {

    @Test
    public void initReportsTrueOnceThePermissionIsAllowed() throws Exception {
        // The server is shared, so only requests after this index are searched.
        int events = server.events.size();
        // Cleared first, so a non-empty list afterwards must come from this init's /active reply.
        TsProxyConfig.countryCodeList.clear();
        initSdk();
        assertTrue(server.events.subList(events, server.events.size()).stream()
                .anyMatch(e -> "/active".equals(e.get("path"))));
        assertFalse("country codes from /active", TsProxyConfig.countryCodeList.isEmpty());
    }

    @Test
    public void initWaitsWhileThePermissionIsDenied() throws Exception {
        run("init 0");
        // AppConsole sets permissionActivity when init opens the permission screen.
        assertNotNull("the permission screen opened", app.permissionActivity);
        app.answerPermissions(false);
        // settle lets pending work run, so any callback sent after the denial would show up before
        // the empty check.
        app.settle();
        assertTrue(unity().isEmpty());
        // Granting later still completes init, so a denial doesn't end it.
        run("grant");
        expectUnity("SDKManager.InitCallBack(true)");
    }

    @Test
    public void thePermissionScreenAsksOnceAcrossRecreationAndPassesOnNeverAskAgain() throws Exception {
        initSdk();
        List<String> told = new ArrayList<>();
        String[] camera = {Manifest.permission.CAMERA};
        // The callback records which of its three methods fires.
        PermissionFragmentActivity.request(app.activity, camera, new PermissionCallback() {
            public void permissionGranted() {
                told.add("granted");
            }

            public void permissionDenied() {
                told.add("denied");
            }

            public void permissionNeverAskAgain() {
                told.add("never ask again");
            }
        });
        // Robolectric records started activities without launching them, so the screen is built
        // from the recorded intent.
        ActivityController<PermissionFragmentActivity> screen = Robolectric.buildActivity(
                PermissionFragmentActivity.class, shadowOf(app.activity).getNextStartedActivity()).setup();
        assertNotNull(shadowOf(screen.get()).getLastRequestedPermission());
        // recreate builds a new activity instance whose shadow has no request recorded, so the
        // screen must remember across recreation that it already asked.
        screen.recreate();
        assertNull("a rotation asks no second time", shadowOf(screen.get()).getLastRequestedPermission());
        // The result is delivered by hand; in this setup a denial is reported as never ask again,
        // not as denied.
        screen.get().onRequestPermissionsResult(PermissionFragmentActivity.BASIC_PERMISSION_REQUEST_CODE, camera,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("never ask again"), told);
    }

    @Test
    public void serverWithAnotherKeyRefusesTheSign() throws Exception {
        // A second server on a free port with the same GAME_ID but another key; stopping it in
        // finally frees it even if the assertion fails.
        SdkServer other = SdkServer.start(0, AppConsole.config("GAME_ID"), "another-key");
        try {
            // Points the app's stored hosts at the other server before init reads them.
            AppConsole.seedHosts(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + other.port());
            run("init 0", "grant");
            expectUnity("SDKManager.InitCallBack(false)");
        } finally {
            other.stop();
        }
    }

    @Test
    public void initFailsOnAnUnreachableHostAndMovesToTheNextHost() throws Exception {
        // Three entries: first one that nothing answers on and that is marked as the host in use,
        // then the shared server twice.
        String list = "[{\"hostname\":\"http://127.0.0.1:1\",\"blocktime\":\"0\",\"user_host\":true},"
                + "{\"hostname\":\"" + host() + "\",\"blocktime\":\"0\",\"user_host\":false},"
                + "{\"hostname\":\"" + host() + "\",\"blocktime\":\"0\",\"user_host\":false}]";
        // commit writes synchronously, so the list is stored before init reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("TSProxySdkData", Context.MODE_PRIVATE).edit()
                .putString("TSSdkURLList_HOSTType_0", list).commit();
        run("init 0", "grant");
        // Init reports failure for the attempt that hit the dead host, yet TsProxyConfig has
        // already moved on to the next entry.
        expectUnity("SDKManager.InitCallBack(false)");
        assertEquals(host(), TsProxyConfig.getHost(0));

        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // An unsigned request to the new host proves it is reachable: SIGN_ERROR is a reply from
        // the server, not a connection failure.
        new TSHttpApi().sendForm(TSHttpApi.ProxySdkHttpMethod.POST, TsProxyConfig.getHost(0) + "/active",
                new JSONObject(), false, new IHttpRequestJsonCallBack() {
                    @Override
                    public void callBack(JSONObject jsonObject) {
                        reply.set(jsonObject);
                    }

                    @Override
                    public void callBack(JSONArray jsonArray) {
                    }
                });
        assertTrue(app.waitUntil(() -> reply.get() != null));
        assertEquals("the second host answers (and refuses the unsigned request)", SdkServer.SIGN_ERROR, reply.get().optInt("code"));
    }

    @Test
    public void hostListsPassOverABlockedHostAndKeepAnUnblockedOne() throws Exception {
        // Reaches the same server as host() under a different string, so the assertion can tell
        // which entry was picked.
        String free = "http://localhost:" + server.port();
        // The second entry is blocked as of now, so moving away from the dead first entry must
        // skip it and land on the third.
        String list = "[{\"hostname\":\"http://127.0.0.1:1\",\"blocktime\":\"0\",\"user_host\":true},"
                + "{\"hostname\":\"" + host() + "\",\"blocktime\":\"" + System.currentTimeMillis() + "\",\"user_host\":false},"
                + "{\"hostname\":\"" + free + "\",\"blocktime\":\"0\",\"user_host\":false}]";
        SharedPreferences hosts = RuntimeEnvironment.getApplication().getSharedPreferences("TSProxySdkData", Context.MODE_PRIVATE);
        hosts.edit().putString("TSSdkURLList_HOSTType_0", list).commit();
        run("init 0", "grant");
        expectUnity("SDKManager.InitCallBack(false)");
        assertEquals(free, TsProxyConfig.getHost(0));
        JSONArray saved = new JSONArray(hosts.getString("TSSdkURLList_HOSTType_0", ""));
        // After the move, the third entry is saved as the host in use and the dead first entry has
        // been given a block time.
        assertTrue(saved.getJSONObject(2).getBoolean("user_host"));
        assertNotEquals("0", saved.getJSONObject(0).getString("blocktime"));

        // Blocked 31 minutes ago: free again, and saved so.
        saved.getJSONObject(0).put("blocktime", String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000));
        hosts.edit().putString("TSSdkURLList_HOSTType_0", saved.toString()).commit();
        // 31 minutes after blocking, checkHostblock clears the block time to "0" and saves the
        // list, so the block period the code uses is no longer than that.
        AppUtil.checkHostblock(app.activity, 0);
        assertEquals("0", new JSONArray(hosts.getString("TSSdkURLList_HOSTType_0", "")).getJSONObject(0)
                .getString("blocktime"));
    }

    @Test
    public void anUnreadableStoredHostListIsRebuiltOnTheNextLoad() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("TSProxySdkData", Context.MODE_PRIVATE).edit()
                .putString("TSSdkURLList_HOSTType_2", "[{\"hostname\":").commit();
        // Called twice: the first call meets the broken value, and after the second getHost(2)
        // must be the first built-in event host, so the broken list doesn't survive into later
        // loads.
        TsProxyConfig.getInstance().loadConfig(app.activity);
        TsProxyConfig.getInstance().loadConfig(app.activity);
        assertEquals(HostUtil.EventUri.HOST[0], TsProxyConfig.getHost(2));
    }
}
