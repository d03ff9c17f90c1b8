/*
 * Logs MediaPlayer errors with their codes and releases the TrailerLayout's player.
 */
package app.ui;

import android.media.MediaPlayer;
import android.util.Log;

/** Logs trailer playback errors and releases the player. */
public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final TrailerLayout parent;

    public VideoErrorListener(TrailerLayout parent) { this.parent = parent; }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.w("naruto", "trailer: error " + what + "/" + extra);
        parent.releasePlayer();
        // Returning true marks the error handled, so MediaPlayer does not call its completion
        // listener.
        return true;
    }
}
