/*
 * Checks that FbRemoteConfig answers from its defaults until init() finishes a fetch, then from
 * the fetched values, and still from the defaults for keys the fetch lacks. The fetch source is a
 * temporary properties file whose URI goes into the system property firebase.remoteconfig.url,
 * which is cleared again in finally.
 */
package org.valrevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FbRemoteConfigTest {
    @Test
    public void fetchedValuesOverDefaults() throws Exception {
        Activity activity = AndroidGdx.start();
        File server = File.createTempFile("remote-config", ".properties");
        Files.writeString(server.toPath(), "production_speed=2.5\nvariant_value=4\nintr_craft_v3=false\nwelcome=hello\n");
        System.setProperty("firebase.remoteconfig.url", server.toURI().toString());
        try {
            boolean[] complete = {false};
            FbRemoteConfig config = new FbRemoteConfig(activity, () -> complete[0] = true);
            // Before init() nothing is fetched yet, so 1 is expected even though the file holds
            // 2.5.
            assertEquals(1f, config.getFloat("production_speed", 1, 10), 0);
            config.init();
            // Waits up to the given limit for the completion callback passed to the constructor to
            // set the flag.
            AndroidGdx.await(5, () -> complete[0]);
            assertEquals(2.5f, config.getFloat("production_speed", 1, 10), 0);
            assertEquals(4, config.getLong("variant_value"));
            assertFalse(config.getBoolean("intr_craft_v3", true));
            assertEquals("hello", config.getString("welcome"));
            // the defaults file's value where nothing was fetched
            assertEquals(30, config.getLong("tree_cooldown"));
            assertEquals(0.5f, config.getFloat("freezing_value_rate", 0, 1), 0);
        } finally {
            System.clearProperty("firebase.remoteconfig.url");
        }
    }
}
