/*
 * Hosts the Cocos2d-x game activity: it loads the native game library, requests permissions, sets
 * up purchases, helper classes and Tapjoy in onCreate, and passes lifecycle and focus changes to
 * native code on the GL thread. Requests to show or remove the notice web view become messages for
 * MagicEraHandler, which does the view work on the UI thread it was created on. A screen wake lock
 * is held between onStart and onStop. Purchase flow results reach PurchaseManager through
 * onActivityResult, and native code receives finished purchases through buyItemFinishedOnline.
 */
package com.melverio.game.magicera;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melverio.billing.PurchaseHelper;
import com.melverio.billing.PurchaseManager;
import com.game.featured.FeaturedHelper;
import com.tapjoy.TapjoyConnect;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MagicEra extends Cocos2dxActivity {
    private MagicEraHandler mHandler;
    /**
     * Set and cleared only by MagicEraHandler; both stay null while no notice is shown.
     */
    public ProgressBar progressBar;
    public WebView webView;
    public RelativeLayout noticeWebViewLayout;

    static {
        // Runs when the class is first initialized, so the native methods below are bound before
        // any of them is called.
        System.loadLibrary("game");
    }

    /**
     * Acquired in onStart and released in onStop; each onStart creates a new lock object.
     */
    private PowerManager.WakeLock _wakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request the runtime permissions first.
        PermissionManager.getInstance().requestPermissions(this);

        // Lets the hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Registers this activity with PurchaseManager under RC_REQUEST, the code onActivityResult
        // later filters on.
        initPurchase();

        // Each helper keeps this activity for its later static calls; NotificationHelper casts it
        // to MagicEra.
        URLHelper.init(this);
        WebViewHelper.init(this);
        NotificationHelper.init(this);
        // Built here on the UI thread, so its messages are handled on the UI thread whichever
        // thread sends them.
        mHandler = new MagicEraHandler(this);
        // Any failure from the Tapjoy connect call is printed and ignored so startup continues.
        try {
            TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
                    "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        hideSystemUI();
        setupNoticeWebView();

        FeaturedHelper.getInstance().retrieveFeaturedInfo(this, R.drawable.self);

    }

    /**
     * On API 14 and later the bars are dimmed; on API 19 and later that is replaced by immersive
     * sticky fullscreen flags, because each setSystemUiVisibility call replaces the earlier flags.
     * Nothing happens while the surface view is null.
     */
    @SuppressLint("NewApi")
    private void hideSystemUI() {
        GLSurfaceView curView = getSurfaceView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && curView != null) {
            curView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && curView != null) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            curView.setSystemUiVisibility(uiOptions);
        }

        // Only on API 19 itself: when the bars come back, meaning neither immersive sticky nor
        // hide-navigation is set, they are hidden again one second later.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && curView != null) {
            curView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) == 0) {
                        Handler handler = new Handler();
                        handler.removeCallbacks(hideSystemUiCallback);
                        handler.postDelayed(hideSystemUiCallback, 1000);
                    }
                }
            });
        }
    }

    /**
     * Re-runs hideSystemUI; posted with a delay by the visibility listener above.
     */
    private final Runnable hideSystemUiCallback = new Runnable() {
        public void run() {
            hideSystemUI();
        }
    };

    protected void initPurchase() {
        String base64EncodeKey = (null);

        PurchaseManager.instance().initPurchase(this, base64EncodeKey, RC_REQUEST);
        PurchaseHelper.init(this);
    }

    /**
     * Request code given to PurchaseManager; onActivityResult forwards only results carrying it.
     */
    private static final int RC_REQUEST = 10002;

    /**
     * Posts the message under the app name with notification id 1, so each new notification
     * replaces the one still shown. On API 26 and later a default-importance channel named after
     * the app is created first, as notifications there need a channel.
     */
    @SuppressLint("NewApi")
    public void showNotification(String msg) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("MagicEra",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, "MagicEra");
        }
        manager.notify(1, builder.setSmallIcon(R.drawable.self)
                .setContentTitle(getString(R.string.app_name)).setContentText(msg).build());
    }

    private void setupNoticeWebView() {
        noticeWebViewLayout = new RelativeLayout(this);
        // The overlay fills the window and is added on top of the existing content, so the notice
        // placed in it draws over the GL surface.
        addContentView(noticeWebViewLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Only queues a message, so it can be called from any thread; coordinates are pixel offsets
     * inside the overlay, and a call while a notice is already open is ignored by the handler.
     */
    public void showNoticeWebView(float x, float y, float w, float h, String url) {
        Message msg = new Message();
        msg.what = MagicEraHandler.HANDLER_SHOW_NOTICE_WEBVIEW;
        msg.obj = new MagicEraHandler.NoticeWebViewMessage(x, y, w, h, url);
        mHandler.sendMessage(msg);
    }

    /**
     * Queued the same way; the handler does nothing if no notice is open.
     */
    public void removeNoticeWebView() {
        Message msg = new Message();
        msg.what = MagicEraHandler.HANDLER_REMOVE_NOTICE_WEBVIEW;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CrashDumpUploader.getInstance().checkAndUpload(getApplicationContext()); // check and upload crash dump files if existing.

        // The dim screen lock keeps the display on while the game runs; ON_AFTER_RELEASE keeps it
        // on briefly after release.
        _wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, "MagicEra");
        _wakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (_wakeLock != null) {
            _wakeLock.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open notice, then stops background music in native code; runOnGLThread queues
        // the call on the renderer thread.
        removeNoticeWebView();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeStopBackground();
            }
        });
        TapjoyConnect.getTapjoyConnectInstance().appPause();
    }

    @Override
    protected void onResume() {
        // Tapjoy is resumed before super.onResume, mirroring onPause where it is paused after
        // super.onPause.
        TapjoyConnect.getTapjoyConnectInstance().appResume();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only purchase flow results go to PurchaseManager; every result still reaches super.
        if (requestCode == RC_REQUEST) {
            PurchaseManager.instance().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus drives background music: gaining it re-hides the system bars and resumes music,
        // losing it stops music, each native call on the GL thread.
        if (hasFocus) {
            hideSystemUI();
            System.out.println("MagicEra.onWindowFocusChanged() playmusic");
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeResumeBackground();
                }
            });
        } else {
            System.out.println("MagicEra.onWindowFocusChanged() stopmusic");
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeStopBackground();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(final Configuration conf) {
        super.onConfigurationChanged(conf);
        // Only logs which orientation the activity requested; other values are ignored.
        int requestedOrientation = getRequestedOrientation();
        switch (requestedOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                System.out.println("onConfigurationChanged:SCREEN_ORIENTATION_LANDSCAPE");
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                System.out.println("onConfigurationChanged:SCREEN_ORIENTATION_PORTRAIT");
                break;
            default:
                break;
        }
    }

    /**
     * Hands a finished purchase's data and signature to native game code on the calling thread.
     */
    public void buyItemFinishedOnline(String purchaseData, String signature) {
        nativeBuyItemFinished(purchaseData, signature);
    }
    
    /**
     * Implemented in the game library loaded in the static block.
     */
    private native void nativeBuyItemFinished(final String purchaseData, final String signature);

    private native void nativeStopBackground();

    private native void nativeResumeBackground();
}
