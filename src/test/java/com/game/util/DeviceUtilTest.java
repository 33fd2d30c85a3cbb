/*
 * Checks DeviceUtil.getDeviceInfo under Robolectric. The IMEI comes from the telephony device id,
 * and both the installed packages and the package name report the app itself. When the phone-state
 * permission is missing, the IMEI falls back to the ANDROID_ID setting.
 */
package com.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void deviceInfo() {
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		DeviceUtil.DeviceInfo info = DeviceUtil.getDeviceInfo(app);
		assertEquals("356938035643809", info.getImei());
		// Robolectric's package manager lists the app under test, so its own package appears among
		// the installed ones.
		assertTrue(info.getInstalledPackages().contains("com.melverio.game.magicera"));
		assertEquals("com.melverio.game.magicera", info.getPackageName());
	}

	@Test
	public void imeiIsAndroidIdWhenTelephonyThrows() {
		// A phone answers DeviceUtil's System read of ANDROID_ID from Secure; Robolectric keeps the
		// two tables apart.
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
		telephony.setDeviceId("356938035643809");
		// The device id is still set, so the only way to get the ANDROID_ID value is the fallback
		// taken when telephony throws for lack of this permission.
		telephony.setReadPhoneStatePermission(false);
		assertEquals("9774d56d682e549c", DeviceUtil.getDeviceInfo(app).getImei());
	}
}
