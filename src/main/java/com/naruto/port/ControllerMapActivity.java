package com.naruto.port;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;

import app.ui.ParticleBurstView;

/** SKELETON: filled in under the controller map issue. */
public final class ControllerMapActivity extends Activity {
    public int selectedIndex;
    public String pendingKey;
    public ParticleBurstView effects;

    public void setPendingKey(String key) {
        pendingKey = key;
    }

    public void refreshTabs() {
    }

    public void refreshList() {
    }

    public void refreshHints() {
    }

    public GradientDrawable rowBackground(boolean waiting) {
        return new GradientDrawable();
    }

    public float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
