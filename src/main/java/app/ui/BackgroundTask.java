/*
 * Bundles several small jobs behind one Runnable, picking the body by taskKind: clearing a pending
 * key, restoring a view's scale, placing a draggable emblem, starting a Starter, or checking for
 * an app update. The update check downloads a list of releases, finds the first non-draft one that
 * has an arm64 APK, compares its tag with the installed version and the version the user skipped,
 * and only then posts an UpdateDialogTask to the UI thread. The network work runs on whatever
 * thread calls run; all failures are logged and swallowed.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.naruto.port.ControllerMapActivity;
import com.naruto.port.LauncherActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/** Runnable whose body is chosen by taskKind. */
public final class BackgroundTask implements Runnable {
    // Selects the body run() executes:
    // 0 => clear the pending key of ControllerMapActivity
    // 1 => scale a view back to normal size
    // 2 => restore the position of the shadow emblem
    // 3 => start a Starter
    // any other => check for an update
    public final int taskKind;
    /**
     * Cast in run to the type that taskKind expects; a mismatched pair throws ClassCastException.
     */
    public final Object target;

    public BackgroundTask(int taskKind, Object target) {
        this.taskKind = taskKind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskKind) {
            case 0 -> ((ControllerMapActivity) target).setPendingKey(null);
            // Same release animation that PressScaleTouchListener uses.
            case 1 -> ((View) target).animate().scaleX(1f).scaleY(1f).setDuration(160).start();
            case 2 -> {
                    ShadowEmblemView view = (ShadowEmblemView) target;
                    float x = view.prefs.getFloat("shadow_emblem_x_v2", -1f);
                    float y = view.prefs.getFloat("shadow_emblem_y_v2", -1f);
                    // A stored -1 means no saved position, so a default is placed near the top,
                    // left of centre; on a 1000×400 view with a 100×100 emblem, x = 500 − 108 − 50
                    // = 342 and y = 30 − 50 = −20, later clamped to 0.
                    if (x < 0 || y < 0) {
                        x = view.getWidth() * 0.50f - view.getHeight() * 0.270f - view.emblem.getWidth() * 0.5f;
                        y = view.getHeight() * 0.075f - view.emblem.getHeight() * 0.5f;
                    }
                    // Clamps the emblem fully inside the view whether the position was saved or
                    // computed.
                    view.emblem.setX(Math.max(0, Math.min(x, view.getWidth() - view.emblem.getWidth())));
                    view.emblem.setY(Math.max(0, Math.min(y, view.getHeight() - view.emblem.getHeight())));
                    view.requestTransparentRegion(view.emblem);
                }
            case 3 -> ((Starter) target).start();
            default -> {
                    // Update check against the GitHub releases API.
                    DownloadHost host = (DownloadHost) target;
                    LauncherActivity activity = host.activity;
                    try {
                        HttpURLConnection connection = DownloadHost.openConnection("https://api.github.com/repos/example-owner/example-port/releases?per_page=10");
                        // Any status other than 200 ends the check silently.
                        if (connection.getResponseCode() == 200) {
                            String response;
                            try (InputStream input = connection.getInputStream()) {
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                byte[] chunk = new byte[16384];
                                int read;
                                while ((read = input.read(chunk)) != -1) buffer.write(chunk, 0, read);
                                response = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                            }
                            org.json.JSONArray array = new org.json.JSONArray(response);
                            String oldVersion;
                            // If the installed version cannot be read, "0" is used for the
                            // comparison.
                            try { oldVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName; } catch (Exception missing) { oldVersion = "0"; }
                            for (int i = 0; i < array.length(); i++) {
                                org.json.JSONObject release = array.getJSONObject(i);
                                if (release.optBoolean("draft")) continue;
                                org.json.JSONArray assets = release.optJSONArray("assets");
                                String url = null; long size = 0;
                                for (int j = 0; assets != null && j < assets.length(); j++) {
                                    org.json.JSONObject asset = assets.getJSONObject(j);
                                    // If several assets match, the last one wins; a missing size
                                    // reads as 0.
                                    if (asset.optString("name").endsWith("-arm64.apk")) { url = asset.optString("browser_download_url"); size = asset.optLong("size"); }
                                }
                                if (url == null) continue;
                                // Strips one leading v or V, so a tag "v1.4" becomes "1.4".
                                String newVersion = release.optString("tag_name").replaceFirst("^[vV]", "");
                                if (DownloadHost.isNewerVersion(newVersion, oldVersion)
                                        && !newVersion.equals(host.prefs.getString("update_skip_version", ""))) {
                                    String body = DownloadHost.cleanNotes(release.optString("body"));
                                    // Only the dialog is posted to the UI thread; the request and
                                    // parsing stay on the calling thread.
                                    activity.runOnUiThread(new UpdateDialogTask(host, newVersion, oldVersion, body, url, size));
                                }
                                return; // only the newest non-draft release with an arm64 APK
                            }
                        }
                    } catch (Throwable failure) {
                        // Catching Throwable keeps network, JSON or cast failures from crashing
                        // the thread; they are only logged.
                        Log.i("naruto", "update check: " + failure);
                    }
                }
        }
    }
}
