package app.ui;

/** Work on an int array from a given position; DelayedArrayCall runs it later. */
public interface ArrayOps {
    void process(int[] array, int param);
}
