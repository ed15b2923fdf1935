/*
 * Checks Logger's UDP debug link on the loopback address. The test binds port 13103 to catch what
 * Logger sends and logs two lines, of which only the "Game" one is expected to arrive. It then
 * sends a command to port 13105 and expects it both handed to a registered callback and echoed
 * back. A headless libGDX application is created first and exited in finally.
 */
package org.valrevo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.valrevo.app.Customization;

public class LoggerTest
{
    /**
     * Blocks until one datagram arrives, or the socket's 5000 ms timeout throws, and decodes up to
     * 512 bytes of it as UTF-8.
     */
    static String receive(DatagramSocket socket) throws Exception
    {
        DatagramPacket p = new DatagramPacket(new byte[512], 512);
        socket.receive(p);
        return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
    }

    @Test
    public void sendsFilteredLinesAndPassesUdpCommandsToCallbacks() throws Exception
    {
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {});
        Customization.DbgIp = "127.0.0.1";
        try(DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 13103)))
        {
            socket.setSoTimeout(5000);
            Logger.create(Customization.DbgIp, String.join(" ", "-debug", "127.0.0.1"));
            Logger logger = Logger.get();

            // Lines leave in order, so an excluded tag logged first would arrive first.
            Logger.log("Menu", "hidden");
            Logger.log("Game", "hello");
            String line = receive(socket);
            // Only the frame is checked, because the text between "[Game[" and "]]" is not fixed.
            assertTrue(line, line.startsWith("[Game[") && line.endsWith("]] hello"));

            LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
            logger.regCallback((mes, c, f) -> calls.add(mes + " " + c + " " + f));
            byte[] cmd = "gold=1f=0".getBytes(StandardCharsets.UTF_8);
            DatagramPacket packet = new DatagramPacket(cmd, cmd.length, InetAddress.getByName("127.0.0.1"), 13105);
            String call = null;
            // The receiver binds port 13105 on its own thread, so the command is resent until it lands.
            for(int i = 0; i < 50 && call == null; i++)
            {
                socket.send(packet);
                call = calls.poll(200, TimeUnit.MILLISECONDS);
            }
            // Expects the callback's three arguments joined by spaces, as the lambda above builds
            // them; this command yields gold, 31 and 0.0.
            assertEquals("gold 31 0.0", call);
            // Logger then also sends the command text back to the listening socket, prefixed with
            // "[] ".
            assertEquals("[] gold=1f=0", receive(socket));
            logger.dispose();
        }
        finally
        {
            app.exit();
        }
    }
}
