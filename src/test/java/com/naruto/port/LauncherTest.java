/*
 * Robolectric tests for the launcher screen in an 800×450 dp landscape layout. open adds a primary
 * storage volume and starts a fresh launcher, and collect walks the view tree in preorder so that
 * texts, find and control can reach rows by their labels. tap sends a down and an up in the middle
 * of one segment of a selector. The tests check that each row is there, that choices are stored in
 * prefs and come back in a new activity, the frame-generation hint, and the dragged emblem's saved
 * position.
 */
package com.naruto.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.SegmentedSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class LauncherTest {
    static void collect(View view, ArrayList<View> out) {
        // Preorder, so a row's label comes before the views beside it.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static ArrayList<String> texts(LauncherActivity activity) {
        ArrayList<View> views = new ArrayList<>();
        collect(activity.root, views);
        ArrayList<String> texts = new ArrayList<>();
        for (View view : views) if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        return texts;
    }

    /** The view whose text is given: a row's label, or a button. */
    static TextView find(LauncherActivity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        collect(activity.root, views);
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        }
        throw new AssertionError("no view shows " + text);
    }

    /** The control beside a row's label. */
    static View control(LauncherActivity activity, String label) {
        // Each row has its label at index 0 and its control at index 1.
        return ((ViewGroup) find(activity, label).getParent()).getChildAt(1);
    }

    static LauncherActivity open() {
        // A device has at least its primary storage volume; Robolectric starts with none.
        if (Environment.getExternalStorageDirectory() != null) ShadowEnvironment.addExternalDir("primary");
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs the work the activity posted during setup, so that rows and restored values are in
        // place.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps a selector in the middle of the given segment. */
    static void tap(View view, int segment, int segments) {
        // The centre of segment i out of n lies at (i + 0.5) / n of the width; for example,
        // segment 3 of 8 on an 800 px view is at x = 350.
        float x = view.getWidth() * (segment + 0.5f) / segments;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensWithItsRowsAndButtons() {
        ArrayList<String> texts = texts(open());
        for (String expected : new String[]{"Resolution", "Performance mode", "Sharpness", "Frame generation", "Screen refresh",
                "FPS limit", "Screen", "Frame-gen mode", "Antialiasing", "Upscaling", "FPS panel", "100% save",
                "Controller map", "GPU driver", "Save", "PLAY", "Game folder", "Lossless.dll", "Channel", "Licenses", "Share logs"}) {
            assertTrue(expected, texts.contains(expected));
        }
    }

    @Test
    public void settingsStoreTheirChoiceShowTheHintAndAreKept() {
        LauncherActivity activity = open();
        tap(control(activity, "Resolution"), 3, 8);
        // The stored value is the segment index, and the hint shows the matching description.
        assertEquals(3, activity.prefs.getInt("menu_resolution_v5", -1));
        assertEquals(LauncherActivity.xeniaResolutionDescriptions[3], activity.hintView.getText().toString());
        assertEquals(View.VISIBLE, activity.overlay.getVisibility());
        tap(control(activity, "Antialiasing"), 2, 3);
        assertEquals(2, activity.prefs.getInt("menu_antialiasing", -1));
        assertEquals(LauncherActivity.antialiasingDescriptions[2], activity.hintView.getText().toString());
        control(activity, "Performance mode").performClick();
        assertTrue(activity.prefs.getBoolean("menu_performance", false));
        assertTrue(activity.hintView.getText().toString().startsWith("Performance mode ON"));

        // A new launcher reads the same prefs, so the selectors must come back with the stored
        // segments.
        LauncherActivity again = open();
        assertEquals(3, ((SegmentedSelector) control(again, "Resolution")).selected);
        assertEquals(2, ((SegmentedSelector) control(again, "Antialiasing")).selected);
    }

    @Test
    public void frameGenerationWithoutShadowZeroSaysSo() {
        LauncherActivity activity = open();
        // Segment 2 is stored as chosen even though the hint says it needs another renderer.
        tap(activity.frameGenSelector, 2, 4);
        assertEquals(2, activity.prefs.getInt("menu_framegen", -1));
        assertEquals("Frame generation works only with the shadowZero renderer.", activity.hintView.getText().toString());
    }

    @Test
    public void draggedEmblemIsStoredAndPlacedThereAfterLayout() {
        LauncherActivity first = open();
        View holder = (View) first.logoView.getParent();
        float x = first.logoView.getX() + 10;
        float y = first.logoView.getY() + 10;
        long now = SystemClock.uptimeMillis();
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 40, 30, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, 40, 30, 0));
        // The grab point was 10 px inside the emblem, so a finger at (40, 30) puts its corner at
        // (30, 20).
        assertEquals(30f, first.prefs.getFloat("shadow_emblem_x_v2", -1f), 0.01f);
        assertEquals(20f, first.prefs.getFloat("shadow_emblem_y_v2", -1f), 0.01f);
        LauncherActivity activity = open();
        // The new launcher places the emblem at the stored point once layout has run.
        assertEquals(30f, activity.logoView.getX(), 0.01f);
        assertEquals(20f, activity.logoView.getY(), 0.01f);
    }
}
