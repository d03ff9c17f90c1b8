/*
 * Gives touched views press feedback, shrinking them to 94% in 90 ms on press and restoring full
 * size in 160 ms on release or cancel; both kind branches do the same.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

/** Scales the touched view down on press and back on release or cancel; every kind behaves the same. */
public final class PressScaleTouchListener implements View.OnTouchListener {
    public final int kind;

    public PressScaleTouchListener(int kind) { this.kind = kind; }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (kind == 0) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) view.animate().scaleX(0.94f).scaleY(0.94f).setDuration(90).start();
            else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) view.animate().scaleX(1f).scaleY(1f).setDuration(160).start();
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) view.animate().scaleX(0.94f).scaleY(0.94f).setDuration(90).start();
        else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) view.animate().scaleX(1f).scaleY(1f).setDuration(160).start();
        return false;
    }
}
