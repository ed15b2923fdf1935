package org.valrevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import org.junit.Test;

/**
 * What a promo code's product does in the billing emulator: each grant is handed on once; a
 * lasting product is kept and handed on again after a restart, until its time runs out; a
 * consumable one is not kept.
 */
public class BillingEmulatorTest {
    @Test
    public void keepsLastingProductsUntilTheyExpire() {
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {});
        try {
            Gdx.app.getPreferences("game_settings").clear();
            Gdx.app.getPreferences("game_settings").flush();
            RemoteSettings.getInstance();

            BillingEmulator billing = new BillingEmulator();
            billing.addProduct("gem_pack_1", 0);
            billing.addProduct("item_noads_all", 0);
            billing.addProduct("rv_x2speed", 24 * 60);
            assertEquals("gem_pack_1", billing.getResult().item);
            assertEquals("item_noads_all", billing.getResult().item);
            assertEquals("rv_x2speed", billing.getResult().item);
            assertNull(billing.getResult());

            // After a restart only the lasting products come back; an expired one is dropped.
            RemoteSettings.putString("KeyBillingEmulator", RemoteSettings.getString("KeyBillingEmulator", "") + "rv_plane=1;");
            billing = new BillingEmulator();
            String items = billing.getResult().item + " " + billing.getResult().item;
            assertNull(billing.getResult());
            assertEquals(2, items.split(" ").length);
            assertEquals(true, items.contains("item_noads_all") && items.contains("rv_x2speed"));
            assertEquals(false, RemoteSettings.getString("KeyBillingEmulator", "").contains("rv_plane"));
        } finally {
            app.exit();
        }
    }
}
