package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;

import com.naruto.port.ControllerMapActivity;
import com.naruto.port.LauncherActivity;

/** Runnable for the UI thread: kind 0 works on ControllerMapActivity, any other kind on LauncherActivity. */
public final class ActivityRunnable implements Runnable {
    /**
     * The types of payload and extra depend on kind: for 0 they are String[] and LinearLayout,
     * otherwise a Job (may be null) and a String message.
     */
    public final int kind;
    public final Activity activity;
    public final Object payload;
    public final Object extra;

    public ActivityRunnable(Activity activity, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            // Kind 0 needs a ControllerMapActivity and a non-empty String[] payload; other types
            // throw ClassCastException.
            ControllerMapActivity mapActivity = (ControllerMapActivity) activity;
            // Reset the row background unless this row is the one waiting for a key.
            if (!((String[]) payload)[0].equals(mapActivity.pendingKey)) {
                ((LinearLayout) extra).setBackground(mapActivity.rowBackground(false));
            }
            return;
        }
        // Any other kind: finish the job, if any, and show the message.
        LauncherActivity launcher = (LauncherActivity) activity;
        Job job = (Job) payload;
        if (job != null) {
            launcher.finishJob(job.handle);
        }
        // The dialog is shown after the job is finished.
        new AlertDialog.Builder(launcher).setMessage((String) extra).setPositiveButton("OK", null).show();
    }
}
