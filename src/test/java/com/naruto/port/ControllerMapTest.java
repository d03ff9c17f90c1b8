/*
 * Robolectric tests for the controller map screen and the launcher row that opens it. The helpers
 * find views by their text and read the key shown in a row. The tests cover tab switching, binding
 * a pressed key to the tapped row of the current tab (stored under "map_<tab>_<control>"), the
 * row's short flash, back closing the screen, and a pending wait being dropped once no tap has
 * come for five seconds.
 */
package com.naruto.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerMapTest {
    static View find(View view, String text) {
        // A depth-first search that returns the first TextView whose text matches exactly, or
        // null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What a row shows for a key: Robolectric has no key names, so this is the number there and the name on a device. */
    static String name(int code) {
        return KeyEvent.keyCodeToString(code).replace("KEYCODE_", "");
    }

    static String shown(ControllerMapActivity map, int row) {
        // In each row, child 1 is the text showing the bound key.
        return ((TextView) ((LinearLayout) map.list.getChildAt(row)).getChildAt(1)).getText().toString();
    }

    @Test
    public void launcherRowOpensTheMap() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        find(launcher.getWindow().getDecorView(), "Open").performClick();
        assertEquals(ControllerMapActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabSwitchShowsThatTabsKeys() {
        ControllerMapActivity map = Robolectric.buildActivity(ControllerMapActivity.class).setup().get();
        // The binding goes to tab 1, so row 0 of tab 0 still shows "—" until the Keyboard tab is
        // chosen.
        map.prefs.edit().putInt("map_1_A", KeyEvent.KEYCODE_SPACE).commit();
        map.refreshList();
        assertEquals("—", shown(map, 0));
        find(map.getWindow().getDecorView(), "Keyboard").performClick();
        assertEquals(1, map.selectedIndex);
        // Switching tabs starts a burst of 16 particles.
        assertEquals(16, map.effects.particles.size());
        assertEquals(name(KeyEvent.KEYCODE_SPACE), shown(map, 0));
    }

    @Test
    public void pressedKeyIsBoundToTheTappedRowOfTheTab() {
        ControllerMapActivity map = Robolectric.buildActivity(ControllerMapActivity.class).setup().get();
        map.tabs[1].performClick();
        map.list.getChildAt(1).performClick();
        assertEquals("Press a key for B…", map.hint.getText().toString());
        assertTrue(map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q)));
        assertNull(map.pendingKey);
        assertEquals(KeyEvent.KEYCODE_Q, map.prefs.getInt("map_1_B", -1));
        // Only the tab in view gets the binding; tab 0 gets no entry.
        assertFalse(map.prefs.contains("map_0_B"));
        assertEquals(name(KeyEvent.KEYCODE_Q), shown(map, 1));
        assertEquals(16, map.effects.particles.size());
        GradientDrawable row = (GradientDrawable) map.list.getChildAt(1).getBackground();
        int plain = map.rowBackground(false).getColor().getDefaultColor();
        assertNotEquals(plain, row.getColor().getDefaultColor());
        // The row keeps its highlight colour until 500 ms have passed, and then it has the plain
        // background again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        row = (GradientDrawable) map.list.getChildAt(1).getBackground();
        assertEquals(plain, row.getColor().getDefaultColor());
    }

    @Test
    public void backWithoutAWaitClosesTheMap() {
        ControllerMapActivity map = Robolectric.buildActivity(ControllerMapActivity.class).setup().get();
        // With no wait pending, a back press closes the screen instead of being bound.
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(map.isFinishing());
    }

    @Test
    public void unansweredWaitIsGivenUpFiveSecondsAfterTheLastTap() {
        ControllerMapActivity map = Robolectric.buildActivity(ControllerMapActivity.class).setup().get();
        map.list.getChildAt(0).performClick();
        // Tapping row 2 at 3 s restarts the timer, so X is still pending at 6 s and is dropped by
        // 9 s, six seconds after the last tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        map.list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("X", map.pendingKey);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(map.pendingKey);
        assertEquals("Tap a control, then press a key or button", map.hint.getText().toString());
    }
}
