/*
 * Opens MainActivity over a cache holding a stub h5/index.html, then checks the loaded page, the
 * "android" bridge object, push account binding and a hot update. The update is tested against
 * zips served by ServedTest's local server.
 */
package cn.com.raldalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

public class MainActivityTest extends ServedTest {
	private ShadowWebView web;
	private RegisterAccount bridge;

	@Before
	public void openHome() throws Exception {
		// onCreate loads the page straight from the cache folder, so the file is written before
		// the activity is built.
		write("h5/index.html", "home");
		Robolectric.buildActivity(MainActivity.class).setup();
		web = shadowOf(MainActivity.webView);
		bridge = (RegisterAccount) web.getJavascriptInterface("android");
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void homeShowsCachedH5WithBridge() {
		WebView webView = MainActivity.webView;
		assertEquals(Uri.fromFile(new File(cache, "h5/index.html")).toString(), web.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(bridge != null);
	}

	@Test
	public void bridgeBindsAndUnbindsPushAccount() {
		bridge.registerAccount("alice");
		bridge.unbindAccount("alice");
		// An empty account is expected to log only the failure message, with nothing after the
		// colon.
		bridge.registerAccount("");
		assertEquals(List.of("注册账号成功：alice", "注册账号失败："), logs("register"));
		assertEquals(List.of("解绑账号成功：alice"), logs("unbindAccount"));
	}

	@Test
	public void hotUpdateInstallsNewestPackageAndReloads() throws Exception {
		// The local version 20180426230000 sits between the 2017 and 2019 packages.
		write("version.txt", "20180426230000");
		serveZip("ldc-20170101000000.zip", "index.html");
		serveZip("ldc-20190101000000.zip", "index.html");
		serveZip("ldc-20200101000000.zip", "index.html", "js/app.js");
		// This ldc-pro- package has the latest timestamp, yet the assertions below expect the 2020
		// ldc- package to be the one installed.
		serveZip("ldc-pro-1.6-20210101000000.zip", "index.html");
		bridge.update();
		// await keeps idling the main looper, where WebView calls run, until exactly one reload
		// has been recorded.
		await(() -> web.getReloadInvocations() == 1);
		assertEquals("20200101000000", read("version.txt"));
		// Each served file holds its zip's name as content, so these reads show which package was
		// unpacked, and the js file shows nested paths survive.
		assertEquals("ldc-20200101000000.zip", read("h5/index.html"));
		assertEquals("ldc-20200101000000.zip", read("h5/js/app.js"));
	}
}
