package com.privilia.healthworks;

import android.app.Application;

/**
 * The application; SharedPrefHelper reaches the preferences through its instance.
 */
public class HealthWorksApp extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application's onCreate has run.
     */
    private static HealthWorksApp instance;

    public static HealthWorksApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
