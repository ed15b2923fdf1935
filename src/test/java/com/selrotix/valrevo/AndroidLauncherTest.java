/*
 * Builds the launcher activity under Robolectric and checks that start-up wired Customization: the
 * remote config, analytics, ad and billing engines, and the launcher itself as the app callback.
 * It then drives the launcher's platform helpers one after another (toast, URL intent,
 * notification preferences, and an asynchronous save followed by a load of the same file) before
 * walking the activity down.
 */
package com.selrotix.valrevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.valrevo.app.Customization;
import org.valrevo.utils.AdEngine;
import org.valrevo.utils.Analytics;
import org.valrevo.utils.BillingEngine;
import org.valrevo.utils.FbRemoteConfig;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    /**
     * Reads the named private field of the Customization instance by reflection; a renamed field
     * makes this throw NoSuchFieldException and fails the test.
     */
    private static Object callback(String name) throws Exception {
        java.lang.reflect.Field field = Customization.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(Customization.get());
    }

    /**
     * Polls up to 50 times, 100 ms apart (about 5 s), idling the main looper after each sleep so
     * results posted there get delivered; on timeout it returns quietly and the following
     * assertion fails instead.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startsWiredAndStops() throws Exception {
        // on a device androidx.startup does this, from the manifest's provider
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so everything checked below
        // must already be in place after resume.
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidLauncher launcher = controller.get();

        assertTrue(Customization.getConfig() instanceof FbRemoteConfig);
        assertTrue(Customization.getA() instanceof Analytics);
        assertTrue(callback("m_adsCallback") instanceof AdEngine);
        assertTrue(callback("m_billingCallback") instanceof BillingEngine);
        assertSame(launcher, callback("m_appCallback"));
        // The surface container must hold exactly one child view once the activity is up.
        assertEquals(1, ((ViewGroup) launcher.findViewById(R.id.lsurface)).getChildCount());
        assertNotNull(launcher.findViewById(R.id.ad_view_container_top));
        assertNotNull(launcher.findViewById(R.id.ad_view_container_bottom));

        launcher.showToast("Saved", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        launcher.openUrl(Customization.PrivacyPolicyUrl);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Customization.PrivacyPolicyUrl, intent.getDataString());

        // The third entry, "Come back", is what ends up stored under notify_title1.
        launcher.setNotificationParam(new String[]{"sas_notify", "Reminders", "Come back", "Your camp waits"});
        assertEquals("Come back", launcher.getSharedPreferences("stone_age_notify_preferences", Context.MODE_PRIVATE).getString("notify_title1", ""));

        byte[] save = {1, 2, 3};
        launcher.saveData("save.dat", save);
        // The save completes asynchronously, so the load waits until saveDataResult reads 2;
        // loading earlier could miss the written bytes.
        await(() -> launcher.saveDataResult() == 2);
        launcher.loadData("save.dat");
        // The wait is on the pair's fst reaching 2; snd then carries the bytes read back, which
        // must equal {1, 2, 3}.
        await(() -> launcher.loadDataResult().fst == 2);
        assertArrayEquals(save, launcher.loadDataResult().snd);

        // Walks the activity through pause, stop and destroy so the teardown paths also run
        // without throwing.
        controller.pause().stop().destroy();
    }
}
