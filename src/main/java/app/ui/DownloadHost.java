package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.naruto.port.LauncherActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** What the update check, its dialog and the download share: the launcher, and helpers for them. */
public final class DownloadHost {
    public final Context context;
    public final LauncherActivity activity;
    public final SharedPreferences prefs;

    public DownloadHost(LauncherActivity launcher) {
        this.context = launcher;
        this.activity = launcher;
        this.prefs = launcher.prefs;
    }

    /**
     * A connection with connect and read timeouts. The system property update.server, when set
     * (for example http://127.0.0.1:8080), takes the place of https://api.github.com in the url.
     */
    public static HttpURLConnection openConnection(String url) throws IOException {
        String server = System.getProperty("update.server");
        if (server != null && !server.isEmpty()) url = url.replace("https://api.github.com", server);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /**
     * Whether newVersion is above oldVersion. Dotted parts are compared as numbers one by one; a
     * missing part counts as 0, so 1.0 equals 1. A part that does not start with digits counts as
     * 0, otherwise only its leading digits count ("2-beta" is 2).
     */
    public static boolean isNewerVersion(String newVersion, String oldVersion) {
        String[] newer = (newVersion == null ? "" : newVersion).split("\\.");
        String[] older = (oldVersion == null ? "" : oldVersion).split("\\.");
        for (int i = 0; i < Math.max(newer.length, older.length); i++) {
            String a = leadingNumber(i < newer.length ? newer[i] : "");
            String b = leadingNumber(i < older.length ? older[i] : "");
            // Without leading zeros a longer number is the larger one, so any length compares.
            int order = a.length() != b.length() ? Integer.compare(a.length(), b.length()) : a.compareTo(b);
            if (order != 0) return order > 0;
        }
        return false;
    }

    /** The leading digits of a part without leading zeros; "" stands for 0. */
    private static String leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && part.charAt(end) >= '0' && part.charAt(end) <= '9') end++;
        int start = 0;
        while (start < end && part.charAt(start) == '0') start++;
        return part.substring(start, end);
    }

    /**
     * Markdown release notes as plain text for the dialog: heading #'s dropped, list markers
     * (-, * or +) turned into "• ", **bold**, `code` and [text](url) reduced to their text, runs of
     * blank lines collapsed into one and blank lines at either end dropped. Null gives "".
     */
    public static String cleanNotes(String body) {
        if (body == null) return "";
        StringBuilder text = new StringBuilder();
        boolean blank = false;
        for (String line : body.replace("\r\n", "\n").replace('\r', '\n').split("\n")) {
            line = line.replaceFirst("^\\s{0,3}#{1,6}(\\s+|$)", "")
                    .replaceFirst("^(\\s*)[-*+]\\s+", "$1• ")
                    .replaceAll("\\*\\*(.+?)\\*\\*", "$1")
                    .replaceAll("`([^`]*)`", "$1")
                    .replaceAll("\\[([^\\]]*)\\]\\([^)]*\\)", "$1")
                    .stripTrailing();
            if (line.isEmpty()) {
                blank = text.length() > 0;
                continue;
            }
            if (text.length() > 0) text.append(blank ? "\n\n" : "\n");
            blank = false;
            text.append(line);
        }
        return text.toString();
    }
}
