/*
 * Utility helpers for an Android app. They convert between dip and pixels by screen density,
 * format doubles as rounded decimal strings, pad strings on the left, and turn a serializable
 * object into a Base64 string and back. They also show or hide the soft keyboard, lowercase an MD5
 * string, read the app's label, and measure a view. The methods share no state, and no call order
 * is required.
 */
package com.ts.proxy.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 常用的工具类
 */
public class CommonUtils {

    /**
     * @param context 上下文
     * @param dipValue dip
     * @return 像素
     */
    public static int dip2px(Context context, float dipValue){
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 10 dip at density 2.75 gives 27.5 + 0.5, cast to 28.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5f);
    }

    /**
     * @param context 应用
     * @param pxValue 像素
     * @return dip
     */
    public static int px2dip(Context context,float pxValue){
        // This uses the same round-half-up cast. For example, 100 px at density 3 gives 33.33 +
        // 0.5, cast to 33.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


	/**
	 * 将double四舍五入格式化为保留precise位小数的字符串
	 */
	public static String doubleFormat(double d, int precise) {
		String str = "";
		// The sign is split off so that rounding and digit extraction work on the magnitude only,
		// and "-" is put back as a prefix.
		if (d < 0) {
			str = "-";
			d = -d;
		}
		String s;
		// With no decimals, the magnitude is rounded half up and truncated to a long. For example,
		// -2.5 gives "-3".
		if (precise == 0) {
			if (str.equals("-")) {
				s = "-" + Long.toString((long) (d + .5));
			} else {
				s = Long.toString((long) (d + .5));
			}
		} else {
			// p is 10 to the power of precise, so 2 decimals scale by 100.
			int p = (int) power(10, precise);
			// Adding half of the last unit before truncating rounds half up. For example, -3.14159
			// with precise 2 gives t = (3.14159 + 0.005) * 100 = 314.659, truncated to 314. The
			// integer part is then 3 and the fraction 14, giving "-3.14".
			long t = (long) ((d + .5 / p) * p);
			// A zero integer part still prints "0". For example, 0.5 with precise 2 gives t = 50,
			// so the result is "0.50".
			if (t / p == 0) {
				str = str + "0";
			} else {
				str = str + Long.toString(t / p);
			}
			// Left-padding keeps leading zeros in the fraction. For example, t = 305 with p = 100
			// gives "05", not "5".
			s = str + "." + paddingZeroLeft(Long.toString(Math.abs(t) % p), precise);
		}
		return s;
	}

	/**
	 * @param s
	 *            字符串，原始的
	 * @param len
	 *            长度
	 * @return 填充字符串
	 */
	public static String paddingZeroLeft(String s, int len) {
		return paddingLeft(s, len, "0");
	}

	public static String paddingLeft(String s, int len, String ch) {
		String temp = s;
		// Strings already at least len long come back unchanged. For example, ("7", 3, "0") gives
		// "007".
		while (temp.length() < len) {
			temp = ch + temp;
		}
		return temp;
	}

	public static float power(float x, int power) {
		float result = 1;
		// This multiplies by x power times, so any power of 0 or below returns 1.
		for (int left = power; left > 0; left--) {
			result *= x;
		}
		return result;
	}
	
    /**
     * 将List转换为String
     * 
     * @param obj
     * @return 字符串转换列表
     * @throws IOException
     */
    public static String objectToBase64(Object obj) throws IOException {
        // 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节。
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 然后将得到的字符数据装载到ObjectOutputStream
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        // writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
        objectOutputStream.writeObject(obj);
        // 最后，用Base64.encode将字节文件转换成Base64编码保存在String中
        String base64 = new String(android.util.Base64.encode(byteArrayOutputStream.toByteArray(), android.util.Base64.DEFAULT));
        // 关闭objectOutputStream
        objectOutputStream.close();
        return base64;
    }
    /**
     * 将String转换为List
     * 
     * @param base64
     * @return 字符串转换为List
     * @throws StreamCorruptedException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object base64ToObject(String base64) throws StreamCorruptedException, IOException, ClassNotFoundException {
        // 需要反序列化字符串，先用base64将它解码，然后进行反序列化
        byte[] bytes = android.util.Base64.decode(base64.getBytes(), android.util.Base64.DEFAULT);
        // Decodes with Base64.DEFAULT, the same flag objectToBase64 encodes with, so its output
        // round-trips here.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        // readObject restores a single object and throws ClassNotFoundException if its class
        // cannot be loaded in this process.
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        Object obj = objectInputStream.readObject();
        objectInputStream.close();
        return obj;
    }

    /**
     * 输入法，弹出来和去除
     *
     * @param context 上下文
     */
    public static void toggleInput(Context context){
        // 强制显示或者关闭系统键盘
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is showing.
        inputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * @param context 上下文
     */
    public static void hideInput(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the given view selects which window's input to hide.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * 计算小写的md5字符串
     *
     * @param str 字符串
     * @return md5字符串
     */
    public static String getMd5Str(String str) {
        // This delegates the hashing to StringUtil.MD5 and only lowercases its result.
        return com.ts.proxy.framework.utils.StringUtil.MD5(str).toLowerCase();
    }

    /***
     * 获取当前应用程序的名字
     *
     * @param act 应用
     * @return 应用程序名字
     */
    public static String getAppname(Activity act){
        String packageName = act.getPackageName();
        PackageManager pm = act.getPackageManager();

        // Any lookup failure is caught and printed, so callers get null instead of an exception.
        String appname = null;
        try {
            // 获取到当前应用的 application 对象的一些信息
            appname = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return appname;
    }

    /**
     * 让View自动测量自己的宽高
     *
     * @param view 要测量的View
     */
    public static void measureWidthAndHeight(View view){
        // An UNSPECIFIED spec with size 0 lets the view take whatever size it wants. Afterwards,
        // getMeasuredWidth and getMeasuredHeight hold that size, even before layout.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }
}
