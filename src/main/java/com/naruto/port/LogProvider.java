/*
 * Serves a fixed list of log files from the app's external files directory through a content
 * provider that only reads. logFile turns the URI's last path segment into a file, and both
 * openFile and query go through it, so a name outside logFileNames gets no file: openFile throws
 * FileNotFoundException and query returns null. query gives the display name and byte size that a
 * receiving app reads before it opens the stream. insert, delete and update always throw.
 */
package com.naruto.port;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/** Serves the game's log files from the external files dir, read-only, for sharing. */
public final class LogProvider extends ContentProvider {
    /** The log files the game writes; the first is its main log. */
    public static final String[] logFileNames = {"game.log", "game-previous.log", "launcher.log", "gpu.log", "crash.log"};

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; nothing needs preparing, because every
        // call finds its file again from the context.
        return true;
    }

    /** The listed log file a URI names, or null for any other name. */
    public File logFile(Uri uri) {
        String name = uri.getLastPathSegment();
        File directory = getContext().getExternalFilesDir(null);
        // Only exact names from the list pass, so no other segment, such as a relative path, ever
        // reaches new File. If the external directory is unavailable, getExternalFilesDir gives
        // null and so does this method.
        if (name == null || directory == null || !Arrays.asList(logFileNames).contains(name)) return null;
        return new File(directory, name);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = logFile(uri);
        // Only mode "r" is accepted; a mode such as "w" or "rw" is refused with the same exception
        // as an unknown name.
        if (file == null || !"r".equals(mode)) throw new FileNotFoundException("not a readable log: " + uri);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every listed file is plain text, so the type is the same for any URI.
        return "text/plain";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = logFile(uri);
        // A listed name whose file has not been written yet gives null rather than a row with size
        // zero.
        if (file == null || !file.isFile()) return null;
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // The SIZE column holds file.length() in bytes, so a 2 KB log shows as 2048.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("logs are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("logs are read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("logs are read-only");
    }
}
