/*
 * init stores the app's package name and its version name in static fields. If the package info
 * lookup fails, a warning is logged and the version name keeps its earlier value, null before any
 * success.
 */
package com.gamepromote.lib.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The app's info for the statistics.
 */
public class AppInfoHelper {
	private static String sPackageName;
	private static String sVersionName;

	public static void init(Context context) {
		sPackageName = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(sPackageName, 0);
			sVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("AppInfoHelper", "no package info for " + sPackageName, e);
		}
	}
}
