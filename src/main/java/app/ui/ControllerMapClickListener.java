/*
 * Handles taps on a ControllerMapActivity tab: a tap on a different tab clears any pending key,
 * selects that index, refreshes tabs, list and hints, then plays a 16-particle burst near the
 * tapped view; tapping the selected tab does nothing.
 */
package app.ui;

import android.view.View;

import com.naruto.port.ControllerMapActivity;

/** Switches ControllerMapActivity to the entry at index when it is not already selected. */
public final class ControllerMapClickListener implements View.OnClickListener {
    public final ControllerMapActivity activity;
    public final int index;

    public ControllerMapClickListener(ControllerMapActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        if (activity.selectedIndex != index) {
            activity.setPendingKey(null);
            activity.selectedIndex = index;
            activity.refreshTabs();
            activity.refreshList();
            activity.refreshHints();
            activity.effects.burst(16, view.getX() + view.getWidth() / 2f + activity.dp(40f), view.getY() + activity.dp(80f));
        }
    }
}
