package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.RemoteSettings;

/**
 * Each location's resource group (Customization.loadRes) and the mini game's load whole: their
 * atlases, water textures and skeletons, with the level index and music that loadRes sets.
 */
public class LocationResourcesTest {
    @Test
    public void eachLocationLoadsItsGroup() {
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {});
        // the headless backend has no GL: textures get a GL that answers 0 to everything
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (p, m, a) -> m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null);
        try {
            RemoteSettings.getInstance();
            Const.create();
            Customization.get().init();
            Customization.get().loadRes(Customization.IdRes.RGame);
            Customization.IdRes[] ids = {Customization.IdRes.RLevel_1, Customization.IdRes.RLevel_2,
                    Customization.IdRes.RLevel_3, Customization.IdRes.RLevel_4, Customization.IdRes.RMiniGame};
            int[] index = {1, 2, 3, 4, 100};
            for (int i = 0; i < ids.length; i++) {
                Customization.get().loadRes(ids[i]);
                Customization.res().finishLoading();
                assertEquals(index[i], Customization.getDefaultRes());
                assertNotNull(Customization.getDefaultMusic());
                assertNotNull(Customization.getAtlas().findRegion(i < 4 ? "fish" : "mg_lock"));
                // the mini game's ground has no water, so its atlas has no fish (Ground)
                if (i == 4) assertNull(Customization.getAtlas().findRegion("fish"));
                assertNotNull(Customization.getAtlas(index[i] == 100 ? "static_bg_mini_game" : "static_bg_lv" + index[i]).findRegion("ground-0-0"));
                if (i < 4) {
                    assertNotNull(Customization.getTexture("water_lv" + index[i]));
                    assertNotNull(Customization.res().getSkeleton("build_market_" + index[i]).findAnimation("level_1"));
                    // locations 2 and 3 draw these buildings from their static atlas (BuildingObject)
                    if (i == 1 || i == 2) assertNotNull(Customization.getAtlas().findRegion("build_ore_storage"));
                }
            }
            assertNotNull(Customization.getTexture("water_part2_lv2"));
            assertNotNull(Customization.res().getSkeleton("deer").findAnimation("die"));
            assertNotNull(Customization.res().getSkeleton("ava").findAnimation("idle_cold"));
            // the shared campfire plays per-level fires at location 1 and its own loop at 2-4
            assertNotNull(Customization.res().getSkeleton("campfire").findAnimation("level_3___3"));
            assertNotNull(Customization.res().getSkeleton("campfire").findAnimation("campfire_5"));
        } finally {
            app.exit();
        }
    }
}
