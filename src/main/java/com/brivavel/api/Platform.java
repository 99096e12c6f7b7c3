/*
 * Posts runnables to the Android main thread through a Handler on the main Looper. Worker threads
 * use the shared instance to deliver callbacks and alerts.
 */
package com.brivavel.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class Platform {
    private static final Platform instance = new Platform();

    public static Platform get() {
        return instance;
    }

    private Executor defaultCallbackExecutor() {
        return new MainThreadExecutor();
    }

    /**
     * Builds a new executor and Handler on every call.
     */
    public void execute(Runnable runnable) {
        defaultCallbackExecutor().execute(runnable);
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            handler.post(r);
        }
    }
}
