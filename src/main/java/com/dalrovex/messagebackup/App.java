package com.dalrovex.messagebackup;

import android.app.Application;

import com.dalrovex.messagebackup.utils.CommonUtils;
import com.squareup.otto.Bus;

/**
 * The application. Holds the event bus that carries BackupState and PerformAction events to the
 * screens. The bus enforces the main thread, so background code posts through a main-looper
 * Handler.
 */
public class App extends Application {
    private static final Bus bus = new Bus();

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.setContext(this);
    }

    /**
     * Throws IllegalArgumentException when the object is already registered.
     */
    public static void register(Object object) {
        bus.register(object);
    }

    /**
     * Throws IllegalArgumentException when the object is not registered.
     */
    public static void unregister(Object object) {
        bus.unregister(object);
    }

    public static void post(Object event) {
        bus.post(event);
    }
}
