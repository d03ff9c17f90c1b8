/*
 * Click handler that opens the controller mapping screen: it moves the launcher's overlay to the
 * horizontal midpoint of the clicked text, pulses the row layout, then starts
 * ControllerMapActivity from the launcher.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naruto.port.ControllerMapActivity;
import com.naruto.port.LauncherActivity;

public final class ControllerMapOpenListener implements View.OnClickListener {
    public final LauncherActivity activity;
    public final TextView textView;
    public final LinearLayout layout;

    public ControllerMapOpenListener(LauncherActivity activity, TextView textView, LinearLayout layout) {
        this.activity = activity;
        this.textView = textView;
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        activity.positionOverlay(textView, 0.5F, 16);
        LauncherActivity.pulse(layout);
        activity.startActivity(new Intent(activity, ControllerMapActivity.class));
    }
}
