package app.ui;

import android.app.AlertDialog;

import com.naruto.port.LauncherActivity;

public final class LosslessResultTask implements Runnable {
    /** Applies a background result on the UI thread. */
    public final LauncherActivity activity;
    public final String message;
    /** 0 = Lossless.dll copy result (null on success: turns frame gen on if it was off, then shows the hint);
     * anything else = save import result (refreshes the save info and shows the message in a dialog). */
    public final int variant;

    public LosslessResultTask(LauncherActivity activity, String message, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (variant) {
            case 0:
                // A null message means the copy succeeded.
                if (message == null) {
                    int current = activity.prefs.getInt("menu_framegen", 0);
                    // Frame gen is switched on only if it was off; an existing non-zero choice is
                    // kept.
                    if (current == 0) {
                        activity.prefs.edit().putInt("menu_framegen", 1).apply();
                        // The selector can be null, so only the pref may change.
                        if (activity.frameGenSelector != null) {
                            activity.frameGenSelector.setSelected(1);
                        }
                    }
                }

                String hint;
                if (message == null) {
                    // Reads the stored choice; the default 1 matches the value written above.
                    hint = "Lossless.dll instalado e LSFG " + LauncherActivity.frameGenLabels[activity.prefs.getInt("menu_framegen", 1)] + " enabled. Tap PLAY; the FPS panel shows \"LSFG\" when active.";
                } else {
                    hint = "Lossless.dll recusado: " + message + ".";
                }

                activity.showHint(hint); break;
            default:
                activity.refreshSaveInfo();
                // A dialog is not shown on a finishing activity, where it could fail to attach.
                if (!activity.isFinishing()) {
                    new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
                }
        }
    }
}
