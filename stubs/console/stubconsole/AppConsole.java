/*
 * Stand-in for the Unity engine and the player, which can't be had here. Robolectric hosts the app
 * (GameApplication and MainActivity); each line read from standard input is either a Unity call of
 * a MainActivity bridge method ("init 0", "login 0", "pay a}{b…", "GetLiuHai") or a person's part on
 * the SDK's dialogs ("show", "type <id> <text>", "tap <id> [row]", "back", "grant", "signin <user id>": the
 * started Facebook or Google sign-in screen answers for that user). Between lines the main
 * looper runs until the HTTP callbacks have arrived. Unity messages are printed by the UnityPlayer
 * stand-in. Started by stubs/run-app.sh; the tests drive the app through the same class.
 */
package stubconsole;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.tencent.tmgp.ng.MainActivity;
import com.ts.proxy.framework.permissions.PermissionFragmentActivity;
import com.ts.sdk.helper.TsGooglePlusHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppConsole {
    public MainActivity activity;
    public Activity permissionActivity;
    private int toastsShown;

    /** A value of the app's own tssdk_Config.json, so that the server checks signs with the same keys. */
    public static String config(String key) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/tssdk_Config.json")), StandardCharsets.UTF_8);
        return new JSONObject(json).getString(key);
    }

    public static SdkServer startServer(int port) throws Exception {
        return SdkServer.start(port, config("GAME_ID"), config("SECRET_KEY"));
    }

    /** The host setting: every stored host list (login 0, pay 1, event 2) names only the given server. */
    public static void seedHosts(Context context, String hostname) {
        String list = "[{\"hostname\":\"" + hostname + "\",\"blocktime\":\"0\",\"user_host\":true}]";
        context.getSharedPreferences("TSProxySdkData", Context.MODE_PRIVATE).edit()
                .putString("TSSdkURLList_HOSTType_0", list)
                .putString("TSSdkURLList_HOSTType_1", list)
                .putString("TSSdkURLList_HOSTType_2", list)
                .putString("TSSdkDownURLList_HOSTType_0", "0")
                .putString("TSSdkDownURLList_HOSTType_1", "0")
                .commit();
    }

    /** Seeds the host setting, then creates GameApplication's MainActivity as the launcher would. */
    public static AppConsole startApp(String hostname) {
        seedHosts(RuntimeEnvironment.getApplication(), hostname);
        AppConsole app = new AppConsole();
        app.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return app;
    }

    /** Runs the main looper until it has stayed quiet for a while, so that HTTP callbacks have arrived. */
    public void settle() {
        waitUntil(() -> false, 400);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public boolean waitUntil(BooleanSupplier condition, long quietMillis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        // The main looper runs only inside this loop, not on its own as on a device, and for at
        // most 15 seconds per call.
        long end = quietSince + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!looper.isIdle() || launchPermissionScreen()) {
                looper.idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > quietMillis) {
                return false;
            }
            sleep();
        }
        return condition.getAsBoolean();
    }

    public boolean waitUntil(BooleanSupplier condition) {
        return waitUntil(condition, 10000);
    }

    /** Starts the SDK's permission screen when the app asked for it, as the system would. */
    private boolean launchPermissionScreen() {
        ShadowActivity shadow = shadowOf(activity);
        Intent next = shadow.peekNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !PermissionFragmentActivity.class.getName().equals(next.getComponent().getClassName())) {
            return false;
        }
        shadow.getNextStartedActivity();
        permissionActivity = Robolectric.buildActivity(PermissionFragmentActivity.class, next).setup().get();
        return true;
    }

    /** Answers the pending permission request as the person would. */
    public void answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(permissionActivity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer, unlike the system dialog, where a
        // person may allow some and deny others.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // The grant is recorded in Robolectric's application so that later permission checks
            // pass; onRequestPermissionsResult alone would not change the granted state as the
            // system does.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        permissionActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The top dialog still showing, SDK dialog or alert, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public View view(String idName) {
        Dialog dialog = dialog();
        if (dialog == null) {
            throw new IllegalStateException("no dialog is open");
        }
        View root = dialog.getWindow().getDecorView();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
            view = id == 0 ? null : root.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " in " + dialog.getClass().getSimpleName());
        }
        return view;
    }

    /** The drop-down list (a PopupWindow, such as the saved accounts) while it is open, or null. */
    public PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The n-th (from 1) view with this id in the open drop-down list, e.g. a saved account's row. */
    public View row(String idName, int n) {
        if (popup() == null) {
            throw new IllegalStateException("no list is open");
        }
        List<View> found = new ArrayList<>();
        collect(popup().getContentView(), activity.getResources().getIdentifier(idName, "id", activity.getPackageName()), found);
        if (found.size() < n) {
            throw new IllegalArgumentException("the list has " + found.size() + " " + idName);
        }
        return found.get(n - 1);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Handles one line and returns what it prints. */
    public String run(String line) throws Exception {
        String[] parts = line.trim().split(" ", 2);
        String command = parts[0];
        String arg = parts.length > 1 ? parts[1] : "";
        StringBuilder out = new StringBuilder();
        if (command.isEmpty() || command.startsWith("#")) {
            return "";
        } else if (command.equals("show")) {
            Dialog dialog = dialog();
            out.append(dialog == null ? "no dialog" : dialog.getClass().getSimpleName());
            if (dialog != null) {
                describe(dialog.getWindow().getDecorView(), out);
            }
            if (popup() != null) {
                out.append("\nlist");
                describe(popup().getContentView(), out);
            }
        } else if (command.equals("type")) {
            // setText puts the whole text in at once, with none of the keyboard or key events a
            // person's typing would have, though text watchers still see the change.
            String[] idText = arg.split(" ", 2);
            ((TextView) view(idText[0])).setText(idText.length > 1 ? idText[1] : "");
        } else if (command.equals("tap")) {
            // "tap <id> <n>": the n-th row of the open drop-down list.
            String[] idRow = arg.split(" ", 2);
            (idRow.length > 1 ? row(idRow[0], Integer.parseInt(idRow[1])) : view(arg)).performClick();
        } else if (command.equals("back")) {
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.dispatchKeyEvent(down);
                dialog.dispatchKeyEvent(up);
            } else {
                activity.dispatchKeyEvent(down);
                activity.dispatchKeyEvent(up);
            }
        } else if (command.equals("grant")) {
            if (permissionActivity == null) {
                out.append("no permission request");
            } else {
                answerPermissions(true);
            }
        } else if (command.equals("signin")) {
            out.append(signIn(arg));
        } else {
            Object result = callBridge(command, arg);
            if (result != null) {
                out.append("= ").append(result);
            }
        }
        settle();
        // Taps on the SDK's buttons count as separate taps only a second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        if (ShadowToast.shownToastCount() > toastsShown) {
            out.append(out.length() > 0 ? "\n" : "").append("toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        toastsShown = ShadowToast.shownToastCount();
        return out.toString();
    }

    /**
     * Answers the started sign-in screen as Facebook's or Google's would for a signed-in user: Facebook's
     * login result with a token holding the asked permissions, or Google's account with an ID token for that
     * subject. Neither service is here, so their tokens are not real.
     */
    @SuppressWarnings("unchecked")
    private String signIn(String userId) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Bundle facebook = started == null ? null : started.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        if (facebook == null && (started == null || started.requestCode != TsGooglePlusHelper.RC_SIGN_IN)) {
            return "no sign-in screen";
        }
        Intent result = new Intent();
        if (facebook != null) {
            Parcelable request = facebook.getParcelable("request");
            Method permissions = request.getClass().getDeclaredMethod("getPermissions");
            Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                    .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            permissions.setAccessible(true);
            tokenResult.setAccessible(true);
            AccessToken token = new AccessToken("fb-" + userId, config("FACEBOOK_ID"), userId,
                    (Set<String>) permissions.invoke(request), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
            result.putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        } else {
            String payload = Base64.encodeToString(("{\"sub\":\"" + userId + "\"}").getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            GoogleSignInAccount account = GoogleSignInAccount.zaa(userId, "e30." + payload + ".sig", null, null, null,
                    null, null, Long.MAX_VALUE / 1000, userId, new HashSet<>());
            result.putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        }
        shadow.receiveResult(started.intent, Activity.RESULT_OK, result);
        return "";
    }

    /** Calls a MainActivity method by name, as Unity does, its arguments split on spaces and converted. */
    private Object callBridge(String name, String arg) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Unity passes typed values. Here the words are split into at most as many parts as
            // the method has parameters, so the last String keeps its spaces, and only int and
            // boolean are converted; whichever public method getMethods lists first with that name
            // and count is called.
            String[] args = arg.isEmpty() ? new String[0] : arg.split(" ", Math.max(types.length, 1));
            if (!method.getName().equals(name) || args.length != types.length) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = types[i] == int.class ? Integer.valueOf(args[i])
                        : types[i] == boolean.class ? Boolean.valueOf(args[i]) : args[i];
            }
            return method.invoke(activity, values);
        }
        throw new IllegalArgumentException("unknown command or bridge method: " + name);
    }

    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID) {
            out.append("\n  ").append(view.getResources().getResourceEntryName(view.getId()))
                    .append(" (").append(view.getClass().getSimpleName()).append(")");
            if (view instanceof TextView) {
                out.append(" \"").append(((TextView) view).getText()).append("\"");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The start: the server stand-in, the app, then one line of input after another until its end. */
    @Test
    public void console() throws Exception {
        SdkServer server = startServer(Integer.getInteger("port", 0));
        try {
            AppConsole app = startApp("http://127.0.0.1:" + server.port());
            System.out.println("app started; server on port " + server.port() + "; type a bridge call or show/type/tap/back/grant/signin");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println("> " + line);
                try {
                    String out = app.run(line);
                    if (!out.isEmpty()) {
                        System.out.println(out);
                    }
                } catch (Exception e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    System.out.println("error: " + cause);
                }
            }
        } finally {
            server.stop();
        }
    }
}
