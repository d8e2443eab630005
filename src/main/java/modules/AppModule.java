/*
 * Hands out the App and DataModule it was constructed with, returning the very same instances on
 * every call; the App itself serves as the Context.
 */
package modules;

import android.content.Context;

import com.welrerio.wifi.Common.App;

import data.DataModule;

/**
 * Provides the application context and the data module to the application component.
 */
public class AppModule {
    private final App app;
    private final DataModule dataModule;

    public AppModule(App app, DataModule dataModule) {
        this.app = app;
        this.dataModule = dataModule;
    }

    public Context provideContext() {
        return app;
    }

    public DataModule provideDataModule() {
        return dataModule;
    }
}
