package com.naruto.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class MenuTest {
    @Test
    public void channelOpensThePageAndLicensesShowTheAsset() {
        LauncherActivity activity = LauncherTest.open();
        LauncherTest.find(activity, "Channel").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://video.example/@channel", page.getDataString());

        LauncherTest.find(activity, "Licenses").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Open-source licenses\n\nThis launcher bundles no third-party code"));
    }

    @Test
    public void logsAreSharedOnceTheGameWroteOne() throws Exception {
        LauncherActivity activity = LauncherTest.open();
        LauncherTest.find(activity, "Share logs").performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("No log yet"));

        Robolectric.buildActivity(NarutoActivity.class, new Intent().putExtra("gameDirectory", "/games/storm2")).setup();
        activity.prefs.edit().putInt("menu_resolution_v5", 3).apply();
        LauncherTest.find(activity, "Share logs").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://com.naruto.storm2.logs/" + LogProvider.logFileNames[0]), streams.get(0));
        assertEquals(1, streams.size());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Resolution: 720p"));

        Robolectric.setupContentProvider(LogProvider.class, "com.naruto.storm2.logs");
        try (InputStream in = activity.getContentResolver().openInputStream(streams.get(0))) {
            assertTrue(new String(in.readAllBytes()).contains("game stand-in started, folder /games/storm2"));
        }
        File other = new File(activity.getExternalFilesDir(null), LauncherActivity.CONFIG_NAME);
        new FileOutputStream(other).close();
        try {
            activity.getContentResolver().openInputStream(Uri.parse("content://com.naruto.storm2.logs/" + other.getName()));
            fail("a file that is not a log was served");
        } catch (FileNotFoundException expected) {
        }
        try {
            activity.getContentResolver().openOutputStream(streams.get(0));
            fail("a log was opened for writing");
        } catch (FileNotFoundException expected) {
        }
    }
}
