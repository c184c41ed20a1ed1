/*
 * Resolves resource ids by type and name at runtime and loads PNG images from a "tsgame/resource"
 * folder on external storage. Ids are resolved either through Resources.getIdentifier in the app's
 * package or by reflection over the nested classes of that package's R class. Unknown names give
 * 0, or null for arrays, except in getStringFromResource, whose getString call receives the 0.
 * Image loaders return null when storage is not mounted or the file is absent. The class also
 * keeps a static Activity reference through setMainActivity and getMainActivity.
 */
package com.ts.util.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 该类用于按名称获取资源ID，以及读取下载资源目录下的图片
 */
public final class ResourcesUtil {
	/**
	 * These are the resource type names that getIdentifier expects and that match the simple names
	 * of R's nested classes.
	 */
	public static final String COLOR = "color";
	public static final String DRAWABLE = "drawable";
	public static final String ANIM = "anim";
	public static final String LAYOUT = "layout";
	public static final String ID = "id";
	public static final String STYLE = "style";
	public static final String STRING = "string";
	public static final String DIMEN = "dimen";
	public static final String ATTR = "attr";
	public static final String STYLEABLE = "styleable";
	public static final String RAW = "raw";
	/**
	 * Static, so the stored activity lives until replaced. No method here clears it.
	 */
	private static Activity activity;


