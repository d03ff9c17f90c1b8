/*
 * Manages the game's save folder and the GPU driver folders in app storage. getSaveDir finds the
 * save folder. installSaveFromAssets swaps in a bundled save after snapshotting the current one
 * under save100-original, using save100.active as the flag; restoreOriginalSave puts that snapshot
 * back and clears the flag. importSave reads a picked file, unwraps a zip, unpacks a SavePackage
 * into files, then backs up and replaces the folder contents and its sibling .name file.
 * importDriver stages a driver zip in a hidden folder, validates it with readDriverMeta and
 * renames it into place.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public abstract class SaveFiles {
    /**
     * Compared with the package's titleId; a mismatch only adds a warning and the import still
     * goes on.
     */
    private static final long TITLE_ID = 1313671193L;
    /**
     * Byte cap shared by readAllBytes and the package entry size check: 67108864 bytes is 64 MiB.
     */
    private static final int PACKAGE_ENTRY_LIMIT = 67108864;
    /**
     * Bytes copied from one package block before following the chain to the next block.
     */
    private static final int BLOCK = 4096;

    /**
     * Matches an existing directory case-insensitively, so a folder written as STORM2.S or
     * storm2.s is reused. When none exists it returns the lowercase path without creating it, so
     * callers must mkdirs before writing.
     */
    public static File getSaveDir(Context c) {
        File base = new File(new File(c.getExternalFilesDir(null), "data"), "content");
        File[] items = base.listFiles();
        if (items != null) {
            for (File f : items) {
                if (f.isDirectory() && f.getName().equalsIgnoreCase("STORM2.S")) return f;
            }
        }
        return new File(base, "STORM2.S".toLowerCase(Locale.ROOT));
    }

    // Prefers STORM2.S, otherwise the first regular file in the save folder
    public static File findSaveFile(Context c) {
        File[] items = getSaveDir(c).listFiles();
        // Null when the save folder is missing or unreadable; subdirectories are never returned.
        if (items == null) return null;
        for (File f : items) {
            if (f.isFile() && f.getName().equalsIgnoreCase("STORM2.S")) return f;
        }
        for (File f : items) {
            if (f.isFile()) return f;
        }
        return null;
    }

    /**
     * Depth-first: children are removed before their parent because File.delete fails on a
     * non-empty directory. Failures are ignored, and a plain file is simply deleted.
     */
    public static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) deleteTree(k);
        }
        f.delete();
    }

    /**
     * Same depth-first removal, used here for save folder contents and the snapshot folder.
     */
    public static void deleteAll(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) deleteAll(k);
        }
        f.delete();
    }

    /**
     * Copies the folder to save-backups/<timestamp>/<folder name> along with its sibling .name
     * file; a missing folder means there is nothing to back up. The stamp has one-second
     * resolution, so two backups in the same second share one folder.
     */
    public static void backupSave(Context c, File save) throws IOException {
        if (!save.isDirectory()) return;
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT).format(new Date());
        File dest = new File(new File(c.getExternalFilesDir(null), "save-backups"), stamp);
        copyRecursive(save, new File(dest, save.getName()));
        File display = new File(save.getParentFile(), save.getName() + ".name");
        if (display.isFile()) copyFile(display, new File(dest, display.getName()));
    }

    public static void copyFile(File src, File dst) throws IOException {
        // Creates missing parent folders so callers can copy into fresh backup and snapshot trees;
        // an existing dst is truncated.
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }

    /**
     * Mirrors a tree by recursing into directories and handing each file to copyFile.
     */
    public static void copyRecursive(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            dst.mkdirs();
            File[] kids = src.listFiles();
            if (kids != null) {
                for (File k : kids) copyRecursive(k, new File(dst, k.getName()));
            }
        } else {
            copyFile(src, dst);
        }
    }

    /**
     * Acts only after installSaveFromAssets has set the save100.active flag. The save folder is
     * emptied first. If the snapshot holds no package folder, because the none marker was recorded
     * instead, the folder stays empty, matching the state found at install time. The snapshot
     * itself is kept.
     */
    public static void restoreOriginalSave(Context c) throws IOException {
        if (!new File(c.getExternalFilesDir(null), "save100.active").isFile()) return;
        File save = getSaveDir(c);
        File marker = new File(c.getExternalFilesDir(null), "save100-original");

        File[] items = save.listFiles();
        if (items != null) for (File f : items) deleteAll(f);

        File pkg = new File(marker, "package");
        if (pkg.isDirectory()) {
            File[] entries = pkg.listFiles();
            if (entries != null) {
                for (File e : entries) copyRecursive(e, new File(save, e.getName()));
            }
            File display = new File(marker, "name");
            if (display.isFile()) {
                copyFile(display, new File(save.getParentFile(), save.getName() + ".name"));
            }
        }
        // Clearing the flag last means a failed copy above leaves it set, so a later call retries
        // the restore.
        new File(c.getExternalFilesDir(null), "save100.active").delete();
    }

    /**
     * Replaces the save with the bundled asset. Only an install made while no flag is set
     * snapshots the user's save, so repeated installs keep the first snapshot rather than
     * capturing the bundled save.
     */
    public static void installSaveFromAssets(Context c) throws IOException {
        File saveDir = getSaveDir(c);

        if (!new File(c.getExternalFilesDir(null), "save100.active").isFile()) {
            File marker = new File(c.getExternalFilesDir(null), "save100-original");
            // Any older snapshot is discarded before the current state is recorded.
            deleteAll(marker);
            marker.mkdirs();

            File[] items = saveDir.listFiles();
            if (saveDir.isDirectory() && items != null && items.length > 0) {
                backupSave(c, saveDir);
                copyRecursive(saveDir, new File(marker, "package"));
                File display = new File(saveDir.getParentFile(), saveDir.getName() + ".name");
                if (display.isFile()) copyFile(display, new File(marker, "name"));
            } else {
                // Records an empty starting state; restore then finds no package folder and leaves
                // the save folder empty.
                new File(marker, "none").createNewFile();
            }
        }

        byte[] data;
        // The asset is read fully before the folder is wiped, so a missing asset throws while the
        // current save is still in place.
        try (InputStream in = c.getAssets().open("save100/STORM2.S")) {
            data = readAllBytes(in);
        }

        if (!saveDir.isDirectory() && !saveDir.mkdirs()) {
            throw new IOException("could not create " + saveDir);
        }
        File[] items = saveDir.listFiles();
        if (items != null) for (File f : items) deleteAll(f);
        try (OutputStream out = new FileOutputStream(new File(saveDir, "STORM2.S"))) {
            out.write(data);
        }

        File display = new File(saveDir.getParentFile(), saveDir.getName() + ".name");
        // An existing display name is kept; the default is written as UTF-16LE without a byte
        // order mark.
        if (!display.isFile()) {
            try (OutputStream out = new FileOutputStream(display)) {
                out.write("Naruto Storm 2".getBytes(StandardCharsets.UTF_16LE));
            }
        }
        // The flag is set only after the new save has been written.
        new File(c.getExternalFilesDir(null), "save100.active").createNewFile();
    }

    /**
     * Accepts a zip, a SavePackage image or a raw save and collects the files to write in found.
     * It warns on a title or size mismatch, then backs up and replaces the save folder. Returns a
     * summary plus a warning string that is empty when nothing looked off.
     */
    public static SaveInfo importSave(Context c, Uri uri) throws IOException {
        byte[] data;
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("could not open the file");
            data = readAllBytes(in);
        }

        String note = "";
        String which = null;
        String title = null;

        ArrayList<SaveFile> found = new ArrayList<>();

        // zip local file header "PK\3\4"
        if (data.length >= 4 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            byte[] savedBytes = null;
            String savedName = null;
            try (ByteArrayInputStream bin = new ByteArrayInputStream(data);
                 ZipInputStream zin = new ZipInputStream(bin)) {
                ZipEntry e;
                // Selection rule: an entry named STORM2.S wins and stops the scan. Otherwise the
                // first entry that parses as a package is kept, and later non-save entries are
                // skipped. Header and .name entries are ignored. A package followed later by
                // STORM2.S ends with STORM2.S.
                while ((e = zin.getNextEntry()) != null) {
                    if (e.isDirectory()) continue;
                    String path = e.getName().replace('\\', '/');
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    if (path.contains("Headers/")
                            || name.endsWith(".header")
                            || name.endsWith(".name")) continue;
                    // Each candidate is read whole through readAllBytes before it is judged, so an
                    // oversized entry aborts the import even if it would have been skipped.
                    byte[] content = readAllBytes(zin);
                    boolean isSave = name.equalsIgnoreCase("STORM2.S");
                    if (!isSave
                            && (savedBytes != null || !SavePackage.isPackage(content))) continue;
                    savedBytes = content;
                    savedName = name;
                    if (isSave) break;
                }
            }
            if (savedBytes == null) {
                throw new IOException("The .zip contains neither STORM2.S nor an Xbox 360 save package");
            }
            data = savedBytes;
            which = "from the .zip (" + savedName + ")";
        }

        // A package unwrapped from a zip replaces which with the package summary; a raw save from
        // a zip keeps the zip summary.
        if (SavePackage.isPackage(data)) {
            SavePackage pkg = new SavePackage(data);
            if (pkg.titleId != TITLE_ID) {
                note = String.format(Locale.ROOT,
                        "Warning: the package belongs to title %08X, not Storm 2 (%08X).",
                        pkg.titleId, TITLE_ID);
            }

            // Turns each file entry into one carrying its full path by prepending parent folder
            // names. For example, file a.bin whose parent index points to folder dir, whose own
            // parentIndex is -1, becomes dir/a.bin.
            ArrayList<PackageEntry> resolved = new ArrayList<>();
            ArrayList<PackageEntry> rawEntries = pkg.entries;
            for (PackageEntry raw : rawEntries) {
                if (raw.directory) continue;
                StringBuilder pathBuilder = new StringBuilder(raw.name);
                int folderId = raw.parentIndex;
                // The walk stops at a negative or out-of-range parent index and after 32 levels,
                // so a parent cycle cannot loop forever.
                for (int depth = 0; folderId >= 0 && folderId < rawEntries.size() && depth < 32; depth++) {
                    PackageEntry folder = rawEntries.get(folderId);
                    pathBuilder.insert(0, folder.name + "/");
                    folderId = folder.parentIndex;
                }
                PackageEntry entry = new PackageEntry();
                entry.name = pathBuilder.toString();
                entry.contiguous = raw.contiguous;
                entry.startBlock = raw.startBlock;
                entry.size = raw.size;
                resolved.add(entry);
            }

            for (PackageEntry entry : resolved) {
                // Checked before allocation, so a corrupt size cannot request a huge or negative
                // array.
                if (entry.size < 0 || entry.size > PACKAGE_ENTRY_LIMIT) {
                    throw new IOException("invalid size in package: " + entry.name);
                }
                byte[] content = new byte[entry.size];
                int blockId = entry.startBlock;
                int written = 0;
                // Copies one block of up to 4096 bytes per pass: a 10000-byte entry takes chunks
                // of 4096, 4096 and 1808 from three blocks. The next block is the following one
                // for contiguous entries and pkg.nextBlock otherwise, and it is looked up only
                // while bytes remain.
                while (written < entry.size) {
                    long abs = pkg.blockOffset(blockId);
                    int chunk = Math.min(BLOCK, entry.size - written);
                    // checkRange guards the arraycopy against offsets past the end of the package
                    // data.
                    pkg.checkRange(abs, chunk);
                    System.arraycopy(pkg.data, (int) abs, content, written, chunk);
                    written += chunk;
                    if (written < entry.size) {
                        blockId = entry.contiguous ? blockId + 1 : pkg.nextBlock(blockId);
                    }
                }
                found.add(new SaveFile(entry.name, content));
            }

            if (found.isEmpty()) throw new IOException("the Xbox 360 package is empty");
            title = pkg.displayName;
            which = "Xbox 360 package" + (title.isEmpty() ? "" : " \"" + title + "\"")
                    + ", " + found.size() + (found.size() == 1 ? " file" : " files");
        } else {
            // A non-empty file that is not a package is taken as the save itself and written as
            // STORM2.S.
            if (data.length == 0) throw new IOException("the file is empty");
            found.add(new SaveFile("STORM2.S", data));
            if (which == null) which = "save file (" + data.length / 1024 + " KB)";
        }

        File current = findSaveFile(c);
        // Compares the first new file with the current save: with 100 KB now, anything under 50 KB
        // or over 200 KB adds a warning. The import is not stopped.
        if (current != null && current.length() > 0) {
            long have = current.length();
            long given = found.get(0).data.length;
            if (given < have / 2 || given > have * 2) {
                note += (note.isEmpty() ? "" : "\n") + "Warning: the size (" + given / 1024
                        + " KB) differs greatly from the current save ("
                        + have / 1024 + " KB).";
            }
        }

        File dir = getSaveDir(c);
        // The backup runs before the folder is emptied, so the previous save survives a bad
        // import.
        backupSave(c, dir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("could not create " + dir);
        }
        File[] items = dir.listFiles();
        if (items != null) for (File f : items) deleteAll(f);
        // Each path is normalised: backslashes become separators and empty, . and .. parts are
        // dropped, so a\..\b becomes a/b and files are written beneath the save folder. A path
        // with nothing left is written as STORM2.S.
        for (SaveFile file : found) {
            StringBuilder cleaned = new StringBuilder();
            for (String part : file.path.replace('\\', '/').split("/")) {
                if (part.isEmpty() || part.equals(".") || part.equals("..")) continue;
                if (cleaned.length() > 0) cleaned.append('/');
                cleaned.append(part);
            }
            String rel = cleaned.length() == 0 ? "STORM2.S" : cleaned.toString();
            File out = new File(dir, rel);
            File parent = out.getParentFile();
            if (parent != null) parent.mkdirs();
            try (OutputStream o = new FileOutputStream(out)) {
                o.write(file.data);
            }
        }

        File displayFile = new File(dir.getParentFile(), dir.getName() + ".name");
        // The display name is rewritten when it is missing or when the package carries a non-empty
        // title; otherwise the user's existing name is kept.
        if (!displayFile.isFile() || (title != null && !title.isEmpty())) {
            String displayName = title == null || title.isEmpty() ? "Naruto Storm 2" : title;
            try (OutputStream o = new FileOutputStream(displayFile)) {
                o.write(displayName.getBytes(StandardCharsets.UTF_16LE));
            }
        }
        SaveInfo info = new SaveInfo();
        info.summary = which;
        info.warning = note;
        return info;
    }

    /**
     * Reads in 64 KiB chunks until end of stream. The size check runs after each write, so input
     * of exactly 67108864 bytes is accepted while one byte more throws.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[65536];
        do {
            int n = in.read(chunk);
            if (n <= 0) return buf.toByteArray();
            buf.write(chunk, 0, n);
        } while (buf.size() <= PACKAGE_ENTRY_LIMIT);
        throw new IOException("file too large for a save");
    }

    public static File getDriversDir(Context c) {
        // Drivers live in internal app storage, unlike saves, which use external app storage.
        return new File(c.getFilesDir(), "gpu_drivers");
    }

    public static boolean isQualcommDevice() {
        // The SoC manufacturer field exists only from API 31 (VERSION_CODES.S); older devices rely
        // on the hardware name check alone.
        String soc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MANUFACTURER : "";
        // Lowercased with the default locale before the substring check.
        String hw = Build.HARDWARE != null ? Build.HARDWARE.toLowerCase() : "";
        return "QTI".equalsIgnoreCase(soc)
                || "Qualcomm".equalsIgnoreCase(soc)
                || hw.contains("qcom");
    }

    /**
     * Returns null on any failure: meta.json missing or unreadable, invalid JSON, or a libraryName
     * that is empty or not a file in the folder. The id is the folder name, which is also the
     * default display name.
     */
    public static DriverInfo readDriverMeta(File dir) {
        try {
            File meta = new File(dir, "meta.json");
            String text;
            try (InputStream in = new FileInputStream(meta)) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
                text = buf.toString(StandardCharsets.UTF_8.name());
            }
            JSONObject json = new JSONObject(text);
            String library = json.optString("libraryName", "");
            if (library.isEmpty() || !new File(dir, library).isFile()) return null;
            return new DriverInfo(dir.getName(),
                    json.optString("name", dir.getName()),
                    json.optString("description", ""),
                    json.optString("driverVersion", ""),
                    library);
        } catch (Exception e) {
            return null;
        }
    }

    public static DriverInfo importDriver(Context c, InputStream in) throws IOException {
        // The staging folder name starts with a dot; the folder name check below keeps an
        // installed driver from taking that name.
        File tmp = new File(getDriversDir(c), ".import");
        deleteTree(tmp);
        if (!tmp.mkdirs()) throw new IOException("could not create the driver folder");

        try (ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry e;
            byte[] buf = new byte[65536];
            while ((e = zin.getNextEntry()) != null) {
                if (e.isDirectory()) continue;
                // Entry paths are flattened to their last segment, so files from any zip folder
                // land together and a later file with the same name overwrites an earlier one.
                // Dot-prefixed names are skipped.
                String name = new File(e.getName()).getName();
                if (name.isEmpty() || name.startsWith(".")) continue;
                try (OutputStream out = new FileOutputStream(new File(tmp, name))) {
                    int n;
                    while ((n = zin.read(buf)) > 0) out.write(buf, 0, n);
                }
            }
        }

        DriverInfo info = readDriverMeta(tmp);
        if (info == null) {
            deleteTree(tmp);
            throw new IOException("the .zip is not an AdrenoTools driver (meta.json or the .so is missing)");
        }

        // Builds the folder name from name and version, replacing each run of other characters
        // with one underscore: My Driver and 1.2 give My_Driver-1.2. An empty or dot-leading
        // result falls back to a timestamp name.
        String folder = (info.name + (info.driverVersion.isEmpty() ? "" : "-" + info.driverVersion))
                .replaceAll("[^A-Za-z0-9._-]+", "_");
        if (folder.isEmpty() || folder.startsWith(".")) folder = "driver_" + System.currentTimeMillis();
        File dest = new File(getDriversDir(c), folder);
        // An existing install with the same folder name is replaced.
        deleteTree(dest);
        if (!tmp.renameTo(dest)) {
            deleteTree(tmp);
            throw new IOException("could not install the driver");
        }
        // Re-read from the final folder so the returned id matches where the driver now lives.
        return readDriverMeta(dest);
    }
}
