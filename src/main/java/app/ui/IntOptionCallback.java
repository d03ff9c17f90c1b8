package app.ui;

/** Called with the index of the segment a SegmentedSelector's user picked. */
public interface IntOptionCallback {
    void onValueChanged(int value);
}
