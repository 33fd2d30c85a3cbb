/*
 * init keeps the context cast to MagicEra; any other context type throws.
 */
package com.melverio.game.magicera;

import android.content.Context;

public class URLHelper {
	private static MagicEra sActivity;

	public static void init(Context context) {
		sActivity = (MagicEra) context;
	}
}
