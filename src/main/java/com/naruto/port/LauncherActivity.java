/*
 * Builds the launcher screen in code: an animated background, a left column with an emblem and a
 * trailer, and a scrollable menu of settings rows whose starting values are read from the
 * "launcher" preferences and whose changes go to the listener objects attached to each control.
 * writeConfig turns those stored preferences into a `key = value` text file in the external files
 * dir. onActivityResult receives folder and document picks, storing a valid game folder or handing
 * file imports to background threads. onResume and onPause tie the trailer's playback to the
 * activity being visible, and helper methods update the views held in fields.
 */
package com.naruto.port;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.AnimatedBackgroundView;
import app.ui.ControllerMapOpenListener;
import app.ui.DriverImportClickListener;
import app.ui.DriverInfo;
import app.ui.DriverSetupTask;
import app.ui.FileImportTask;
import app.ui.FpsPanelToggleListener;
import app.ui.GraphicsOptionListener;
import app.ui.MenuClickListener;
import app.ui.MenuSettingListener;
import app.ui.OptionLabel;
import app.ui.PickDocumentClickListener;
import app.ui.PressScaleTouchListener;
import app.ui.ResolutionPerformanceListener;
import app.ui.SaveFiles;
import app.ui.SegmentedSelector;
import app.ui.ShadowEmblemView;
import app.ui.BackgroundTask;
import app.ui.SpinnerView;
import app.ui.TrailerLayout;

import org.lorvolin.port135023.Entry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The launcher: settings for the game, its folder, save and GPU driver, and the Play button. */
public final class LauncherActivity extends Activity {
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult: the folder code
     * is handled in place, and the other three each start a FileImportTask of their own kind.
     */
    public static final int REQUEST_FOLDER = 1;
    public static final int REQUEST_LOSSLESS = 2;
    /** LauncherClickListener asks for the save with this code. */
    public static final int REQUEST_SAVE = 3;
    public static final int REQUEST_DRIVER = 4;
    /** The file writeConfig writes in the external files dir, which the game reads. */
    public static final String CONFIG_NAME = "config.txt";

    /**
     * Indexed by the stored menu_resolution_v5 value; writeConfig clamps that value to 0..7, so it
     * always lands inside these eight names, and an unset value gives index 1, "480p".
     */
    public static final String[] resolutionNames = {"360p", "480p", "540p", "720p", "900p", "1080p", "1440p", "4K"};
    /**
     * One text per resolution, in the same order as resolutionNames.
     */
    public static final String[] resolutionDescriptions = {
            "360p: the lightest load, for weak phones.",
            "480p: light and stable; the default.",
            "540p: a little sharper, still light.",
            "720p: the Xbox 360's own resolution.",
            "900p: sharper; needs a strong GPU.",
            "1080p: full HD; for high-end phones.",
            "1440p: very sharp; for the strongest phones only.",
            "4K: the sharpest; expect a low frame rate."};
    /**
     * Also in resolutionNames order, eight entries, worded for a game folder without a shadowZero
     * file.
     */
    public static final String[] xeniaResolutionDescriptions = {
            "360p without shadowZero: the lightest load.",
            "480p without shadowZero: light and stable.",
            "540p without shadowZero: a little sharper.",
            "720p without shadowZero: the Xbox 360's own resolution.",
            "900p without shadowZero: sharper; needs a strong GPU.",
            "1080p without shadowZero: FXAA+ and FSR are used in place of your choices.",
            "1440p without shadowZero: FXAA+ and FSR are used in place of your choices.",
            "4K without shadowZero: FXAA+ and FSR are used in place of your choices."};
    /** Overlay colour index for each resolution: cool for light ones, warm for heavy ones. */
    public static final int[] padIndices = {11, 12, 12, 1, 2, 14, 15, 5};
    /**
     * writeConfig writes the label, not the index, after clamping the stored index to 0..2;
     * graphics() pairs these three labels with the values 11, 1 and 2.
     */
    public static final String[] antialiasingLabels = {"Off", "FXAA", "FXAA+"};
    public static final String[] antialiasingDescriptions = {
            "Antialiasing off: the fastest, with jagged edges.",
            "FXAA: smooths edges at a small cost.",
            "FXAA+: smoother edges, a little more load."};
    /**
     * Written by label after clamping the stored index to 0..1.
     */
    public static final String[] upscalingLabels = {"Bilinear", "FSR"};
    public static final String[] upscalingDescriptions = {
            "Bilinear: plain scaling to the screen.",
            "FSR: sharper scaling to the screen, a little more load."};
    /**
     * The stored index picks the label writeConfig writes; any index above 0 also makes it add the
     * lossless_dll line.
     */
    public static final String[] frameGenLabels = {"Off", "x2", "x3", "x4"};
    public static final String[] frameGenDescriptions = {
            "Frame generation off.",
            "Frame generation x2: one generated frame for each real one.",
            "Frame generation x3: two generated frames for each real one.",
            "Frame generation x4: three generated frames for each real one."};
    /**
     * Two entries, in the order of the Frame-gen mode selector's labels.
     */
    public static final String[] fgModeDescriptions = {
            "Adaptive: generated frames follow the screen's refresh.",
            "Fixed: always the chosen multiple."};
    /**
     * Four entries, in the order of the Screen refresh selector's labels.
     */
    public static final String[] screenHzDescriptions = {
            "Screen refresh: the phone decides.",
            "Screen refresh 60 Hz: saves battery.",
            "Screen refresh 90 Hz: smoother with frame generation.",
            "Screen refresh 120 Hz: smoothest with frame generation."};
    /**
     * The FPS limit falls back to index 2 when unset, so a fresh install writes "30".
     */
    public static final String[] fpsLowLabels = {"20", "24", "30"};
    /**
     * Two entries, in the order of the Screen selector's labels.
     */
    public static final String[] screenDescriptions = {
            "Fit: the picture keeps its shape, with bars at the sides.",
            "Stretch: the picture fills the whole screen."};
    /** Overlay colours, picked by index. */
    public static final int[] overlayColors = {
            0xFF5AB4FF, 0xFF2EAD5B, 0xFF9BE15D, 0xFFFFC94A, 0xFFFF8A3D, 0xFFFF3B3B,
            0xFFB36BFF, 0xFF4AD6FF, 0xFFFF6BD6, 0xFFFFFFFF, 0xFF8FD3FF, 0xFF6B7A90,
            0xFFCFE3FF, 0xFF3A8DFF, 0xFF3DDC97, 0xFFFFD700, 0xFF9AA5B8};

