package app.ui;

/** One entry of an Xbox 360 package's file table. */
public final class PackageEntry {
    public String name;
    public boolean directory;
    /** Index of the parent folder's entry, -1 for the root. */
    public int parentIndex;
    /** The file's blocks follow one another, so the hash chain need not be read. */
    public boolean contiguous;
    public int startBlock;
    public int size;
}
