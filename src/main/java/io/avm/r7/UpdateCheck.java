package io.avm.r7;

import android.app.Activity;

import app.ui.BackgroundTask;
import app.ui.DownloadHost;

import com.naruto.port.LauncherActivity;

/** Starts the update check for the launcher on a thread of its own. */
public final class UpdateCheck {
    private UpdateCheck() {}

    public static void start(Activity activity) {
        // The cast throws for any other activity; Entry logs that.
        new Thread(new BackgroundTask(4, new DownloadHost((LauncherActivity) activity)), "update check").start();
    }
}
