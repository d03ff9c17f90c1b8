package org.lorvolin.port135023;

import android.app.Activity;
import android.util.Log;

import io.avm.r7.UpdateCheck;

/**
 * Entry point for callers:
 *   Entry.show(activity);
 * Runtime failures are logged under the "AV-PORT-135023" tag instead of
 * being thrown to the caller.
 */
public final class Entry {

    public static void show(final Activity activity) {
        // Only RuntimeException is caught and logged; Errors still propagate to the caller.
        try {
            UpdateCheck.start(activity);
        } catch (final RuntimeException runtime) {
            Log.w("AV-PORT-135023", "Update check unavailable", runtime);
        }
    }
}
