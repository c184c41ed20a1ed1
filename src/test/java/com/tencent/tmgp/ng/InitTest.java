package com.tencent.tmgp.ng;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.util.TSHttpApi;
import com.ts.proxy.framework.utils.http.IHttpRequestJsonCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubconsole.AppConsole;
import stubserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class InitTest extends AppTestBase {

    @Test
    public void initReportsTrueOnceThePermissionIsAllowed() throws Exception {
        int events = server.events.size();
        TsProxyConfig.countryCodeList.clear();
        initSdk();
        assertTrue(server.events.subList(events, server.events.size()).stream()
                .anyMatch(e -> "/active".equals(e.get("path"))));
        assertFalse("country codes from /active", TsProxyConfig.countryCodeList.isEmpty());
    }

    @Test
    public void initWaitsWhileThePermissionIsDenied() throws Exception {
        run("init 0");
        assertNotNull("the permission screen opened", app.permissionActivity);
        app.answerPermissions(false);
        app.settle();
        assertTrue(unity().isEmpty());
        run("grant");
        expectUnity("SDKManager.InitCallBack(true)");
    }

    @Test
    public void serverWithAnotherKeyRefusesTheSign() throws Exception {
        SdkServer other = SdkServer.start(0, AppConsole.config("GAME_ID"), "another-key");
        try {
            AppConsole.seedHosts(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + other.port());
            run("init 0", "grant");
            expectUnity("SDKManager.InitCallBack(false)");
        } finally {
            other.stop();
        }
    }

    @Test
    public void initFailsOnAnUnreachableHostAndMovesToTheNextHost() throws Exception {
        String list = "[{\"hostname\":\"http://127.0.0.1:1\",\"blocktime\":\"0\",\"user_host\":true},"
                + "{\"hostname\":\"" + host() + "\",\"blocktime\":\"0\",\"user_host\":false},"
                + "{\"hostname\":\"" + host() + "\",\"blocktime\":\"0\",\"user_host\":false}]";
        RuntimeEnvironment.getApplication().getSharedPreferences("TSProxySdkData", 0).edit()
                .putString("TSSdkURLList_HOSTType_0", list).commit();
        run("init 0", "grant");
        expectUnity("SDKManager.InitCallBack(false)");
        assertEquals(host(), TsProxyConfig.getHost(0));

        AtomicReference<JSONObject> reply = new AtomicReference<>();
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
        assertEquals("the second host answers (and refuses the unsigned request)", 503, reply.get().optInt("code"));
    }
}
