/*
 * Robolectric tests that run the launcher's update check against a local ReleaseServer. setUp
 * points the update.server system property at the server and tearDown restores it. Each test then
 * starts the launcher, whose onCreate starts the check, and waitFor runs the main looper until the
 * named worker thread has ended. The tests check the offer dialog's text, the download into the
 * cache directory and the install session, that a skipped version is not offered again, that a
 * release is passed over when it is not newer or has no arm64 APK, and the number-wise version
 * comparison.
 */
package app.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.naruto.port.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvolin.port135023.Entry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The update check against a local ReleaseServer: offer, download and install, skip, no offer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private final ReleaseServer server = new ReleaseServer();
    /**
     * Read when the test object is built, before setUp replaces it, so tearDown puts back the
     * value the JVM had.
     */
    private final String before = System.getProperty("update.server");

    @Before
    public void setUp() throws Exception {
        // Every check in a test goes to the local server, never out.
        System.setProperty("update.server", server.start());
    }

    @After
    public void tearDown() {
        System.setProperty("update.server", before);
        server.stop();
    }

    /** The launcher (manifest version 1.0.0), once the check its onCreate starts has ended. */
    private static LauncherActivity launch() throws InterruptedException {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher starts the check on a thread named "update check", so the test waits for
        // that name.
        waitFor("update check");
        return activity;
    }

    /** Runs the UI thread until no thread of that name is alive, 10 s at most. */
    private static void waitFor(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            boolean alive = false;
            // Thread names are not unique, so any live thread with this name keeps the wait going.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                alive |= thread.getName().equals(name) && thread.isAlive();
            }
            if (!alive) break;
            if (System.currentTimeMillis() > end) fail(name + " still running after 10 s");
            Thread.sleep(20);
        }
        // A last pass runs whatever the worker posted just before it ended, such as the offer
        // dialog.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void newerReleaseIsOfferedThenDownloadedAndInstalled() throws Exception {
        byte[] apk = new byte[200_000];
        new Random(7).nextBytes(apk);
        // Only 1.2.0 may be offered: 0.9.0 is older than 1.0.0, and 9.0.0 is added with the true
        // flag and must be passed over.
        server.addRelease("v0.9.0", "old", false, "x-arm64.apk", new byte[]{1});
        server.addRelease("v1.2.0", "## What's new\n\n\n- **Faster** `loading`, see [notes](http://127.0.0.1/n)\n",
                false, "x-arm64.apk", apk);
        server.addRelease("v9.0.0", "draft", true, "x-arm64.apk", new byte[]{2});
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        waitFor("update check");

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        String message = shadowOf(offer).getMessage().toString();
        assertTrue(message, message.contains("1.2.0") && message.contains("1.0.0"));
        // The notes lose their Markdown: the heading marks, bold, code ticks and link target go,
        // "- " becomes a bullet, and the run of blank lines becomes one.
        assertTrue(message, message.endsWith("\n\nWhat's new\n\n• Faster loading, see notes"));

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(offer, progress);
        // The positive button starts the download on a thread named "update download".
        waitFor("update download");

        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getCacheDir(), "update.apk").toPath()));
        // At least one installer session has been opened, which means the APK was handed to the
        // package installer.
        assertFalse(activity.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
        // A committed session reports to the launcher, which shows the installer's confirmation.
        Intent status = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), status.getComponent().getClassName());
        assertFalse(progress.isShowing());
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Delivering the status with an EXTRA_INTENT as a new intent makes the launcher start that
        // intent.
        controller.newIntent(new Intent(status).putExtra(Intent.EXTRA_INTENT, confirm));
        assertSame(confirm.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void skippedVersionIsNotOfferedAgain() throws Exception {
        server.addRelease("1.1.0", "", false, "x-arm64.apk", new byte[]{1, 2, 3});
        LauncherActivity activity = launch();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);

        offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        // Runs the same task UpdateCheck.start runs, but on the test thread; after "skip" it must
        // show no new dialog, so the latest dialog is still the offer.
        new BackgroundTask(4, new DownloadHost(activity)).run();
        shadowOf(getMainLooper()).idle();
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void releaseNotNewerOrWithoutArm64ApkIsNotOffered() throws Exception {
        server.addRelease("v1.0.0", "", false, "x-arm64.apk", new byte[]{1});
        server.addRelease("v2.0.0", "", false, "x-x86_64.apk", new byte[]{2});
        launch();
        // 1.0.0 is equal to the installed version, not newer, and 2.0.0 has only an x86_64 asset,
        // so no dialog is shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void entryWithAnotherActivityLogsInsteadOfThrowing() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        Entry.show(other);
        // With an activity that is not the launcher, Entry.show must write a log line under this
        // tag instead of letting an exception escape.
        assertFalse(ShadowLog.getLogsForTag("AV-PORT-135023").isEmpty());
    }

    @Test
    public void versionPartsCompareAsNumbers() {
        // Parts compare as numbers, so 10 beats 9 even though "1.10" < "1.9" as text; "1" and
        // "1.0" count as equal in both directions, and a higher first part decides alone.
        assertTrue(DownloadHost.isNewerVersion("1.10", "1.9"));
        assertFalse(DownloadHost.isNewerVersion("1.9", "1.10"));
        assertFalse(DownloadHost.isNewerVersion("1.0", "1"));
        assertFalse(DownloadHost.isNewerVersion("1", "1.0"));
        assertTrue(DownloadHost.isNewerVersion("2", "1.9.9"));
    }
}
