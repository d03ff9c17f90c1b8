package app.ui;

import android.media.MediaPlayer;

/** Starts playback once prepared unless the TrailerLayout is paused. */
public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final TrailerLayout parent;

    public VideoPreparedListener(TrailerLayout parent) { this.parent = parent; }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // While paused, the prepared player is left unstarted.
        if (!parent.paused) mediaPlayer.start();
    }
}