    /**
     * Opened by name in onCreate; ControllerMapActivity opens the same name, so both screens share
     * one file.
     */
    public SharedPreferences prefs;
    public AnimatedBackgroundView backgroundView;
    public SpinnerView logoView;
    /**
     * Its playback follows the activity's lifecycle through the paused flag set in onResume and
     * onPause.
     */
    public TrailerLayout trailer;
    /**
     * Of the menu controls, only this selector and the 100% save switch are kept in fields.
     */
    public SegmentedSelector frameGenSelector;
    public OptionLabel save100Switch;
    public TextView driverLabel;
    public TextView saveLabel;
    public TextView hintView;
    /**
     * A small marker moved by positionOverlay; its background must stay a GradientDrawable,
     * because positionOverlay casts it to recolour it.
     */
    public View overlay;
    public Button playButton;
    /**
     * positionOverlay measures against this view, so the marker's coordinates are in root's space.
     */
    public FrameLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any control is built, since every selector and switch reads its starting
        // value from prefs.
        prefs = getSharedPreferences("launcher", MODE_PRIVATE);
        root = new FrameLayout(this);
        root.setFitsSystemWindows(true);
        // Added first, so the FrameLayout draws it beneath everything added later.
        backgroundView = new AnimatedBackgroundView(this);
        root.addView(backgroundView);

        LinearLayout columns = new LinearLayout(this);
        columns.setPadding(dp(12), dp(12), dp(12), dp(12));
        LinearLayout left = new LinearLayout(this);
        left.setOrientation(LinearLayout.VERTICAL);
        logoView = new SpinnerView(this);
        // The emblem and the trailer each get height 0 with weight 1, so they split the left
        // column's height evenly.
        left.addView(new ShadowEmblemView(this, logoView, dp(120)), new LinearLayout.LayoutParams(-1, 0, 1f));
        trailer = new TrailerLayout(this, true);
        left.addView(trailer, new LinearLayout.LayoutParams(-1, 0, 1f));
        columns.addView(left, new LinearLayout.LayoutParams(0, -1, 1f));

        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setPadding(dp(12), 0, 0, 0);
        // Computed once, from whatever game folder is stored when the screen is built, and handed
        // to both resolution and performance listeners.
        boolean shadowZero = readShadowZeroName() != null;

