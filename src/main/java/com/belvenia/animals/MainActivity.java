/*
 * Starts the app through the inherited splash-screen activity, then registers Crashlytics crash
 * reporting with Fabric after the base class finishes its setup.
 */
package com.belvenia.animals;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.lorsaria.android.papoocore.activities.PapooSplashActivity;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends PapooSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This runs on every creation of the activity, including each recreation.
        Fabric.with(this, new Crashlytics());

    }
}
