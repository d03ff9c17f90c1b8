/*
 * Runs the import of a picked content Uri and hands the outcome to a task on the UI thread. Save
 * imports and driver installs build a message for the user, while the Lossless.dll copy yields
 * null on success or a short reason on failure. The save result goes to LosslessResultTask variant
 * 1 and the dll result to variant 0. The driver result goes to DriverResultTask together with the
 * DriverInfo, which stays null when the install throws.
 */
package app.ui;

import android.net.Uri;
import android.util.Log;

import com.naruto.port.LauncherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileImportTask implements Runnable {
    /** Background work on a file picked by the user; each action posts its result back to the UI thread. */
    public final LauncherActivity activity;
    public final Uri uri;
    /** 0 = save-file import; 1 = Lossless.dll copy; anything else = graphics-driver import. */
    public final int action;

    public FileImportTask(LauncherActivity activity, Uri uri, int action) {
        this.action = action;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                String message;
                try {
                    SaveInfo info = SaveFiles.importSave(activity, uri);
                    StringBuilder sb = new StringBuilder("Save imported: ");
                    // With no warning the text ends at the summary, with no blank lines: "Save
                    // imported: X.".
                    sb.append(info.summary).append(".").append(info.warning.isEmpty() ? "" : "\n\n" + info.warning);
                    message = sb.toString();
                } catch (Exception e) {
                    message = "Could not import the save: " + e.getMessage();
                }

                Log.i("naruto", "importSave: " + message);
                // Variant 1 refreshes the save info and shows this text in a dialog.
                activity.runOnUiThread(new LosslessResultTask(activity, message, 1));
                return;
            }
            case 1: {
                File dst = new File(new File(activity.getFilesDir(), "lsfg"), "Lossless.dll");
                File dir = dst.getParentFile();
                String err;
                // An existing folder is reused; the copy stops only when the folder is missing and
                // mkdirs cannot create it.
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    err = "could not create the app folder";
                } else {
                    // The copy goes to a .part file first, so an earlier Lossless.dll stays in
                    // place until the new copy has passed the checks.
                    File tmp = new File(dir, "Lossless.dll.part");
                    byte[] head = new byte[2];
                    long written = 0L;
                    boolean opened = false;
                    String copyError = null;
                    try (InputStream in = activity.getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(tmp)) {
                        if (in != null) {
                            opened = true;
                            byte[] buf = new byte[65536];

                            while (true) {
                                int n = in.read(buf);
                                // read returns -1 at end of stream; a count of 0 is also taken as
                                // the end.
                                if (n <= 0) {
                                    break;
                                }

                                // The header is taken only from the first read, and only if it
                                // returned at least two bytes; otherwise head stays zero and the
                                // file is rejected.
                                if (written == 0L && n >= 2) {
                                    head[0] = buf[0];
                                    head[1] = buf[1];
                                }

                                out.write(buf, 0, n);
                                written += n;
                            }
                        }
                    } catch (Exception e) {
                        copyError = "copy error: " + e.getMessage();
                    }

                    if (copyError != null) {
                        tmp.delete();
                        err = copyError;
                    } else if (!opened) {
                        err = "could not open the file";
                    } else if (head[0] == 77 && head[1] == 90 && written >= 1048576L) {
                        // "MZ" executable header and at least 1 MiB
                        dst.delete();
                        // If the rename fails, the part file is removed so that no partial copy is
                        // left under either name.
                        if (!tmp.renameTo(dst)) {
                            tmp.delete();
                            err = "could not write the file";
                        } else {
                            err = null;
                        }
                    } else {
                        tmp.delete();
                        err = "does not look like Lossless.dll (found in the Lossless Scaling folder on Steam)";
                    }
                }

                // err is null only after a successful rename; variant 0 then turns frame gen on if
                // it was off.
                activity.runOnUiThread(new LosslessResultTask(activity, err, 0));
                return;
            }
            default: {
                DriverInfo driver = null;
                String message;
                try {
                    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                        // in may be null here and is passed on as is; any exception from opening
                        // or installing becomes the error message below.
                        driver = SaveFiles.importDriver(activity, in);
                    }
                    String details = driver.description;
                    // For example, a driver with a description of "notes" gives "Driver installed:
                    // <name>", a blank line, then "notes"; an empty description adds nothing.
                    message = new StringBuilder("Driver installed: ").append(driver.displayName())
                            .append(!details.isEmpty() ? "\n\n".concat(details) : "").toString();
                } catch (Exception e) {
                    message = "Could not install the driver: " + e.getMessage();
                }

                // After a failure driver is still null, and DriverResultTask receives that null
                // along with the failure text.
                activity.runOnUiThread(new DriverResultTask(activity, driver, message, 1));
                return;
            }
        }
    }
}
