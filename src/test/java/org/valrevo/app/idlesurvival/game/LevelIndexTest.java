package org.valrevo.app.idlesurvival.game;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import org.junit.Test;
import org.valrevo.utils.RemoteSettings;

/**
 * The locations window's bookkeeping: the open location is the first whose save is missing or not
 * complete, completing it opens the next one, and with every location complete the last stays
 * open.
 */
public class LevelIndexTest {
    @Test
    public void firstIncompleteLocationIsOpen() throws Exception {
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {});
        try {
            Gdx.app.getPreferences("game_settings").clear();
            RemoteSettings.getInstance();
            Const.create();
            Const.UnitInfo.resetMeta();

            GameStateStorage.Data done = new GameStateStorage.Data();
            done.m_levelIsComplete = true;
            Const.UnitInfo.setLocationData(0, GameStateStorage.save(done));
            Const.UnitInfo.setLocationData(1, GameStateStorage.save(done));
            Const.UnitInfo.setLocationData(2, GameStateStorage.save(new GameStateStorage.Data()));
            assertEquals(2, Const.getLevelIndex(true));
            assertEquals(3, Const.levelComplete());

            for (int i = 0; i < Const.LevelCount; i++)
                Const.UnitInfo.setLocationData(i, GameStateStorage.save(done));
            assertEquals(Const.LevelCount - 1, Const.getLevelIndex(true));
        } finally {
            app.exit();
        }
    }
}
