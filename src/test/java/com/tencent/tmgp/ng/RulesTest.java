/*
 * Checks three app rules against a started SDK: both config files end up in PlatformConfig, the JP
 * code switches the SDK and the resources to Japanese, and a logged-in account is saved and read
 * back by AppUtil.
 */
package com.tencent.tmgp.ng;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.util.AppUtil;
import com.ts.proxy.framework.util.LanguageUtil;
import com.ts.proxy.framework.util.UserData;
import com.ts.util.base.PlatformConfig;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import stubconsole.AppConsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What InitTest leaves out: config loading, the language setting and saved accounts. */
public class RulesTest extends AppTestBase {

    @Test
    public void initMergesBothConfigFiles() throws Exception {
        // PlatformConfig's private map is emptied through reflection, so the values asserted after
        // initSdk come from this init alone and not from an earlier test.
        Field field = PlatformConfig.class.getDeclaredField("map");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(PlatformConfig.getInstance())).clear();
        initSdk();
        // PARTNER_ID comes from the channel file and AppsFlyerID from the config file, compared
        // with the value read straight from tssdk_Config.json.
        assertEquals("tssdk_Channel.json", "250", PlatformConfig.getInstance().getData("PARTNER_ID", null));
        assertEquals("tssdk_Config.json", AppConsole.config("AppsFlyerID"),
                PlatformConfig.getInstance().getData("AppsFlyerID", null));
    }

    @Test
    public void theJapanCodeGivesJapanese() throws Exception {
        initSdk();
        TsProxyConfig.setLanguageModifiable(true);
        LanguageUtil.setSdkLanguage("JP");
        assertEquals("ja", app.activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ja", LanguageUtil.getSdkLanguage());
    }

    @Test
    public void loggedInAccountIsSavedAndReadBack() throws Exception {
        String name = quickRegister();
        String uid = app.activity.getUid();
        assertTrue(AppUtil.getAllUserData(app.activity).stream()
                .anyMatch(u -> uid.equals(u.getUid()) && name.equals(u.getPassport())));
        // getUserData gives the latest account, whose session id is the activity's sign.
        UserData latest = AppUtil.getUserData();
        assertEquals(uid, latest.getUid());
        assertEquals(name, latest.getPassport());
        assertEquals(app.activity.getSign(), latest.getSessionid());
    }
}
