package cn.com.raldalio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import example.updates.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the app against the update server stand-in, which serves a fresh folder for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	UpdateServer server;
	File cache;

	@Before
	public void serve() throws IOException {
		server = new UpdateServer(served.getRoot());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// the cache folders are shared by the tests of a run
		cache = StartActivity.extCacheDir;
		FileUtils.deleteQuietly(new File(cache, "version.txt"));
		FileUtils.deleteQuietly(new File(cache, "h5"));
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Serves a zip named name holding each path, each with the zip's name as its content. */
	void serveZip(String name, String... paths) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(served.getRoot(), name)));
		for (String path : paths) {
			out.putNextEntry(new ZipEntry(path));
			out.write(name.getBytes(StandardCharsets.UTF_8));
		}
		out.close();
	}

	void write(String path, String text) throws IOException {
		FileUtils.write(new File(cache, path), text, "UTF-8");
	}

	String read(String path) throws IOException {
		File file = new File(cache, path);
		return file.exists() ? FileUtils.readFileToString(file, "UTF-8") : null;
	}

	/** Lets the main looper run until the condition holds, 10 s at most. */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static void awaitHome(final Activity activity) throws Exception {
		await(() -> {
			Intent next = shadowOf(activity).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
		});
	}
}
