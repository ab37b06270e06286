package com.fenledex.vpn.utils;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one pool of background threads (network preparation, ping tests). The context
 * parameter of getInstance is kept for the callers' shape; the pool needs none.
 */
public class LocalThreadPools {

    private static LocalThreadPools instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized LocalThreadPools getInstance(Context context) {
        if (instance == null) {
            instance = new LocalThreadPools();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
