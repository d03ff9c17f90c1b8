package app.ui;

import android.view.View;

import com.naruto.port.ControllerMapActivity;

/** Kind 0: a row of ControllerMapActivity starts waiting for a key, and the wait is given up after 5 s. */
public final class ControllerRowClickListener implements View.OnClickListener {
    public final int kind;
    public final ControllerMapActivity activity;
    /** {id, label} of the row. */
    public final String[] control;

    public ControllerRowClickListener(ControllerMapActivity activity, String[] control, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.control = control;
    }

    @Override
    public final void onClick(View view) {
        activity.setPendingKey(control[0]);
        // Only the newest wait may be given up: the earlier give-up is taken off first.
        activity.handler.removeCallbacks(activity.giveUp);
        activity.handler.postDelayed(activity.giveUp, 5000);
    }
}
