/*
 * Static bridge to MagicEra.showNotification; init must receive the MagicEra activity first.
 */
package com.melverio.game.magicera;

import android.content.Context;

public class NotificationHelper {
	private static MagicEra sActivity;

	public static void init(Context context) {
		sActivity = (MagicEra) context;
	}

	public static void showNotification(String msg) {
		sActivity.showNotification(msg);
	}
}
