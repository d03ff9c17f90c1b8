/*
 * Ties a TextureView's surface lifecycle to TrailerLayout. A new SurfaceTexture is wrapped in a
 * Surface stored on the owner, and the trailer starts unless the owner is paused. A resize
 * reapplies the video transform. On destruction the player is released before the Surface.
 */
package app.ui;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final TrailerLayout owner;
    public SurfaceListener(TrailerLayout owner) { this.owner = owner; }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
        owner.surface = new Surface(st);
        // The trailer is started only while the launcher is not paused.
        if (!owner.paused) owner.startTrailer();
    }
    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
        owner.applyVideoTransform();
    }
    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        // Releasing the player first means nothing still renders into the released Surface;
        // returning true lets the TextureView release the SurfaceTexture.
        owner.releasePlayer();
        if (owner.surface != null) { owner.surface.release(); owner.surface = null; }
        return true;
    }
    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture st) {}
}
