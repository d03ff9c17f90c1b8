package app.ui;

/** Result of SaveFiles.importSave: what was imported, and any warning (empty when none). */
public final class SaveInfo {
    public String summary;
    public String warning;
}
