/*
 * Finishes a start-up ramp: when the animator ends it resets the view's speed to 20 and
 * animatedFraction to 0, undoing what SpinnerUpdater's ramp mode wrote, then runs the given task.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class SpinnerEndListener extends AnimatorListenerAdapter {
    public final SpinnerView spinner;
    public final DriverSetupTask onEnd;
    public SpinnerEndListener(SpinnerView spinner, DriverSetupTask onEnd) { this.spinner = spinner; this.onEnd = onEnd; }
    @Override
    public final void onAnimationEnd(Animator an) {
        spinner.speed = 20f;
        spinner.animatedFraction = 0f;
        onEnd.run();
    }
}
