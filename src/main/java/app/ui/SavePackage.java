package app.ui;

import java.io.IOException;
import java.util.ArrayList;

/** Reader of an Xbox 360 (STFS) package held in memory. SKELETON: filled in under the save issue. */
public final class SavePackage {
    public final byte[] data;
    public long titleId;
    public String displayName = "";
    public final ArrayList<PackageEntry> entries = new ArrayList<>();

    public SavePackage(byte[] data) throws IOException {
        this.data = data;
    }

    public static boolean isPackage(byte[] data) {
        return false;
    }

    public long blockOffset(int block) throws IOException {
        throw new IOException("not yet");
    }

    public int nextBlock(int block) throws IOException {
        throw new IOException("not yet");
    }

    public void checkRange(long offset, int length) throws IOException {
        throw new IOException("not yet");
    }
}
