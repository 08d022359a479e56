/*
 * Static helpers that pick bitmap decode factors and image side lengths from memory figures. The
 * memory methods combine Java heap numbers from Runtime with native heap use from Debug, and
 * maxSizeForDimension turns free bytes into a side length by a square root.
 */
package com.seltafen.beautycamera.photoactivity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.util.Log;

public class Utility {

	private static final String TAG = "Utility";
	public static String DEVICE_ID = "";
	public static String Edit_Folder_name = "Beauty Plus";
	public static String app_name = "Beauty Plus";
	public final static int sizeDivider = 100000;
	private final static float limitDivider = 30;
	private final static float limitDividerGinger = 160;
	/**
	 * Scales by the shorter side: a 4000x3000 image requested at 1000x1000 gives ceil(3000/1000) =
	 * 3, and an image no larger than the request on either side gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				return (int) Math.ceil((float) height / (float) reqHeight);
			} else {
				return (int) Math.ceil((float) width / (float) reqWidth);
			}
		} else
			return 1;
	}

	/**
	 * Count 4 and divider 30 give 30/2 = 15.
	 */
	private static int getDefaultLimit(int count, float divider) {
		int limit = (int) (divider / Math.sqrt(count));
		Log.e(TAG, "limit = " + limit);
		return limit;
	}

	public static long getFreeMemory(Context c) {
		int standardMem = ((ActivityManager) c
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;
		long used = Debug.getNativeHeapAllocatedSize();
		return standardMem - used;
	}

	/**
	 * Bytes left are the max Java heap, minus the Java heap in use (total minus free), minus the
	 * native heap allocated.
	 */
	public static double getLeftSizeOfMemory() {
		return Double.valueOf(Runtime.getRuntime().maxMemory())
				- (Double.valueOf(Runtime.getRuntime().totalMemory()) - Double
						.valueOf(Runtime.getRuntime().freeMemory()))
				- Double.valueOf(Debug.getNativeHeapAllocatedSize());
	}

	public static double getLeftSizeOfMemoryMb() {
		// The first two terms are divided as longs, so they drop any partial megabyte.
		return Double.valueOf(Runtime.getRuntime().maxMemory()
				/ (1024 * 1024))
				- (Double.valueOf((Runtime.getRuntime().totalMemory() - Runtime
						.getRuntime().freeMemory()) / (1024 * 1024)))
				- (Double.valueOf(Debug.getNativeHeapAllocatedSize()) / Double
						.valueOf(1024 * 1024));
	}

	public static void logFreeMemory(Context c) {
		Log.e("Utility", "free memory own method = "
				+ (getLeftSizeOfMemory() / 1024) / 1024);
	}

	public static int maxSizeForDimension(Context c) {

		// Free bytes are divided by 40 and rooted, so 40,000,000 bytes give 1000.
		return (int) Math.sqrt(getFreeMemory(c) / (4.0 * 10));

	}

	public static int maxSizeForDimension(Context c, int count, float divider) {

		float limitDivider = android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB ? limitDividerGinger
				: Utility.limitDivider;
		// On Honeycomb and older, 120,000,000 bytes left and count 4 give sqrt(120,000,000 / 640),
		// about 433.
		int limit = (int) Math.sqrt(getLeftSizeOfMemory()
				/ (count * limitDivider));
		if (limit <= 0) {
			limit = getDefaultLimit(count, divider);
		}
		// The result therefore never exceeds getDefaultLimit, even when memory allows more.
		limit = Math.min(limit, getDefaultLimit(count, divider));
		return limit;
	}

	public static boolean shouldShowAds(final Context context) {
		String packageName = context.getPackageName();
		// True only when the lowercased package name contains "colorme".
		if (packageName.toLowerCase().contains("colorme"))
			return true;
		return false;
	}
}
