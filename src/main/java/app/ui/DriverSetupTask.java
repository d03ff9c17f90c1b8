/*
 * Runnable that does one of three launcher jobs chosen by an int code, so a single class can be
 * handed to a thread or to runOnUiThread. Action 0 installs bundled drivers and ends by posting a
 * new task with action 1 through runOnUiThread, which updates the driver label. The default action
 * stops any process whose name ends in ":game", then starts NarutoActivity with the saved game
 * directory and enables the play button again.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Intent;

import com.naruto.port.LauncherActivity;
import com.naruto.port.NarutoActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class DriverSetupTask implements Runnable {
    public final LauncherActivity activity;
    /** 0 = install the bundled driver zips, then post a driver label refresh; 1 = refresh the GPU driver label;
     * anything else = kill the running game process and launch NarutoActivity. */
    public final int action;

    public DriverSetupTask(LauncherActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /** On Qualcomm devices each driver zip bundled in the assets is installed once; a marker file in the
     * drivers folder records the ones already installed. */
    @Override
    public final void run() {
        switch (action) {
            case 0: {
                if (SaveFiles.isQualcommDevice()) {
                    try {
                        String[] names = activity.getAssets().list("drivers");
                        if (names != null) {
                            for (String filename : names) {
                                if (!filename.endsWith(".zip")) {
                                    continue;
                                }
                                // The marker is named after the zip, so "x.zip" is recorded as
                                // ".bundled-x.zip"; a zip with a new name counts as not yet
                                // installed.
                                File marker = new File(SaveFiles.getDriversDir(activity), ".bundled-" + filename);
                                if (marker.exists()) {
                                    continue;
                                }
                                // A failure on one zip is swallowed and leaves no marker, so that
                                // zip is tried again on the next run while the loop goes on to the
                                // next name.
                                try (InputStream zip = activity.getAssets().open("drivers/" + filename)) {
                                    SaveFiles.importDriver(activity, zip);
                                    // The marker is created only after importDriver returns, and
                                    // mkdirs first makes sure its folder exists.
                                    SaveFiles.getDriversDir(activity).mkdirs();
                                    marker.createNewFile();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } catch (IOException ignored) {
                    }
                }
                // The label refresh is posted in every case, including non-Qualcomm devices and a
                // failed asset listing.
                activity.runOnUiThread(new DriverSetupTask(activity, 1));
                return;
            }
            case 1: activity.refreshDriverLabel(); return;
            default: {
                ActivityManager manager = activity.getSystemService(ActivityManager.class);
                if (manager != null && manager.getRunningAppProcesses() != null) {
                    for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                        // Only processes with the ":game" suffix are killed, so the launcher's own
                        // process keeps running.
                        if (info.processName.endsWith(":game")) {
                            android.os.Process.killProcess(info.pid);
                        }
                    }
                }
                // If the pref was never set, the extra is passed as null.
                activity.startActivity(new Intent(activity, NarutoActivity.class).putExtra("gameDirectory", activity.prefs.getString("gameDirectory", null)));
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                activity.playButton.setEnabled(true); return;
            }
        }
    }
}
