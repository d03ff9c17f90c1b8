package app.ui;

import android.animation.ValueAnimator;

// Routes on the constructor-chosen mode
public final class SpinnerUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final SpinnerView spinner;
    public SpinnerUpdater(SpinnerView spinner, int mode) { this.mode = mode; this.spinner = spinner; }

    @Override
    public final void onAnimationUpdate(ValueAnimator a) {
        int mode = this.mode;
        SpinnerView s = this.spinner;
        switch (mode) {
            case 0: { // orbital run (rotation, phase, pathTimer)
                long now = System.nanoTime();
                // The first frame only records the time. dt is in seconds, speed in degrees per
                // second, and rotation stays within 0–360. Example: speed 20 and dt 0.016 give
                // 0.32°.
                if (s.lastNanos != 0) {
                    float dt = (now - s.lastNanos) / 1_000_000_000f;
                    s.rotation = (s.rotation + s.speed * dt) % 360f;
                    s.phase += dt;
                    s.pathTimer -= dt;
                }
                s.lastNanos = now;
                s.invalidate();
                break;
            }
            default: { // start-up ramp (speed, animatedFraction)
                // Any mode other than 0 needs a Float-valued animator such as ofFloat, or this
                // cast throws.
                s.speed = (Float) a.getAnimatedValue();
                s.animatedFraction = a.getAnimatedFraction();
                break;
            }
        }
    }
}
