/*
 * Fetches a JSON body from the featured URL string resource, with the app's package name added as
 * the "package" query. Each call starts its own thread. A successful parse stores the JSON object
 * and the caller's icon id in the one shared instance.
 */
package com.game.featured;

import android.app.Activity;
import android.util.Log;

import com.game.util.DeviceUtil;
import com.melverio.game.magicera.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Fetches the featured games' info from the game's server, off the main thread.
 */
public class FeaturedHelper {
	private static final String TAG = "FeaturedHelper";
	/**
	 * Created once; getInstance returns this object to every caller, so the fields below are
	 * shared.
	 */
	private static final FeaturedHelper INSTANCE = new FeaturedHelper();

	private JSONObject mFeaturedInfo;
	private int mIconId;

	public static FeaturedHelper getInstance() {
		return INSTANCE;
	}

	public void retrieveFeaturedInfo(Activity activity, final int iconId) {
		final String url = activity.getString(R.string.featured_url) + "?package="
				+ DeviceUtil.getMyPackageName(activity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// No server or no JSON: logged, and the game goes on without it.
				try (InputStream in = new URL(url).openStream()) {
					// The \\A delimiter makes next() return the whole stream as one token; an
					// empty body makes next() throw NoSuchElementException, which the catch
					// handles.
					String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
					mFeaturedInfo = new JSONObject(body);
					// Both fields are set only after the parse succeeds, so a failed fetch leaves
					// them as they were.
					mIconId = iconId;
					Log.i(TAG, "featured info: " + body);
				} catch (IOException | JSONException | NoSuchElementException e) {
					Log.w(TAG, "no featured info from " + url, e);
				}
			}
		}).start();
	}
}
