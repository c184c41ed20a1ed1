/*
 * Provides static helpers for an SDK working folder on device storage, XOR-masked file storage of
 * records and a small config, and day, hour and minute differences between timestamps. It also
 * rotates login and pay host lists kept as JSON in shared preferences. createFirstFolder must run
 * first, because it sets root_SDK_PATH, and the download path, user data and latest-path config
 * all build their paths from it. Every record and config file is masked with encrypt before
 * writing and unmasked with unEncrypt after reading. For hosts, setHostListData moves the in-use
 * flag off a failing host, checkHostblock lifts blocks older than 30 minutes and may request more
 * hosts, and onFinishGetHost appends the reply to the list and saves it.
 */
package com.ts.proxy.framework.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.bean.TsHostUrl;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.openapi.WDSdk;
import com.ts.util.base.TSLogUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {
	public static final String CONFIG_PATH = "/Config/";
	public static final String USER_DATA_PATH = "/UserData/";
	public static final String DOWNLOAD_PATH = "/downs/";
	public static final String SDK_PATH = "/TSGlobalSdk/";
	public static final String CONFIG_FILE = CONFIG_PATH + "TSGlobalSdk_config.cfg";
	/**
	 * Stays null until createFirstFolder runs; the methods that call getPath on it without a check
	 * need that call to have happened first.
	 */
	public static File root_SDK_PATH = null;
	/**
	 * Hold the lists last parsed by checkHostblock for each type; the host listeners read these
	 * fields when the reply arrives, so onFinishGetHost appends to whatever list the latest check
	 * parsed.
	 */
	private static List<TsHostUrl> newLoginUrlList = null;
	private static List<TsHostUrl> newPayUrlList = null;

	/**
	 * Set by checkHostblock when every host of a type is still blocked and reset to false at the
	 * start of each check; setHostListData reads them to decide whether it may fall back to the
	 * first host.
	 */
	private static boolean allLoginHostsBlocked = false;
	private static boolean allPayHostsBlocked = false;

	/**
	 * Returns the root path plus "/downs/" only when storage is available and the folder exists or
	 * is created; otherwise it returns an empty string, which callers must treat as having no
	 * folder.
	 */
	public static String getDownsPath() {
		if (!FileUtilEx.isSDCardAvailable())
			return "";
		if (FileUtilEx.createFolder(root_SDK_PATH.getPath() + DOWNLOAD_PATH, 0)) {
			return root_SDK_PATH.getPath() + DOWNLOAD_PATH;
		} else
			return "";
	}

	/**
	 * With a null type the cache root is the app's external files folder, the internal cache
	 * folder, or Android/data/<package> as a last resort.
	 */
	public static void createFirstFolder(Context ctx) {
		File DirPath = getCacheDirectory(ctx, null); // 获取缓存数据的根目录
		TSLogUtil.d("DirPath=" + DirPath);
		// java.io.File collapses the doubled separator, so for example ".../files" + "/" +
		// "/TSGlobalSdk/" becomes ".../files/TSGlobalSdk".
		root_SDK_PATH = new File(DirPath.getAbsolutePath() + File.separator + SDK_PATH);
		TSLogUtil.d("root_SDK_PATH=" + root_SDK_PATH);
		// mkdir creates only the last level; the parent was already created by getCacheDirectory.
		createFolder(root_SDK_PATH);
	}

	private static void createFolder(File file) {
		if (file != null) {
			if (!file.exists()) {
				file.mkdir();
				TSLogUtil.d("file createFolder:" + file.getPath());
			}
		}
	}

	/**
	 * 获取缓存数据的根目录.
	 * 
	 * @param context
	 *            the context
	 * @param type
	 *            cache目录名
	 * @return file
	 */
	private static File getCacheDirectory(Context context, String type) {
		// External storage is tried first and internal storage is used only when the external
		// lookup returns null.
		File appCacheDir = getExternalCacheDirectory(context, type);
		TSLogUtil.e("getCacheDirectory getExternalCacheDirectory appCacheDir=" + appCacheDir);
		if (appCacheDir == null) {
			appCacheDir = getInternalCacheDirectory(context, type);
		}
		if (appCacheDir == null) {
			TSLogUtil.e("getCacheDirectory getCacheDirectory fail ,the reason is mobile phone unknown exception !");
		} else if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
			TSLogUtil
					.e("getCacheDirectory getCacheDirectory fail ,the reason is make directory fail !");
		}
		// Reached when neither lookup gave a usable folder; the built path under the external
		// storage root is returned even if mkdirs fails, so the result may not exist.
		if (appCacheDir == null
				|| (!appCacheDir.exists() && !appCacheDir.mkdirs())) {
			appCacheDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/" + context.getPackageName());
			if (!appCacheDir.exists()) {
				appCacheDir.mkdirs();
			}
		}
		return appCacheDir;
	}

	/**
	 * 获取手机内部空间
	 * 
	 * @param context
	 *            the context
	 * @param type
	 *            cache目录名
	 * @return file the internal directory
	 */
	private static File getInternalCacheDirectory(Context context, String type) {
		File appCacheDir;
		// A null or empty type selects the app's cache folder; any other value becomes a subfolder
		// of the files folder.
		if (TextUtils.isEmpty(type)) {
			appCacheDir = context.getCacheDir();
		} else {
			appCacheDir = new File(context.getFilesDir(), type);
		}
		if (appCacheDir == null) {
			TSLogUtil
					.e("getInternalDirectory getInternalDirectory fail ,the reason is sdCard unknown exception !");
		} else if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
			TSLogUtil
					.e("getInternalDirectory getInternalDirectory fail ,the reason is make directory fail !");
		}
		return appCacheDir;
	}

	/**
	 * 获取外部空间.
	 * 
	 * @param context
	 *            the context
	 * @param type
	 *            cache目录名
	 * @return file the external directory
	 */
	private static File getExternalCacheDirectory(Context context, String type) {
		File appCacheDir = null;
		// When storage is not mounted the method returns null, which makes the caller fall back to
		// internal storage.
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			appCacheDir = context.getExternalFilesDir(type);
			TSLogUtil.e("getExternalFilesDir appCacheDir=" + appCacheDir);
			// getExternalFilesDir can return null, for example when storage is not ready, so the
			// path is built by hand instead.
			if (appCacheDir == null) {
				appCacheDir = new File(
						Environment.getExternalStorageDirectory(),
						"Android/data/" + context.getPackageName() + "/");
			}
			TSLogUtil.e("getExternalFilesDir getExternalStorageDirectory="
					+ appCacheDir);
			if (appCacheDir == null) {
				TSLogUtil
						.e("getExternalDirectory getExternalDirectory fail ,the reason is sdCard unknown exception !");
			} else if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
				TSLogUtil
						.e("getExternalDirectory getExternalDirectory fail ,the reason is make directory fail !");
			}
		} else {
			TSLogUtil
					.e("getExternalDirectory getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
		}
		return appCacheDir;
	}

	/**
	 * Masks the record's bytes, overwrites the whole file, then records the path as the latest so
	 * getUserData reads this file back.
	 */
	public static void saveDatatoFile(BaseData data) {
		if (data == null)
			return;
		if (!FileUtilEx.isSDCardAvailable()) {
			return;
		}
		String filePath = data.getPath();
		if (!FileUtilEx.isExist(filePath)) {
			FileUtilEx.createFile(filePath, 1);
		}
		byte[] _data = data.getBytes();
		encrypt(_data);
		FileUtilEx.rewriteData(filePath, _data);
		// This runs for every BaseData type saved, so whichever record was saved last becomes the
		// file getUserData parses as UserData.
		saveLatestUserDataFilePath(filePath);
	}

	public static void deleteDataFile(BaseData data) {
		if (data == null)
			return;
		if (!FileUtilEx.isSDCardAvailable()) {
			return;
		}
		String filePath = data.getPath();
		if (FileUtilEx.isExist(filePath)) {
			FileUtilEx.deleteFile(filePath);
		}
	}

	/**
	 * Without storage, the in-memory copy from TsProxyConfig is returned; with storage, the file
	 * at the recorded latest path is read, and failing that the newest file in the UserData
	 * folder. Null means nothing was found.
	 */
	public static UserData getUserData() {
		UserData userData = null;
		if (!FileUtilEx.isSDCardAvailable()) {
			if (TsProxyConfig.getInstance().getUserData() != null) {
				userData = TsProxyConfig.getInstance().getUserData();
			}
		} else {
			String userDataPath = getLatestUserDataFilePath();
			if (FileUtilEx.isExist(userDataPath)) {
				byte[] userData_buff = FileUtilEx.getFileData(userDataPath);
				if (userData_buff != null && userData_buff.length > 0) {
					unEncrypt(userData_buff);
					String userData_String = new String(userData_buff);
					if (!TextUtils.isEmpty(userData_String)) {
						userData = new UserData(userData_String);
					}
				}
			} else {
				// The list comes back sorted newest first, so index 0 is the most recently
				// modified user file.
				ArrayList<?> datas = getDatasFromFilePath(
						root_SDK_PATH.getPath() + USER_DATA_PATH,
						UserData.class);
				if (datas != null && datas.size() > 0) {
					userData = (UserData) datas.get(0);
				}
			}
		}
		return userData;
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<UserData> getAllUserData(Context context) {
		ArrayList<UserData> datas = null;
		try {
			datas = (ArrayList<UserData>) getDatasFromFilePath(
					root_SDK_PATH.getPath() + USER_DATA_PATH, UserData.class,
					context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * Returns the value under name, or the given default when the key is missing; for example,
	 * with a file holding {"a":"1"}, asking for "b" with default "x" gives "x". If storage is
	 * unavailable or the file is missing, empty or not JSON, it returns null rather than the
	 * default.
	 */
	public static String getLocalConfigData(String ConfigPath, String name,
			String value) {
		String re_value = null;
		if (FileUtilEx.isSDCardAvailable() && FileUtilEx.isExist(ConfigPath)) {
			byte[] file_buff = FileUtilEx.getFileData(ConfigPath);
			if (file_buff != null && file_buff.length > 0) {
				unEncrypt(file_buff);
				String messageObj_String = new String(file_buff);
				if (!TextUtils.isEmpty(messageObj_String)) {
					JSONObject json = null;
					try {
						json = new JSONObject(messageObj_String);
						re_value = json.optString(name, value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return re_value;
	}

	/**
	 * A read-modify-write of one key that keeps the other keys in the file; an empty name or value
	 * does nothing.
	 */
	public static void saveLocalConfigData(String ConfigPath, String name,
			String value) {
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
			return;
		}
		if (!FileUtilEx.isSDCardAvailable()) {
			return;
		}
		if (!FileUtilEx.isExist(ConfigPath)) {
			FileUtilEx.createFile(ConfigPath, 1);
		}
		if (FileUtilEx.isExist(ConfigPath)) {
			byte[] file_buff = FileUtilEx.getFileData(ConfigPath);
			if (file_buff != null && file_buff.length > 0) {
				unEncrypt(file_buff);
				String messageObj_String = new String(file_buff);
				JSONObject json = null;
				try {
					// If the existing content does not parse as JSON, the exception is swallowed
					// and the file is left unchanged.
					json = new JSONObject(messageObj_String);
					json.put(name, value);
					byte[] _json = json.toString().getBytes();
					encrypt(_json);
					FileUtilEx.rewriteData(ConfigPath, _json);
				} catch (Exception e) {
				}
			} else {
				// A new or empty file gets a fresh object holding only this key.
				try {
					JSONObject json = new JSONObject();
					json.put(name, value);
					byte[] _json = json.toString().getBytes();
					encrypt(_json);
					FileUtilEx.rewriteData(ConfigPath, _json);

				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Reads "userDataFilePath" from the config file under the SDK root; getString throws when the
	 * key is absent, which is caught, so the result is null in that case.
	 */
	public static String getLatestUserDataFilePath() {
		String re_value = null;
		if (FileUtilEx.isSDCardAvailable() && root_SDK_PATH != null
				&& FileUtilEx.isExist(root_SDK_PATH.getPath() + CONFIG_FILE)) {
			byte[] file_buff = FileUtilEx.getFileData(root_SDK_PATH.getPath()
					+ CONFIG_FILE);
			if (file_buff != null && file_buff.length > 0) {
				unEncrypt(file_buff);
				String messageObj_String = new String(file_buff);
				if (!TextUtils.isEmpty(messageObj_String)) {
					try {
						JSONObject json = new JSONObject(messageObj_String);
						re_value = json.getString("userDataFilePath");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return re_value;
	}

	/**
	 * Replaces the whole config file with an object holding only this key, so any other keys in
	 * CONFIG_FILE are dropped.
	 */
	public static void saveLatestUserDataFilePath(String userDataFilePath) {
		if (TextUtils.isEmpty(userDataFilePath))
			return;
		if (!FileUtilEx.isSDCardAvailable()) {
			return;
		}
		if (!FileUtilEx
				.isExist(root_SDK_PATH.getPath() + CONFIG_FILE)) {
			FileUtilEx.createFile(
					root_SDK_PATH.getPath() + CONFIG_FILE, 1);
		}
		JSONObject json = new JSONObject();
		try {
			json.put("userDataFilePath", userDataFilePath);
			byte[] _json = json.toString().getBytes();
			encrypt(_json);
			FileUtilEx.rewriteData(root_SDK_PATH.getPath()
					+ CONFIG_FILE, _json);
		} catch (Exception e) {
		}
	}

	// Placeholder XOR key; set the real key here.
	private static final byte[] encrypt_key = new byte[] { 0x01, 0x02, 0x03,
			0x04, 0x05, 0x06 };

	/**
	 * Masks the bytes in place by XORing byte i with key byte i % keySize; for example, with a
	 * 6-byte key, index 7 uses key byte 1. XOR applied twice restores the input, so this method
	 * and unEncrypt undo each other. Null or empty input is left as is.
	 */
	public static void encrypt(byte[] source) {
		if (source == null || source.length <= 0)
			return;

		int vSize = source.length;
		int keySize = encrypt_key.length;
		for (int i = 0; i < vSize; i++) {
			source[i] = (byte) (source[i] ^ encrypt_key[i % keySize]);
		}
	}

	/**
	 * Uses the same loop as encrypt, so running it on masked bytes restores the original bytes.
	 */
	public static void unEncrypt(byte[] source) {
		if (source == null || source.length <= 0)
			return;

		int vSize = source.length;
		int keySize = encrypt_key.length;
		for (int i = 0; i < vSize; i++) {
			source[i] = (byte) (source[i] ^ encrypt_key[i % keySize]);
		}
	}

	/**
	 * Gives the same result as the two-argument overload.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public static ArrayList<? extends BaseData> getDatasFromFilePath(
			String filePath, Class<? extends BaseData> cls, Context context) {
		ArrayList<BaseData> datas = new ArrayList<BaseData>();
		if (FileUtilEx.isSDCardAvailable()) {
			if (FileUtilEx.isExist(filePath)) {
				File[] files = FileUtilEx.listFiles(filePath);
				int len = files.length;
				// A bubble sort by lastModified in descending order, so the newest file comes
				// first; for example, times 5, 9, 7 become 9, 5, 7 and then 9, 7, 5 in the first
				// pass.
				for (int i = 0; i < len; i++) {
					for (int j = 0; j < len - i - 1; j++) {
						if (files[j].lastModified() < files[j + 1]
								.lastModified()) {
							File temp = files[j + 1];
							files[j + 1] = files[j];
							files[j] = temp;
						}
					}
				}
				for (int k = 0; k < len; k++) {
					byte[] data_buff = FileUtilEx.getFileData(files[k]
							.getAbsolutePath());
					if (data_buff != null && data_buff.length > 0) {
						unEncrypt(data_buff);
						String data_String = new String(data_buff);
						if (!TextUtils.isEmpty(data_String)) {
							// Each class must have a constructor taking the decoded String. Files
							// that fail to build are printed and skipped, so the list can be
							// shorter than the number of files.
							try {
								Constructor cons = cls
										.getDeclaredConstructor(String.class);
								Object object = cons.newInstance(data_String);
								BaseData data = cls.cast(object);
								datas.add(data);
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InstantiationException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return datas;
	}

	/**
	 * This overload reads and sorts files exactly as the one above does.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public static ArrayList<? extends BaseData> getDatasFromFilePath(
			String filePath, Class<? extends BaseData> cls) {
		ArrayList<BaseData> datas = new ArrayList<BaseData>();
		if (FileUtilEx.isSDCardAvailable()) {
			if (FileUtilEx.isExist(filePath)) {
				File[] files = FileUtilEx.listFiles(filePath);
				int len = files.length;
				for (int i = 0; i < len; i++) {
					for (int j = 0; j < len - i - 1; j++) {
						if (files[j].lastModified() < files[j + 1]
								.lastModified()) {
							File temp = files[j + 1];
							files[j + 1] = files[j];
							files[j] = temp;
						}
					}
				}
				for (int k = 0; k < len; k++) {
					byte[] data_buff = FileUtilEx.getFileData(files[k]
							.getAbsolutePath());
					if (data_buff != null && data_buff.length > 0) {
						unEncrypt(data_buff);
						String data_String = new String(data_buff);
						if (!TextUtils.isEmpty(data_String)) {
							try {
								Constructor cons = cls
										.getDeclaredConstructor(String.class);
								Object object = cons.newInstance(data_String);
								BaseData data = cls.cast(object);
								datas.add(data);
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InstantiationException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return datas;
	}

	/**
	 * Returns null when storage is unavailable, the file is missing or empty, or construction
	 * fails.
	 */
	@SuppressWarnings("unchecked")
	public static BaseData getDataFromFile(String fileName,
			Class<? extends BaseData> cls) {
		if (!FileUtilEx.isSDCardAvailable()) {
			return null;
		}
		if (!FileUtilEx.isExist(fileName)) {
			return null;
		}
		// Only direct subclasses of BaseData are accepted; a class two levels below BaseData is
		// refused even though it is a BaseData.
		if (!BaseData.class.equals(cls.getSuperclass()))
			return null;
		File configfile = new File(fileName);
		byte[] data_buff = FileUtilEx.getFileData(configfile.getAbsolutePath());
		if (data_buff == null || data_buff.length <= 0)
			return null;
		unEncrypt(data_buff);
		String data_String = new String(data_buff);
		if (!TextUtils.isEmpty(data_String)) {
			try {
				Constructor cons = cls.getDeclaredConstructor(String.class);
				Object object = cons.newInstance(data_String);
				return cls.cast(object);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the versionCode of the current activity's package, or 0 if any step throws, for
	 * example when there is no activity yet.
	 */
	public static int getAppversionCode() {

		int versionCode = 0;
		try {
			String pkName = WDSdk.getInstance().getActivity().getPackageName();
			String versionName = WDSdk.getInstance().getActivity()
					.getPackageManager().getPackageInfo(pkName, 0).versionName;
			versionCode = WDSdk.getInstance().getActivity()
					.getPackageManager().getPackageInfo(pkName, 0).versionCode;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Counts calendar days rather than elapsed time, because both ends are moved to midnight in
	 * the default time zone. For example, 23:50 to 00:10 the next day gives 1, and an end before
	 * the start gives a negative count.
	 */
	public static int getDayCount(long startTime, long endTime) {
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(new Date(startTime));
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(new Date(endTime));
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		// Rounded, as a day across a daylight-saving change has 23 or 25 hours.
		return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime()
				.getTime()) / (1000.0 * 60 * 60 * 24));
	}

	/**
	 * Formatting and then parsing at second precision drops the milliseconds; whole hours are then
	 * truncated toward zero, so 1 h 59 m 59 s gives 1. A parse failure leaves diff at 0.
	 */
	public static int getHourCount(long startTime, long endTime) {
		long diff = 0;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date(startTime);
			String startT = simpleDateFormat.format(date);
			Date date2 = new Date(endTime);
			String endT = simpleDateFormat.format(date2);
			Date begin = simpleDateFormat.parse(startT);
			Date end = simpleDateFormat.parse(endT);
			diff = end.getTime() - begin.getTime();
			 
		} catch (ParseException e) {
		  e.printStackTrace();
		}
		TSLogUtil.d("diff =  " + diff);
		return (int) (diff / (1000 * 60 * 60));
	}
	
	/**
	 * Returns whole elapsed minutes, truncated, so 89 seconds gives 1; the day and hour values are
	 * computed only for the log line.
	 */
	public static int getMinCount(long startTime, long endTime) {
		long diff = 0;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date(startTime);
			String startT = simpleDateFormat.format(date);
			Date date2 = new Date(endTime);
			String endT = simpleDateFormat.format(date2);
			Date begin = simpleDateFormat.parse(startT);
			Date end = simpleDateFormat.parse(endT);
			diff = end.getTime() - begin.getTime();
 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TSLogUtil.d("diff =  " + diff);
		// Only used for logging; the returned value is minutes.
		int days = (int) (diff / (1000 * 60 * 60 * 24));
        int hours = (int) (diff / (1000 * 60 * 60));
        int minutes = (int) (diff / (1000 * 60));

        
        TSLogUtil.d("" + days + "天 " + hours + "时 " + minutes + "分");
		return minutes;
	}
	
	/**
	 * Finds the unblocked host flagged as in use, marks it blocked with the current time, and
	 * moves the flag to the next free host after it. If it was the last host, the flag goes to the
	 * first host, provided that host is free and the type is not marked all-blocked. The list and
	 * TsProxyConfig are updated only when a new host is chosen.
	 */
	public static void setHostListData(Context context,int hostType){
		String hostListStr = SharePreferencesHelper.getInstance().getCommonPreferences(context, 
                Context.MODE_PRIVATE, "TSProxySdkData",
                "TSSdkURLList_HOSTType_" + hostType, "0");
		
        // "0" is the read default and means no list has been stored for this type.
        if(hostListStr.equals("0")){
        	TSLogUtil.d("TS url list is null ");
        	return ;
        }else{
        	List<TsHostUrl> urlList = null;
			try {
				Gson gson = new Gson();
				urlList = gson.fromJson(hostListStr,
						new TypeToken<List<TsHostUrl>>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
        	// A blocktime of "0" means not blocked; any other value is the millisecond time when
        	// the host was blocked.
        	long now = System.currentTimeMillis();
    		if(urlList != null && urlList.size() > 0){
    			for(int i = 0;i<urlList.size();i++){
    				if(urlList.get(i).getBlocktime().equals("0") && urlList.get(i).getUser_host() == true){
    					urlList.get(i).setUser_host(false);
    					urlList.get(i).setBlocktime(String.valueOf(now));
    					
    					//如果该地址的下一个地址无阻挡  应该保存最新状态
    					// Blocked hosts after this one are passed over for the first free one.
    					int next = i + 1;
    					// For example, with 4 hosts, the in-use host at 0 and hosts 1 and 2
    					// blocked, next moves 1, 2, 3 and stops at 3, the last index, which is
    					// then checked below.
    					while (next < urlList.size() - 1 && !urlList.get(next).getBlocktime().equals("0")) {
    						next++;
    					}
    					// next can only equal the size when the in-use host was the last one, so
    					// the else branch handles wrapping around to the first host.
    					if(next < urlList.size()){
    						if(urlList.get(next).getBlocktime().equals("0")){
    							urlList.get(next).setUser_host(true);
    							TsProxyConfig.setHost(hostType, urlList.get(next).getHostname());
    							
    							String jsonListStr="";
    							try {
    								Gson gson = new Gson();
    								jsonListStr = gson.toJson(urlList);
    							} catch (Exception e) {
    								e.printStackTrace();
    							}
    							SharePreferencesHelper.getInstance().setCommonPreferences(context,
    									Context.MODE_PRIVATE, "TSProxySdkData",
    									("TSSdkURLList_HOSTType_" + hostType), jsonListStr);
    							return;
    						}
    					}else{
    						boolean allHostsBlocked = false;
    						switch(hostType){
    						case HostUtil.LOGINHOST:
    							allHostsBlocked = allLoginHostsBlocked;
    							break;
    						case HostUtil.PAYHOST:
    							allHostsBlocked = allPayHostsBlocked;
    							break;
    						}
    						
    						// Once checkHostblock has found every host blocked, no fallback to the
    						// first host happens.
    						if(!allHostsBlocked){
    							//直接将第一个替换进来
        						if(urlList.get(0).getBlocktime().equals("0")){
        							urlList.get(i).setBlocktime(String.valueOf(now));
        							urlList.get(i).setUser_host(false);
        							urlList.get(0).setUser_host(true);
        							 
        							TsProxyConfig.setHost(hostType, urlList.get(0).getHostname());
        							
        							
        							 
        							String jsonListStr="";
    								try {
    									Gson gson = new Gson();
    									jsonListStr = gson.toJson(urlList);
    								} catch (Exception e) {
    									e.printStackTrace();
    								}
        							SharePreferencesHelper.getInstance().setCommonPreferences(context,
        									Context.MODE_PRIVATE, "TSProxySdkData",
        									("TSSdkURLList_HOSTType_" + hostType), jsonListStr);
     
        							 
        							return;
        						}
    						}
    					}
    					
    				}
    			}
    		}
        }
	}
	
	/**
	 * Parses the stored list into the per-type field, lifts blocks that are at least 30 minutes
	 * old, and saves the list. It then counts the hosts still free: none sets the all-blocked
	 * flag, and one or two trigger a request for more hosts. For example, 5 hosts with 3 still
	 * blocked leaves 2 free, so a request is made.
	 */
	public static void checkHostblock(final Context context,final int hostType){
		//判断其中是否有地址解除阻挡了
		List<TsHostUrl> newUrlList = null;
		String blockListStr = SharePreferencesHelper.getInstance().getCommonPreferences(context, 
                Context.MODE_PRIVATE, "TSProxySdkData",
                "TSSdkURLList_HOSTType_" + hostType, "");
		// An empty default means no list has been stored yet.
		if(TextUtils.isEmpty(blockListStr)){
			TSLogUtil.d("TS url list is null ");
			return ;
		}else{
			try {
				final Gson gson = new Gson();
				// Any other hostType, or a parse failure, leaves newUrlList null, so nothing below
				// runs.
				switch(hostType){
					case HostUtil.LOGINHOST:
						allLoginHostsBlocked = false;
						newLoginUrlList = gson.fromJson(blockListStr,
								new TypeToken<List<TsHostUrl>>() {
								}.getType());
						newUrlList = newLoginUrlList;
						break;
					case HostUtil.PAYHOST:
						allPayHostsBlocked = false;
						newPayUrlList = gson.fromJson(blockListStr,
								new TypeToken<List<TsHostUrl>>() {
								}.getType());
						newUrlList = newPayUrlList;
						break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			/*
			 * 判断阻挡时间
			 * 30 分钟
			 */
			int blockCount = 0;
			long now = System.currentTimeMillis(); 
			if(newUrlList != null && newUrlList.size() > 0){
				for(int i = 0;i < newUrlList.size();i++){
					if(!newUrlList.get(i).getBlocktime().equals("0")){
						// Each blocktime must be "0" or a numeric millisecond string, because
						// Long.valueOf is not guarded here.
						Long blocktime = Long.valueOf(newUrlList.get(i).getBlocktime());
						int blockedMinutes = getMinCount(blocktime, now);
						// For example, a host blocked at 10:00 is still blocked at 10:29:59, which
						// is 29 minutes, and is cleared from 10:30:00.
						if(blockedMinutes >= 30){
							newUrlList.get(i).setBlocktime("0");
						}else{
							blockCount++;  
						}
					}
				} 
				// Saved, so the hosts unblocked above stay unblocked.
				SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "TSProxySdkData",
						"TSSdkURLList_HOSTType_" + hostType, new Gson().toJson(newUrlList));
				// This is the number of hosts that are free after stale blocks are lifted.
				int lastone = newUrlList.size()-blockCount;
				if(lastone == 0){
					//都被阻挡了  无法获取地址
					switch(hostType){
						case HostUtil.LOGINHOST:
							allLoginHostsBlocked = true;
							break;
						case HostUtil.PAYHOST:
							allPayHostsBlocked = true;
							break;
					}
					return ;
				}else if(lastone <= 2){
					//未被阻挡的地址不多于2个,应该重新获取地址
					
					String isDown = SharePreferencesHelper.getInstance().getCommonPreferences(WDSdk.getInstance().getActivity(), 
			                Context.MODE_PRIVATE, "TSProxySdkData",
			                "TSSdkDownURLList_HOSTType_" + hostType, "1");
					// The default "1" allows a request. onFinishGetHost writes "0" after a
					// non-empty reply, and that stops further requests from here while the value
					// stays "0".
					if(isDown.equals("1")){
						TSHttpUtil.getHostUrl(hostType);
						switch(hostType){
							case HostUtil.LOGINHOST:
								// The callback passes the static field rather than the local list,
								// so it uses whatever list of that type was parsed most recently.
								TsProxyConfig.setLoginHostListener(new TSListener.onTsLoginHostListener(){
									@Override
									public void onFinished(int code, JSONObject jsObj){
										onFinishGetHost(context,hostType,newLoginUrlList,code,jsObj);
									}
								});
								break;
							case HostUtil.PAYHOST:
								TsProxyConfig.setPayHostListener(new TSListener.onTsPayHostListener(){
									@Override
									public void onFinished(int code, JSONObject jsObj){
										onFinishGetHost(context,hostType,newPayUrlList,code,jsObj);
									}
								});
								break;
						}
						
					}
					
					
				}
				
				
			}
		}
	}
	  

	/**
	 * Expects "data" to hold a JSON array of objects, each with a "hostname". Each host is
	 * appended as free and not in use, with no duplicate check. The list is then saved and the
	 * request flag is set to "0". A null reply or JSON error saves nothing, though hosts already
	 * appended stay in the in-memory list.
	 */
	private static void onFinishGetHost(Context context,int hostType,List<TsHostUrl> newUrlList,int code,JSONObject jsObj) {
		if (jsObj == null) return;
		try {
			String js_host_list = jsObj.getString("data");
			// An empty array saves nothing and leaves the request flag unchanged, so a later check
			// can ask again.
			if (!TextUtils.isEmpty(js_host_list)&& !js_host_list.equals("[]")) {
				JSONArray jsonArray = new JSONArray(js_host_list);
				String tempUrl = "";
				for (int i = 0; i < jsonArray.length(); i++) {
					tempUrl = jsonArray.getString(i);
					// org.json returns an object element as its JSON text, which is parsed again
					// here to read the hostname.
					tempUrl = new JSONObject(tempUrl).getString("hostname");
					
					TsHostUrl temp = new TsHostUrl();
					temp.setUser_host(false);
					temp.setBlocktime("0");
					temp.setHostname(tempUrl);
					newUrlList.add(temp);
			
				}
				String jsonListStr = "";
				try {
					Gson gson = new Gson();
					jsonListStr = gson.toJson(newUrlList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				TSLogUtil.d("checkHostblock getHostUrl list = " + jsonListStr);
				SharePreferencesHelper.getInstance().setCommonPreferences(context,
						Context.MODE_PRIVATE, "TSProxySdkData",
						("TSSdkDownURLList_HOSTType_" + hostType), "0");
				SharePreferencesHelper.getInstance().setCommonPreferences(context,
						Context.MODE_PRIVATE, "TSProxySdkData",
						("TSSdkURLList_HOSTType_" + hostType), jsonListStr);

			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
 
}
