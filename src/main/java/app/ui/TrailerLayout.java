/*
 * Shows a muted, looping trailer video on a TextureView beneath a TrailerView overlay, with the
 * whole frame clipped to the outline from TrailerOutlineProvider. When playTrailer is false no
 * TextureView is created, and applyVideoTransform returns early. startTrailer plays into the
 * surface field, so that field must be set before the call. applyVideoTransform needs both the
 * view size and the video size before it does anything, and it runs again on every size change.
 */
package app.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.naruto.port.LauncherActivity;
import com.naruto.storm2.R;

public final class TrailerLayout extends FrameLayout {
    public final float density;
    public final TextureView textureView;
    public final int trailerResId = R.raw.trailer_storm2;
    public MediaPlayer mediaPlayer;
    public Surface surface;
    public int videoWidth;
    public int videoHeight;
    public boolean paused = true;

    public TrailerLayout(LauncherActivity activity, boolean playTrailer) {
        super(activity);
        density = activity.getResources().getDisplayMetrics().density;
        textureView = playTrailer ? new TextureView(activity) : null;
        if (textureView != null) {
            textureView.setOpaque(false);
            addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addView(new TrailerView(this, activity), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOutlineProvider(new TrailerOutlineProvider(this));
        setClipToOutline(true);
        if (textureView == null) return;
        textureView.setSurfaceTextureListener(new SurfaceListener(this));
    }

    // Replaces the alpha of an ARGB color, with alpha clamped to [0, 1].
    public static int withAlpha(int color, float alpha) {
        // Example: withAlpha(0xFF5AB4FF, 0.9f) keeps 0x5AB4FF and sets alpha to round(229.5) = 230
        // (0xE6), giving 0xE65AB4FF; shifts bind tighter than the bitwise OR here.
        return color & 0xFFFFFF | Math.round(Math.max(0f, Math.min(1f, alpha)) * 255) << 24;
    }

    public final void applyVideoTransform() {
        if (textureView == null) return;
        int width = textureView.getWidth();
        int height = textureView.getHeight();
        // A zero size means the layout or the video size isn't known yet; the call is repeated
        // from onSizeChanged.
        if (width == 0 || height == 0 || videoWidth == 0 || videoHeight == 0) return;
        float viewWidth = width;
        float viewHeight = height;
        // Scale the video so it covers the view, cropping around the centre.
        float cover = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * cover / viewWidth, videoHeight * cover / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }

    public final void startTrailer() {
        // Any earlier player is released first, so at most one is held at a time.
        releasePlayer();
        try {
            MediaPlayer player = new MediaPlayer();
            // The offset and length select the trailer's bytes within the raw resource file.
            try (AssetFileDescriptor fd = getResources().openRawResourceFd(trailerResId)) {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            player.setSurface(surface);
            player.setLooping(true);
            // Zero volume on both channels keeps the trailer silent.
            player.setVolume(0f, 0f);
            player.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            player.setOnPreparedListener(new VideoPreparedListener(this));
            player.setOnErrorListener(new VideoErrorListener(this));
            mediaPlayer = player;
            // prepareAsync returns at once, and MediaPlayer calls the prepared listener when
            // preparation finishes.
            player.prepareAsync();
        } catch (Exception e) {
            android.util.Log.w("naruto", "trailer: " + e.getMessage());
            releasePlayer();
        }
    }

    public final void releasePlayer() {
        if (mediaPlayer != null) {
            // stop throws IllegalStateException in states where stopping isn't allowed, such as
            // before preparation; ignoring it lets release still run.
            try { mediaPlayer.stop(); } catch (IllegalStateException ignored) {}
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setListener(TrailerListener owner) {
    }

    @Override public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Recomputes the crop transform whenever the layout size changes.
        applyVideoTransform();
    }

}
