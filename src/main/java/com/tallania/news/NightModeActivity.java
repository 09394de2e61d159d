package com.tallania.news;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the main screens: shows the stored night mode.
 */
public class NightModeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().applyThemeMode(this);
    }

    /** Set before a night mode switch recreates the main screen, so it opens on the user tab again. */
    public void setNightModeChanged(boolean changed) {
        MainActivity.showNewsOnCreate = changed;
    }
}
