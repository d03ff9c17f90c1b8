package app.ui;

/** Runnable that calls ArrayOps.process with the parameter advanced by two. */
public final class DelayedArrayCall implements Runnable {
    public final ArrayOps instance;
    public final int[] array;
    public final int param;

    public DelayedArrayCall(ArrayOps instance, int[] array, int param) {
        this.instance = instance;
        this.array = array;
        this.param = param;
    }

    @Override
    public final void run() {
        // The call uses param + 2 and passes the same array reference.
        instance.process(array, param + 2);
    }
}