        // The listener takes the selector's parent row, which exists only after selector() has
        // placed it, so the callback is set after the call.
        SegmentedSelector resolution = selector(menu, "Resolution", resolutionNames, prefs.getInt("menu_resolution_v5", 1));
        resolution.callback = new ResolutionPerformanceListener(this, resolution, (LinearLayout) resolution.getParent(), shadowZero);
        OptionLabel performance = option(menu, "Performance mode", prefs.getBoolean("menu_performance", false));
        performance.callback = new ResolutionPerformanceListener(this, performance, (LinearLayout) performance.getParent(), shadowZero);
        // The last argument is the action code given to MenuSettingListener, 0 to 4 in the order
        // the rows appear; the fifth argument is the value used when the key is unset.
        setting(menu, "Sharpness", new String[]{"Off", "Low", "Medium", "High"}, "menu_sharpness", 0, 0);
        frameGenSelector = setting(menu, "Frame generation", frameGenLabels, "menu_framegen", 0, 1);
        setting(menu, "Screen refresh", new String[]{"Auto", "60 Hz", "90 Hz", "120 Hz"}, "menu_screen_hz", 0, 2);
        setting(menu, "FPS limit", fpsLowLabels, "menu_fps", 2, 3);
        setting(menu, "Screen", new String[]{"Fit", "Stretch"}, "menu_screen_v3", 0, 4);
        // Each label's index is paired with the same index in the int array, and the last argument
        // tells the three graphics rows apart.
        graphics(menu, "Frame-gen mode", new String[]{"Adaptive", "Fixed"}, "menu_framegen_mode", new int[]{1, 2}, 0);
        graphics(menu, "Antialiasing", antialiasingLabels, "menu_antialiasing", new int[]{11, 1, 2}, 1);
        graphics(menu, "Upscaling", upscalingLabels, "menu_upscaling", new int[]{12, 1}, 2);
        OptionLabel stats = option(menu, "FPS panel", prefs.getBoolean("menu_stats", false));
        stats.callback = new FpsPanelToggleListener(this, stats, (LinearLayout) stats.getParent(), 0);
        // Its starting state comes from whether save100.active exists in the external files dir,
        // not from a preference; finishJob reads the same file again.
        save100Switch = option(menu, "100% save", new File(getExternalFilesDir(null), "save100.active").isFile());
        save100Switch.callback = new FpsPanelToggleListener(this, save100Switch, (LinearLayout) save100Switch.getParent(), 1);

        TextView controller = text(this, "Open", 14, 0xFF5AB4FF);
        LinearLayout controllerRow = row(menu, "Controller map", controller);
        // One listener on both the row and its "Open" text, so a tap on either opens the map.
        ControllerMapOpenListener openMap = new ControllerMapOpenListener(this, controller, controllerRow);
        controllerRow.setOnClickListener(openMap);
        controller.setOnClickListener(openMap);
        driverLabel = text(this, "System", 14, 0xFF5AB4FF);
        // Kind 0 of DriverImportClickListener is given the driver label, kind 1 the save label.
        row(menu, "GPU driver", driverLabel).setOnClickListener(new DriverImportClickListener(this, driverLabel, 0));
        saveLabel = text(this, "", 14, 0xFF5AB4FF);
        row(menu, "Save", saveLabel).setOnClickListener(new DriverImportClickListener(this, saveLabel, 1));

        // The shared status line that showHint rewrites.
        hintView = text(this, "Choose your settings, then tap PLAY.", 13, 0xFFFFE08A);
        hintView.setPadding(0, dp(8), 0, dp(8));
        menu.addView(hintView);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // PLAY goes into the vertical buttons layout, so button() makes it full width and 48 dp
        // tall; the small and more rows are horizontal, so their buttons share the width by
        // weight.
        playButton = button(buttons, "PLAY", 0xFFD3101A);
        playButton.setOnClickListener(new MenuClickListener(this, 1));
        LinearLayout small = new LinearLayout(this);
        button(small, "Game folder", 0xFF1D3A66).setOnClickListener(new MenuClickListener(this, 2));
        // Goes through pickDocument, and its result comes back in onActivityResult as
        // FileImportTask kind 1.
        button(small, "Lossless.dll", 0xFF1D3A66).setOnClickListener(new PickDocumentClickListener(this, REQUEST_LOSSLESS));
        buttons.addView(small);
        LinearLayout more = new LinearLayout(this);
        button(more, "Channel", 0xFF1D3A66).setOnClickListener(new MenuClickListener(this, 0));
        button(more, "Licenses", 0xFF1D3A66).setOnClickListener(new MenuClickListener(this, 3));
        button(more, "Share logs", 0xFF1D3A66).setOnClickListener(new MenuClickListener(this, 4));
        buttons.addView(more);
        menu.addView(buttons);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(menu);
        // The menu's weight 1.4 against the left column's 1 gives it 1.4 / 2.4, about 58% of the
        // width.
        columns.addView(scroll, new LinearLayout.LayoutParams(0, -1, 1.4f));
        root.addView(columns);

