package app.ui;

import android.media.MediaPlayer;

/** Stores the new video size in the TrailerLayout and reapplies its video transform. */
public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final TrailerLayout parent;

    public VideoSizeListener(TrailerLayout parent) { this.parent = parent; }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        parent.videoWidth = width;
        parent.videoHeight = height;
        // The size is stored first so the transform uses the new dimensions.
        parent.applyVideoTransform();
    }
}
