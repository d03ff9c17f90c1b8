package app.ui;

/** Called with the new state of an OptionLabel switch the user flipped. */
public interface ToggleCallback {
    void onToggled(boolean value);
}
