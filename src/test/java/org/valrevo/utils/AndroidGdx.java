package org.valrevo.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helper: Robolectric's activity with the files and preferences that libGDX's Android
 * backend gives (the engine itself doesn't run here), and settings read afresh from them.
 */
final class AndroidGdx {
    static Activity start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gdx.files = new DefaultAndroidFiles(activity.getAssets(), activity, true);
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> method.getName().equals("getPreferences")
                        ? new AndroidPreferences(activity.getSharedPreferences((String) args[0], Context.MODE_PRIVATE)) : null);
        RemoteSettings.getInstance().dispose();
        RemoteSettings.getInstance();
        return activity;
    }

    /** Runs the main thread's queue until the condition holds, for at most the given seconds. */
    static void await(int seconds, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
