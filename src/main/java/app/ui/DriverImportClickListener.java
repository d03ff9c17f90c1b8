/*
 * Serves two buttons with one click listener, chosen by the action code given at construction: 0
 * opens the GPU driver chooser, and any other value opens the save import prompt. Both branches
 * first move the overlay onto the label, then show an AlertDialog whose choices are handed to
 * other listeners. The driver chooser is rebuilt on every click from the drivers folder, so newly
 * imported or removed drivers appear without extra bookkeeping.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.naruto.port.LauncherActivity;

import java.io.File;
import java.util.ArrayList;

public final class DriverImportClickListener implements View.OnClickListener {
    public final TextView label;
    /**
     * 0 selects the driver chooser; any other value selects save import.
     */
    public final int action;
    public final LauncherActivity activity;

    public DriverImportClickListener(LauncherActivity activity, TextView label, int action) {
        this.action = action;
        this.activity = activity;
        this.label = label;
    }

    @Override public final void onClick(View view) {
        switch (action) {
            // GPU driver: pick one from the list, import a new one, or remove one.
            case 0:
                activity.positionOverlay(label, 0.5f, 16);
                ArrayList<DriverInfo> drivers = new ArrayList<>();
                // listFiles returns null when the folder is missing or unreadable, hence the
                // check; sorting keeps a stable order by path.
                File[] files = SaveFiles.getDriversDir(activity).listFiles();
                if (files != null) {
                    java.util.Arrays.sort(files);
                    for (File file : files) {
                        // Files whose metadata can't be read come back null and are left out.
                        DriverInfo info = SaveFiles.readDriverMeta(file);
                        if (info != null) drivers.add(info);
                    }
                }
                // Resulting item positions: 0 is the system driver, 1..n are the drivers in sorted
                // order, then the import entry, then the remove entry only if at least one driver
                // exists; with two drivers that gives five items.
                ArrayList<String> options = new ArrayList<>();
                options.add("System (phone default)");
                for (DriverInfo info : drivers) options.add(info.displayName());
                options.add("+ Import driver (AdrenoTools .zip)");
                if (!drivers.isEmpty()) options.add("Remove a driver");
                new AlertDialog.Builder(activity)
                        .setTitle("GPU driver")
                        .setItems(options.toArray(new String[0]), new DriverPickListener(activity, drivers, 0))
                        .show();
                break;
            default:
                activity.positionOverlay(label, 0.5f, 16);
                // Cancel passes a null listener, so it only closes the dialog; Choose file hands
                // off to LauncherClickListener with code 1.
                new AlertDialog.Builder(activity)
                        .setTitle("Import save")
                        .setMessage("Choose a Storm 2 save:\n\n"
                                + "• a package copied from Xbox 360 (STORM2.S, including Horizon/Velocity packages);\n"
                                + "• STORM2.S from Xenia (content/.../4E4D0819/00000001/STORM2.S/);\n"
                                + "• or a .zip containing either one.\n\n"
                                + "Your current save is backed up to the save-backups folder first.")
                        .setPositiveButton("Choose file", new LauncherClickListener(1, activity))
                        .setNegativeButton("Cancel", null)
                        .show();
                break;
        }
    }
}
