package app.ui;

import android.app.ActivityManager;
import android.widget.LinearLayout;

import com.naruto.port.LauncherActivity;

public final class FpsPanelToggleListener implements ToggleCallback {
    /** Handler for the menu's switches: repositions the switch, pulses the panel border and, for the FPS panel
     * switch, saves the pref and shows the row's hint. */
    public final LauncherActivity activity;
    public final OptionLabel label;
    public final LinearLayout layout;
    /** 0 = FPS panel switch; anything else = a switch that kills the running game process and applies the
     * change on a worker thread. */
    public final int variant;

    public FpsPanelToggleListener(LauncherActivity activity, OptionLabel label, LinearLayout layout, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.label = label;
        this.layout = layout;
    }

    @Override
    public final void onToggled(boolean on) {
        switch (variant) {
            // Only the FPS panel switch saves its pref here.
            case 0:
                activity.prefs.edit().putBoolean("menu_stats", on).apply();
                activity.positionOverlay(label, 0.5F, on ? 14 : 16); LauncherActivity.pulse(layout);
                activity.showHint(on ? "FPS panel ON: shows FPS, CPU and RAM during gameplay." : "FPS panel OFF.");
                break;
            default:
                // This branch saves nothing itself; the work is left to FpsPanelApplier.
                activity.positionOverlay(label, 0.5F, on ? 15 : 11); LauncherActivity.pulse(layout);
                // Game processes are killed before the worker starts, so the change is applied
                // with no game running.
                ActivityManager manager = activity.getSystemService(ActivityManager.class);
                if (manager != null && manager.getRunningAppProcesses() != null) {
                    for (ActivityManager.RunningAppProcessInfo proc : manager.getRunningAppProcesses()) {
                        if (proc.processName.endsWith(":game")) {
                            android.os.Process.killProcess(proc.pid);
                        }
                    }
                }

                // The apply runs off the UI thread; this method returns at once.
                new Thread(new FpsPanelApplier(activity, on, label)).start();
                return;
        }
    }
}
