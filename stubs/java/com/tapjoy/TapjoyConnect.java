/*
 * Stand-in for Tapjoy's SDK (no ad service here): connect makes the one instance, and connect,
 * pause and resume only log.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
	private static final String TAG = "TapjoyConnect";
	private static TapjoyConnect sInstance;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (sInstance == null) {
			sInstance = new TapjoyConnect();
		}
		Log.i(TAG, "connect " + appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public void appPause() {
		Log.i(TAG, "pause");
	}

	public void appResume() {
		Log.i(TAG, "resume");
	}
}
