/*
 * Callback for the settings menu's segmented selectors, with the action code picking which one:
 * sharpness, frame generation, screen refresh rate, FPS limit, or screen mode for any other code.
 * Each change saves the value to preferences at once with apply, moves the overlay to the selected
 * segment, pulses the row layout, and shows a hint for the chosen value. The value indexes fixed
 * hint or label arrays, so it must stay within each selector's segment count.
 */
package app.ui;

import android.widget.LinearLayout;

import com.naruto.port.LauncherActivity;

public final class MenuSettingListener implements IntOptionCallback {
    public final LinearLayout layout;
    public final SegmentedSelector slider;
    public final int action;
    public final LauncherActivity activity;

    public MenuSettingListener(LauncherActivity activity, SegmentedSelector slider, LinearLayout layout, int action) {
        this.action = action;
        this.activity = activity;
        this.slider = slider;
        this.layout = layout;
    }

    @Override public final void onValueChanged(int value) {
        switch (action) {
            case 0:
                activity.prefs.edit().putInt("menu_sharpness", value).apply();
                // The overlay x is the centre of the chosen one of four segments; value 2 gives
                // 2.5 / 4 = 0.625.
                activity.positionOverlay(slider, (value + 0.5f) / 4, 12);
                LauncherActivity.pulse(layout);
                // The value indexes this four-entry array, so it must be 0–3.
                activity.showHint((new String[]{
                        "Sharpness off: the image as rendered by the game.",
                        "Low sharpness: slightly enhances edges and text.",
                        "Medium sharpness: clearer edges and scenery, without halos.",
                        "High sharpness: maximum detail; may emphasize jagged edges."})[value]);
                break;
            case 1:
                activity.prefs.edit().putInt("menu_framegen", value).apply();
                activity.positionOverlay(slider, (value + 0.5f) / 4,
                        value == 0 ? 11 : 1);
                LauncherActivity.pulse(layout);
                // Any nonzero choice without the shadowZero renderer shows a warning instead of
                // the mode's description; the value is still saved either way.
                if (value > 0 && activity.readShadowZeroName() == null) {
                    activity.showHint("Frame generation works only with the shadowZero renderer.");
                } else {
                    activity.showHint(LauncherActivity.frameGenDescriptions[value]);
                }
                break;
            case 2:
                activity.prefs.edit().putInt("menu_screen_hz", value).apply();
                activity.positionOverlay(slider, (value + 0.5f) / 4,
                        value == 0 ? 12 : 2);
                LauncherActivity.pulse(layout);
                activity.showHint(LauncherActivity.screenHzDescriptions[value]);
                break;
            case 3:
                activity.prefs.edit().putInt("menu_fps", value).apply();
                // This selector has three segments, so the centre is (value + 0.5) / 3; value 1
                // gives 0.5.
                activity.positionOverlay(slider, (value + 0.5f) / 3, 12);
                LauncherActivity.pulse(layout);
                activity.showHint("Limit: " + LauncherActivity.fpsLowLabels[value]
                        + " FPS, fixed (20 and 24 reduce load and improve stability; 30 is the default for this game).");
                break;
            default:
                activity.prefs.edit().putInt("menu_screen_v3", value).apply();
                // The overlay stays horizontally centred whatever the value; only the last
                // argument changes.
                activity.positionOverlay(slider, 0.5f, value == 0 ? 7 : 8);
                LauncherActivity.pulse(layout);
                activity.showHint(LauncherActivity.screenDescriptions[value]);
                break;
        }
    }
}
