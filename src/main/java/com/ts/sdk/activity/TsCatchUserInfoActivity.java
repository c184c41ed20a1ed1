/*
 * Renders a quick-registration account name and password into a layout, snapshots that layout as a
 * bitmap, and writes it as a JPEG under the SDK root's Camera folder. It then asks the media
 * scanner to add the file to the gallery. setAccountInfo must be called before the views are
 * bound, because findViewById reads mUsername and mUserpwd to fill the texts and to name the file.
 * The tip text shows the app name in red. getInstance shares one instance, which dismiss clears.
 */
package com.ts.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.proxy.framework.util.CommonUtils;
import com.ts.proxy.framework.util.AppUtil;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.openapi.WDSdk;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TsCatchUserInfoActivity extends TSBaseDialogAct{
	private TextView tvusername,tvuserpwd,tvtip;
	private LinearLayout contentLayout;

	/**
	 * These defaults fill the format strings and the file name whenever setAccountInfo has not
	 * been called first.
	 */
	private String mUsername="";
	private String mUserpwd="";

	private static TsCatchUserInfoActivity instance = null;
	/**
	 * Built once at class load from AppUtil.root_SDK_PATH. saveFile appends its path argument
	 * directly, which is why this value ends in a slash.
	 */
	private static final String SAVE_REAL_PATH = AppUtil.root_SDK_PATH.getPath() + "/Camera/";  //目录
	public TsCatchUserInfoActivity(Context context) {
		super(context);

	}

	public TsCatchUserInfoActivity(Context context, int themeResId) {
		super(context, themeResId);

	}

	public static TsCatchUserInfoActivity getInstance() {
		if (instance == null) {
			synchronized (TsCatchUserInfoActivity.class) {
				if (instance == null)
					instance = new TsCatchUserInfoActivity(mCtx);
			}
		}
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void processLogic() {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(ResourcesUtil.getLayoutId(this.mCtx, "ts_accountlogin_info_v2"));

		TSHttpUtil.getEventLog("to_catchUserInfoActivity_event", null, null);
	}

	@Override
	protected void findViewById() {

		contentLayout=(LinearLayout) findViewById(ResourcesUtil.getViewID(mCtx, "content"));

		tvusername=(TextView) findViewById(ResourcesUtil.getViewID(mCtx, "tvusername"));
		tvuserpwd=(TextView) findViewById(ResourcesUtil.getViewID(mCtx, "tvuserpwd"));
		tvtip=(TextView) findViewById(ResourcesUtil.getViewID(mCtx, "tvtip"));

		// Each string resource is a format that takes one argument, filled here with the stored
		// account name or password.
		String reguser= mCtx.getString(ResourcesUtil.getStringId(mCtx, "ts_quick_reg_account"), mUsername);
		String regpass= mCtx.getString(ResourcesUtil.getStringId(mCtx, "ts_quick_reg_password"), mUserpwd);
		tvusername.setText(reguser);
		tvuserpwd.setText(regpass);
		
		// The bracketed app name is searched for in the formatted tip to find the red span. For
		// example, with tip "Save in [Game]", the start is 8 and the end is 8 + 6 = 14.
		String game_name = "["+CommonUtils.getAppname(WDSdk.getInstance().getActivity())+"]";
		String tip = mCtx.getString(ResourcesUtil.getStringId(mCtx, "ts_accountlogin_infp_tip_v2"), game_name);
		int gameNameStart = tip.indexOf(game_name);
		SpannableString spannable = new SpannableString(tip);
		spannable.setSpan(new ForegroundColorSpan(WDSdk.getInstance().getActivity().getResources().getColor(
				ResourcesUtil.getColorId(WDSdk.getInstance().getActivity(), "ts_red_FF4444")
				)), gameNameStart, gameNameStart+game_name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvtip.setText(spannable);
		// 开启绘图缓存
		contentLayout.setDrawingCacheEnabled(true);
		//测量viewGroup的宽高, with the texts set
		contentLayout.measure(
				View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),   
				View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED)
				);
		//布置viewGroup的位置
		contentLayout.layout(0,
				0,
				contentLayout.getMeasuredWidth(),
				contentLayout.getMeasuredHeight());
		// loadBitmapFromView sizes its bitmap from getWidth and getHeight. These stay zero until
		// the measure and layout calls above run, because the dialog is not yet on screen.
		Bitmap bitmap = loadBitmapFromView(contentLayout,false);
		if(bitmap!=null){
			try {
				// The file name comes from the account name, so saving the same name again
				// truncates and overwrites the earlier image. The empty path keeps the file
				// directly in the Camera folder.
				saveFile(bitmap,"WonderGame-"+mUsername+".jpg","");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// On a null bitmap nothing is written or scanned, and only this log line is emitted.
			TSLogUtil.i("CACHE_BITMAP", "DrawingCache=null");
		}
	}

	@Override
	public void setListener() {

	}

	public void setAccountInfo(String username,String userpwd){
		mUsername = username;
		mUserpwd = userpwd;
	}

	/**
	 * Creates the folder and file when missing, then writes the JPEG at quality 100, and the
	 * stream is closed by try-with-resources. An IOException propagates to the caller and skips
	 * addToGallery, so the gallery is only notified after a complete write.
	 */
	public void saveFile(Bitmap bm, String fileName,String path) throws IOException {  
		String subFolder = SAVE_REAL_PATH + path;  
		File folder = new File(subFolder);  
		if (!folder.exists()) {  
			folder.mkdirs();  
		}  
		File myCaptureFile = new File(subFolder, fileName);  
		if (!myCaptureFile.exists()) {  
			myCaptureFile.createNewFile();  
		}  
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream( myCaptureFile))) {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		}
		addToGallery(myCaptureFile);
	}

	/**
	 * 
	 * 描述： 从布局生成Bitmap
	 * 方法名： loadBitmapFromView 
	 *
	 * @param v
	 * @return
	 *
	 */
	public  Bitmap loadBitmapFromView(View v,boolean isParent){
		Bitmap screenshot = null;
		if(v == null){
			return null;
		}
		// The bitmap matches the view's laid-out bounds in ARGB_8888. Translating by the negative
		// scroll offsets puts the visible area at the bitmap origin before the view draws into it.
		screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(screenshot);
		c.translate(-v.getScrollX(), -v.getScrollY());
		v.draw(c);
		return screenshot;
	}
	
	/** 
	 * 通知系统媒体扫描，把图片加入系统图库 
	 * @param file 图片文件 
	 */  
	public void addToGallery(File file){  
		// Sends a media-scan request for the file URI through the SDK's current activity, so the
		// image becomes visible in the gallery.
		Intent intent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
		Uri uri = Uri.fromFile(file);  
		intent.setData(uri);  
		WDSdk.getInstance().getActivity().sendBroadcast(intent);    
	}  
	
	public void onClick(View v) {

	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the shared field means getInstance builds a new dialog, which reads the account
		// fields again when its views are bound.
		if(instance!=null){
			instance = null;
		}
	}
}
