/*
 * Static bridge between the hosting CoreActivity and the native library. setCoreActivity must run
 * first. init then loads the library named in the manifest meta-data, hands native code the APK
 * path and the location of the data.mgx asset, and caches package, version and path values. Native
 * code reads those values by command number through sfj and ifj. Lifecycle calls set the
 * visibility flag and notify registered listeners, and edit-dialog results go back to native code
 * on the GL thread.
 */
package sg;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class CoreHelper {

	/**
	 * Set by setCoreActivity. init, runOnGLThread, restartApp and onNativeSideReady use it without
	 * a null check, so it must be set before any of them runs.
	 */
	private static CoreActivity activity;

	// persistence
	public native static String getPersistenceParam(String key);

	/**
	 * init assigns the activity itself as this listener, so the activity implements it and
	 * receives the dialog and GL-thread calls below.
	 */
	public interface CoreHelperListener {
		public void showDialog(String title, String message);

		public void showEditTextDialog(String title, String message,
				int inputMode, int inputFlag, int returnType, int maxLength);

		public void showYesNoDialog(String title, String message,
				String lang_yes, String lang_no);

		public void runOnGLThread(Runnable r);
	}

	/**
	 * Null until init has loaded the native library, and showDialog, showEditTextDialog and
	 * setEditTextDialogResult all need it.
	 */
	private static CoreHelperListener coreHelperListener;

	public interface ActivityListener {
		public void onResume();

		public void onPause();

		public void onNativeSideReady();
	}

	/**
	 * The insertion-ordered set keeps one entry when the same listener is added twice.
	 * activityListeners is a list and would notify a duplicate twice.
	 */
	private static Set<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new LinkedHashSet<PreferenceManager.OnActivityResultListener>();

	private static ArrayList<ActivityListener> activityListeners = new ArrayList<CoreHelper.ActivityListener>();

	public static void runOnGLThread(Runnable r) {
		CoreHelper.activity.runOnGLThread(r);
	}

	public static void setCoreActivity(CoreActivity activity) {
		CoreHelper.activity = activity;
	}

	private native static void nativeSetMGXinAPK(long pos, long size);

	private native static void nativeSetEditTextDialogResult(byte[] bytes);

	private static boolean initialized = false;
	private static boolean mgxLoaded = false;

	public static boolean isOk() {
		return initialized && mgxLoaded;
	}

	/**
	 * After a completed init, later calls return the cached mgxLoaded without retrying. A failed
	 * library load returns false and leaves initialized false, so a later call tries again.
	 */
	public static boolean init() {
		if (initialized) {
			return mgxLoaded;
		}
		try {
			PackageManager packageManager = activity.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			// If the manifest has no meta-data bundle, the exception is caught below and init
			// returns false.
			String soLibraryName = applicationInfo.metaData
					.getString("android.app.lib_name");
			// The library must be loaded before any native method below runs, or those calls throw
			// UnsatisfiedLinkError.
			System.loadLibrary(soLibraryName);
		} catch (UnsatisfiedLinkError ex) {
			ex.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		ApplicationInfo applicationInfo = activity.getApplicationInfo();
		coreHelperListener = activity;
		packageName = applicationInfo.packageName;
		filesDirPath = activity.getFilesDir().getAbsolutePath();
		CoreHelper.nativeSetApkPath(activity, applicationInfo.sourceDir);
		assetManager = activity.getAssets();

		CoreBitmap.setContext(activity);

		// If the lookup fails, versionName and packageBuildId stay null and versionCode stays 0.
		// For example, versionName "1.2" and versionCode 12 give "v1.2b12".
		try {
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			packageBuildId = "v" + versionName + "b" + versionCode;
		} catch (Exception ex) {
		}

		// assign asset params
		AssetFileDescriptor afd;
		try {
			// openFd works only for assets stored uncompressed; otherwise it throws and mgxLoaded
			// stays false. The start offset and length locate the asset's bytes inside the APK
			// whose path was sent above.
			afd = assetManager.openFd("data.mgx");
			if (afd != null) {
				long pos = afd.getStartOffset();
				long size = afd.getLength();
				// A zero-length asset counts as absent.
				if (size != 0) {
					CoreHelper.nativeSetMGXinAPK(pos, size);
					mgxLoaded = true;
				}
				afd.close();
			}
		} catch (Exception ex) {
		}

		// This is set even when data.mgx is missing, so later init calls return false without
		// looking for the asset again.
		initialized = true;
		return mgxLoaded;
	}

	private native static void nativeSetApkPath(Context context, String path);

	private static String packageName;
	private static String packageBuildId;
	private static String versionName;
	private static String filesDirPath;
	private static int versionCode;
	private static AssetManager assetManager;

	public static Activity getActivity() {
		return activity;
	}

	public static void addActivityListener(ActivityListener activityListener) {
		activityListeners.add(activityListener);
	}

	public static void addOnActivityResultListener(
			PreferenceManager.OnActivityResultListener onActivityResultListener) {
		onActivityResultListeners.add(onActivityResultListener);
	}

	/**
	 * Returns the live set itself, so callers see later additions and can change it.
	 */
	public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
		return onActivityResultListeners;
	}

	private static boolean activityVisible = false;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void restartApp() {
		CoreHelper.activity.restartApp();
	}

	public static String getPackageBuildID() {
		return packageBuildId;
	}

	/**
	 * String commands for sfj. The integer commands for ifj start at 257, so the two ranges never
	 * overlap.
	 */
	public static final int PI_PACKAGE_NAME = 1;
	public static final int PI_FILES_DIR_PATH = 2;
	public static final int PI_OBB_PATH = 3;
	public static final int PI_LANGUAGE_NAME = 4;
	public static final int PI_SIMCOUNTRY_CODE = 5;
	public static final int PI_VERSION_STR = 6;
	public static final int PI_DEVICE_MODEL_STRING = 7;
	public static final int PI_DEVICE_OS_STRING = 8;

	// string options, queried by the native side
	public static String sfj(int command) {
		// Cached values are null before init has run. Unknown commands return an empty string.
		switch (command) {
		case PI_PACKAGE_NAME:
			return packageName;
		case PI_FILES_DIR_PATH:
			return filesDirPath;
		case PI_OBB_PATH:
			return getObbPath();
		case PI_LANGUAGE_NAME:
			return Locale.getDefault().getLanguage();
		case PI_SIMCOUNTRY_CODE:
			return getSimCountryCode();
		case PI_VERSION_STR:
			return versionName;
		case PI_DEVICE_MODEL_STRING:
			return android.os.Build.MODEL;
		case PI_DEVICE_OS_STRING:
			return android.os.Build.VERSION.RELEASE;
		default:
			return "";
		}
	}

	// integer options, queried by the native side
	public static final int PI_VERSION_CODE = 257;
	public static final int PI_TIMEZONE_OFFSET_HOURS = 258;
	public static final int PI_DEVICE_SCREEN_DENSITY_DPI = 259;

	/**
	 * Unknown commands return 0. PI_VERSION_CODE also gives 0 before init or after a failed
	 * version lookup.
	 */
	public static int ifj(int command) {
		switch (command) {
		case PI_VERSION_CODE:
			return versionCode;
		case PI_TIMEZONE_OFFSET_HOURS:
			return getTimezoneOffsetHours();
		case PI_DEVICE_SCREEN_DENSITY_DPI:
			return getScreenDensityDpi();
		}
		return 0;
	}

	// returns the lowercase 2-char country code from the SIM, or from the
	// network on non-CDMA phones, or "xx" if neither is available
	private static String getSimCountryCode() {
		try {
			TelephonyManager mgr = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, including a null manager, falls to the catch and yields "xx". A SIM
			// value of "GB" becomes "gb".
			String CountryID = mgr.getSimCountryIso();
			String res = "xx";
			if (CountryID != null && CountryID.length() == 2)
				res = CountryID.toLowerCase(Locale.US);
			else {
				if (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
					CountryID = mgr.getNetworkCountryIso();
					if (CountryID != null && CountryID.length() == 2)
						res = CountryID.toLowerCase(Locale.US);
				}
			}
			return res;
		} catch (Exception e) {
			return "xx";
		}
	}

	private static String getObbPath() {
		// Built from cached values. Package "p" with versionCode 7 gives "<external
		// storage>/Android/obb/p/main.7.p.obb".
		String obbDir = Environment.getExternalStorageDirectory().toString()
				+ "/Android/obb/";
		obbDir += packageName + "/main." + versionCode + "." + packageName
				+ ".obb";
		return obbDir;
	}

	private static int getTimezoneOffsetHours() {
		final TimeZone tz = TimeZone.getDefault();
		final Date now = new Date();

		Log.d("talvalin",
				"javaside: tz.getOffset(now.getTime()): "
						+ tz.getOffset(now.getTime()));

		// getOffset includes any daylight saving now in effect. Integer division truncates toward
		// zero and drops minutes: +5:30 is 19800000 ms and gives 5, while -3:30 is -12600000 ms
		// and gives -3.
		return tz.getOffset(now.getTime()) / 3600000;
	}

	private static int getScreenDensityDpi() {
		// Stays -1 when the activity, window manager or default display is unavailable.
		int dpi = -1;

		if (activity != null) {
			DisplayMetrics displayMetrics = new DisplayMetrics();

			WindowManager windowManager = activity.getWindowManager();

			if (windowManager != null) {
				Display display = windowManager.getDefaultDisplay();

				if (display != null) {
					display.getMetrics(displayMetrics);
					// DENSITY_MEDIUM is 160, so density 2.0 gives 320 and 1.5 gives 240. The
					// result is the logical density scaled, not the physical dpi.
					dpi = (int) (DisplayMetrics.DENSITY_MEDIUM * displayMetrics.density);
				} // if
			}
		}

		return dpi;
	}

	public static AssetManager getAssetManager() {
		return assetManager;
	}

	/**
	 * The flag is set before listeners run, so any listener that calls isActivityVisible sees the
	 * new state.
	 */
	public static void onResume() {
		activityVisible = true;
		for (ActivityListener activityListener : activityListeners) {
			activityListener.onResume();
		}
	}

	/**
	 * The flag is cleared before listeners run, for the same reason as in onResume.
	 */
	public static void onPause() {
		activityVisible = false;
		for (ActivityListener activityListener : activityListeners) {
			activityListener.onPause();
		}

	}

	public static void onNativeSideReady() {
		// Listeners always run on the UI thread. runOnUiThread runs the block at once if the
		// caller is already on that thread and posts it otherwise.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (ActivityListener activityListener : activityListeners) {
					activityListener.onNativeSideReady();
				}
			}
		});
	}

	public static void terminateProcess() {
		// Ends the process at once, without notifying the listeners above.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	static public void showDialog(final String title, final String message) {
		coreHelperListener.showDialog(title, message);
	}

	static public void showEditTextDialog(final String title,
			final String message, int inputMode, int inputFlag, int returnType,
			int maxLength) {
		coreHelperListener.showEditTextDialog(title, message, inputMode,
				inputFlag, returnType, maxLength);
	}

	static public void setEditTextDialogResult(final String text) {
		try {
			// The text is encoded on the calling thread, and the final array is captured for the
			// GL-thread runnable. If encoding throws, nothing reaches native code.
			final byte[] bytesUTF8 = text.getBytes("UTF8");

			coreHelperListener.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					CoreHelper.nativeSetEditTextDialogResult(bytesUTF8);
				}
			});
		} catch (UnsupportedEncodingException e) {
		}
	}

}
