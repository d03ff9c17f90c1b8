/*
 * Lets the user drag the emblem inside this frame. A down on the emblem records the finger's
 * offset from its corner. Each move places the emblem at the finger minus that offset, kept inside
 * the frame. The up stores the spot in prefs. After every size change, a BackgroundTask of kind 2
 * is posted for this view.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.naruto.port.LauncherActivity;

/** Holds the emblem, which the user can drag; the spot it is left at is stored and restored. */
public final class ShadowEmblemView extends FrameLayout {
    public final SharedPreferences prefs;
    public final View emblem;
    public float touchX;
    public float touchY;
    public boolean dragging;

    public ShadowEmblemView(LauncherActivity activity, View emblem, int size) {
        super(activity);
        this.prefs = activity.prefs;
        this.emblem = emblem;
        addView(emblem, new LayoutParams(size, size));
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Posted, so it runs later on the UI thread rather than inside onSizeChanged.
        post(new BackgroundTask(2, this));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the emblem starts a drag.
                touchX = event.getX() - emblem.getX();
                touchY = event.getY() - emblem.getY();
                dragging = touchX >= 0 && touchY >= 0 && touchX < emblem.getWidth() && touchY < emblem.getHeight();
                // Returning false for a touch outside the emblem leaves the gesture to other
                // views, so its later events do not reach this method.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                // Kept between 0 and the frame size minus the emblem size. For example, with a
                // 1000 px frame, a 200 px emblem and an offset of 20, a finger at 950 gives 930,
                // which is held to 800.
                emblem.setX(Math.max(0, Math.min(event.getX() - touchX, getWidth() - emblem.getWidth())));
                emblem.setY(Math.max(0, Math.min(event.getY() - touchY, getHeight() - emblem.getHeight())));
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    prefs.edit().putFloat("shadow_emblem_x_v2", emblem.getX()).putFloat("shadow_emblem_y_v2", emblem.getY()).apply();
                }
                dragging = false;
                return true;
            default:
                // Cancel or any other action ends the drag without storing the spot.
                dragging = false;
                return false;
        }
    }
}
