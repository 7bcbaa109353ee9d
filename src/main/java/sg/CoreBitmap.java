package sg;

import android.content.Context;

/**
 * Holds the context the native side draws text bitmaps with.
 */
public class CoreBitmap {
	private static Context context;

	public static void setContext(Context context) {
		CoreBitmap.context = context;
	}
}
