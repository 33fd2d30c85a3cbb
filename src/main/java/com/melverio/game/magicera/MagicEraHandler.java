/*
 * Does the notice web view work that MagicEra queues as messages: a show message builds a
 * JavaScript-enabled WebView and a centred loading spinner in the activity's overlay layout, and a
 * remove message takes both down again. The views live in the activity's public fields, so a
 * non-null webView marks a notice as open and a second show is ignored until a remove clears it.
 * Messages run on the thread whose Looper was current when MagicEra created the handler.
 */
package com.melverio.game.magicera;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class MagicEraHandler extends Handler {
	public static final int HANDLER_SHOW_NOTICE_WEBVIEW = 1;
	public static final int HANDLER_REMOVE_NOTICE_WEBVIEW = 2;

	private MagicEra mActivity;

	public MagicEraHandler(MagicEra activity) {
		mActivity = activity;
	}

	/**
	 * Message codes other than the two above are ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_SHOW_NOTICE_WEBVIEW:
			showNoticeWebView(msg);
			break;
		case HANDLER_REMOVE_NOTICE_WEBVIEW:
			removeNoticeWebView(msg);
			break;
		default:
			break;
		}
	}

	private void removeNoticeWebView(Message msg) {
		// Removes spinner and web view, destroys the web view and nulls both fields, so the next
		// show message builds fresh views.
		if (mActivity.webView != null) {
			mActivity.noticeWebViewLayout.removeView(mActivity.progressBar);
			mActivity.noticeWebViewLayout.removeView(mActivity.webView);
			mActivity.webView.destroy();
			mActivity.webView = null;
			mActivity.progressBar = null;
			// Because WebView was a system view, and can not preserve the key
			// event of the Cocos2dxGlSurfaceView, we have
			// to take back the focus manually.
			mActivity.getSurfaceView().requestFocus();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showNoticeWebView(Message msg) {
		if (mActivity.webView == null) {
			// msg.obj must be a NoticeWebViewMessage; its floats are truncated to whole pixels for
			// the layout.
			NoticeWebViewMessage noticeWebViewMessage = (NoticeWebViewMessage) msg.obj;
			mActivity.webView = new WebView(mActivity);
			mActivity.webView.getSettings().setJavaScriptEnabled(true);
			mActivity.noticeWebViewLayout.addView(mActivity.webView);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) noticeWebViewMessage.width,
					(int) noticeWebViewMessage.height);
			params.leftMargin = (int) noticeWebViewMessage.x;
			params.topMargin = (int) noticeWebViewMessage.y;
			mActivity.webView.setLayoutParams(params);
			mActivity.webView.setBackgroundColor(Color.TRANSPARENT);
			mActivity.webView.loadUrl(noticeWebViewMessage.url);

			mActivity.progressBar = new ProgressBar(mActivity);
			RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
					64, 64);
			// Centres the 64-pixel spinner on the web view: for x=100, y=50, width 400, height 300
			// it sits at left 100+200-32=268, top 50+150-32=168.
			barParams.leftMargin = params.leftMargin + params.width / 2 - 32;
			barParams.topMargin = params.topMargin + params.height / 2 - 32;
			mActivity.progressBar.setLayoutParams(barParams);
			mActivity.noticeWebViewLayout.addView(mActivity.progressBar);
			// Consuming every long click stops the web view's own long-press handling.
			mActivity.webView.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							return true;
						}
					});
			mActivity.webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every link leaves for an ACTION_VIEW activity, and is dropped when no app
					// handles it. Returning true keeps the notice on its first page.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						mActivity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// The spinner shows while a page loads and is hidden when it finishes or
					// fails.
					mActivity.progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mActivity.progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
					super.onReceivedError(webView, errorCode, description, failingUrl);
					mActivity.progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	public static class NoticeWebViewMessage {
		/**
		 * Pixels within the overlay; x and y become the web view's left and top margins.
		 */
		public float x, y, width, height;
		public String url;

		public NoticeWebViewMessage(float x, float y, float width,
				float height, String url) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.url = url;
		}
	}
}
