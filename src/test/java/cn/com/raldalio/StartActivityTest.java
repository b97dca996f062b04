/*
 * Drives StartActivity's start-up path against zips and APKs served by the local server. The cases
 * are a first start, a newer H5 package offered in a dialog, declining or cancelling it, nothing
 * newer, an unreachable server and a newer APK. Each test seeds version.txt and the h5 folder in
 * the shared cache, builds the activity, then awaits either MainActivity being started or a new
 * alert dialog. Served files hold their zip's name, so reading h5 files shows which package was
 * installed.
 */
package cn.com.raldalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends ServedTest {
	/**
	 * The tests expect its 1.6 as the dialog title's version and its 20190101000000 as the new
	 * version.txt.
	 */
	private static final String ZIP = "ldc-pro-1.6-20190101000000.zip";

	private StartActivity launch() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	/**
	 * Waiting for any dialog other than before lets a second launch tell its own dialog from the
	 * previous one, and every such dialog must carry the 1.6 title.
	 */
	private AlertDialog awaitDialog(final AlertDialog before) throws Exception {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本：1.6", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void appStartSetsUpPushChannel() {
		assertTrue(ShadowLog.getLogsForTag("Init").stream().anyMatch(log -> log.msg.equals("初始化成功")));
	}

	@Test
	public void startScreenFadesIn() {
		// the drawn screen runs its animation through at once: look right after onCreate
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).create().get();
		Animation animation = activity.findViewById(R.id.rl_root).getAnimation();
		assertTrue(animation instanceof AlphaAnimation);
		assertEquals(3000, animation.getDuration());
	}

	@Test
	public void firstStartWritesInitialVersionAndOpensHome() throws Exception {
		serveZip(ZIP, "index.html");
		awaitHome(launch());
		// With no version.txt, the build's curr_version is written and no dialog appears, even
		// though a package is served.
		assertEquals(BuildConfig.curr_version + "", read("version.txt"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateNowInstallsNewerPackage() throws Exception {
		serveZip(ZIP, "index.html", "js/app.js");
		// Seeding version.txt with curr_version is what makes the served 2019 package come up as
		// newer in this test.
		write("version.txt", BuildConfig.curr_version + "");
		write("h5/index.html", "old");
		StartActivity activity = launch();
		awaitDialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the click's work run, which should show the loading dialog: a plain Dialog,
		// not an AlertDialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertFalse(loading instanceof AlertDialog);
		assertTrue(loading.isShowing());
		awaitHome(activity);
		assertEquals(ZIP, read("h5/index.html"));
		assertEquals(ZIP, read("h5/js/app.js"));
		// The downloaded zip is expected to be gone from the cache once it has been unpacked.
		assertFalse(new File(cache, ZIP).exists());
		assertEquals("20190101000000", read("version.txt"));
	}

	@Test
	public void laterOrBackingOutOpensHome() throws Exception {
		serveZip(ZIP, "index.html");
		write("version.txt", BuildConfig.curr_version + "");
		StartActivity activity = launch();
		AlertDialog dialog = awaitDialog(null);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		awaitHome(activity);

		// The second launch checks that cancelling the dialog, not only the negative button, still
		// opens home and leaves version.txt unchanged.
		activity = launch();
		awaitDialog(dialog).cancel();
		awaitHome(activity);
		assertEquals(BuildConfig.curr_version + "", read("version.txt"));
	}

	@Test
	public void nothingNewerOrNoLinksOpensHome() throws Exception {
		// A 2099 version is newer than any served package, so start-up goes straight home.
		write("version.txt", "20990101000000");
		StartActivity activity = launch();
		awaitHome(activity);
		// Calling checkApkVersion with no APK served is also expected to end at home.
		activity.checkApkVersion();
		awaitHome(activity);
		// A served zip older than version.txt still brings no dialog.
		serveZip(ZIP, "index.html");
		awaitHome(launch());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unreachableServerToastsAndOpensHome() throws Exception {
		serveZip(ZIP, "index.html");
		write("version.txt", BuildConfig.curr_version + "");
		StartActivity activity = launch();
		AlertDialog dialog = awaitDialog(null);
		// Stopping the server after the dialog is shown makes the download fail, and the test
		// expects the 读取异常 toast followed by home.
		server.stop();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitHome(activity);
		// The second launch's check also fails to connect, which accounts for the second toast.
		awaitHome(launch());
		assertEquals("读取异常", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void newerApkGivesUpdateDialog() throws Exception {
		write("version.txt", BuildConfig.curr_version + "");
		// The test expects a 1.5 APK to bring no dialog, while the 1.6 APK served later brings
		// one.
		served.newFile("ldc-pro-1.5-20180101.apk");
		StartActivity activity = launch();
		awaitHome(activity);
		activity.checkApkVersion();
		awaitHome(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		served.newFile("ldc-pro-1.6-20190101.apk");
		activity.checkApkVersion();
		awaitDialog(null);
	}
}
