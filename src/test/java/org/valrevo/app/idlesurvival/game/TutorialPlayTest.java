package org.valrevo.app.idlesurvival.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.valrevo.app.Customization;
import org.valrevo.app.DesktopLauncher;

/**
 * A new game in the running desktop game (a real 540x960 window under Xvfb), played by taps as a
 * player does: the intro, the campfire, then the axe, whose five wood the first worker has to
 * carry by path-finding to the craft before the tutorial moves on to the tower.
 */
public class TutorialPlayTest {
    private static GameTutorial s_tutorial;

    @Test
    public void firstWorkerCarriesTheWoodForTheAxe() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("tutorial").toString());
        Thread thread = new Thread(() -> DesktopLauncher.main(new String[0]));
        thread.start();
        long end = System.currentTimeMillis() + 300000;
        while (System.currentTimeMillis() < end && Gdx.app == null) Thread.sleep(200);
        // Customization is first touched on the game's thread, after the start has set it up.
        while (System.currentTimeMillis() < end && s_tutorial == null) {
            FutureTask<GameTutorial> task = new FutureTask<>(() -> Customization.get().getGameMenu() == null ? null
                    : Customization.get().getGameMenu().getGameTutorial());
            Gdx.app.postRunnable(task);
            s_tutorial = task.get(60, TimeUnit.SECONDS);
            Thread.sleep(500);
        }

        // Taps through the intro and the messages up to the campfire button, then that button.
        tapUntil(270, 480, "Intro_WaitStartBuildingCampfire", end);
        tapUntil(270, 575, "Intro_WaitBuildingCampfire", end);
        // The campfire is built; the next messages lead to the build button and the axe's craft.
        tapUntil(270, 480, "ButBuild_2_Axe", end);
        tapUntil(310, 920, "WaitStartBuildingAxe", end);
        tapUntil(268, 637, "WaitBuildingAxe", end);
        while (System.currentTimeMillis() < end && state().equals("WaitBuildingAxe")) Thread.sleep(500);
        // The axe's completion moves on to the tower step (ButBuild_1_Tower, then _2_ a frame later).
        assertTrue(state(), state().matches("ButBuild_[12]_Tower"));

        Gdx.app.exit();
        thread.join(20000);
    }

    private static void tapUntil(int x, int y, String state, long end) throws Exception {
        while (System.currentTimeMillis() < end && !state().equals(state)) {
            Gdx.app.postRunnable(() -> {
                InputProcessor input = Gdx.input.getInputProcessor();
                input.touchDown(x, y, 0, 0);
                input.touchUp(x, y, 0, 0);
            });
            Thread.sleep(1500);
        }
        assertEquals(state, state());
    }

    private static String state() throws Exception {
        Field f = GameTutorial.class.getDeclaredField("currentState");
        f.setAccessible(true);
        return ((Enum<?>) f.get(s_tutorial)).name();
    }
}
