/*
 * Handles taps in the two GPU driver dialogs. With kind 0, a position in the chooser selects the
 * system driver, selects one driver, opens the document picker for an import, or opens a removal
 * list. That removal list's listener has kind 1 and shares the same driver list, so its positions
 * index the list directly. Removing a driver deletes its folder and refreshes the label.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.naruto.port.LauncherActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * kind 0: an item of the GPU driver chooser, in DriverImportClickListener's order (System, each
 * driver, Import, Remove); any other kind: the driver to remove.
 */
public final class DriverPickListener implements DialogInterface.OnClickListener {
    public final LauncherActivity activity;
    public final ArrayList<DriverInfo> drivers;
    public final int kind;

    public DriverPickListener(LauncherActivity activity, ArrayList<DriverInfo> drivers, int kind) {
        this.activity = activity;
        this.drivers = drivers;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind != 0) {
            DriverInfo driver = drivers.get(which);
            SaveFiles.deleteTree(new File(SaveFiles.getDriversDir(activity), driver.id));
            // If the removed driver was the stored choice, the choice falls back to the system
            // driver ("").
            if (driver.id.equals(activity.prefs.getString("gpu_driver", ""))) activity.setGpuDriver("");
            activity.refreshDriverLabel();
            activity.showHint("Driver removed: " + driver.displayName() + ".");
            return;
        }
        if (which == 0) {
            activity.setGpuDriver("");
        } else if (which <= drivers.size()) {
            activity.setGpuDriver(drivers.get(which - 1).id);
        } else if (which == drivers.size() + 1) {
            activity.pickDocument(LauncherActivity.REQUEST_DRIVER);
        } else {
            String[] names = new String[drivers.size()];
            for (int i = 0; i < names.length; i++) names[i] = drivers.get(i).displayName();
            new AlertDialog.Builder(activity)
                    .setTitle("Remove a driver")
                    .setItems(names, new DriverPickListener(activity, drivers, 1))
                    .show();
        }
    }
}
