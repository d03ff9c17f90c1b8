/*
 * Swaps the save to match the switch's new state through SaveFiles. It then posts the outcome to
 * the UI thread as an ActivityRunnable, which carries the message and a Job for the switch.
 */
package app.ui;

import com.naruto.port.LauncherActivity;

import java.io.IOException;

/** Worker for the 100% save switch: installs the bundled save or brings the original back. */
public final class FpsPanelApplier implements Runnable {
    public final LauncherActivity launcher;
    public final boolean on;
    public final OptionLabel handle;

    public FpsPanelApplier(LauncherActivity launcher, boolean on, OptionLabel handle) {
        this.launcher = launcher;
        this.on = on;
        this.handle = handle;
    }

    @Override
    public final void run() {
        String message;
        try {
            if (on) {
                SaveFiles.installSaveFromAssets(launcher);
                message = "100% save installed. Your own save was kept aside; turn the switch off to bring it back.";
            } else {
                SaveFiles.restoreOriginalSave(launcher);
                message = "Your own save is back.";
            }
        } catch (IOException e) {
            message = "Could not change the save: " + e.getMessage();
        }
        launcher.runOnUiThread(new ActivityRunnable(launcher, new Job(handle), message, 1));
    }
}
