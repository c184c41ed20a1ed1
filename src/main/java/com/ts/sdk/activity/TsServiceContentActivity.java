/*
 * Shows the service terms or the privacy policy in a WebView inside a dialog, with a panel that
 * retries a failed load when tapped. setType must be called before the dialog is laid out and
 * shown, because it picks both the url, based on the SDK language, and the title resource that
 * loadViewLayout reads. show then loads that url. A progress bar on the SDK's activity is shown at
 * each load and hidden in onPageFinished. onReceivedError records the failing url and reveals the
 * error panel, and a click on the panel reloads that url. One static instance is kept and cleared
 * on dismiss.
 */
package com.ts.sdk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ts.proxy.framework.util.ProgressBarUtil;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.openapi.WDSdk;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

public class TsServiceContentActivity extends TSBaseDialogAct {
    /**
     * The single dialog returned by getInstance; dismiss resets it to null.
     */
    private static TsServiceContentActivity instance = null;

    private WebView ts_content_webview;
    private LinearLayout ts_content_ll_error;
    private final String privacyPolicy = "http://sdk.service.example/api/privacyPolicy/";
    private final String serviceTerms = "http://sdk.service.example/api/serviceTerms/";

    /**
     * Empty until setType runs; show loads whatever value is here.
     */
    private String webUrl = "";
    /**
     * Url of the last failed load; while it is empty, a tap on the error panel does nothing.
     */
    private String weberrorurl = "";

    /**
     * Name of the title string resource, set together with webUrl by setType.
     */
    private String contentTitleRes = "";


    public TsServiceContentActivity(Context context) {
        super(context);
    }

    public TsServiceContentActivity(Context context, int theme) {
        super(context, theme);
    }

    public static TsServiceContentActivity getInstance() {
        if (instance == null) {
            synchronized (TsServiceContentActivity.class) {
                if (instance == null) {
                    instance = new TsServiceContentActivity(mCtx);
                }
            }
        }
        return instance;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 1 shows the service terms, anything else the privacy policy
    public void setType(int contentType) {
        if (contentType == 1) {
            // The four listed Chinese codes use the base terms url as it is; any other code is
            // appended to it directly, for example "en" gives the base followed by "en".
            // getSdkLanguage must not return null, because a switch on a null string throws.
            switch (WDSdk.getInstance().getSdkLanguage()) {
                case "ZH":
                    webUrl = serviceTerms;
                    break;
                case "zh":
                    webUrl = serviceTerms;
                    break;
                case "cn":
                    webUrl = serviceTerms;
                    break;
                case "CN":
                    webUrl = serviceTerms;
                    break;
                default:
                    webUrl = serviceTerms + WDSdk.getInstance().getSdkLanguage();
            }
            contentTitleRes = "ts_agree_tv_two_title";
        } else {
            // Same language mapping as above, applied to the privacy-policy base.
            switch (WDSdk.getInstance().getSdkLanguage()) {
                case "ZH":
                    webUrl = privacyPolicy;
                    break;
                case "zh":
                    webUrl = privacyPolicy;
                    break;
                case "cn":
                    webUrl = privacyPolicy;
                    break;
                case "CN":
                    webUrl = privacyPolicy;
                    break;
                default:
                    webUrl = privacyPolicy + WDSdk.getInstance().getSdkLanguage();
            }
            contentTitleRes = "ts_agree_tv_four_title";
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(ResourcesUtil.getLayoutId(mCtx, "ts_activity_content_v2"));
        // contentTitleRes comes from setType, so setType has to run before the layout is loaded.
        setTitleMessage(ResourcesUtil.getStringId(mCtx, contentTitleRes));
        showBackBtn(true);
        TSHttpUtil.getEventLog("to_serviceContentActivity_event", null, null);
    }

    @Override
    protected void findViewById() {
        ts_content_webview = (WebView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_content_webview"));
        ts_content_ll_error = (LinearLayout) findViewById(ResourcesUtil.getViewID(mCtx, "ts_content_ll_error"));
        // The settings and clients are attached here, before show issues the first loadUrl, so the
        // first page already reports to them.
        initWebSetting();
        ts_content_ll_error.setVisibility(View.GONE);

    }

    @Override
    public void processLogic() {
    }

    @Override
    public void show() {
        super.show();
        // The progress bar stays up until onPageFinished closes it.
        showLoadingDialog();
        TSLogUtil.d("loadUrl: " + webUrl);
        ts_content_webview.loadUrl(webUrl);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (null != instance) {
            instance = null;
        }
    }

    public void onClick(View v) {

    }

    @Override
    public void setListener() {
        ts_content_ll_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry runs only when a failed url is recorded; the panel is hidden before the
                // reload starts.
                if (!TextUtils.isEmpty(weberrorurl)) {
                    TSHttpUtil.getEventLog("to_serviceContent_click_error_event", null, null);
                    showLoadingDialog();
                    TSLogUtil.e("loadWebErrorUrl: " + weberrorurl);
                    ts_content_ll_error.setVisibility(View.GONE);
                    ts_content_webview.loadUrl(weberrorurl);
                }
            }
        });
    }

    /*web设置*/
    private void initWebSetting() {
        WebSettings settings = ts_content_webview.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // JavaScript, DOM storage and database are turned on for the loaded pages, while file
        // access and file-url access stay off.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Images load automatically only on KitKat and later; older releases turn automatic image
        // loading off.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        ts_content_webview.setWebViewClient(new MyWebViewClient());

        ts_content_webview.setWebChromeClient(new MyWebChromeClient());
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TSLogUtil.d("shouldOverrideUrlLoading : " + url);
            if (url.indexOf("://") == -1) {
                url = "http://" + url;
            }

            return super.shouldOverrideUrlLoading(view, url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.getCookie(url);

            // Hides the progress bar shown by show or by a retry tap.
            closeLoadingDialog();
            super.onPageFinished(view, url);
        }

        // 跳转前
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A failed load may report its error before its page starts; the panel then stays.
            if (!url.equals(weberrorurl)) {
                // Starting any page other than the recorded failed one hides the panel and forgets
                // the failed url.
                ts_content_ll_error.setVisibility(View.GONE);
                weberrorurl = "";
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Keeps the failing url so a tap on the panel can retry it.
            ts_content_ll_error.setVisibility(View.VISIBLE);
            weberrorurl = failingUrl;
        }
    }

    /**
     * Passes JavaScript dialogs, the title and progress on to the default handling; only the
     * file-chooser hooks differ.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        // For 4.1 <= Android < 5.0
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Only logs; no file is ever given to uploadMsg.
            TSLogUtil.d("16(Android 4.1.2) <= API <= 20(Android 4.4W.2)回调此方法");
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            TSLogUtil.d("API >= 21(Android 5.0.1)回调此方法");
            // Returns true after logging, which claims the request; filePathCallback is never
            // called.
            return true;
        }
    }

    private void showLoadingDialog() {
        // The progress bar is attached to the SDK's current activity rather than to this dialog.
        ProgressBarUtil.showProgressBar(WDSdk.getInstance().getActivity());
    }

    private void closeLoadingDialog() {
        ProgressBarUtil.hideProgressBar(WDSdk.getInstance().getActivity());
    }

}
