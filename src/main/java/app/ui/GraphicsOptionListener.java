package app.ui;

import android.widget.LinearLayout;

import com.naruto.port.LauncherActivity;

/**
 * Each int pref stores the segment index, not the mapped value, so `values` can change without
 * breaking saved choices.
 */
public final class GraphicsOptionListener implements IntOptionCallback {
    /** Selection handler for the frame gen mode, antialiasing and upscaling selectors: saves the int pref,
     * moves the overlay over the selected segment, pulses the row and shows the option's description. */
    public final LauncherActivity activity;
    public final SegmentedSelector selector;
    public final int[] values;
    public final LinearLayout layout;
    /** 0 = frame gen mode, 1 = antialiasing, anything else = upscaling. */
    public final int variant;

    public GraphicsOptionListener(LauncherActivity activity, SegmentedSelector selector, int[] values,
                                  LinearLayout layout, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.selector = selector;
        this.values = values;
        this.layout = layout;
    }

    @Override
    public final void onValueChanged(int i) {
        switch (variant) {
            case 0:
                // The pref is saved before `i` is used as an array index, so an index outside
                // `values` or the description array is stored first and then throws.
                activity.prefs.edit().putInt("menu_framegen_mode", i).apply();
                // (i + 0.5) / 2 is the midpoint of slot i of two: i = 1 gives 0.75.
                activity.positionOverlay(selector, (i + 0.5F) / 2, values[i]); LauncherActivity.pulse(layout);
                activity.showHint(LauncherActivity.fgModeDescriptions[i]); break;
            case 1:
                activity.prefs.edit().putInt("menu_antialiasing", i).apply();
                // Three segments here: i = 2 gives 2.5 / 3 ≈ 0.833.
                activity.positionOverlay(selector, (i + 0.5F) / 3, values[i]); LauncherActivity.pulse(layout);
                activity.showHint(LauncherActivity.antialiasingDescriptions[i]); break;
            default:
                activity.prefs.edit().putInt("menu_upscaling", i).apply();
                activity.positionOverlay(selector, (i + 0.5F) / 2, values[i]); LauncherActivity.pulse(layout);
                activity.showHint(LauncherActivity.upscalingDescriptions[i]);
        }
    }
}
