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
        LauncherActivity launcher = activity;
        if (kind != 0) {
            DriverInfo driver = drivers.get(which);
            SaveFiles.deleteTree(new File(SaveFiles.getDriversDir(launcher), driver.id));
            if (driver.id.equals(launcher.prefs.getString("gpu_driver", ""))) launcher.setGpuDriver("");
            launcher.refreshDriverLabel();
            launcher.showHint("Driver removed: " + driver.displayName() + ".");
            return;
        }
        if (which == 0) {
            launcher.setGpuDriver("");
        } else if (which <= drivers.size()) {
            launcher.setGpuDriver(drivers.get(which - 1).id);
        } else if (which == drivers.size() + 1) {
            launcher.pickDocument(LauncherActivity.REQUEST_DRIVER);
        } else {
            String[] names = new String[drivers.size()];
            for (int i = 0; i < names.length; i++) names[i] = drivers.get(i).displayName();
            new AlertDialog.Builder(launcher)
                    .setTitle("Remove a driver")
                    .setItems(names, new DriverPickListener(launcher, drivers, 1))
                    .show();
        }
    }
}
