package app.ui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reader of an Xbox 360 (STFS) package held in memory: the header fields and the file table. A
 * broken package ends in an IOException, never in an index exception.
 */
public final class SavePackage {
    /** The header fields read here end with the display name at 0x411 + 0x80. */
    private static final int HEADER = 0x491;
    public final byte[] data;
    public long titleId;
    public String displayName = "";
    public final ArrayList<PackageEntry> entries = new ArrayList<>();
    /** Start of the block area. */
    private final long base;
    /** 1 when each hash table stands twice, 0 with one copy. */
    private final int shift;

    public SavePackage(byte[] data) throws IOException {
        this.data = data;
        if (!isPackage(data)) throw new IOException("not an Xbox 360 package");
        base = (read(0x340, 4, false) + 0xFFF) & 0xF000;
        shift = base == 0xB000 || (data[0x37B] & 1) == 0 ? 1 : 0;
        titleId = read(0x360, 4, false);
        // UTF-16BE, ended by the first zero character.
        int end = 0x411;
        while (end < 0x491 && (data[end] != 0 || data[end + 1] != 0)) end += 2;
        displayName = new String(data, 0x411, end - 0x411, StandardCharsets.UTF_16BE);

        int count = (int) read(0x37C, 2, true);
        int block = (int) read(0x37E, 3, true);
        // A table larger than the whole file is broken; this also bounds the loop below.
        if ((long) count * 0x1000 > data.length) throw new IOException("broken package: file table too large");
        for (int i = 0; i < count; i++) {
            // The table's blocks follow one another through the hash chain.
            if (i > 0) block = nextBlock(block);
            long at = blockOffset(block);
            for (int n = 0; n < 0x40; n++, at += 0x40) {
                checkRange(at, 0x40);
                int flags = data[(int) at + 0x28] & 0xFF;
                // An empty name ends the table.
                if ((flags & 0x3F) == 0) return;
                PackageEntry entry = new PackageEntry();
                entry.name = new String(data, (int) at, Math.min(flags & 0x3F, 0x28), StandardCharsets.ISO_8859_1);
                entry.contiguous = (flags & 0x40) != 0;
                entry.directory = (flags & 0x80) != 0;
                entry.startBlock = (int) read(at + 0x2F, 3, true);
                int parent = (int) read(at + 0x32, 2, false);
                entry.parentIndex = parent == 0xFFFF ? -1 : parent;
                // A size of 2 GiB or more turns negative, which importSave rejects.
                entry.size = (int) read(at + 0x34, 4, false);
                entries.add(entry);
            }
        }
    }

    /** Magic "CON ", "LIVE" or "PIRS", and long enough for the header fields read. */
    public static boolean isPackage(byte[] data) {
        if (data == null || data.length < HEADER) return false;
        String magic = new String(data, 0, 4, StandardCharsets.ISO_8859_1);
        return magic.equals("CON ") || magic.equals("LIVE") || magic.equals("PIRS");
    }

    /**
     * Hash tables are skipped: one level-0 table before every 0xAA blocks, a level-1 table after
     * the first group, and the top table from block 0x70E4. The ">=" reading keeps blocks 0xAA
     * and 0xAB one block apart.
     */
    public long blockOffset(int block) throws IOException {
        if (block < 0) throw new IOException("broken package: block " + block);
        long p = block + ((long) (block / 0xAA + 1) << shift);
        if (block >= 0xAA) p += (long) (block / 0x70E4 + 1) << shift;
        if (block >= 0x70E4) p += 1L << shift;
        return base + p * 0x1000;
    }

    /** Read from the block's level-0 hash table entry; with two copies, bit 1 at 0x37B picks the second. */
    public int nextBlock(int block) throws IOException {
        if (block < 0) throw new IOException("broken package: block " + block);
        long h = (long) (block / 0xAA) * (shift == 0 ? 0xAB : 0xAC);
        if (block >= 0xAA) h += (long) (block / 0x70E4 + 1) << shift;
        if (block >= 0x70E4) h += 1L << shift;
        if (shift == 1 && (data[0x37B] & 2) != 0) h++;
        long at = base + h * 0x1000 + (block % 0xAA) * 0x18 + 0x15;
        checkRange(at, 3);
        return (int) read(at, 3, false);
    }

    public void checkRange(long offset, int length) throws IOException {
        if (offset < 0 || length < 0 || offset + length > data.length) {
            throw new IOException("broken package: it ends before offset 0x" + Long.toHexString(offset + length));
        }
    }

    // An unsigned number of n bytes at offset, big- or little-endian.
    private long read(long offset, int n, boolean little) throws IOException {
        checkRange(offset, n);
        long v = 0;
        for (int i = 0; i < n; i++) {
            v = v << 8 | (data[(int) offset + (little ? n - 1 - i : i)] & 0xFF);
        }
        return v;
    }
}
