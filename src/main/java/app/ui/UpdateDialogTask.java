package app.ui;

/** SKELETON: filled in under the update issue. */
public final class UpdateDialogTask implements Runnable {
    public UpdateDialogTask(DownloadHost host, String newVersion, String oldVersion, String notes, String url, long size) {
    }

    @Override
    public final void run() {
    }
}
