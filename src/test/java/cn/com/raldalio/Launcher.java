/*
 * Points the JVM's HTTP proxy at a local UpdateServer and launches the activity that the package's
 * launch intent names. It then polls the main looper for up to 15 seconds, until that activity
 * either starts another activity or shows an alert dialog. It prints any toast, the dialog's title
 * and button texts, or else builds the next activity and prints the URL its WebView loaded.
 */
package cn.com.raldalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import example.updates.UpdateServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric as Android does, against the update server stand-in serving the
 * folder named by -Dupdates.dir, and prints what shows once the start screen moves on. Not a test:
 * run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		// Serves the working folder when updates.dir is not set.
		UpdateServer server = new UpdateServer(new File(System.getProperty("updates.dir", ".")));
		// The proxy settings send each plain HTTP request the app makes to this local server, and
		// the finally block clears them again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// The launch intent gives only a class name, so the activity class is loaded by
			// reflection.
			Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(start, launch).setup().get();
			System.out.println("started " + start.getSimpleName());
			Intent next = null;
			AlertDialog dialog = null;
			// Each pass idles the main looper so that work posted from background threads runs,
			// and the 50 ms sleep gives those threads time to progress.
			for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(activity).getNextStartedActivity();
				dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (next != null || dialog != null) {
					break;
				}
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (dialog != null) {
				System.out.println("dialog: " + shadowOf(dialog).getTitle());
				// Prints the text of the positive and the negative button.
				for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
					Button button = dialog.getButton(which);
					System.out.println("button: " + button.getText());
				}
			} else if (next != null) {
				// The URL is read from MainActivity.webView, the static field that MainActivity's
				// onCreate sets.
				Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				System.out.println("opened " + home.getClass().getSimpleName() + ", WebView loads "
						+ shadowOf(MainActivity.webView).getLastLoadedUrl());
			} else {
				System.out.println("still on the start screen");
			}
		} finally {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
