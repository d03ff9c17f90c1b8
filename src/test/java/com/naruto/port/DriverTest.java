/*
 * Robolectric tests for the launcher's GPU driver row and its Lossless.dll row, both of which open
 * the document picker and hand the chosen file to a worker. pick answers the picker, nextDialog
 * polls the main looper until the worker's dialog appears, and zip and dll write test files into
 * the cache directory. The driver test installs, selects, deselects and removes a driver through
 * the chooser dialog. The DLL test shows that a small file with an MZ header is refused and a 1
 * MiB one is installed and turns on frame generation.
 */
package com.naruto.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.ui.SaveFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class DriverTest {
    /** Answers the document picker the launcher just opened with this file. */
    static void pick(LauncherActivity activity, File file) {
        // Fails unless the last activity started is the document picker, then returns the file's
        // URI as its result.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Lets the worker finish and the main looper run until the launcher shows a new dialog. */
    static AlertDialog nextDialog(AlertDialog previous) throws InterruptedException {
        // Waits for up to 100 × 50 ms = 5 s; it returns the old dialog if the worker shows none in
        // that time.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == previous; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static File zip(LauncherActivity activity, String name, String... entries) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // The entries alternate a name and its content, so there must be an even number of
            // them.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes());
            }
        }
        return file;
    }

    /** Opens the GPU driver chooser and clicks its item. */
    static void choose(LauncherActivity activity, int item) {
        ((View) LauncherTest.find(activity, "GPU driver").getParent()).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void driverIsImportedChosenAndRemovedThroughTheDriverRow() throws Exception {
        LauncherActivity activity = LauncherTest.open();
        File driver = zip(activity, "turnip.zip", "meta.json",
                "{\"name\":\"Turnip\",\"driverVersion\":\"24.1\",\"description\":\"Mesa\",\"libraryName\":\"libvulkan_freedreno.so\"}",
                "libvulkan_freedreno.so", "ELF");
        // Before any driver is installed, item 1 leads to the picker.
        choose(activity, 1);
        pick(activity, driver);
        assertEquals("Driver installed: Turnip 24.1\n\nMesa", message(nextDialog(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals("Turnip 24.1", activity.driverLabel.getText().toString());
        // The driver is unpacked into a folder named "<name>-<driverVersion>" that holds the
        // library named in meta.json.
        assertTrue(new File(SaveFiles.getDriversDir(activity), "Turnip-24.1/libvulkan_freedreno.so").isFile());

        choose(activity, 0);
        assertEquals("System", activity.driverLabel.getText().toString());
        // Once the driver is installed, item 1 selects it and item 0 goes back to the system
        // driver.
        choose(activity, 1);
        assertEquals("Turnip 24.1", activity.driverLabel.getText().toString());

        choose(activity, 3);
        // Item 3 opens a second list, and its first item removes the installed driver, clears the
        // pref and shows System again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(new File(SaveFiles.getDriversDir(activity), "Turnip-24.1").exists());
        assertEquals("System", activity.driverLabel.getText().toString());
        assertEquals("", activity.prefs.getString("gpu_driver", null));
    }

    @Test
    public void zipWithoutMetaIsNoDriver() throws Exception {
        LauncherActivity activity = LauncherTest.open();
        choose(activity, 1);
        pick(activity, zip(activity, "other.zip", "libvulkan.so", "ELF"));
        assertTrue(message(nextDialog(ShadowAlertDialog.getLatestAlertDialog())).startsWith("Could not install the driver: "));
        assertEquals("System", activity.driverLabel.getText().toString());
    }

    static File dll(LauncherActivity activity, int size) throws Exception {
        File file = new File(activity.getCacheDir(), "Lossless.dll");
        byte[] data = new byte[size];
        // Only the first two bytes are set, so the file has the right header; with 1000 bytes it
        // is refused, and the same header with 1 << 20 bytes is accepted.
        data[0] = 'M';
        data[1] = 'Z';
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    @Test
    public void losslessDllIsTakenOnlyWhenItLooksLikeOne() throws Exception {
        LauncherActivity activity = LauncherTest.open();
        File installed = new File(activity.getFilesDir(), "lsfg/Lossless.dll");
        LauncherTest.find(activity, "Lossless.dll").performClick();
        pick(activity, dll(activity, 1000));
        // The DLL result is written to the hint line, not to a dialog, so the test polls that text
        // for up to 5 s.
        for (int i = 0; i < 100 && !activity.hintView.getText().toString().startsWith("Lossless.dll"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.hintView.getText().toString().startsWith("Lossless.dll recusado: does not look like Lossless.dll"));
        assertFalse(installed.exists());

        LauncherTest.find(activity, "Lossless.dll").performClick();
        pick(activity, dll(activity, 1 << 20));
        for (int i = 0; i < 100 && !installed.exists(); i++) Thread.sleep(50);
        // The file exists before the worker's posted UI update has run, so the test sleeps a
        // little longer and then idles the looper.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1 << 20, installed.length());
        // Installing the DLL sets frame generation to 1, which the hint calls LSFG x2.
        assertEquals(1, activity.prefs.getInt("menu_framegen", 0));
        assertEquals(1, activity.frameGenSelector.selected);
        assertTrue(activity.hintView.getText().toString().contains("LSFG x2 enabled"));
    }
}
