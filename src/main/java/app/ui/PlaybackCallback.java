/*
 * Receives playback progress, pause changes and viewport changes; only onViewportChanged must be
 * implemented.
 */
package app.ui;

public interface PlaybackCallback {
    default void onProgress(String time, float value, boolean visible, boolean indeterminate) {}

    default void onPausedChanged(boolean paused) {}

    void onViewportChanged(int x, int y, int w, int h, int viewW, int viewH, int roll);
}
