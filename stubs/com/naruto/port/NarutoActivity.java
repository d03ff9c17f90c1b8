package com.naruto.port;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/**
 * STAND-IN for the game engine (the port of the Xbox 360 game), which is not part of this
 * project. It shows the game folder and the launcher's config it was started with, and writes
 * the first log file, as the engine would.
 */
public final class NarutoActivity extends Activity {
    public TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String folder = getIntent().getStringExtra("gameDirectory");
        File directory = getExternalFilesDir(null);
        String config;
        try {
            config = new String(Files.readAllBytes(new File(directory, LauncherActivity.CONFIG_NAME).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            config = "(no config: " + e.getMessage() + ")";
        }
        try (OutputStream log = new FileOutputStream(new File(directory, LogProvider.logFileNames[0]), true)) {
            log.write((new Date() + " game stand-in started, folder " + folder + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            config += "\n(no log: " + e.getMessage() + ")";
        }
        text = new TextView(this);
        text.setTextColor(0xFFFFFFFF);
        text.setBackgroundColor(0xFF000000);
        text.setText("Game stand-in\nFolder: " + folder + "\n\n" + config);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
