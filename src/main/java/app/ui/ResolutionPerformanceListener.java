/*
 * Saves the resolution choice or the performance toggle to preferences, then moves the overlay,
 * pulses the row and shows a hint. Both hints depend on shadowZero, which picks the description
 * array for resolutions and the wording of the performance message.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.naruto.port.LauncherActivity;

/**
 * Serves both the resolution selector and the performance toggle; view is the control the overlay
 * moves to. shadowZero tells whether the game folder holds the shadowZero renderer.
 */
public final class ResolutionPerformanceListener implements IntOptionCallback, ToggleCallback {
    public final boolean shadowZero;
    public final LinearLayout layout;
    public final LauncherActivity activity;
    public final View view;

    public ResolutionPerformanceListener(LauncherActivity activity, View view, LinearLayout layout, boolean shadowZero) {
        this.activity = activity;
        this.view = view;
        this.layout = layout;
        this.shadowZero = shadowZero;
    }

    @Override public void onValueChanged(int value) {
        activity.prefs.edit().putInt("menu_resolution_v5", value).apply();
        // Eight segments: value 3 centres the overlay at 3.5 / 8 ≈ 0.44, and padIndices supplies
        // the last argument per value, so value must be 0–7.
        activity.positionOverlay(view, (value + 0.5f) / 8, LauncherActivity.padIndices[value]);
        LauncherActivity.pulse(layout);
        activity.showHint(shadowZero ? LauncherActivity.resolutionDescriptions[value] : LauncherActivity.xeniaResolutionDescriptions[value]);
    }

    @Override public void onToggled(boolean value) {
        activity.prefs.edit().putBoolean("menu_performance", value).apply();
        // On gives 1 and off gives 16 as the last positionOverlay argument, with x fixed at the
        // centre.
        int index = value ? 1 : 16;
        activity.positionOverlay(view, 0.5f, index);
        LauncherActivity.pulse(layout);
        activity.showHint(value
                ? "Performance mode ON: up to 480p, without antialiasing" + (shadowZero ? "" : ", without shadows") + " (Chidori!)."
                : "Performance mode OFF: your selected resolution and effects are used.");
    }
}
