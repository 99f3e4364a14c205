/*
 * Base activity that reapplies fullscreen, hidden-navigation, sticky immersive flags on every
 * window focus change, so subclasses return to immersive mode after dialogs or app switches.
 */
package com.lorsaria.android.papoocore.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class ImmersiveActivity extends AppCompatActivity {
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs whether focus is gained or lost, and it replaces any flags a subclass set
        // earlier.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
