/*
 * Checks RemoteSettings' fallback across its two configured URLs and that fetched values survive a
 * restart. URL 0 points at a closed local port, and URL 1 at an in-process HTTP server serving a
 * two-key properties body. The game_settings preferences are cleared first so earlier runs leave
 * no attempt count or stored values. The test forces the fifth attempt by storing 4 in
 * LastGetConfigAttempt, then disposes the instance and reads the values again from a fresh one.
 */
package org.valrevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.valrevo.app.Customization;

public class RemoteSettingsTest
{
    /**
     * Polls every 20 ms for up to 10 seconds and fails the test if the condition still does not
     * hold then.
     */
    static void waitFor(BooleanSupplier cond) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while(!cond.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(cond.getAsBoolean());
    }

    @Test
    public void fetchesFromNextUrlAfterFailuresAndKeepsValues() throws Exception
    {
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {});
        Gdx.app.getPreferences("game_settings").clear();
        Gdx.app.getPreferences("game_settings").flush();
        // Port 0 lets the system pick a free port, which is read back below to build URL 1.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = "UpdateVersion=7\nSomeKey=abc\n".getBytes(StandardCharsets.UTF_8);
        server.createContext("/config.txt", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try
        {
            // Nothing normally listens on loopback port 1, so a fetch from this URL fails with a
            // refused connection.
            Customization.RemoteSettingsUrl[0] = "http://127.0.0.1:1/x";
            Customization.RemoteSettingsUrl[1] = "http://127.0.0.1:" + server.getAddress().getPort() + "/config.txt";

            // The first fetch fails on URL 0 and only counts the attempt.
            RemoteSettings settings = RemoteSettings.getInstance();
            waitFor(() -> RemoteSettings.getInteger("LastGetConfigAttempt", 0) == 1);
            assertEquals(0, RemoteSettings.getIntegerRemote("UpdateVersion", 0));

            // The 5th failed attempt moves on to URL 1, which serves the file.
            RemoteSettings.putInteger("LastGetConfigAttempt", 4);
            RemoteSettings.updateRemoteSettings();
            // The attempt counter is reset after the last key is stored.
            waitFor(() -> RemoteSettings.getInteger("LastGetConfigAttempt", -1) == 0);
            assertEquals(7, RemoteSettings.getIntegerRemote("UpdateVersion", 0));
            assertEquals("abc", RemoteSettings.getStringRemote("SomeKey", ""));
            // The index of the URL that served the settings, which is URL 1.
            assertEquals(1, RemoteSettings.m_indexSettings.get());

            settings.dispose();
            RemoteSettings.getInstance();
            assertEquals(7, RemoteSettings.getIntegerRemote("UpdateVersion", 0));
            assertEquals("abc", RemoteSettings.getStringRemote("SomeKey", ""));
        }
        finally
        {
            server.stop(0);
            app.exit();
        }
    }
}
