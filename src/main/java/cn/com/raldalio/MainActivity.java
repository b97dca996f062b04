/*
 * Shows the cached H5 page in a full-screen WebView with JavaScript and file access on, and
 * exposes a RegisterAccount object to the page as "android". reLoad reaches the same WebView
 * through the static field that onCreate sets, so onCreate must have run before reLoad is called.
 */
package cn.com.raldalio;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import java.io.File;

public class MainActivity extends AppCompatActivity {
	// 当前显示的 H5 页面
	static WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.addJavascriptInterface(new RegisterAccount(), "android");
		setContentView(webView);
		// Prefers StartActivity's external cache folder when it exists and otherwise falls back to
		// its internal one.
		File root = StartActivity.extCacheDir.exists() ? StartActivity.extCacheDir : StartActivity.cacheDir;
		webView.loadUrl(Uri.fromFile(new File(root, "h5/index.html")).toString());
	}

	/**
	 * 热更新完成后重新加载页面，可在任意线程调用
	 */
	public static void reLoad() {
		// WebView calls must run on the UI thread, so the reload is posted to the main looper
		// rather than run on the caller's thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				webView.reload();
			}
		});
	}
}
