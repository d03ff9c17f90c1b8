/*
 * Turns a dialog button tap into a download: it builds a progress dialog with a horizontal bar and
 * a status line, then runs a DownloadTask on a new background thread. The one-element cancel array
 * is handed both to the dialog's Cancel listener and to the task, so a cancel request made on the
 * UI thread is visible to the download thread.
 */
package app.ui;

import android.content.DialogInterface;

public final class DownloadClickListener implements DialogInterface.OnClickListener {
    public final String url;
    public final String version;
    public final long size;
    public final DownloadHost host;

    public DownloadClickListener(DownloadHost host, String version, String url, long size) {
        this.host = host;
        this.version = version;
        this.url = url;
        this.size = size;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        android.content.Context context = host.context;
        float density = context.getResources().getDisplayMetrics().density;
        android.widget.LinearLayout box = new android.widget.LinearLayout(context);
        box.setOrientation(android.widget.LinearLayout.VERTICAL);
        // Padding is 20 dp in pixels; at density 2.0 that is 40 px on the sides and 20 px on top.
        int pad = Math.round(20 * density);
        box.setPadding(pad, pad / 2, pad, 0);
        android.widget.ProgressBar bar = new android.widget.ProgressBar(
                context, null, android.R.attr.progressBarStyleHorizontal);
        // A 0–1000 range lets progress be shown in steps of 0.1%.
        bar.setMax(1000);
        android.widget.TextView status = new android.widget.TextView(context);
        status.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 13);
        status.setText("Downloading…");
        box.addView(bar);
        box.addView(status);
        // An array rather than a plain boolean, so the Cancel listener and the background task
        // hold the same changeable flag.
        final boolean[] cancel = {false};
        // Not cancelable, so the back key and outside taps can't close it; the Cancel button is
        // the user's way out.
        final android.app.AlertDialog progress = new android.app.AlertDialog.Builder(context)
                .setTitle("Downloading v".concat(version))
                .setView(box)
                .setCancelable(false)
                .setNegativeButton("Cancel", new LauncherClickListener(2, cancel))
                .show();
        // The task receives the bar, status text and dialog along with the URL and size, and runs
        // off the UI thread.
        new Thread(new DownloadTask(host, url, size, cancel, bar, status, progress),
                "update download").start();
    }
}
