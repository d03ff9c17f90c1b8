package app.ui;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

public final class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final TrailerLayout owner;
    public SurfaceListener(TrailerLayout owner) { this.owner = owner; }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
        TrailerLayout o = owner;
        // A new Surface is created per texture and released in onSurfaceTextureDestroyed.
        o.surface = new Surface(st);
        // The trailer is started only when it is not already active.
        if (!o.active) o.startTrailer();
    }
    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
        owner.applyVideoTransform();
    }
    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        TrailerLayout o = owner;
        // The player is released before the Surface it draws into. Returning true lets the view
        // release the texture.
        o.releasePlayer();
        if (o.surface != null) { o.surface.release(); o.surface = null; }
        return true;
    }
    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture st) {}
}
