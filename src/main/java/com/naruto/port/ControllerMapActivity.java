package com.naruto.port;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.ActivityRunnable;
import app.ui.BackgroundTask;
import app.ui.ControllerMapClickListener;
import app.ui.ControllerRowClickListener;
import app.ui.ParticleBurstView;

/**
 * Binds a key to each controller button, once for the gamepad tab and once for the keyboard tab.
 * The bindings live in the launcher's preferences under "map_" + tab + "_" + button id.
 */
public final class ControllerMapActivity extends Activity {
    public static final String[] tabNames = {"Gamepad", "Keyboard"};
    /** {id, label} of every controller button, in list order. */
    public static final String[][] controls = {
            {"A", "A"}, {"B", "B"}, {"X", "X"}, {"Y", "Y"}, {"LB", "LB"}, {"RB", "RB"}, {"LT", "LT"}, {"RT", "RT"},
            {"Back", "Back"}, {"Start", "Start"}, {"LS", "Left stick click"}, {"RS", "Right stick click"},
            {"DpadUp", "D-pad up"}, {"DpadDown", "D-pad down"}, {"DpadLeft", "D-pad left"}, {"DpadRight", "D-pad right"}};

    public int selectedIndex;
    /** Id of the row waiting for a key, or null. */
    public String pendingKey;
    public ParticleBurstView effects;
    public SharedPreferences prefs;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Gives up the wait; posted again on every row tap. */
    public final BackgroundTask giveUp = new BackgroundTask(0, this);
    public TextView[] tabs;
    public TextView hint;
    public LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("launcher", MODE_PRIVATE);
        FrameLayout root = new FrameLayout(this);
        root.setFitsSystemWindows(true);
        root.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF081634, 0xFF02050F}));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding((int) dp(40f), (int) dp(24f), (int) dp(40f), (int) dp(24f));
        TextView title = LauncherActivity.text(this, "Controller map", 20, 0xFFCFE3FF);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(title, new LinearLayout.LayoutParams(-1, (int) dp(56f)));
        LinearLayout tabRow = new LinearLayout(this);
        tabs = new TextView[tabNames.length];
        for (int i = 0; i < tabNames.length; i++) {
            tabs[i] = LauncherActivity.text(this, tabNames[i], 15, 0xFFCFE3FF);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setOnClickListener(new ControllerMapClickListener(this, i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) dp(40f), 1f);
            params.setMargins((int) dp(3f), 0, (int) dp(3f), 0);
            tabRow.addView(tabs[i], params);
        }
        content.addView(tabRow);
        hint = LauncherActivity.text(this, "", 13, 0xFFFFE08A);
        hint.setPadding(0, (int) dp(8f), 0, (int) dp(8f));
        content.addView(hint);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        root.addView(content);

        effects = new ParticleBurstView(this);
        root.addView(effects, new FrameLayout.LayoutParams(-1, -1));
        refreshTabs();
        refreshList();
        refreshHints();
        setContentView(root);
    }

    /** While a row waits, its next key press is bound to it; otherwise keys, Back included, behave normally. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (pendingKey == null || event.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);
        String id = pendingKey;
        prefs.edit().putInt(mapKey(id), event.getKeyCode()).apply();
        handler.removeCallbacks(giveUp);
        setPendingKey(null);
        for (int i = 0; i < controls.length; i++) {
            if (!controls[i][0].equals(id)) continue;
            // The rebuilt row lights up for 400 ms; ActivityRunnable 0 sets it back.
            LinearLayout row = (LinearLayout) list.getChildAt(i);
            GradientDrawable lit = rowBackground(false);
            lit.setColor(0xFF2E6FB8);
            row.setBackground(lit);
            handler.postDelayed(new ActivityRunnable(this, controls[i], row, 0), 400);
        }
        return true;
    }

    public void setPendingKey(String key) {
        pendingKey = key;
        refreshList();
        refreshHints();
    }

    /** The selected tab is filled blue with dark text; the other is navy with light text. */
    public void refreshTabs() {
        for (int i = 0; i < tabs.length; i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp(8f));
            shape.setColor(i == selectedIndex ? 0xFF5AB4FF : 0xFF1D3A66);
            tabs[i].setBackground(shape);
            tabs[i].setTextColor(i == selectedIndex ? 0xFF040A18 : 0xFFCFE3FF);
        }
    }

    /** Rebuilds the rows: each shows its label and the key bound on the selected tab, or "—". */
    public void refreshList() {
        list.removeAllViews();
        for (String[] control : controls) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) dp(12f), 0, (int) dp(12f), 0);
            row.setBackground(rowBackground(control[0].equals(pendingKey)));
            row.addView(LauncherActivity.text(this, control[1], 14, 0xFFCFE3FF), new LinearLayout.LayoutParams(0, -2, 1f));
            int code = prefs.getInt(mapKey(control[0]), -1);
            row.addView(LauncherActivity.text(this, code < 0 ? "—" : KeyEvent.keyCodeToString(code).replace("KEYCODE_", ""), 14, 0xFF5AB4FF));
            row.setOnClickListener(new ControllerRowClickListener(this, control, 0));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, (int) dp(44f));
            params.setMargins(0, (int) dp(3f), 0, (int) dp(3f));
            list.addView(row, params);
        }
    }

    public void refreshHints() {
        String label = null;
        for (String[] control : controls) {
            if (control[0].equals(pendingKey)) label = control[1];
        }
        hint.setText(label == null ? "Tap a control, then press a key or button" : "Press a key for " + label + "…");
    }

    /** A waiting row is lighter with a blue outline. */
    public GradientDrawable rowBackground(boolean waiting) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dp(8f));
        shape.setColor(waiting ? 0xFF1D3A66 : 0xFF0D1B36);
        shape.setStroke((int) dp(waiting ? 2f : 1f), waiting ? 0xFF5AB4FF : 0xFF1D3A66);
        return shape;
    }

    public float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Preference key of a button's binding on the selected tab. */
    public String mapKey(String id) {
        return "map_" + selectedIndex + "_" + id;
    }
}
