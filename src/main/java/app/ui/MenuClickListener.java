/*
 * Handles several launcher buttons with one click listener, picking behavior by action code: 0
 * opens an external page, 1 starts the game launch, 2 asks for storage access, 3 shows the bundled
 * license text, and any other value shares the log files with a device and settings summary. The
 * launch path checks storage permission and the saved game folder before writing the config and
 * running a logo spin animation whose end listener holds a DriverSetupTask. The log path clamps
 * stored preference indices to label-array bounds and attaches logs through the app's logs content
 * provider.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.naruto.port.LauncherActivity;
import com.naruto.port.LogProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class MenuClickListener implements View.OnClickListener {
    public final int action;
    public final LauncherActivity activity;

    public MenuClickListener(LauncherActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        switch (action) {
            // Opens the channel page in a browser or app.
            case 0:
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/@channel")));
                } catch (RuntimeException e) {
                    Toast.makeText(activity, "Could not open YouTube", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                // Without all-files access, or without a saved folder that passes isGameDirectory,
                // launch is abandoned in favor of asking for access; a missing preference reaches
                // isGameDirectory as null.
                if (!Environment.isExternalStorageManager() || !LauncherActivity.isGameDirectory(activity.prefs.getString("gameDirectory", null))) {
                    activity.requestStorageAccess();
                    break;
                }
                activity.writeConfig();
                // Play is disabled right away so another tap can't start a second animation and
                // task during the 700 ms spin.
                activity.playButton.setEnabled(false);
                activity.positionOverlay(activity.playButton, 0.5f, 5);
                AnimatedBackgroundView background = activity.backgroundView;
                // Records the background's current transition value as the starting point of its
                // transition.
                background.transitionStart = background.transitionValue;
                SpinnerView logo = activity.logoView;
                DriverSetupTask task = new DriverSetupTask(activity, 2);
                // The logo value runs from 20 to 1440 over 700 ms while speeding up;
                // SpinnerUpdater applies each value, and SpinnerEndListener holds the setup task
                // for when the animation ends.
                ValueAnimator animator = ValueAnimator.ofFloat(20f, 1440f);
                animator.setDuration(700);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.addUpdateListener(new SpinnerUpdater(logo, 1));
                animator.addListener(new SpinnerEndListener(logo, task));
                animator.start();
                break;
            case 2:
                activity.requestStorageAccess();
                break;
            case 3: {
                String licenseText;
                try {
                    try (InputStream input = activity.getAssets().open("licenses.txt");
                         ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                        // Copies the asset in 16 KB chunks until read returns -1, then decodes the
                        // whole buffer as UTF-8.
                        byte[] buffer = new byte[16384];
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }
                        licenseText = new String(output.toByteArray(), StandardCharsets.UTF_8);
                    }
                } catch (IOException e) {
                    // On a read failure the dialog still opens, just with empty text.
                    licenseText = "";
                }
                TextView text = new TextView(activity);
                text.setText(licenseText);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                text.setTextColor(0xDDFFFFFF);
                text.setTypeface(Typeface.MONOSPACE);
                text.setPadding(activity.dp(16), activity.dp(8), activity.dp(16), activity.dp(8));
                // The ScrollView lets long license text scroll inside the dialog.
                ScrollView scroll = new ScrollView(activity);
                scroll.addView(text);
                new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle("Open-source licenses")
                        .setView(scroll)
                        .setPositiveButton("Close", null)
                        .show();
                break;
            }
            default: {
                File logDirectory = activity.getExternalFilesDir(null);
                ArrayList<Uri> logUris = new ArrayList<>();
                String[] logFileNames = LogProvider.logFileNames;
                // Checks the first five names in logFileNames; each one that exists as a file in
                // the app's external files folder is shared as a content URI under the package
                // name plus ".logs", not as a file path.
                for (int i = 0; i < 5; i++) {
                    String fileName = logFileNames[i];
                    File file = new File(logDirectory, fileName);
                    // getExternalFilesDir can return null when storage is unavailable; the File is
                    // still built then, but no URI is added.
                    if (logDirectory != null && file.isFile()) {
                        logUris.add(Uri.parse("content://" + activity.getPackageName() + ".logs/" + fileName));
                    }
                }
                if (logUris.isEmpty()) {
                    new AlertDialog.Builder(activity).setMessage("No log yet: start the game once, then try again.")
                            .setPositiveButton("OK", null).show();
                    break;
                }
                // Stored indices are clamped to 0–7, 0–2 and 0–1 before they index the label
                // arrays; a stored 9, for example, becomes 7.
                int resolutionIndex = Math.max(0, Math.min(7,
                        activity.prefs.getInt("menu_resolution_v5", 1)));
                // For resolution indices 5 and up with readShadowZeroName returning null, the
                // summary reports FXAA+ and FSR instead of the stored antialiasing and upscaling
                // choices.
                boolean xeniaWillRun = resolutionIndex >= 5 && activity.readShadowZeroName() == null;
                int antialiasingIndex = Math.max(0, Math.min(2, activity.prefs.getInt("menu_antialiasing", 0)));
                int upscalingIndex = Math.max(0, Math.min(1, activity.prefs.getInt("menu_upscaling", 0)));
                // Build.SOC_MODEL exists only from Android 12 (API 31, S), so older devices report
                // Build.HARDWARE instead.
                String summary = "Device: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL
                        + " (" + (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? android.os.Build.SOC_MODEL : android.os.Build.HARDWARE)
                        + ", Android " + android.os.Build.VERSION.RELEASE + ")\n"
                        + "Resolution: " + LauncherActivity.resolutionNames[resolutionIndex]
                        + ", antialiasing: " + (xeniaWillRun ? "FXAA+" : LauncherActivity.antialiasingLabels[antialiasingIndex])
                        + ", upscaling: " + (xeniaWillRun ? "FSR" : LauncherActivity.upscalingLabels[upscalingIndex])
                        + "\nDriver: " + (activity.selectedGpuDriver() == null ? "sistema" : activity.selectedGpuDriver().displayName());
                Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                share.setType("text/plain");
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, logUris);
                share.putExtra(Intent.EXTRA_SUBJECT, "Log - Naruto Storm 2");
                share.putExtra(Intent.EXTRA_TEXT, summary);
                // The read grant lets the receiving app open the content URIs.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(share, "Share log"));
                break;
            }
        }
    }
}
