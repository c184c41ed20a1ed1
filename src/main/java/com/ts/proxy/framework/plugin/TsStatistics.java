/*
 * Reads the analytics class names from TsProxyConfig, builds each plug-in by reflection and keeps
 * the ones that initialised. It then forwards every game and activity call to all of them, in list
 * order. The single instance is created on first use and owns the list, and calling init again
 * replaces that list. No forwarding method catches exceptions, so a plug-in that throws keeps that
 * call from reaching the plug-ins after it.
 */
package com.ts.proxy.framework.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.util.base.TSLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the analytics plug-ins named in PLUGIN_DA (class names split on '|') and hands every
 * event, payment and lifecycle call on to each of them. Before init the list is empty, so the
 * calls do nothing.
 */
public class TsStatistics {
    private static TsStatistics instance;
    /**
     * Holds only plug-ins whose construction and initWithKeyAndChannelId both succeeded, in the
     * order their names appear in PLUGIN_DA.
     */
    private final List<IStatistics> plugins = new ArrayList<>();

    private TsStatistics() {
    }

    public static TsStatistics getInstance() {
        if (instance == null) {
            instance = new TsStatistics();
        }
        return instance;
    }

    /**
     * Creates each plug-in with its (Activity) constructor and initialises it with the game id and
     * the channel (partner) id, which the plug-ins only log. A plug-in that can't be created or initialised is left out.
     */
    public void init(Activity activity) {
        // Clearing first means a repeated init does not duplicate plug-ins. The old instances are
        // simply dropped, without exitSdk or onDestroy being called on them.
        plugins.clear();
        // split takes a regex, so the pipe must be escaped. For example, "a.B| |c.D" gives "a.B",
        // " " and "c.D"; the blank piece trims to empty and is skipped.
        for (String name : TsProxyConfig.getPluginDA().split("\\|")) {
            name = name.trim();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            try {
                Class<?> cls = Class.forName(name);
                // The class must be public, have a public (Activity) constructor and implement
                // IStatistics. Otherwise getConstructor, newInstance or the cast throws, and the
                // catch below skips this name.
                IStatistics plugin = (IStatistics) cls.getConstructor(Activity.class).newInstance(activity);
                plugin.initWithKeyAndChannelId(activity, TsProxyConfig.getGameId(), TsProxyConfig.getPartnerId());
                // The plug-in is added only after initWithKeyAndChannelId returns, so one that
                // throws while initialising never receives later calls.
                plugins.add(plugin);
            } catch (Exception e) {
                TSLogUtil.e("TsStatistics: plug-in " + name + " not loaded: " + e);
            }
        }
    }

    public void setLoginSuccessBusiness(String accountID) {
        for (IStatistics plugin : plugins) {
            plugin.setLoginSuccessBusiness(accountID);
        }
    }

    public void setPayment(String productName, String productId, String transactionId, String paymentType,
            String currencyType, String currencyAmount) {
        for (IStatistics plugin : plugins) {
            plugin.setPayment(productName, productId, transactionId, paymentType, currencyType, currencyAmount);
        }
    }

    public void setEvent(String eventName) {
        for (IStatistics plugin : plugins) {
            plugin.setEvent(eventName);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        for (IStatistics plugin : plugins) {
            plugin.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        for (IStatistics plugin : plugins) {
            plugin.onStart();
        }
    }

    public void onResume() {
        for (IStatistics plugin : plugins) {
            plugin.onResume();
        }
    }

    public void onPause() {
        for (IStatistics plugin : plugins) {
            plugin.onPause();
        }
    }

    public void onStop() {
        for (IStatistics plugin : plugins) {
            plugin.onStop();
        }
    }

    public void onRestart() {
        for (IStatistics plugin : plugins) {
            plugin.onRestart();
        }
    }

    public void onDestroy() {
        for (IStatistics plugin : plugins) {
            plugin.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IStatistics plugin : plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
