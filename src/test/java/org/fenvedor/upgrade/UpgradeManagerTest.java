/*
 * These tests cover UpgradeManager against a stub server reached through a proxy, which offers
 * version 2 ("1.1") to an installed version 1. check() configures a manager with the check URL,
 * the app name, the button texts and a listener that records progress codes. It then waits until a
 * code arrives or an alert dialog appears. The cases expect the dialog title and change list for a
 * newer version, 103 after Ignore and then 101 with no dialog, 101 when versions match, and 102
 * for a badly signed check. After Update they expect a download notification and an install intent
 * for the downloaded file.
 */
package org.fenvedor.upgrade;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tallania.news.TestSupport;

import org.fenvedor.library.util.Digest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.StubServer;

/** The upgrade check against the stub server, which offers version 2 ("1.1") of the installed version 1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpgradeManagerTest {
	private StubServer server;
	private Activity activity;
	/**
	 * Progress codes in the order the listener heard them. Each check clears the list, so
	 * heard.get(0) is the first code of the latest check.
	 */
	private final List<Integer> heard = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		server = StubServer.startWithProxy();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	private void check() throws Exception {
		// The valid sign is the MD5 of the command and token joined by a colon.
		check(Digest.md5("checkupdate:YOUR_API_TOKEN"));
	}

	private void check(String sign) throws Exception {
		heard.clear();
		UpgradeManager manager = new UpgradeManager(activity, Activity.class);
		manager.setCheckUrl("http://news-api.example/api/server?cmd=checkupdate&token=YOUR_API_TOKEN&sign=" + sign);
		manager.setAppName("News");
		manager.setLaterText("Later");
		manager.setUpdateText("Update");
		manager.setIgnoreText("Ignore");
		manager.setListener(new ProgressListener() {
			@Override
			public void onProgress(int progress) {
				heard.add(progress);
			}
		});
		manager.check();
		// The wait ends on whichever comes first, a progress code or a dialog. A case that shows a
		// dialog may therefore have heard no code yet.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !heard.isEmpty() || ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionShowsItsChanges() throws Exception {
		check();

		assertEquals("News 1.1", shadowOf(dialog()).getTitle().toString());
		String message = shadowOf(dialog()).getMessage().toString();
		assertTrue(message, message.matches("(?s).*新增专题页.*修复视频播放问题.*"));
	}

	@Test
	public void ignoredVersionIsNotOfferedAgain() throws Exception {
		check();
		// Tapping the neutral (Ignore) button reports 103 once the main looper has run.
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(103, (int) heard.get(0));

		// The dialog shadow is reset, so the null check after the second check sees only a dialog
		// that check itself would show.
		ShadowAlertDialog.reset();
		check();

		assertEquals(101, (int) heard.get(0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateDownloadsWithNotificationAndInstalls() throws Exception {
		check();
		// The positive (Update) button starts the download. Notification id 2 carries a custom
		// content view while it runs.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(2).contentView);
		// Polls until the download has finished and the install activity has been started.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});

		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		File apk = new File(intent.getData().getPath());
		// The notification's tap intent carries the same APK path under the extra "installapk".
		assertEquals(apk.getPath(), shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent()
				.getStringExtra("installapk"));
		// The downloaded file must match the stub's served APK byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/www/apk/fengjie-1.1.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void sameVersionAsInstalledShowsNoDialog() throws Exception {
		// Setting the installed versionCode to 2, the offered version, makes the check report 101
		// and show no dialog.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;

		check();

		assertEquals(101, (int) heard.get(0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedCheckReports102() throws Exception {
		// A sign the stub rejects makes the check fail, which the listener hears as 102.
		check("0123");

		assertEquals(102, (int) heard.get(0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
