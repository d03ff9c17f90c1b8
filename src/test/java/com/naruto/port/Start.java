package com.naruto.port;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.ui.ReleaseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start: does the host's part (Android's, here Robolectric's) and no more. It starts the release
 * server stand-in, opens the launcher, prints the texts it shows and saves target/launcher.png.
 * -Drelease.apk=FILE (with -Drelease.tag=vX.Y.Z) has the stand-in offer that file as a release.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Start {
    @Test
    public void start() throws Exception {
        ReleaseServer server = new ReleaseServer();
        String apk = System.getProperty("release.apk");
        if (apk != null) {
            server.addRelease(System.getProperty("release.tag", "v1.0.1"), "Given to the stand-in at start.", false,
                    new File(apk).getName(), Files.readAllBytes(new File(apk).toPath()));
        }
        System.setProperty("update.server", server.start());
        try {
            LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("Launcher shows: " + LauncherTest.texts(activity));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog shows: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
            }
            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/launcher.png");
        } finally {
            server.stop();
            System.clearProperty("update.server");
        }
    }
}
