/*
 * Lists what the login plug-in must handle: application-level setup, account actions such as
 * login, logout and binding a phone or e-mail, role and progress logging, purchases, and each
 * activity callback that the host forwards. An implementation needs a public (Context)
 * constructor, because it is created by reflection.
 */
package com.ts.proxy.framework.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The login plug-in named by PLUGIN_LOGIN. WDSdk creates it by reflection with a (Context)
 * constructor once init has succeeded, and hands the game's calls and the activity's lifecycle on
 * to it.
 */
public interface IUserPlugin {
    /**
     * Unlike the activity callbacks further down, this method and applicationOnCreate take a plain
     * Context rather than an Activity or a Bundle.
     */
    void attachBaseContext(Context context);

    void applicationOnCreate(Context context);

    void initChannelSDK();

    void login();

    void logout();

    void createRole();

    void enterGame();

    void roleUpLevel();

    void splashLog();

    void getPermissonLog();

    void checkGameUpdateLog();

    void loadGameResLog();

    void gameServicesLog();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent newIntent);

    void onStop();

    void onDestroy();

    void onRestart();

    /**
     * @return true when the plug-in consumed the key
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onSaveInstanceState(Bundle outState);

    void googlePay(Activity activity, String info);

    void onConfigurationChanged(Configuration newConfig);

    void goodsIdGetSkuDetail(String goodsId);

    void goBingPhone();

    void goBingEmail();
}
