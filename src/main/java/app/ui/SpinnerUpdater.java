/*
 * Feeds animator frames into SpinnerView state. Mode 0 integrates elapsed wall-clock time into
 * rotation, phase and the arc timer, then requests a redraw. Any other mode copies a float
 * animator's value into speed and its fraction into animatedFraction.
 */
package app.ui;

import android.animation.ValueAnimator;

// Routes on the constructor-chosen mode
public final class SpinnerUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final SpinnerView spinner;
    public SpinnerUpdater(SpinnerView spinner, int mode) { this.mode = mode; this.spinner = spinner; }

    @Override
    public final void onAnimationUpdate(ValueAnimator a) {
        switch (mode) {
            case 0: { // orbital run (rotation, phase, pathTimer)
                long now = System.nanoTime();
                // The first frame only records the time, so dt is never measured from zero.
                // Rotation advances speed degrees per second: at 20 and a 16 ms frame that is 0.32
                // degrees.
                if (spinner.lastNanos != 0) {
                    float dt = (now - spinner.lastNanos) / 1_000_000_000f;
                    spinner.rotation = (spinner.rotation + spinner.speed * dt) % 360f;
                    spinner.phase += dt;
                    spinner.pathTimer -= dt;
                }
                spinner.lastNanos = now;
                spinner.invalidate();
                break;
            }
            default: { // start-up ramp (speed, animatedFraction)
                // The cast requires an animator built with ofFloat.
                spinner.speed = (Float) a.getAnimatedValue();
                spinner.animatedFraction = a.getAnimatedFraction();
                break;
            }
        }
    }
}
