package app.ui;

/** Something BackgroundTask kind 3 starts. */
public interface Starter {
    void start();
}
