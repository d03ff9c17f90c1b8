package app.ui;

import android.content.Context;
import android.view.View;

/** SKELETON: filled in under the controller map issue. */
public final class ParticleBurstView extends View {
    public ParticleBurstView(Context context) {
        super(context);
    }

    public void burst(int count, float x, float y) {
    }
}
