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
        String applyMsg = message;

        LauncherActivity launcher = activity;
        switch (variant) {
            case 0:
                // A null message means the copy succeeded.
                if (applyMsg == null) {
                    int current = launcher.prefs.getInt("menu_framegen", 0);
                    // Frame gen is switched on only if it was off; an existing non-zero choice is
                    // kept.
                    if (current == 0) {
                        launcher.prefs.edit().putInt("menu_framegen", 1).apply();
                        // The selector can be null, so only the pref may change.
                        if (launcher.frameGenSelector != null) {
                            launcher.frameGenSelector.setSelected(1);
                        }
                    }
                }

                String hint;
                if (applyMsg == null) {
                    // Reads the stored choice; the default 1 matches the value written above.
                    hint = "Lossless.dll instalado e LSFG " + LauncherActivity.frameGenLabels[launcher.prefs.getInt("menu_framegen", 1)] + " enabled. Tap PLAY; the FPS panel shows \"LSFG\" when active.";
                } else {
                    hint = "Lossless.dll recusado: " + applyMsg + ".";
                }

                launcher.showHint(hint); break;
            default:
                launcher.refreshSaveInfo();
                // A dialog is not shown on a finishing activity, where it could fail to attach.
                if (!launcher.isFinishing()) {
                    (new AlertDialog.Builder(launcher)).setMessage(applyMsg).setPositiveButton("OK", null).show();
                }
        }
    }
}
