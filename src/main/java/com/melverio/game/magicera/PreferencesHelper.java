/*
 * init opens the app-private preferences file named after the package and keeps it in a static
 * field.
 */
package com.melverio.game.magicera;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
	private static SharedPreferences sPreferences;

	public static void init(Context context) {
		sPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
}
