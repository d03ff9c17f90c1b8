/*
 * Robolectric tests that drive the launcher's save import the way a user does and check the dialog
 * text and the files written to the save directory. importFile runs the whole path: a click on the
 * Save row, the "Choose file" button, the picker intent, and the picker's result pointing at a
 * temp file; it then polls the main looper until the worker's result dialog replaces the chooser.
 * con builds a byte-exact package in memory, and zip builds an archive, to cover raw files,
 * packages, archives, another title, bad input and the 100% save switch.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.naruto.port.LauncherActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveImportTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private LauncherActivity activity;
    private static final String NAME = "Ninja Way 1";
    /**
     * The save is 0x2000 + 100 = 8292 bytes, so in the package it needs three 0x1000 blocks and
     * its last block holds only 100 bytes.
     */
    private static final byte[] SAVE = bytes(0x2000 + 100, 1);
    /**
     * EXTRA is 4106 bytes, so it spills 10 bytes into a second block.
     */
    private static final byte[] EXTRA = bytes(0x1000 + 10, 2);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        // A fixed seed makes the same bytes on every run, so imported content can be compared with
        // assertArrayEquals.
        new Random(seed).nextBytes(b);
        return b;
    }

    private static void put(byte[] d, int at, long v, int n, boolean little) {
        // Writes the low n bytes of v, with byte i taking bits 8*i when little and bits 8*(n-1-i)
        // otherwise. For example, 0x971A with n = 4 big-endian gives 00 00 97 1A, and 170 with n =
        // 3 little-endian gives AA 00 00.
        for (int i = 0; i < n; i++) d[at + i] = (byte) (v >> 8 * (little ? i : n - 1 - i));
    }

    private static void entry(byte[] d, int at, String name, int flags, int block, int parent, int size) {
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, d, at, name.length());
        // One byte holds both the name length and the flags; the names used are at most 9 long, so
        // their bits never overlap 0x40 or 0x80.
        d[at + 0x28] = (byte) (name.length() | flags);
        put(d, at + 0x2F, block, 3, true);
        put(d, at + 0x32, parent, 2, false);
        put(d, at + 0x34, size, 4, false);
    }

    /**
     * A CON package with header size 0x971A, so blocks start at 0xA000, and two copies of each
     * hash table, the second in use (0x37B = 2). Physical blocks: 0-1 level-0 table 0, 2.. data
     * blocks 0..169, 0xAC-0xAD level 1, 0xAE-0xAF level-0 table 1, 0xB0.. data
     * blocks 170... Block 0: file table ("data" folder, STORM2.S in blocks 1 -> 170 -> 171 through the hash
     * chain, data/extra.bin contiguous in blocks 2-3, whose chain entry is left 0).
     */
    private static byte[] con(long title, int tableBlock) {
        // Holds 0xB2 = 178 physical blocks after the 0xA000 header, 770048 bytes in all, so the
        // last block written (0xB1) fits exactly.
        byte[] d = new byte[0xA000 + 0xB2 * 0x1000];
        System.arraycopy("CON ".getBytes(StandardCharsets.US_ASCII), 0, d, 0, 4);
        put(d, 0x340, 0x971A, 4, false);
        put(d, 0x360, title, 4, false);
        // The display name is stored in UTF-16BE, while the .name file the import writes is read
        // back as UTF-16LE in conPackageLandsAsItsFilesWithItsName.
        byte[] name = NAME.getBytes(StandardCharsets.UTF_16BE);
        System.arraycopy(name, 0, d, 0x411, name.length);
        d[0x37B] = 2;
        put(d, 0x37C, 1, 2, true);
        // Data block number of the file table; badInputsEndInMessage passes 0x500, which lies far
        // beyond the 178 blocks written.
        put(d, 0x37E, tableBlock, 3, true);
        // Data block 0 sits at physical block 2, behind the two blocks of level-0 table 0.
        int table = 0xA000 + 2 * 0x1000;
        entry(d, table, "data", 0x80, 0, 0xFFFF, 0);
        entry(d, table + 0x40, "STORM2.S", 0, 1, 0xFFFF, SAVE.length);
        // Parent 0 is the index of the "data" entry, which gives the path data/extra.bin.
        entry(d, table + 0x80, "extra.bin", 0x40, 2, 0, EXTRA.length);
        // In the in-use copy of level-0 table 0 (physical block 1), entry 1 starts at 0x18 (one
        // 0x18-byte entry per data block) and its 3-byte big-endian field at 0x15 sends data block
        // 1 on to 170.
        put(d, 0xA000 + 0x1000 + 0x18 + 0x15, 170, 3, false);
        // Entry 0 of the in-use copy of level-0 table 1 (physical 0xAF) is data block 170, and it
        // is chained on to 171.
        put(d, 0xA000 + 0xAF * 0x1000 + 0x15, 171, 3, false);
        // Data block 1 is physical block 3; below 170, a data block lies two physical blocks
        // further on.
        System.arraycopy(SAVE, 0, d, 0xA000 + 3 * 0x1000, 0x1000);
        // Data blocks 170 and 171 sit at physical 0xB0 and 0xB1, after level-1 and level-0 table
        // 1.
        System.arraycopy(SAVE, 0x1000, d, 0xA000 + 0xB0 * 0x1000, 0x1000);
        System.arraycopy(SAVE, 0x2000, d, 0xA000 + 0xB1 * 0x1000, 100);
        // Written once across physical blocks 4 and 5, since extra.bin is read contiguously and
        // has no chain entry.
        System.arraycopy(EXTRA, 0, d, 0xA000 + 4 * 0x1000, EXTRA.length);
        return d;
    }

    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            // A first entry that is not a save makes the import look past it.
            z.putNextEntry(new ZipEntry("readme.txt"));
            z.write("hi".getBytes(StandardCharsets.US_ASCII));
            z.putNextEntry(new ZipEntry(name));
            z.write(content);
        }
        return out.toByteArray();
    }

    /** Imports as the user does (the Save row, "Choose file", the picker's answer) and returns the result dialog's message. */
    private String importFile(byte[] content) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), content);
        ((View) activity.saveLabel.getParent()).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the button's queued work so that the picker intent has been started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The import runs on a worker, so this polls for up to 100 × 50 ms = 5 s until a dialog
        // other than the chooser appears.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == choose; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private File save(String path) {
        return new File(SaveFiles.getSaveDir(activity), path);
    }

    private byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void rawFileIsImportedAsStorm2S() throws Exception {
        byte[] raw = bytes(5000, 3);
        // 5000 bytes show as 4 KB, which means the size is rounded down (5000 / 1024 = 4.88).
        assertEquals("Save imported: save file (4 KB).", importFile(raw));
        assertArrayEquals(raw, read(save("STORM2.S")));
        assertEquals("Naruto Storm 2 (4 KB)", activity.saveLabel.getText().toString());
    }

    @Test
    public void conPackageLandsAsItsFilesWithItsName() throws Exception {
        // The title matches, so no warning is added; the count of 2 covers STORM2.S and extra.bin
        // but not the data folder.
        assertEquals("Save imported: Xbox 360 package \"" + NAME + "\", 2 files.",
                importFile(con(0x4E4D0819L, 0)));
        assertArrayEquals(SAVE, read(save("STORM2.S")));
        assertArrayEquals(EXTRA, read(save("data/extra.bin")));
        File dir = SaveFiles.getSaveDir(activity);
        // The name file sits beside the save directory, named after it with ".name" added.
        assertEquals(NAME, new String(read(new File(dir.getParentFile(), dir.getName() + ".name")),
                StandardCharsets.UTF_16LE));
    }

    @Test
    public void zipHoldingStorm2SIsTaken() throws Exception {
        byte[] raw = bytes(3000, 4);
        // STORM2.S is found under the folder x/, so only the entry's file name counts.
        assertEquals("Save imported: from the .zip (STORM2.S).", importFile(zip("x/STORM2.S", raw)));
        assertArrayEquals(raw, read(save("STORM2.S")));
    }

    @Test
    public void otherTitleGivesWarning() throws Exception {
        // A package of another title is still imported, and the message ends with both title IDs
        // in hexadecimal.
        assertTrue(importFile(con(0x12345678L, 0)).endsWith(
                "\n\nWarning: the package belongs to title 12345678, not Storm 2 (4E4D0819)."));
    }

    @Test
    public void badInputsEndInMessage() throws Exception {
        assertEquals("Could not import the save: the file is empty", importFile(new byte[0]));
        assertEquals("Could not import the save: The .zip contains neither STORM2.S nor an Xbox 360 save package",
                importFile(zip("notes.bin", bytes(100, 5))));
        // File table at block 0x500, far past the data.
        assertTrue(importFile(con(0x4E4D0819L, 0x500)).startsWith("Could not import the save: broken package"));
    }

    /** Clicks the switch and waits (up to 5 s) for the worker's dialog. */
    private String toggle100() throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.save100Switch.performClick();
        // Polls for up to 500 × 10 ms = 5 s for the worker's dialog, then asserts that one
        // arrived.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void save100SwitchInstallsBundledSaveAndBringsOriginalBack() throws Exception {
        byte[] own = bytes(4000, 6);
        importFile(own);
        byte[] bundled;
        // The expected bytes come from the same asset the switch installs.
        try (InputStream in = activity.getAssets().open("save100/STORM2.S")) {
            bundled = SaveFiles.readAllBytes(in);
        }

        assertTrue(toggle100().startsWith("100% save installed."));
        assertArrayEquals(bundled, read(save("STORM2.S")));
        // The user's save is moved aside under save100-original/package before the bundled one is
        // written.
        assertArrayEquals(own, read(new File(activity.getExternalFilesDir(null), "save100-original/package/STORM2.S")));
        assertTrue(activity.save100Switch.checked);

        // A second toggle puts that copy back and unchecks the switch.
        assertEquals("Your own save is back.", toggle100());
        assertArrayEquals(own, read(save("STORM2.S")));
        assertFalse(activity.save100Switch.checked);
    }
}
