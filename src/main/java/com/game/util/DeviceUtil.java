/*
 * Collects the device's Android ID, IMEI, installed package names and this app's package name into
 * one DeviceInfo. The Android ID is read first so it can stand in when no IMEI is obtained.
 */
package com.game.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 设备相关信息采集
 */
public class DeviceUtil {

	/**
	 * Fields are filled only by getDeviceInfo, and each getter returns its field as stored.
	 */
	public static class DeviceInfo {

		protected String androidId;

		protected String imei;

		protected List<String> installedPackages;

		protected String packageName;

		/**
		 * @return the androidId
		 */
		public String getAndroidId() {
			return androidId;
		}

		/**
		 * @return the imei
		 */
		public String getImei() {
			return imei;
		}

		/**
		 * @return the installedPackages
		 */
		public List<String> getInstalledPackages() {
			return installedPackages;
		}

		/**
		 * @return the packageName
		 */
		public String getPackageName() {
			return packageName;
		}

	}

	private DeviceUtil() {

	}

	public static DeviceInfo getDeviceInfo(Context context) {
		DeviceInfo result = new DeviceInfo();
		result.androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		result.imei = null;
		// Any Throwable, such as a null service or a refused permission, is swallowed so
		// collection still completes, with imei left null.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			result.imei = tm.getDeviceId();
		} catch (Throwable e) {
			// ignore
		}
		// Falls back to the Android ID, so imei is non-null whenever the Android ID is.
		if (result.imei == null) {
			result.imei = result.androidId;
		}

		result.installedPackages = PackageUtil.getInstalledPackageNames(context);
		result.packageName = context.getPackageName();
		return result;
	}

	/**
	 * Returns the same value as DeviceInfo.packageName without collecting the other fields.
	 */
	public static String getMyPackageName(Context context) {
		return context.getPackageName();
	}
}
