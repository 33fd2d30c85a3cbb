/*
 * Sets up the device id, preferences and app info helpers once per process, before any activity
 * starts.
 */
package com.melverio.game.magicera;

import android.app.Application;

import com.gamepromote.lib.statistics.AppInfoHelper;

public class MagicEraApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		DeviceIdHelper.init(this);
		PreferencesHelper.init(this);
		AppInfoHelper.init(this);
	}
}
