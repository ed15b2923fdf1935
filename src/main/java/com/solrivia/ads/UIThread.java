package com.solrivia.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread: at once when called there, else posted to it.
 */
public final class UIThread {
    private UIThread() {
    }

    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
