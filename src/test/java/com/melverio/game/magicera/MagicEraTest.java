/*
 * Runs the MagicEra activity under Robolectric and checks its start, lifecycle and helpers through
 * shadows and the log. The checks cover permission requests, immersive flags, the wake lock, the
 * notice web view, music on pause and focus, rotation and notifications. The featured request and
 * the crash dump upload are tested against a local GameServer. Each test sends the log to standard
 * output. Background threads are waited for with await, which fails after about five seconds.
 */
package com.melverio.game.magicera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MagicEraTest {
	/**
	 * The permissions the activity requests when none is granted, in the order the request must
	 * list them.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void printLog() {
		ShadowLog.stream = System.out;
	}

	/** The start: the game's whole life under its host, with the game's server stand-in running. */
	@Test
	public void start() throws Exception {
		assertTrue(app instanceof MagicEraApplication);
		// The server listens on the port of the featured URL resource and stores dumps in a fresh
		// temporary folder.
		try (GameServer server = new GameServer(app.getString(R.string.featured_url), Files.createTempDirectory("dumps").toFile())) {
			ActivityController<MagicEra> controller = Robolectric.buildActivity(MagicEra.class).setup();
			controller.windowFocusChanged(true);
			MagicEra activity = controller.get();
			assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
			int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
			// Only the three immersive bits are compared, so other visibility flags do not affect
			// the check.
			assertEquals(immersive, activity.getSurfaceView().getSystemUiVisibility() & immersive);
			// The first log under the TapjoyConnect tag shows that the activity connected, and
			// which app id it passed.
			assertEquals("connect YOUR_TAPJOY_APP_ID", ShadowLog.getLogsForTag("TapjoyConnect").get(0).msg);
			PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
			// The newest wake lock must be held while the activity runs, and the pause and stop
			// below must release it.
			assertTrue(wakeLock.isHeld());
			// The featured fetch runs on its own thread, so the test polls until the server
			// records a query with the app's package name.
			await(() -> server.featuredQueries.contains("package=com.melverio.game.magicera"));
			controller.pause().stop();
			assertFalse(wakeLock.isHeld());
		}
	}

	@Test
	public void noPermissionIsAskedWhenAllAreGranted() {
		// With both permissions granted beforehand, setup must request none.
		shadowOf(app).grantPermissions(PERMISSIONS);
		MagicEra activity = Robolectric.buildActivity(MagicEra.class).setup().get();
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void noticeWebView() {
		MagicEra activity = Robolectric.buildActivity(MagicEra.class).setup().get();
		activity.showNoticeWebView(100, 50, 400, 300, "https://magicera.example/notice");
		// This second call comes while the first view exists. The checks below show it changes
		// nothing: the first URL and geometry remain.
		activity.showNoticeWebView(0, 0, 10, 10, "https://magicera.example/other");
		// Runs the work the calls posted to the main thread, so the views can be read afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		WebView webView = activity.webView;
		assertEquals(2, activity.noticeWebViewLayout.getChildCount());
		assertEquals("https://magicera.example/notice", shadowOf(webView).getLastLoadedUrl());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(Arrays.asList(100, 50, 400, 300), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		params = (RelativeLayout.LayoutParams) activity.progressBar.getLayoutParams();
		// The progress bar's offsets are 32 less than the view's centre: 100 + 400 / 2 = 300 gives
		// 268, and 50 + 300 / 2 = 200 gives 168.
		assertEquals(Arrays.asList(268, 168), Arrays.asList(params.leftMargin, params.topMargin));

		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, "https://magicera.example/notice");
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		// Returning true means the web view does not load the link; the activity starts a VIEW
		// intent for the link instead.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://magicera.example/news"));
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://magicera.example/news", link.getDataString());
		// With checkActivities on, starting an activity that nothing handles throws, yet the
		// client still returns true, so that error must not escape it.
		shadowOf(app).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(webView, "unhandled:news"));

		activity.removeNoticeWebView();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.noticeWebViewLayout.getChildCount());
		// Removal empties the layout and clears the activity's webView field.
		assertNull(activity.webView);
	}

	@Test
	public void musicFollowsPauseAndFocus() {
		ActivityController<MagicEra> controller = Robolectric.buildActivity(MagicEra.class).setup();
		ShadowLog.clear();
		// Losing focus, regaining it and pausing must log stop, resume and stop under the game
		// tag, in that order. The log was cleared first so that setup's own messages do not count.
		controller.windowFocusChanged(false).windowFocusChanged(true).pause();
		assertEquals(Arrays.asList("stop background music", "resume background music", "stop background music"),
				ShadowLog.getLogsForTag("game").stream().map(item -> item.msg).collect(Collectors.toList()));
	}

	@Test
	public void rotationIsHandledByTheActivity() throws Exception {
		ActivityController<MagicEra> controller = Robolectric.buildActivity(MagicEra.class).setup();
		MagicEra activity = controller.get();
		// A phone applies the manifest's orientation to the activity; Robolectric leaves that to the test.
		activity.setRequestedOrientation(app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
		Configuration portrait = new Configuration(activity.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured because the activity reports the change with a print rather
		// than Log; finally restores it even if the change throws.
		System.setOut(new PrintStream(printed, true));
		try {
			controller.configurationChange(portrait);
		} finally {
			System.setOut(out);
		}
		// The same instance shows the activity handled the change itself instead of being
		// recreated. It reports landscape although the new configuration says portrait.
		assertSame(activity, controller.get());
		assertTrue(printed.toString().contains("onConfigurationChanged:SCREEN_ORIENTATION_LANDSCAPE"));
	}

	@Test
	public void notificationShowsTheMessage() {
		Robolectric.buildActivity(MagicEra.class).setup();
		NotificationHelper.showNotification("Your energy is full");
		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		// The message becomes the notification's EXTRA_TEXT.
		assertEquals("Your energy is full", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void crashDumpsStayUntilTheServerTakesThem() throws Exception {
		File folder = new File(app.getFilesDir(), "dumps");
		folder.mkdirs();
		// The two dumps differ in content, so each received file can be matched to its source.
		Files.write(new File(folder, "1.dmp").toPath(), new byte[] {1, 2});
		Files.write(new File(folder, "2.dmp").toPath(), new byte[] {3});
		Robolectric.buildActivity(MagicEra.class).setup();
		// With no server running yet, every upload fails, so both files are logged as kept and
		// stay in the folder.
		await(() -> ShadowLog.getLogsForTag("CrashDumpUploader").stream().filter(item -> item.msg.startsWith("kept")).count() == 2);
		assertEquals(2, folder.list().length);

		File received = Files.createTempDirectory("dumps").toFile();
		try (GameServer server = new GameServer(app.getString(R.string.crash_dump_url), received)) {
			// A second activity start runs another upload pass, now against a server that stores
			// each body under its name query.
			Robolectric.buildActivity(MagicEra.class).setup();
			await(() -> folder.list().length == 0);
		}
		assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(new File(received, "1.dmp").toPath()));
		assertArrayEquals(new byte[] {3}, Files.readAllBytes(new File(received, "2.dmp").toPath()));
	}

	/**
	 * Polls up to 100 times, 50 ms apart, about five seconds in all. It then asserts once more, so
	 * a condition that is still false fails the test.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