	/**
	 * Finds the R nested class whose name after '$' equals className, then reads the static int
	 * field called name. Any exception is printed and 0 returned: a missing R class in the package
	 * from getPackageName, a missing field, or a class name with no '$'.
	 */
	public static int getIdByName(Context context, String className, String name) {
		String packageName = context.getPackageName(); //获取当前应用包名
		Class<?> r = null;
		int id = 0;
		try {
			r = Class.forName(packageName + ".R");
			Class<?>[] classes = r.getClasses();
			Class<?> desiredClass = null;
			for (int i = 0; i < classes.length; i++) {
				// Example: "com.app.R$layout" splits into ["com.app.R", "layout"], so className
				// "layout" matches.
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desiredClass = classes[i];
					break;
				}
			}
			if (desiredClass != null) {
				// The argument to getInt is ignored for a static field.
				id = desiredClass.getField(name).getInt(desiredClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 通过名字获取资源id
	 *
	 * @param resourcesName
	 *            名字
	 * @return id 获取不到是0
	 */
	private static int getResourcesIdByName(Context context,
			String resourcesType, String resourcesName) {
		// getIdentifier returns 0 when no resource of that type and name exists in the package.
		// That 0 is logged and returned unchanged.
		Resources resources = context.getResources();
		int iret = resources.getIdentifier(resourcesName, resourcesType,
				context.getPackageName());

		if (iret == 0) {
			String msg = resourcesName + "资源文件读取不到！";
			TSLogUtil.e(msg);
		}
		return iret;
	}

	/**
	 * 通过名字获取一个ID数组
	 *
	 * @param resourcesName
	 * @return 获取不到是null
	 */
	private static int[] getResourceIDsByName(Context context,
			String resourcesType, String resourcesName) {
		// Stays null when the type class or field is absent. Exceptions in this method are
		// swallowed without logging.
		int[] iret = null;
		try {
			String packageName = context.getPackageName();
			StringBuilder sb = new StringBuilder();
			sb.append(packageName);
			sb.append(".R");
			String clazzStr = sb.toString();
			Class<?> clazz = Class.forName(clazzStr);
			Class<?>[] classes = clazz.getClasses();
			Class<?> desiredClass = null;
			for (int i = 0; i < classes.length; i++) {
				String[] temp = classes[i].getName().split("\\$");
				// Skips nested class names that contain no '$', so indexing temp[1] cannot fail.
				if (temp.length >= 2) {
					if (temp[1].equals(resourcesType)) {
						desiredClass = classes[i];
						break;
					}
				}
			}
			if (desiredClass != null) {
				// Styleable arrays are int[] fields, which getIdentifier cannot return, so they
				// are read reflectively. The get argument is ignored for a static field.
				iret = (int[]) desiredClass.getField(resourcesName).get(
						resourcesName);
			}
		} catch (Exception e) {
		}
		return iret;
	}

	/**
	 * 通过名字获取anim资源id
	 *
	 * @param resourcesName
	 *            anim名字
	 * @return id
	 */
	public static int getAnimId(Context context, String resourcesName) {
		return getResourcesIdByName(context, ANIM, resourcesName);
	}

	/**
	 * 通过名字获取drawable资源id
	 *
	 * @param drawableName
	 *            Drawable名字
	 * @return id
	 */
	public static int getDrawableId(Context context, String drawableName) {
		return getResourcesIdByName(context, DRAWABLE, drawableName);
	}

	/**
	 * 通过名字获取layout资源id
	 *
	 * @param layoutName
	 *            layout名字
	 * @return id
	 */
	public static int getLayoutId(Context context, String layoutName) {
		return getResourcesIdByName(context, LAYOUT, layoutName);
	}

	public static int getViewID(Context context, String viewidstring) {
		return getResourcesIdByName(context, ID, viewidstring);
	}

	public static int getColorId(Context context, String colorstring) {
		return getResourcesIdByName(context, COLOR, colorstring);
	}

	public static int getDimenId(Context context, String dimenstring) {
		return getResourcesIdByName(context, DIMEN, dimenstring);
	}

	public static int getStringId(Context context, String stringName) {
		return getResourcesIdByName(context, STRING, stringName);
	}

	public static int getAttrId(Context context, String attrName) {
		return getResourcesIdByName(context, ATTR, attrName);
	}

	public static String getStringFromResource(Context context, String stringName) {
		int id = getResourcesIdByName(context, STRING, stringName);
		// For an unknown name the id is 0, and getString throws Resources.NotFoundException
		// instead of returning null.
		return context.getResources().getString(id);
	}

	/**
	 * 获取styleable
	 *
	 * @param context
	 * @param styleableName
	 * @return
	 */
	public static int getStyleable(Context context, String styleableName) {
		// A styleable index is an int field of R.styleable, not a resource id, so it is read by
		// reflection, as getResourceIDsByName reads the arrays.
		try {
			// getInt(null) reads the static field directly from the R$styleable class.
			return Class.forName(context.getPackageName() + ".R$" + STYLEABLE).getField(styleableName).getInt(null);
		} catch (Exception e) {
			TSLogUtil.e(styleableName + "资源文件读取不到！");
			return 0;
		}
	}
	
	/**
	 * 获取raw
	 *
	 * @param context
	 * @param resName
	 * @return
	 */
	public static int getRaw(Context context, String resName) {
		return getResourcesIdByName(context, RAW, resName);
	}

	public static int[] getStyleableArray(Context context, String styleableName) {
		return getResourceIDsByName(context, STYLEABLE, styleableName);
	}

	public static int getStyleId(Context context, String styleName) {
		return getResourcesIdByName(context, STYLE, styleName);
	}

	/**
	 * 根据资源名取得下载资源目录下对应的Drawable实例
	 *
	 * @param context
	 * @param name
	 * @return
	 */
	public static Drawable getDrawable(Context context, String name) {
		// Looks for "tssdk_<name>.png" and treats it as 160 dpi art, so it is scaled by
		// densityDpi/160. For example, a 100px image decodes at 300px on a 480 dpi screen.
		Bitmap bit = getBitmap(context, name, DisplayMetrics.DENSITY_DEFAULT);
		return bit != null ? new BitmapDrawable(bit) : null;
	}

	/**
	 * 根据名字取得相应的NinePatchDrawable实例
	 *
	 * @param ctxt
	 * @param name
	 * @return
	 */
	public static NinePatchDrawable getNinePatchDrawable(Context ctxt,
			String name) {
		// Uses the unprefixed "<name>.png" path with no density options, so the bitmap is not
		// scaled.
		Bitmap bit = getBitmap(name);
		if (bit != null) {
			byte[] chunk = bit.getNinePatchChunk();
			return new NinePatchDrawable(ctxt.getResources(), bit, chunk,
					new Rect(), null);
		}
		return null;
	}

	/**
	 * 获取下载资源目录下的NinePatch图片资源
	 * @param context   		上下文环境
	 * @param name			NinePatch图片名
	 * @param inDensity		原图资源DPI
	 * @return
	 */
    public static NinePatchDrawable getNinePatchDrawable(Context context, String name, int inDensity){
        // inDensity is normalised first, so an unsupported density falls back to 160.
        Bitmap bit = getBitmap(context, name, ResourcesUtil.filterDensity(inDensity));
        if(bit != null){
            byte[] chunk = bit.getNinePatchChunk();
            return new NinePatchDrawable(context.getResources(), bit, chunk, new Rect(), null);
        }
        return null;
    }


    /**
     * Keeps 120, 160, 213, 240, 320 and 480 as they are. Any other value, for example 420 or 640,
     * becomes DENSITY_DEFAULT (160).
     */
    private static int filterDensity(int density){
    	switch (density) {
		case DisplayMetrics.DENSITY_LOW:
		case DisplayMetrics.DENSITY_MEDIUM:
		case DisplayMetrics.DENSITY_TV	: 
		case DisplayMetrics.DENSITY_HIGH:
		case DisplayMetrics.DENSITY_XHIGH:
		case DisplayMetrics.DENSITY_XXHIGH:
			return density;
		default:
			break;
		}
    	return DisplayMetrics.DENSITY_DEFAULT;
    }
	
	/**
	 * 获取下载资源目录下的Bitmap
	 * @param context		上下文执行环境
	 * @param name			图片名称
	 * @param inDensity		原图资源DPI
	 * @return
	 */
	public static Bitmap getBitmap(Context context, String name, int inDensity) {
		Bitmap bitResult = null;
        // Without mounted external storage the method returns null without checking for the file.
        String sdcardState = Environment.getExternalStorageState();
        if(sdcardState.equals(Environment.MEDIA_MOUNTED)){
            StringBuilder filePath = new StringBuilder();
            String sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The path is "<external root>/tsgame/resource/tssdk_<name>.png".
            filePath.append(sdcardRoot).append(File.separator)
			.append("tsgame").append(File.separator)
			.append("resource").append(File.separator)
            .append("tssdk_").append(name).append(".png");
            File file = new File(filePath.toString());
            if (file.exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();  
                // With inDensity and inTargetDensity both set, BitmapFactory scales the bitmap
                // from the source density to the screen's density.
                opts.inDensity = inDensity;
                opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
             	// decodeFile returns null if the file cannot be decoded, and that null is passed
             	// through.
             	bitResult = BitmapFactory.decodeFile( filePath.toString(), opts);
            }
        }
		return bitResult;
	}

	/**
	 * 下载资源目录下取得相应的Drawable实例
	 * @param name
	 * @return
	 */
	public static Drawable getDrawable(String name) {
		// Uses the unprefixed file name and applies no density scaling.
		Bitmap bit = getBitmap(name);
		return bit != null ? new BitmapDrawable(bit) : null;
	}

	/**
	 * 下载目录下取得相应的bitmap对象
	 * @param name
	 * @return
	 */
	public static Bitmap getBitmap(String name) {
		Bitmap bitResult = null;
        String sdcardState = Environment.getExternalStorageState();
        if(sdcardState.equals(Environment.MEDIA_MOUNTED)){
            StringBuilder filePath = new StringBuilder();
            String sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            filePath.append(sdcardRoot).append(File.separator)
			.append("tsgame").append(File.separator)
			.append("resource").append(File.separator)
            .append(name).append(".png");

            File file = new File(filePath.toString());
            if (file.exists()) {
                bitResult = BitmapFactory.decodeFile( filePath.toString());
            }
        }
		return bitResult;
	}

	/**
	 * Callers set this once so other code can fetch it with getMainActivity, which returns null
	 * until then.
	 */
	public static void setMainActivity(Activity act){
		activity = act ;
	}

	public static Activity getMainActivity(){
		return activity ;
	}
}
