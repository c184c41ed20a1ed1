/*
 * Shows a customer-support web page inside an SDK dialog and sends the back action to a screen
 * that depends on how the dialog was reached. show() builds the chat URL from the current user and
 * the latest reported role, configures the WebView, and loads the page behind a progress bar. The
 * web client hides the progress bar when a page finishes and shows a retry panel when a load
 * fails. The page can call closeweb, refresh, back and copy through the webplugin bridge, and it
 * picks images through a system chooser whose result the host activity must forward to
 * onActivityResult. setType and setData must be called before the user leaves the dialog, so that
 * the back path knows where to return.
 */
package com.ts.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.bean.WDRoleParam;
import com.ts.proxy.framework.util.ProgressBarUtil;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.openapi.WDSdk;
import com.ts.sdk.listener.DoubleClickListener;
import com.ts.sdk.util.SoftInputTool;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

public class TsCustomerServiceActivity extends TSBaseDialogAct {

	/**
	 * The single shared dialog handed out by getInstance; dismiss clears it, so the next
	 * getInstance builds a new dialog with new views.
	 */
	private static TsCustomerServiceActivity instance = null;

	private LinearLayout gm_ll = null;
	private WebView mWebView = null;
	private LinearLayout webError = null;
	private TextView ts_error_desc = null;
	/**
	 * Selects the back behaviour: 0 gets a close button, 1 returns to dialog 3, and 2 returns to
	 * dialog 8 with the saved binding data; with any other value, back does nothing once the web
	 * history is empty.
	 */
	private int actType = 0;
	private boolean isBindEmail = false;//绑定邮箱
	private boolean isBindPhone = false;//绑定手机号
	/**
	 * Kept with the two binding flags only to be handed back to TsForgotPasswordActivity when
	 * actType is 2.
	 */
	private String forgotUsername = "";

	private String weburl;
	/**
	 * URL of the last failed load, kept so that tapping the error panel can retry it; it is
	 * emptied when a different page starts.
	 */
	private String weberrorurl;

	private static final int FILE_CHOOSER_RESULT_CODE = 100;
	private static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 200;
	/**
	 * Pending callback for the onShowFileChooser path; it is held until onActivityResult answers
	 * it and is then nulled, so it fires only once.
	 */
	private ValueCallback<Uri[]> mUploadCallbackAboveL = null;
	/**
	 * Pending callback for the older openFileChooser path, which takes a single Uri; it follows
	 * the same once-only rule.
	 */
	private ValueCallback<Uri> mUploadCallbackBelow = null;
	private Uri imageUri = null;


	/**
	 * Creates the dialog lazily with the base class's mCtx, so that context must be set before the
	 * first call; later calls return the same object until dismiss clears it.
	 */
	public static TsCustomerServiceActivity getInstance()
	{
		if (instance == null)
		{
			synchronized (TsCustomerServiceActivity.class)
			{
				if (instance == null)
				{
					instance = new TsCustomerServiceActivity(mCtx);
				}
			}
		}
		return instance;
	}

	public TsCustomerServiceActivity(Context context)
	{
		super(context);
	}

	public TsCustomerServiceActivity(Context context, int themeResId)
	{
		super(context, themeResId);
	}

  /**
   * loadViewLayout reads this to choose between the close and back buttons, and both back handlers
   * read it on every press.
   */
  public void setType(int type)
	{
		actType = type;
	}

	@SuppressLint("NewApi")
	@Override
	protected void loadViewLayout() {
		setContentView(ResourcesUtil.getLayoutId(mCtx, "ts_global_gm_webview_v2"));

		setTitleMessage(ResourcesUtil.getStringId(mCtx,
				"ts_float_customercenter_title"));
		// Type 0 has no earlier screen to return to, so it gets a close button; every other type
		// gets a back button.
		if(actType==0){
			showCloseBtn(true);
		}else{
			showBackBtn(true);
		}
		TSHttpUtil.getEventLog("to_customerServiceActivity_event", null, null);
	}

	@Override
	protected void findViewById() {
		gm_ll = (LinearLayout) findViewById(ResourcesUtil.getViewID(mCtx, "ts_gm_ll"));
		mWebView= (WebView) findViewById(ResourcesUtil.getViewID(mCtx,"ts_webview"));
		webError= (LinearLayout) findViewById(ResourcesUtil.getViewID(mCtx,"ts_ll_openwebviewerror"));
		ts_error_desc= (TextView) findViewById(ResourcesUtil.getViewID(mCtx,"ts_error_desc"));
		SoftInputTool.getInstance().resizeView(WDSdk.getInstance().getActivity(), gm_ll);
	}


