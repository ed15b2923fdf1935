package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The desktop start in a real window (the test command runs under Xvfb), from a new game: the
 * loading screen goes through its stages to 10, the intro is tapped through as a player does, and
 * level 0 runs with its map's objects. The launcher's settings point at this machine: its argument
 * is the logger's address, remotesettings.url a settings server whose DbgUserId shows the debug
 * button; the program ends when its window closes.
 */
public class DesktopStartTest {
    @Test
    public void startReachesLevelZero() throws Exception {
        // A new game: the preferences live under user.home, read once when the backend starts.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config.txt", exchange -> {
            byte[] body = "DbgUserId=1234\n".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("remotesettings.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/config.txt");
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 13103));
        socket.setSoTimeout(20000);
        Thread thread = new Thread(() -> DesktopLauncher.main(new String[] {"127.0.0.1"}));
        thread.start();

        Field stage = ScreenGame.class.getDeclaredField("m_flagInit");
        stage.setAccessible(true);
        long end = System.currentTimeMillis() + 240000;
        while (System.currentTimeMillis() < end && !levelZeroRuns(stage)) {
            if (screen() != null && stage.getInt(screen()) == 10) {
                Gdx.app.postRunnable(() -> {
                    InputProcessor input = Gdx.input.getInputProcessor();
                    input.touchDown(270, 480, 0, 0);
                    input.touchUp(270, 480, 0, 0);
                });
            }
            Thread.sleep(300);
        }
        assertNotNull(screen());
        assertEquals(10, stage.getInt(screen()));
        assertEquals(0, Customization.get().getGame().getLevelIndex());
        assertFalse(Customization.get().getGame().getMap().getObjects().isEmpty());
        assertTrue(Customization.get().getGameMenu().getElement(Customization.IdElement.EButDebug).isVisible());
        DatagramPacket line = new DatagramPacket(new byte[512], 512);
        socket.receive(line);

        Gdx.app.exit();
        thread.join(20000);
        assertFalse(thread.isAlive());
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith("org.valrevo.utils.Logger$")));
        server.stop(0);
    }

    private static boolean levelZeroRuns(Field stage) throws IllegalAccessException {
        return screen() != null && stage.getInt(screen()) == 10 && Customization.get().getGame() != null
                && Customization.get().getGame().getLevelIndex() == 0
                && !Customization.get().getGame().getMap().getObjects().isEmpty()
                && Customization.get().getGameMenu().getElement(Customization.IdElement.EButDebug).isVisible();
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
