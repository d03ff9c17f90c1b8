package app.ui;

/** One file of an imported save: its path inside the save folder and its bytes. */
public final class SaveFile {
    public final String path;
    public final byte[] data;

    public SaveFile(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }
}
