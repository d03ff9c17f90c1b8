package app.ui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.naruto.port.LauncherActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Runs on its own thread: streams the update to update.apk in the cache dir, showing progress in
 * the dialog, then hands the APK to the system installer through a PackageInstaller session.
 */
public final class DownloadTask implements Runnable {
    public final DownloadHost host;
    public final String url;
    /** Expected length in bytes; 0 when unknown. */
    public final long size;
    /** Set by the dialog's Cancel button. */
    public final boolean[] cancel;
    public final ProgressBar bar;
    public final TextView status;
    public final AlertDialog dialog;

    public DownloadTask(DownloadHost host, String url, long size, boolean[] cancel, ProgressBar bar, TextView status, AlertDialog dialog) {
        this.host = host;
        this.url = url;
        this.size = size;
        this.cancel = cancel;
        this.bar = bar;
        this.status = status;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        LauncherActivity activity = host.activity;
        File file = new File(activity.getCacheDir(), "update.apk");
        try {
            long total = 0;
            HttpURLConnection connection = DownloadHost.openConnection(url);
            try {
                int code = connection.getResponseCode();
                if (code != 200) throw new IOException("HTTP " + code);
                try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                    byte[] chunk = new byte[65536];
                    int read;
                    int shown = -1;
                    while (!cancel[0] && (read = input.read(chunk)) != -1) {
                        output.write(chunk, 0, read);
                        total += read;
                        // Posted only when the bar moves, so the UI thread is not flooded.
                        int permille = size > 0 ? (int) Math.min(1000, total * 1000 / size) : 0;
                        if (permille != shown) {
                            shown = permille;
                            String text = size > 0
                                    ? String.format(Locale.US, "%.1f / %.1f MB", total / 1048576.0, size / 1048576.0)
                                    : String.format(Locale.US, "%.1f MB", total / 1048576.0);
                            activity.runOnUiThread(new Step(this, 0, permille, text));
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
            // The Cancel button has closed the dialog already.
            if (cancel[0]) {
                file.delete();
                return;
            }
            if (total < size) throw new IOException("it ended after " + total + " of " + size + " bytes");
            activity.runOnUiThread(new Step(this, 1, 1000, null));
            PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
            int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(id)) {
                try (InputStream input = new FileInputStream(file); OutputStream output = session.openWrite("update.apk", 0, file.length())) {
                    byte[] chunk = new byte[65536];
                    int read;
                    while ((read = input.read(chunk)) != -1) output.write(chunk, 0, read);
                    session.fsync(output);
                }
                // Mutable, so the installer can add its status and the confirmation screen, which
                // the launcher then shows the user.
                Intent result = new Intent(activity, LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pending = PendingIntent.getActivity(activity, id, result,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                session.commit(pending.getIntentSender());
            }
        } catch (Exception failure) {
            file.delete();
            if (cancel[0]) return;
            activity.runOnUiThread(new Step(this, 1, 0, null));
            activity.runOnUiThread(new ActivityRunnable(activity, null, "Update download failed: " + failure.getMessage(), 1));
        }
    }

    /** A download's step on the UI thread: kind 0 shows progress, any other kind closes the dialog. */
    public static final class Step implements Runnable {
        public final int kind;
        public final DownloadTask task;
        /** 0-1000 of the expected size. */
        public final int permille;
        public final String text;

        public Step(DownloadTask task, int kind, int permille, String text) {
            this.kind = kind;
            this.task = task;
            this.permille = permille;
            this.text = text;
        }

        @Override
        public final void run() {
            if (kind == 0) {
                task.bar.setProgress(permille);
                task.status.setText(text);
            } else {
                task.dialog.dismiss();
            }
        }
    }
}
