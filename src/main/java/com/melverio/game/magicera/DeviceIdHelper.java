package com.melverio.game.magicera;

import android.content.Context;

import com.game.util.DeviceUtil;

public class DeviceIdHelper {
	private static String sDeviceId;

	public static void init(Context context) {
		// Worked out once: the imei, else androidId.
		if (sDeviceId == null) {
			sDeviceId = DeviceUtil.getDeviceInfo(context).getImei();
		}
	}
}
