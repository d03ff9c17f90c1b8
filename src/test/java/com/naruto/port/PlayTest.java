package com.naruto.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class PlayTest {
    @Test
    public void playWithoutAllFilesAccessAsksForItAndDoesNotLaunch() {
        LauncherActivity activity = LauncherTest.open();
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        LauncherTest.find(activity, "PLAY").performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.playButton.isEnabled());
    }

    /** Picks the folder "primary:name" through the game-folder button. */
    static void pickFolder(LauncherActivity activity, String name) {
        LauncherTest.find(activity, "Game folder").performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Intent result = new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:" + name));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedFolderMustHoldTheGameThenPlayWritesTheConfigAndStartsIt() throws Exception {
        LauncherActivity activity = LauncherTest.open();
        File folder = new File(Environment.getExternalStorageDirectory(), "Games/Storm2");
        assertTrue(folder.mkdirs());
        pickFolder(activity, "Games/Storm2");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("This folder does not hold the game"));
        assertNull(activity.prefs.getString("gameDirectory", null));

        assertTrue(new File(folder, "default.xex").createNewFile());
        pickFolder(activity, "Games/Storm2");
        assertEquals(folder.getPath(), activity.prefs.getString("gameDirectory", null));

        LauncherTest.tap(LauncherTest.control(activity, "Antialiasing"), 1, 3);
        LauncherTest.find(activity, "PLAY").performClick();
        assertFalse(activity.playButton.isEnabled());
        String config = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), LauncherActivity.CONFIG_NAME).toPath()));
        assertTrue(config, config.contains("menu_antialiasing = FXAA\n"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(NarutoActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(folder.getPath(), game.getStringExtra("gameDirectory"));
        assertTrue(activity.playButton.isEnabled());
    }
}
