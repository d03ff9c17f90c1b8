package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Runs on the UI thread: offers a newer release. Download starts DownloadClickListener, Skip
 * stores the version as update_skip_version so it is not offered again, Later only closes.
 */
public final class UpdateDialogTask implements Runnable, DialogInterface.OnClickListener {
    public final DownloadHost host;
    public final String newVersion;
    public final String oldVersion;
    public final String notes;
    public final String url;
    public final long size;

    public UpdateDialogTask(DownloadHost host, String newVersion, String oldVersion, String notes, String url, long size) {
        this.host = host;
        this.newVersion = newVersion;
        this.oldVersion = oldVersion;
        this.notes = notes;
        this.url = url;
        this.size = size;
    }

    @Override
    public final void run() {
        // The check may end after the launcher was closed; a dialog then has no window to show in.
        if (host.activity.isFinishing()) return;
        String message = "Version " + newVersion + " is available (you have " + oldVersion + ").";
        if (notes != null && !notes.isEmpty()) message = message + "\n\n" + notes;
        new AlertDialog.Builder(host.context)
                .setTitle("Update available")
                .setMessage(message)
                .setPositiveButton("Download", new DownloadClickListener(host, newVersion, url, size))
                .setNeutralButton("Skip", this)
                .setNegativeButton("Later", null)
                .show();
    }

    /** The Skip button. */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        host.prefs.edit().putString("update_skip_version", newVersion).apply();
    }
}
