package org.valrevo.app.idlesurvival.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import org.junit.Test;
import org.valrevo.utils.RemoteSettings;

/**
 * The debug menu's reset (EDbgReset, default resources 0) starts the game over: resetMeta clears
 * the kept progress (location, location saves, chests and character requests), and the save that
 * follows keeps it cleared across a restart.
 */
public class ResetMetaTest {
    @Test
    public void resetClearsKeptProgress() throws Exception {
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {});
        try {
            Gdx.app.getPreferences("game_settings").clear();
            Gdx.app.getPreferences("game_settings").flush();
            RemoteSettings.getInstance();
            Const.create();

            Const.UnitInfo.setLastLocation(2);
            Const.UnitInfo.getChestQueue().add(Const.ShopType.ChestsBig);
            Const.UnitInfo.addRequest(null, null, true);
            Const.UnitInfo.saveMeta(false);

            Const.UnitInfo.resetMeta();
            Const.UnitInfo.saveMeta(false);
            assertEquals(0, Const.UnitInfo.getLastLocation());
            assertTrue(Const.UnitInfo.getChestQueue().isEmpty());
            assertNull(Const.UnitInfo.getRequest());

            GameStateStorage.DataMeta kept = GameStateStorage.loadMeta(RemoteSettings.getString(Const.KEY_SETTINGS_GAME_META, ""));
            assertEquals(0, kept.m_location);
            assertTrue(kept.m_chestQueue.isEmpty() && kept.m_diffRequests.isEmpty());
        } finally {
            app.exit();
        }
    }
}
