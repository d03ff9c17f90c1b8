package app.ui;

/** Owner of a TrailerLayout; TrailerLayout.setListener takes it and needs nothing from it. */
public interface TrailerListener {
}
