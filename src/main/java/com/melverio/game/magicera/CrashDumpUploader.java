/*
 * Sends each file in the app's files/dumps folder as a POST body to the crash-dump URL resource,
 * on a new thread per call. A file is deleted only when the server answers 200 and the delete
 * succeeds; any other file is kept and logged.
 */
package com.melverio.game.magicera;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads the dumps that the game's native crash handler leaves in "dumps" in the app's files
 * folder. Each file the server takes is deleted; the rest stay for the next start.
 */
public class CrashDumpUploader {
	private static final String TAG = "CrashDumpUploader";
	private static final CrashDumpUploader INSTANCE = new CrashDumpUploader();

	public static CrashDumpUploader getInstance() {
		return INSTANCE;
	}

	public void checkAndUpload(Context context) {
		final File folder = new File(context.getFilesDir(), "dumps");
		final String url = context.getString(R.string.crash_dump_url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File[] dumps = folder.listFiles();
				// listFiles returns null when the folder does not exist, for example before any
				// dump was written, so there is nothing to send.
				if (dumps == null) {
					return;
				}
				for (File dump : dumps) {
					if (upload(url, dump) && dump.delete()) {
						Log.i(TAG, "uploaded " + dump.getName());
					} else {
						Log.w(TAG, "kept " + dump.getName());
					}
				}
			}
		}).start();
	}

	private static boolean upload(String url, File dump) {
		try {
			// The file name is URL-encoded into the name query so the receiver can store the body
			// under it.
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "?name="
					+ URLEncoder.encode(dump.getName(), "UTF-8")).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try (InputStream in = new FileInputStream(dump); OutputStream out = connection.getOutputStream()) {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1 at end of file.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			// Asking for the response code completes the request. Any status other than 200,
			// including other 2xx codes, counts as a failure, so the file is kept.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Log.w(TAG, "upload of " + dump.getName() + " failed", e);
			return false;
		}
	}
}
