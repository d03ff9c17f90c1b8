package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.naruto.port.LauncherActivity;

import java.io.IOException;
import java.net.HttpURLConnection;

/** SKELETON: filled in under the update issue. */
public final class DownloadHost {
    public final Context context;
    public final LauncherActivity activity;
    public final SharedPreferences prefs;

    public DownloadHost(LauncherActivity launcher) {
        this.context = launcher;
        this.activity = launcher;
        this.prefs = launcher.prefs;
    }

    public static HttpURLConnection openConnection(String url) throws IOException {
        throw new IOException("not yet");
    }

    public static boolean isNewerVersion(String newVersion, String oldVersion) {
        return false;
    }

    public static String cleanNotes(String body) {
        return body;
    }
}
