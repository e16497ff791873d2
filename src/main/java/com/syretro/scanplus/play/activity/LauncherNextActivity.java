/*
 * Runs the same splash flow as LauncherActivity but sets shortcutEnabled to false, so it never
 * creates the shortcut.
 */
package com.syretro.scanplus.play.activity;

import android.os.Bundle;

public class LauncherNextActivity extends LauncherActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shortcutEnabled = false;
    }
}
