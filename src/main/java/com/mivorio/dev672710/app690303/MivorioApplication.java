/*
 * Application class named in the manifest. It keeps the running instance, so code without a
 * context of its own (providers, static helpers) can reach resources and the package manager.
 */
package com.mivorio.dev672710.app690303;

import android.app.Application;

public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
