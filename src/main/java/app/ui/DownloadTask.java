package app.ui;

import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

/** SKELETON: filled in under the update issue. */
public final class DownloadTask implements Runnable {
    public DownloadTask(DownloadHost host, String url, long size, boolean[] cancel, ProgressBar bar, TextView status, AlertDialog dialog) {
    }

    @Override
    public final void run() {
    }
}
