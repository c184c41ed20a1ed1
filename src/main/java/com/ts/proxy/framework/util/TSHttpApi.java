/*
 * sendForm encodes the parameters on the caller's thread and runs the connection on the pool. It
 * then posts either the parsed reply or a failure object back to the main thread, where host
 * rotation also happens. Callers see no exceptions: transport failures and non-JSON bodies also
 * arrive through callBack. ErrorCodeMsg turns codes into text from the app's string resources.
 */
package com.ts.proxy.framework.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.utils.http.IHttpRequestJsonCallBack;
import com.ts.proxy.openapi.WDSdk;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The SDK's HTTP transport. A request runs on a small pool of background threads and its reply
 * is handed to the callback on the main thread: a JSON object reply to callBack(JSONObject), an
 * array reply to callBack(JSONArray). When the server cannot be reached (no connection, timeout,
 * a status other than 200) the callback gets an object without "code", which callers read as
 * -1002, and the host that failed is swapped for the next one in its stored list
 * (AppUtil.setHostListData). A reply that is no JSON gives code -1003.
 */
public class TSHttpApi {

    public enum ProxySdkHttpMethod {
        POST, GET
    }

    /**
     * Both values are in milliseconds, so an unresponsive server is reported after about 15
     * seconds of connecting, or 15 seconds without data while reading.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * With three threads, up to three requests run at once and any further ones wait in the queue;
     * daemon threads do not hold the process open.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TSHttpApi");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * A request without parameters.
     */
    public void sendForm(ProxySdkHttpMethod method, String url, IHttpRequestJsonCallBack callBack) {
        sendForm(method, url, null, false, callBack);
    }

    /**
     * A POST sends the top-level keys of params as an application/x-www-form-urlencoded body
     * (UTF-8); a GET sends no parameters. isReport is true for the statistics calls; they are
     * sent the same way.
     */
    public void sendForm(final ProxySdkHttpMethod method, final String url, JSONObject params, boolean isReport,
            final IHttpRequestJsonCallBack callBack) {
        // The form is built here, before queuing, so later changes to the params object are not
        // sent; a GET never reads params.
        final String form = method == ProxySdkHttpMethod.POST ? encodeForm(params) : null;
        TSLogUtil.d("TSHttpApi " + method + " " + url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String body;
                try {
                    // Only IOException is caught here, which covers connection errors, timeouts
                    // and the non-200 case that request turns into an IOException.
                    body = request(method, url, form);
                } catch (IOException e) {
                    TSLogUtil.e("TSHttpApi " + url + " failed: " + e);
                    final JSONObject failure = new JSONObject();
                    try {
                        // Only msg is set; the missing code is what marks this object as a
                        // transport failure.
                        failure.put("msg", String.valueOf(e));
                    } catch (JSONException ignored) {
                    }
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The host is switched before the callback runs, so the callback
                            // already sees the rotated host.
                            moveToNextHost(url);
                            callBack.callBack(failure);
                        }
                    });
                    return;
                }
                TSLogUtil.d("TSHttpApi " + url + " reply: " + body);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(body, callBack);
                    }
                });
            }
        });
    }

    private static String encodeForm(JSONObject params) {
        if (params == null) {
            // Returns "" rather than null, so a POST without parameters still sends a body and a
            // Content-Type header.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder writes spaces as '+' and non-ASCII characters as UTF-8 percent
                // escapes; for example, {"name":"a b","x":"é"} becomes name=a+b&x=%C3%A9, in the
                // JSONObject's key order.
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(params.optString(key), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform has UTF-8.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String request(ProxySdkHttpMethod method, String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method.name());
            if (form != null) {
                byte[] data = form.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // A fixed length sends Content-Length with the exact byte count, without buffering
                // or chunking; data.length counts bytes, so a multi-byte character adds more than
                // one.
                conn.setFixedLengthStreamingMode(data.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data);
                }
            }
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an IOException, so it
            // takes the failure path and rotates the host.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(FileUtil.readBytes(in), "UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void deliver(String body, IHttpRequestJsonCallBack callBack) {
        Object value = null;
        try {
            // nextValue reads only the first JSON value and ignores any text after it. A body such
            // as "ok" parses to a String, and that case ends in the -1003 object, just like an
            // empty body or a parse error.
            value = new JSONTokener(body).nextValue();
        } catch (JSONException e) {
            TSLogUtil.e("TSHttpApi reply is no JSON: " + body);
        }
        if (value instanceof JSONObject) {
            callBack.callBack((JSONObject) value);
        } else if (value instanceof JSONArray) {
            callBack.callBack((JSONArray) value);
        } else {
            JSONObject error = new JSONObject();
            try {
                error.put("code", -1003);
                error.put("msg", "invalid reply");
            } catch (JSONException ignored) {
            }
            callBack.callBack(error);
        }
    }

    /**
     * Swaps each host type (0 login, 1 pay, 2 event) whose current host the failed url is on
     * for the next host of its stored list.
     */
    private static void moveToNextHost(String url) {
        Activity activity = WDSdk.getInstance().getActivity();
        // The loop relies on the host type constants running consecutively from LOGINHOST to
        // EVENTHOST. If several types share a host, a single failed url rotates each of them.
        for (int hostType = HostUtil.LOGINHOST; hostType <= HostUtil.EVENTHOST; hostType++) {
            String host = TsProxyConfig.getHost(hostType);
            // An empty host is skipped because every url starts with "", which would otherwise
            // rotate that type on every failure.
            if (!TextUtils.isEmpty(host) && url.startsWith(host)) {
                AppUtil.setHostListData(activity, hostType);
            }
        }
    }

    private static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The text to show for a failure code: a client-made one (-1002 network, -1003 bad reply,
     * -1008 Google sign-in) or one the server answered with.
     */
    public static String ErrorCodeMsg(int code) {
        Activity activity = WDSdk.getInstance().getActivity();
        String name;
        switch (code) {
            case -1002:
                name = "ts_errornet";
                break;
            case -1003:
                name = "ts_error_data";
                break;
            case -1008:
                name = "ts_error_google_login";
                break;
            case 0:
                name = "ts_error_fail";
                break;
            case 507:
                name = "ts_error_email_notbind";
                break;
            case 508:
                name = "ts_error_third_login";
                break;
            case 509:
                name = "ts_accountnoexist";
                break;
            case 513:
                name = "ts_error_email_mismatch";
                break;
            case 601:
                name = "ts_sendemailfail";
                break;
            default:
                // ts_error_other is used as a format string whose placeholder receives the code;
                // for example, code 404 gives that text with 404 filled in.
                return String.format(ResourcesUtil.getStringFromResource(activity, "ts_error_other"), code);
        }
        return ResourcesUtil.getStringFromResource(activity, name);
    }
}
