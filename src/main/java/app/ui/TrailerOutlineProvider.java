package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Clips the trailer to a rounded rectangle of its own size, matching TrailerView's 12 dp border. */
public final class TrailerOutlineProvider extends ViewOutlineProvider {
    public final TrailerLayout owner;

    public TrailerOutlineProvider(TrailerLayout owner) { this.owner = owner; }

    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 12f * owner.density);
    }
}
