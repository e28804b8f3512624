/*
 * Static helpers for the UI: unit and screen metrics, resource lookup by name, toasts and compound
 * drawables, version and ROM detection, a service URL request, a directory creator and two
 * short-lived in-memory caches. cachedValue and adminCache entries expire 180 seconds after they
 * are written. The time is measured with System.nanoTime, so the caches live only in this process
 * and ignore wall-clock changes. adminCache keys each entry as gw_<id>_admin, and getAdminPassword
 * and getAdminInfo read it back.
 */
package com.zendafen.shapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.app.toast.ToastCompat;
import com.zendafen.shapp.R;
import com.zendafen.shapp.base.UIApplication;
import com.tormetix.rnadk.AdkBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

	private static String TAG = "AppUtil";
	/**
	 * Deadline in nanoTime units, set by setCachedValue.
	 */
	private static long cacheExpireTime;
	private static String cachedValue;
	/**
	 * Maps gw_<gatewayId>_admin to an object holding sn, expitedTime and credentials; it is null
	 * until the first cache call.
	 */
	public static JSONObject adminCache;


	public static int dpToPx(final Context context, final float dp) {
		// Adding 0.5 rounds to the nearest value before truncation: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}


	
	
	public static String getCachedValue() {
		// Expiry is checked lazily on each read, and the value is cleared once the deadline set
		// 180 s after setCachedValue has passed.
		if(System.nanoTime() > cacheExpireTime) {
			cachedValue = null;
		}
		return cachedValue;
	}

	public static String getStringByName(Context context,String sname){
		// A name that is not made only of ASCII letters, such as one with digits or spaces, comes
		// back unchanged; sname must be non-null here because matches is called on it.
		if(!AppUtil.isAlphabetic(sname))return sname;
		if(sname == null || sname.equals("")) {
			return "-";
		}
		// The name is lower-cased to match an int field of R.string; a missing
		// field returns the name itself.
		String temp = sname.toLowerCase(Locale.US);
		R.string stringRes = new R.string();
		int fieldInt=0;
		try {
			// Reads a static int field on R.string, so "Online" looks for the field online; for a
			// static field the instance passed to get is ignored.
			fieldInt = (Integer) R.string.class.getField(temp).get(stringRes);//反射获取字段,返回数值
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
			return sname;
		}catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			return sname;
		}catch (IllegalAccessException e1) {
			e1.printStackTrace();
			return sname;
		}
		if (fieldInt != 0) {
			Resources resource = context.getResources();
			String name = resource.getString(fieldInt);
			return name;
		}
		
		return sname;
	}

	
	public static int getStatusBarHeight(Context context) {  
        int result = 0;  
        // Looks up the framework dimen and returns 0 when no resource id is found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");  
        if (resourceId > 0) {  
            result = context.getResources().getDimensionPixelSize(resourceId);
        }  
        return result;  
    }
	
	public static String formatDate(String dateFormat, long timeInMill) {
        // A new formatter is made on each call with the default locale, and an invalid pattern
        // makes the constructor throw IllegalArgumentException.
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        return df.format(new Date(timeInMill));
    }

	/**
	 * 显示提示信息
	 */
	public static void showToast(Context context, String msg, int duration) {
		// A null context or an empty message shows nothing; the toast is built on the application
		// context rather than on the caller's.
		if(context != null && !TextUtils.isEmpty(msg)) {
            ToastCompat toast = ToastCompat.makeText(context.getApplicationContext(), msg, duration);
			toast.show();
		}
	}


	public static void setLeftDrawable(Drawable drawable,TextView titleTv) {
		// The bounds must be set before setCompoundDrawables, and the drawable's own minimum size
		// is used for them.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleTv.setCompoundDrawables(drawable, null, null, null);
	}


	public static void setTopDrawable(Drawable drawable,TextView tv) {
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, drawable, null, null);
	}

	public static void setRightDrawable(Drawable drawable,View v) {
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		// A view that is not a TextView gets its drawable bounds set but no drawable.
		if(v instanceof TextView){
			((TextView) v).setCompoundDrawables(null, null, drawable, null);
		}else if(v instanceof Button){
			((Button) v).setCompoundDrawables(null, null, drawable, null);
		}

	}



	public static void cacheAdminPassword(String gatewayId,String adminPwd) {
		// The preferences are initialized here, but the entry itself lives only in memory.
		PreferenceUtil.init(UIApplication.appContext);
		try {
			if(adminCache == null) {
				adminCache = new JSONObject();
			}
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sn", gatewayId);
			// The deadline is now plus 180,000,000,000 ns, which is 180 seconds on the nanoTime
			// clock; the key spelling expitedTime must match the readers.
			jsonObj.put("expitedTime", System.nanoTime() + 180000000000L);
			jsonObj.put("adminPwd", adminPwd);
			// An existing entry for the same gateway is replaced, so a later call restarts the 180
			// s window.
			adminCache.put("gw_" + gatewayId + "_admin", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void cacheAdminInfo(String gatewayId, String admin, String adminPwd) {
		PreferenceUtil.init(UIApplication.appContext);
		try {
			if(adminCache == null) {
				adminCache = new JSONObject();
			}
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sn", gatewayId);
			jsonObj.put("expitedTime", System.nanoTime() + 180000000000L);
			jsonObj.put("admin", admin);
			jsonObj.put("adminPwd", adminPwd);
			// This uses the same key as cacheAdminPassword, so whichever of the two runs last
			// decides whether admin is present.
			adminCache.put("gw_" + gatewayId + "_admin", jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static boolean isFlagSet(int index, int flags) {
		// index is 1-based: index 3 gives mask 1 << 2 = 4, and flags 5 (binary 101) passes because
		// 5 & 4 == 4; a zero or negative index always gives false.
		if(index <= 0) {
			return false;
		}
		int flagSetValue = 1 << (index - 1);
		if((flags & flagSetValue) == flagSetValue) {
			return true;
		} else {
			return false;
		}
	}

	public static void setCachedValue(String value) {
		cachedValue = value;
		// Each call restarts the 180 s window.
		cacheExpireTime = System.nanoTime() + 180000000000L;
	}


	public static boolean isAlphabetic(String word){
		
		// True only for one or more ASCII letters, so the empty string fails.
		if(word.matches("^[a-zA-Z]+$")){
			return true;
		}else{
			return false;
		}
		
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕高度
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取屏幕密度
	 * @param context
	 * @return
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}


	@SuppressLint("NewApi")
	public static boolean hasNavigationBar(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// 小于 17 的，既没有菜单键也没有返回键时认为存在虚拟按键
			boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			if (!hasMenuKey && !hasBackKey) {
				return true;
			} else {
				return false;
			}
		} else {
			// 大于等于 17 ，比较实际屏幕高度与可用高度，确定虚拟按键是否显示
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();
			Point realSize = new Point();
			// getSize leaves out the area taken by system decorations and getRealSize does not, so
			// a visible navigation bar makes the heights differ, as with 2160 against 2034.
			display.getSize(size);
			display.getRealSize(realSize);
			return realSize.y != size.y;
		}
	}

	/**
	 * 获取底部虚拟按键高度（减去状态栏高度）
	 */
	@SuppressLint("NewApi")
	public static int getNavigationBarHeight(Activity activity) {
		if (!AppUtil.hasNavigationBar(activity)) {
			return 0;
		}
		Resources resources = activity.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int height = resources.getDimensionPixelSize(resourceId);

		// The status bar height is subtracted, so a 48 px bar with a 24 px status bar yields 24.
		height -= getStatusBarHeight(activity);

		return height;
	}

	/**
	 * 是否横屏
	 * @param context
	 * @return
	 */

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 获取drawable资源id
	 */

	public static int getDrawableResId(Context context, String drawableName) {
		Resources resources = context.getResources();
		// A null name returns 0, the same value getIdentifier gives when the name is not found
		// among this package's drawables.
		if (drawableName == null) {
			return 0;
		}
		int d = resources.getIdentifier(drawableName, "drawable", context.getPackageName());
		return d;
	}


	public static int getVersionCode(Context context) {
		// A null context and a package that cannot be found both give 0.
		if (context == null) {
			return 0;
		}
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "GetVersionCode error:", e);
		}
		return 0;
	}

	public static String getVersionName(Context context) {
		// A null context and a package that cannot be found both give null.
		if (context == null) {
			return null;
		}
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "GetVersionName error:", e);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static String getSystemProperty(String propName, String defValue) {
		String value = defValue;
		try {
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			value = (String) (get.invoke(c, propName, defValue));
		} catch (Exception e) {
			return defValue;
		}
		return value;
	}

	public static String getRomType() {
		try {
			Properties properties = new Properties();
			// Reads build.prop from the system root directory, and an IOException while opening or
			// reading it returns "default".
			properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));

			String brand;
			// The checks run in order: any of the first three keys picks one brand, any of the
			// next three another, then the display id, and the first match wins.
			if (properties.getProperty("ro.miui.ui.version.code", null) != null
					|| properties.getProperty("ro.miui.ui.version.name", null) != null
					|| properties.getProperty("ro.miui.internal.storage", null) != null) {
				brand = "sys_miui";
			} else if (properties.getProperty("ro.build.hw_emui_api_level", null) != null
					|| properties.getProperty("ro.build.version.emui", null) != null
					|| properties.getProperty("ro.confg.hw_systemversion", null) != null) {
				brand = "sys_emui";
			} else if (getBuildDisplayId().toLowerCase().contains("flyme")) {
				brand = "sys_flyme";
			} else {
				brand = "default";
			}
			return brand.toLowerCase();
		} catch (IOException e) {
			e.printStackTrace();
			return "default";
		}
	}

	public static String getBuildDisplayId() {
		return getSystemProperty("ro.build.display.id", "");
	}

	public static String fetchServeUrl(String serveType) {
		try {
			JSONObject jsonObj = new JSONObject();
			// The request body is {"method":"user.GetServeUrl","params":{"serveType":serveType}}.
			jsonObj.put("method", "user.GetServeUrl");

			JSONObject paramObj = new JSONObject();
			paramObj.put("serveType", serveType);
			jsonObj.put("params", paramObj);
			// A null reply returns null; a reply that is not JSON throws JSONException, which is
			// caught below and also gives null.
			String result = AdkBridge.sendServiceRequest(jsonObj.toString());
			if(result == null) {
				return null;
			}
			jsonObj = new JSONObject(result);
			// optInt yields 0 when code is missing, so such a reply counts as success; any nonzero
			// code returns null.
			int ec = jsonObj.optInt("code");
			if(ec == 0) {
				Object valObj = jsonObj.opt("data");
				// When data is absent, opt returns null and null is returned.
				return valObj == null ? null : valObj.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String getAdminPassword(String sn) {
		if(adminCache == null) {
			return null;
		}
		JSONObject jsonObj = adminCache.optJSONObject("gw_" + sn + "_admin");
		if(jsonObj != null) {
			long t = System.nanoTime();
			// On expiry the preference adminPwd_<sn> is removed but the in-memory entry stays; it
			// keeps returning null because its deadline stays in the past.
			if(t > jsonObj.optLong("expitedTime")) {
				PreferenceUtil.removeKey("adminPwd_" + sn);
				return null;
			}
			return jsonObj.optString("adminPwd");
		} else {
			return null;
		}
	}

	public static JSONObject getAdminInfo(String sn) {
		if(adminCache == null) {
			return null;
		}
		JSONObject jsonObj = adminCache.optJSONObject("gw_" + sn + "_admin");
		if(jsonObj != null) {
			long t = System.nanoTime();
			if(t > jsonObj.optLong("expitedTime")) {
				return null;
			}
			// Returns the stored object itself, so the caller reads the same entry that the cache
			// holds.
			return jsonObj;
		} else {
			return null;
		}
	}

	public static String getPhotoPath(String deviceId) {
		File cacheDir = Environment.getExternalStorageDirectory();
		// The path is a fixed folder under external storage plus <deviceId>.jpg, and
		// createDirectories builds the folders leading to it.
		String filePath = cacheDir.getPath() + "/anelife/" + deviceId + ".jpg";
		AppUtil.createDirectories(null, filePath);
		return filePath;
	}

	/**
	 * Creates one directory per '/'-separated segment and recurses with the rest of the path,
	 * using the directory just made as parent. For "/a/b/c.jpg" with dir null, the leading slash
	 * is dropped, "a" is made from the bare name and then "b" under it. The last call gets
	 * "c.jpg", finds no slash and returns false, so the final segment never becomes a directory.
	 */
	public static boolean createDirectories(File dir, String path) {
		String subPathName = null;

		int idx = path.indexOf("/");
		if (idx == -1) {
			return false;
		} else if (idx == 0) {
			// A leading slash is stripped once so that the first segment is not empty.
			path = path.substring(idx + 1, path.length());
			idx = path.indexOf("/");
		}

		subPathName = path.substring(0, idx);
		File file = null;
		if (dir == null) {
			file = new File(subPathName);
		} else {
			file = new File(dir.getPath() + "/" + subPathName);
		}

		// Returns false only when this level's directory is missing and mkdir fails; a directory
		// that already exists counts as success.
		if (!file.exists() && !file.mkdir()) {
			return false;
		}

		// A trailing slash ends the recursion, because for "a/" idx is the last index; this level
		// returns true whatever the deeper levels report.
		if (idx < path.length() - 1) {
			createDirectories(file, path.substring(idx + 1, path.length()));
		}

		return true;
	}

}
