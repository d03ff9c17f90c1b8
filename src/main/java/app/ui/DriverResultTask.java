package app.ui;

import android.app.AlertDialog;

import com.naruto.port.LauncherActivity;

/** Applies a driver import on the UI thread: selects the new driver, if any, and shows the message. */
public final class DriverResultTask implements Runnable {
    public final LauncherActivity activity;
    public final DriverInfo driver;
    public final String message;
    public final int variant;

    public DriverResultTask(LauncherActivity activity, DriverInfo driver, String message, int variant) {
        this.activity = activity;
        this.driver = driver;
        this.message = message;
        this.variant = variant;
    }

    @Override
    public final void run() {
        if (driver != null) activity.setGpuDriver(driver.id);
        activity.refreshDriverLabel();
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
        }
    }
}