        // Added after the columns, so it draws on top, and hidden until positionOverlay first
        // places it.
        overlay = new View(this);
        overlay.setBackground(new GradientDrawable());
        // positionOverlay reads this 28 dp width back from the layout params to centre the marker.
        root.addView(overlay, new FrameLayout.LayoutParams(dp(28), dp(3)));
        overlay.setVisibility(View.INVISIBLE);
        setContentView(root);

        // Runs after setContentView, once saveLabel exists, to fill it from the save on disk.
        refreshSaveInfo();
        Entry.show(this);
        // DriverSetupTask runs on its own thread, off the UI thread.
        new Thread(new DriverSetupTask(this, 0)).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first; if the trailer has no surface yet, nothing is started here.
        trailer.paused = false;
        if (trailer.surface != null) trailer.startTrailer();
    }

    @Override
    protected void onPause() {
        // The trailer is marked paused and its player released before the activity's own pause
        // runs.
        trailer.paused = true;
        trailer.releasePlayer();
        super.onPause();
    }

    /** The update's installer comes back here with the screen where the user confirms the install. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying EXTRA_INTENT is forwarded; other new intents are ignored.
        Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (confirm != null) startActivity(confirm);
    }

    /**
     * Rounds rather than truncates: at density 2.75, dp(12) is 33.0 and dp(3) is 8.25, which gives
     * 8.
     */
    public int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * setTextSize with one argument takes scaled pixels, so sp follows the user's font size
     * setting.
     */
    public static TextView text(Context context, String value, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        return view;
    }

    /** A settings row: a label on the left, the control filling the rest. */
    public LinearLayout row(LinearLayout menu, String label, View control) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(3), 0, dp(3));
        TextView name = text(this, label, 13, 0xFFCFE3FF);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        // The label is fixed at 130 dp; the control, width 0 with weight 1, takes the rest of the
        // row at 32 dp tall.
        row.addView(name, new LinearLayout.LayoutParams(dp(130), -2));
        row.addView(control, new LinearLayout.LayoutParams(0, dp(32), 1f));
        menu.addView(row);
        return row;
    }

    public SegmentedSelector selector(LinearLayout menu, String label, String[] labels, int selected) {
        SegmentedSelector selector = new SegmentedSelector(this, labels, selected);
        row(menu, label, selector);
        return selector;
    }

    /**
     * The preference is read once, and the fallback is used only when the key is absent.
     */
    public SegmentedSelector setting(LinearLayout menu, String label, String[] labels, String key, int fallback, int action) {
        SegmentedSelector selector = selector(menu, label, labels, prefs.getInt(key, fallback));
        selector.callback = new MenuSettingListener(this, selector, (LinearLayout) selector.getParent(), action);
        return selector;
    }

    /**
     * Every graphics key falls back to index 0.
     */
    public void graphics(LinearLayout menu, String label, String[] labels, String key, int[] values, int variant) {
        SegmentedSelector selector = selector(menu, label, labels, prefs.getInt(key, 0));
        selector.callback = new GraphicsOptionListener(this, selector, values, (LinearLayout) selector.getParent(), variant);
    }

    public OptionLabel option(LinearLayout menu, String label, boolean checked) {
        // The row's own label names the switch, which then shows just ON or OFF.
        OptionLabel option = new OptionLabel(this, "", checked);
        row(menu, label, option);
        return option;
    }

    public Button button(LinearLayout parent, String label, int color) {
        Button button = new Button(this);
        button.setText(label);
        button.setTextColor(0xFFFFFFFF);
        button.setAllCaps(false);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(8));
        button.setBackground(shape);
        button.setOnTouchListener(new PressScaleTouchListener(0));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(40), 1f);
        // Horizontal parents give width 0, weight 1 and 40 dp of height; vertical parents give
        // full width and 48 dp, replacing the first params.
        if (parent.getOrientation() == LinearLayout.VERTICAL) params = new LinearLayout.LayoutParams(-1, dp(48));
        params.setMargins(dp(3), dp(3), dp(3), dp(3));
        parent.addView(button, params);
        return button;
    }

    /** Scales a settings row up for a moment; BackgroundTask 1 scales it back. */
    public static void pulse(View row) {
        // The row grows to 103% over 120 ms, and the end action runs only after that animation
        // completes.
        row.animate().scaleX(1.03f).scaleY(1.03f).setDuration(120).withEndAction(new BackgroundTask(1, row)).start();
    }

    /** Moves the marker under the given fraction of the view's width, in the colour of the index. */
    public void positionOverlay(View view, float fraction, int index) {
        // Subtracting root's window position from the view's gives the view's position inside
        // root. For example, a view at x 400 and 200 px wide, with fraction 0.25 at density 2,
        // puts the 56 px marker at 400 + 50 − 28 = 422, on the view's bottom edge.
        int[] target = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(target);
        root.getLocationInWindow(origin);
        ((GradientDrawable) overlay.getBackground()).setColor(overlayColors[index % overlayColors.length]);
        overlay.setX(target[0] - origin[0] + view.getWidth() * fraction - overlay.getLayoutParams().width / 2f);
        overlay.setY(target[1] - origin[1] + view.getHeight());
        overlay.setVisibility(View.VISIBLE);
    }

    public void showHint(String hint) {
        hintView.setText(hint);
    }

    /** A folder holding the game: its default.xex is there. */
    public static boolean isGameDirectory(String path) {
        // A null path gives false without touching the file system.
        return path != null && new File(path, "default.xex").isFile();
    }

    /** The name of the shadowZero renderer's file in the game folder, or null without one. */
    public String readShadowZeroName() {
        String path = prefs.getString("gameDirectory", null);
        // listFiles returns null when the folder is missing or unreadable, so both cases give
        // null.
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null) return null;
        for (File file : files) {
            // When several names match, the first in listFiles order wins, and that order is not
            // fixed.
            if (file.getName().startsWith("shadowZero")) return file.getName();
        }
        return null;
    }

    public void setGpuDriver(String id) {
        // apply writes in the background, but the label refresh right after already sees the new
        // value.
        prefs.edit().putString("gpu_driver", id).apply();
        refreshDriverLabel();
    }

    /** The chosen driver, or null for the system's own. */
    public DriverInfo selectedGpuDriver() {
        // An empty id means the system driver; any other id names a folder under the drivers dir,
        // whose metadata readDriverMeta reads.
        String id = prefs.getString("gpu_driver", "");
        return id.isEmpty() ? null : SaveFiles.readDriverMeta(new File(SaveFiles.getDriversDir(this), id));
    }

    public void refreshDriverLabel() {
        DriverInfo driver = selectedGpuDriver();
        // A null result, whether from an empty id or from the metadata read, shows "System".
        driverLabel.setText(driver == null ? "System" : driver.displayName());
    }

    public void refreshSaveInfo() {
        File save = SaveFiles.findSaveFile(this);
        if (save == null) {
            saveLabel.setText("No save yet: tap to import one");
            return;
        }
        // The display name lives in a sibling file named after the save dir plus ".name": a save
        // dir called slot in saves is paired with saves/slot.name.
        File dir = SaveFiles.getSaveDir(this);
        String name = save.getName();
        try {
            // The whole file is decoded as UTF-16LE text.
            name = new String(Files.readAllBytes(new File(dir.getParentFile(), dir.getName() + ".name").toPath()), StandardCharsets.UTF_16LE);
        } catch (IOException missing) {
            // Without a .name file the save's own file name is shown.
        }
        // Integer division gives whole KB: 1536 bytes shows "1 KB", and anything under 1024 shows
        // "0 KB".
        saveLabel.setText(name + " (" + save.length() / 1024 + " KB)");
    }

    /** Ends a 100% save job: its switch shows whether the bundled save is in place. */
    public void finishJob(OptionLabel handle) {
        // The switch follows the file on disk, not the job's outcome, so it shows what is really
        // in place.
        handle.setChecked(new File(getExternalFilesDir(null), "save100.active").isFile());
        refreshSaveInfo();
    }

    /** Writes the stored settings as `key = value` lines for the game. */
    public void writeConfig() {
        // Read once and used both for the frame-gen label and to decide whether the lossless_dll
        // line is written.
        int frameGen = prefs.getInt("menu_framegen", 0);
        DriverInfo driver = selectedGpuDriver();
        // Indexed settings are clamped, so a stored menu_resolution_v5 of 9 writes "4K" and −1
        // writes "360p"; the other ints and booleans are written as stored, and gpu_driver is left
        // empty for the system driver.
        StringBuilder config = new StringBuilder()
                .append("menu_resolution_v5 = ").append(resolutionNames[Math.max(0, Math.min(7, prefs.getInt("menu_resolution_v5", 1)))])
                .append("\nmenu_performance = ").append(prefs.getBoolean("menu_performance", false))
                .append("\nmenu_sharpness = ").append(prefs.getInt("menu_sharpness", 0))
                .append("\nmenu_framegen = ").append(frameGenLabels[Math.max(0, Math.min(3, frameGen))])
                .append("\nmenu_framegen_mode = ").append(prefs.getInt("menu_framegen_mode", 0))
                .append("\nmenu_screen_hz = ").append(prefs.getInt("menu_screen_hz", 0))
                .append("\nmenu_fps = ").append(fpsLowLabels[Math.max(0, Math.min(2, prefs.getInt("menu_fps", 2)))])
                .append("\nmenu_screen_v3 = ").append(prefs.getInt("menu_screen_v3", 0))
                .append("\nmenu_antialiasing = ").append(antialiasingLabels[Math.max(0, Math.min(2, prefs.getInt("menu_antialiasing", 0)))])
                .append("\nmenu_upscaling = ").append(upscalingLabels[Math.max(0, Math.min(1, prefs.getInt("menu_upscaling", 0)))])
                .append("\nmenu_stats = ").append(prefs.getBoolean("menu_stats", false))
                .append("\ngpu_driver = ").append(driver == null ? "" : new File(new File(SaveFiles.getDriversDir(this), driver.id), driver.libraryName).getPath())
                .append('\n');
        // Only written when frame generation is on; the path is always lsfg/Lossless.dll under the
        // internal files dir.
        if (frameGen > 0) {
            config.append("lossless_dll = ").append(new File(new File(getFilesDir(), "lsfg"), "Lossless.dll").getPath()).append('\n');
        }
        // The file is overwritten on each call and closed by try-with-resources; a write failure
        // only shows in the hint line.
        try (OutputStream out = new FileOutputStream(new File(getExternalFilesDir(null), CONFIG_NAME))) {
            out.write(config.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            showHint("Could not write the settings: " + e.getMessage());
        }
    }

    /** Asks for all-files access first; with it, lets the user pick the game folder. */
    public void requestStorageAccess() {
        // Without all-files access, the system settings screen opens and the method returns, so
        // the user must tap again to reach the folder picker.
        if (!Environment.isExternalStorageManager()) {
            startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName())));
            showHint("Allow access to all files, then choose the game folder.");
            return;
        }
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_FOLDER);
    }

    public void pickDocument(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any type is offered; the request code alone decides how onActivityResult handles the
        // pick.
        intent.setType("*/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no URI, is dropped for every request code.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        switch (requestCode) {
            case REQUEST_FOLDER: {
                // A tree id is "volume:relative/path"; the primary volume is the external storage.
                String[] id = DocumentsContract.getTreeDocumentId(uri).split(":", 2);
                // "primary:Games/Game" maps under the external storage directory, and
                // "1234-ABCD:Games" maps to /storage/1234-ABCD/Games.
                File volume = id[0].equals("primary") ? Environment.getExternalStorageDirectory() : new File("/storage", id[0]);
                // A volume's root, such as "primary:" with nothing after the colon, uses the
                // volume path itself.
                String path = id.length > 1 && !id[1].isEmpty() ? new File(volume, id[1]).getPath() : volume.getPath();
                // Only a folder holding default.xex replaces the stored gameDirectory; otherwise
                // the previous one is kept.
                if (isGameDirectory(path)) {
                    prefs.edit().putString("gameDirectory", path).apply();
                    showHint("Game folder: " + path);
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage("This folder does not hold the game (default.xex is missing):\n" + path)
                            .setPositiveButton("OK", null).show();
                }
                break;
            }
            case REQUEST_SAVE:
                // Each import gets a new thread, so the UI thread never waits on copying the file.
                new Thread(new FileImportTask(this, uri, 0)).start();
                break;
            case REQUEST_LOSSLESS:
                new Thread(new FileImportTask(this, uri, 1)).start();
                break;
            case REQUEST_DRIVER:
                new Thread(new FileImportTask(this, uri, 2)).start();
                break;
            default:
                break;
        }
    }
}