	@Override
	public void show()
	{
		super.show();

		// initUrl must run first, because initWebSetting loads weburl at its end.
		initUrl();
		initWebSetting();

	}
	/**
	 * Stores the account's binding state and username; they are used only on the actType 2 back
	 * path.
	 */
	public void setData(boolean isEmail,boolean isPhone,String username){
		isBindPhone=isPhone;
		isBindEmail=isEmail;
		forgotUsername=username;
	}
	/**
	 * With a logged-in user, the URL carries the uid, the encoded nickname and the latest role and
	 * server fields, and the role fields default to empty strings when no role was reported.
	 * Without user data, only the channel, the game id and the uuid are sent.
	 */
	private void initUrl() {

		if (WDSdk.getInstance().getUserData()!=null){
			WDRoleParam param = getRoleInfo();
			if (param==null)
			{
				param = new WDRoleParam();
				param.setRoleId("");
				param.setRoleName("");
				param.setServerId("");
				param.setServerName("");
			}
			String gmtype = "1";

			String gmurl="https://support.chat.example/home/customer/normalChat?fromId="+WDSdk.getInstance().getUserData().getUid()+
					"&fromName="+Uri.encode(WDSdk.getInstance().getUserData().getNickname())+"&server_id="+
					Uri.encode(param.getServerId())+"&server_name="+Uri.encode(param.getServerName())+"&role_id="+Uri.encode(param.getRoleId())+"&role_name="+Uri.encode(param.getRoleName())+"&channel="+gmtype+"&gameid="+TsProxyConfig.getGameId()+
					"&uuid="+WDSdk.getInstance().getUUID();
			TSLogUtil.d("客服url = " + gmurl);
			weburl = gmurl;

		}else{
			String gmtype = "1";

			String gmurl="https://support.chat.example/home/customer/normalChat?channel="+gmtype+"&gameid="+TsProxyConfig.getGameId()+
					"&uuid="+WDSdk.getInstance().getUUID();
			TSLogUtil.d("客服url = " + gmurl);
			weburl = gmurl;
		}


	}
	@SuppressLint("NewApi")
	private void initWebSetting() {

		// JavaScript must be on for the bridge registered below.
		WebSettings  webset =mWebView.getSettings();
		webset.setUseWideViewPort(true);
		webset.setLoadWithOverviewMode(true);
		webset.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webset.setJavaScriptEnabled(true);
		webset.setBuiltInZoomControls(true);
		webset.setAllowFileAccess(true);
		webset.setAppCacheEnabled(true);
		webset.setCacheMode(WebSettings.LOAD_DEFAULT);
		webset.setDomStorageEnabled(true);
		webset.setDatabaseEnabled(true);
		webset.setGeolocationEnabled(true);
		webset.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webset.setJavaScriptCanOpenWindowsAutomatically(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webset.setAllowContentAccess(true);
		// android 4.1 及以上才含有此方法,用于跨域
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			webset.setAllowFileAccessFromFileURLs(true);
		// 设置是否自动加载图片
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			webset.setLoadsImagesAutomatically(true); // 开启自动加载图片
		else
			webset.setLoadsImagesAutomatically(false);
		// The clients are installed before loadUrl so that the first page's start, finish and
		// error events reach them.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// Exposes the bridge to page scripts under the name webplugin.
		mWebView.addJavascriptInterface(new webplugin(), webplugin.ANDROIDJSPLUG);

		// Hidden again in onPageFinished and in dismiss.
		showLoadingDialog();
		mWebView.loadUrl(weburl);
		webError.setVisibility(View.GONE);
		webError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does nothing unless a failed URL was recorded; otherwise it hides the
				// panel and retries that exact URL.
				if(!TextUtils.isEmpty(weberrorurl)){
					webError.setVisibility(View.GONE);
					mWebView.loadUrl(weberrorurl);
				}
			}
		});
	}
	// 获取roleinfo
	private WDRoleParam getRoleInfo() {
		// Each later check overwrites the one before it, so level-up role info wins over enter,
		// and enter wins over create; the result is null when none was reported.
		WDRoleParam  roleinfo = null;

		if (WDSdk.getInstance().getOnCreateRoleInfo()!=null)
		{
			roleinfo = WDSdk.getInstance().getOnCreateRoleInfo();
		}
		if (WDSdk.getInstance().getOnEnterRoleInfo()!=null)
		{
			roleinfo = WDSdk.getInstance().getOnEnterRoleInfo();
		}
		if (WDSdk.getInstance().getOnLevelUpRoleInfo()!=null)
		{
			roleinfo = WDSdk.getInstance().getOnLevelUpRoleInfo();
		}

		return roleinfo;

	}
	//同步cookie
	public static boolean syncCookie(String url,String cookie) {
		// Sets a website_token cookie for url. Before API 21 the older sync manager has to be
		// created before CookieManager is used and is synced explicitly; later versions flush
		// instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(WDSdk.getInstance().getActivity());
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "website_token=" + cookie);
		/* 获取cookie */
		String newCookie = cookieManager.getCookie(url);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager syncManager = CookieSyncManager
					.createInstance(WDSdk.getInstance().getActivity());
			syncManager.sync();
		} else {
			CookieManager.getInstance().flush();
		}
		CookieSyncManager.getInstance().startSync();
		// True means that some cookie is now stored for url, not necessarily the one just set.
		return TextUtils.isEmpty(newCookie) ? false :true;
	}

	/**
	 * The object the page reaches as webplugin; closeweb, refresh and back post their work to the
	 * WebView, while copy writes to the clipboard directly.
	 */
	@SuppressLint("NewApi")
	public class webplugin
	{
		public static final String ANDROIDJSPLUG = "webplugin";

		// JS调用关闭
		@JavascriptInterface
		public void closeweb()
		{
			// The page calls in on the bridge's own thread; views and dialogs are used on the UI thread.
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					TSBaseDialog.dismiss(7);
				}
			});
		}

		// 刷新
		@JavascriptInterface
		public void refresh()
		{
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.reload();
				}
			});
		}

		// 返回
		@JavascriptInterface
		public void back()
		{
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					try
					{
						// A back call from the page steps through the web history first and closes
						// dialog 7 once no history is left; any exception also closes it.
						if (mWebView.canGoBack())
						{
							mWebView.goBack();
						} else
						{
							TSBaseDialog.dismiss(7);
						}
					}catch (Exception e){
						TSBaseDialog.dismiss(7);
						e.printStackTrace();
					}
				}
			});
		}

		//复制
		@JavascriptInterface
		public void copy(String s)
		{
			// Writes to the host activity's clipboard; any exception is swallowed and the page
			// gets no signal of it.
			try
			{
				ClipboardManager cm = (ClipboardManager) WDSdk.getInstance()
						.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(s);
			}
			catch (Exception e)
			{

			}

		}

	}

	public class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			TSLogUtil.d("shouldOverrideUrlLoading : " + url);
			if (url.indexOf("://")==-1){
				url="http://"+url;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.getCookie(url);
			// Runs for every finished page, including failed ones, so the progress bar never
			// outlives a load.
			closeLoadingDialog();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// A failed load may report its error before its page starts; the panel then stays.
			if (!url.equals(weberrorurl)) {
				webError.setVisibility(View.GONE);
				weberrorurl="";
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl)
		{
			// 处理错误
			webError.setVisibility(View.VISIBLE);
			// Recorded so that the panel's click handler retries this URL and onPageStarted keeps
			// the panel up for it.
			weberrorurl=failingUrl;
		}
	}

	/**
	 * Leaves the JavaScript dialogs, titles and progress at their defaults; its real work is
	 * sending file-chooser requests to the image picker.
	 */
	public class MyWebChromeClient extends WebChromeClient
	{

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result)
		{
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result)
		{
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result)
		{
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);

		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);

		}

	    //For Android  >= 4.1
	    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
			// Not an override: older WebView versions find this method by name and expect a single
			// Uri back.
			TSLogUtil.d("16(Android 4.1.2) <= API <= 20(Android 4.4W.2)回调此方法");
			openFileChooserImpl(valueCallback);
	    }

		// For Android >= 5.0
		@Override
		public boolean onShowFileChooser (WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			TSLogUtil.d("API >= 21(Android 5.0.1)回调此方法");
			openFileChooserImplForAndroid5(filePathCallback);
			// Returning true takes ownership of filePathCallback, so onActivityResult must answer
			// it or the page cannot open the chooser again.
			return true;
		}

	}

	private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
    	mUploadCallbackBelow = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Started from the SDK's host activity, so the result arrives there and must be forwarded
		// with request code 100.
		WDSdk.getInstance().getActivity().startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
	}

	private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> filePathCallback) {
    	mUploadCallbackAboveL = filePathCallback;
		Intent intent = new Intent( Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		// Same as above, with request code 200 and a callback that takes an array of Uri.
		WDSdk.getInstance().getActivity().startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
	}

	private void showLoadingDialog() {
		ProgressBarUtil.showProgressBar(WDSdk.getInstance().getActivity());
	}

	private void closeLoadingDialog() {
		ProgressBarUtil.hideProgressBar(WDSdk.getInstance().getActivity());
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onBackPressed() {
		// Web history is used up first, then the press routes like the back button in
		// setBaseListener; for actType 0 with no history it does nothing.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			if(actType==1){
				TSHttpUtil.getEventLog("to_customerService_click_back_find_event", null, null);
				//从找回密码接口返回 dismiss(7), show(3)
				TSBaseDialog.dismiss(7);
				TSBaseDialog.show(3);
			}else if(actType==2){
				TSHttpUtil.getEventLog("to_customerService_click_back_chosetype_event", null, null);
				//点击忘记密码选择找回类型跳转客服中心，点击返回按钮，会返回选择找回类型页面
				// dismiss(7),setData(),show(8)
				TSBaseDialog.dismiss(7);
				// Hands back the values received through setData, so dialog 8 reopens for the same
				// account.
				TsForgotPasswordActivity.getInstance().setData(isBindEmail,isBindPhone,forgotUsername);
				TSBaseDialog.show(8);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean status = false;
		switch (keyCode)
		{
		// Back is always consumed here, so the dialog's default back handling never runs; other
		// keys keep the default.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			status = true;
			break;
		default:
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}

	/**
	 * The host activity's onActivityResult must call this. A uri is taken only on RESULT_OK. A
	 * result that has data but is not OK answers null on the older path and an empty array on the
	 * newer one. A result with no data answers both pending callbacks with null.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		TSLogUtil.d("requestCode:" + requestCode + " Intent = " + data);

		Uri uri = null;
		if (data != null && resultCode == Activity.RESULT_OK)
		{
			uri = data.getData();
		}

		if(data!=null){
			switch (requestCode) {
				case FILE_CHOOSER_RESULT_CODE:
					if (null != mUploadCallbackBelow) {
						mUploadCallbackBelow.onReceiveValue(uri);
						mUploadCallbackBelow = null;
					}
					break;
				case FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5:
					if (null != mUploadCallbackAboveL) {
						if (uri != null)
							mUploadCallbackAboveL.onReceiveValue(new Uri[]{uri});
						else
							mUploadCallbackAboveL.onReceiveValue(new Uri[]{});

						mUploadCallbackAboveL = null;
					}
					break;
				default:
					break;
			}
		}else{
			if(mUploadCallbackBelow!=null){
				mUploadCallbackBelow.onReceiveValue(null);
				mUploadCallbackBelow = null;
			}
			if (mUploadCallbackAboveL != null) {
				mUploadCallbackAboveL.onReceiveValue(null);
				mUploadCallbackAboveL = null;
			}
		}
	}

	@Override
	public void dismiss()
	{
		super.dismiss();

		closeLoadingDialog();

		// Clearing the instance makes the next getInstance build a new dialog, so the type and
		// data set on this one are lost.
		if (instance != null)
		{
			// 释放资源
			instance = null;
		}
	}

	@Override
	protected void setBaseListener() {
		super.setBaseListener();

		// Routes like onBackPressed but never steps back through web history; for actType 0 a tap
		// does nothing.
		SafeSetListener("ts_iv_back", new DoubleClickListener() {
			@Override
			protected void onFastClick() {


			}

			@Override
			protected void onSingleClick() {
				if(actType==1){
					TSHttpUtil.getEventLog("to_customerService_click_back_find_event", null, null);
					//从找回密码接口返回 dismiss(7), show(3)
					TSBaseDialog.dismiss(7);
					TSBaseDialog.show(3);
				}else if(actType==2){
					TSHttpUtil.getEventLog("to_customerService_click_back_chosetype_event", null, null);
					//点击忘记密码选择找回类型跳转客服中心，点击返回按钮，会返回选择找回类型页面
					// dismiss(7),setData(),show(8)
					TSBaseDialog.dismiss(7);
					TsForgotPasswordActivity.getInstance().setData(isBindEmail,isBindPhone,forgotUsername);
					TSBaseDialog.show(8);
				}

			}
		});

	}
}
