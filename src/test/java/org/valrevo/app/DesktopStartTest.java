package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The desktop start in a real window (the test command runs under Xvfb): the loading screen goes
 * through its stages to 10 and level 0 runs.
 */
public class DesktopStartTest {
    @Test
    public void startReachesLevelZero() throws Exception {
        Thread thread = new Thread(() -> DesktopLauncher.main(new String[0]));
        thread.start();

        Field stage = ScreenGame.class.getDeclaredField("m_flagInit");
        stage.setAccessible(true);
        long end = System.currentTimeMillis() + 90000;
        while (System.currentTimeMillis() < end && !(screen() != null && stage.getInt(screen()) == 10
                && Customization.get().getGame() != null && Customization.get().getGame().getLevelIndex() == 0)) {
            Thread.sleep(100);
        }
        assertNotNull(screen());
        assertEquals(10, stage.getInt(screen()));
        assertEquals(0, Customization.get().getGame().getLevelIndex());
        assertNotNull(Customization.get().getGame().getMap());

        Gdx.app.exit();
        thread.join(20000);
    }

    /** The screen of the running application; null while its window is not up yet. */
    private static Object screen() {
        try {
            return ((Game) Gdx.app.getApplicationListener()).getScreen();
        } catch (NullPointerException e) {
            return null;
        }
    }
}
