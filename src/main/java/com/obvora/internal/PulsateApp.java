package com.obvora.internal;

import android.app.Application;

/**
 * Pulsate App
 *
 * Installs Pulsate when the application is created
 */
@Deprecated
public class PulsateApp extends Application {

    public PulsateApp() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate so the Application is set up before install uses it.
        Pulsate.install(this);
    }
}
