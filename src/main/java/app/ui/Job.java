package app.ui;

/** A background job whose end LauncherActivity.finishJob reports on the switch that started it. */
public final class Job {
    public final OptionLabel handle;

    public Job(OptionLabel handle) {
        this.handle = handle;
    }
}
