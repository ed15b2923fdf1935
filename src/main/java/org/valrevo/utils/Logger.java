/*
 * Collects log lines from any thread into a shared queue and sends them from a background thread
 * to the libGDX log, an optional toast callback and a UDP address on port 13103. A second
 * background thread listens on UDP port 13105 for "tag=value=type" commands, passes the parsed
 * numbers to registered callbacks and echoes each accepted command into the same queue. A single
 * lazily created instance is reached through static methods, which do nothing until create has
 * run. The queue, the target address and the sender's running flag are guarded by one
 * ReentrantLock, and dispose stops both threads.
 */
package org.valrevo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.valrevo.app.Customization;

public class Logger
{
    /**
     * Of the two numbers, c is set only by types 0 and 2 and f only by type 1; the other one stays
     * 0.
     */
    public interface DebugUdpCallback {
        public void rcv(String mes, int c, float f);
    }

    /**
     * Called on the sending thread, not on the thread that logged, with the text "[tag] message".
     */
    public interface DebugToastCallback{
        void onView(String mes);
    }



    /**
     * Guards messages, serv_addr and SendThread.m_running; the callback list is guarded by its own
     * monitor instead.
     */
    private final ReentrantLock locker = new ReentrantLock();

    private class LogData
    {
        public LogData(String t, String m){
            tag = t;
            mes = m;
        }
        public String tag;
        public String mes;
    }

    /**
     * FIFO queue filled by _log and _sendAsync from any thread and drained one entry per pass by
     * SendThread.
     */
    private final ArrayDeque<LogData> messages = new ArrayDeque<>();
    private InetAddress serv_addr;
    private DebugToastCallback m_DebugToastCallback;

    private final ArrayList<DebugUdpCallback> listCallback = new ArrayList<>();


    private final SendThread sendThread;
    private RcvThread m_rcvThread = new RcvThread();
    /**
     * When this set is non-empty, only tags in it are logged; the exclude set is checked after it.
     */
    private final Set<String> m_includeTag;
    private final Set<String> m_excludeTag;

    public void addIncludeTag(String tag) {
        this.m_includeTag.add(tag);
    }
    public void addExcludeTag(String tag) {
        this.m_excludeTag.add(tag);
    }

    /**
     * If the host cannot be resolved, the stack trace is printed and serv_addr keeps its previous
     * value, which is null on the first call.
     */
    public void setIp(String ip){
        locker.lock();
        try {
            serv_addr = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        locker.unlock();
    }

    public void setDebugToastCallback(DebugToastCallback callback){
        m_DebugToastCallback = callback;
    }


    static private Logger instance;
    /**
     * The instance is made only when ip appears as one of the space-separated tokens of args, and
     * it is then built by create(), which takes its address from Customization.DbgIp.
     */
    static public void create(String ip, String args) {
        String[] arr = args.split(" ");
        for (String s : arr) {
            if (ip.equals(s)) {
                create();
                get().addExcludeTag("Menu");
                get().addExcludeTag("GameMenu");
                break;
            }
        }
    }
    static public void create() {
        create(Customization.DbgIp);
    }
    /**
     * Only the first call builds the instance; later calls ignore ip.
     */
    static public void create(String ip){
        if(instance == null) {
            instance = new Logger(ip);
        }
    }
    static public Logger get(){
        return instance;
    }

    /**
     * Does nothing before create, so logging calls can stay in place when the logger is off.
     */
    static public void log(String tag, String mes){
        if(instance != null)
            instance._log(tag, mes);
    }

    static public void sendAsync(String mes){
        if(instance != null)
            instance._sendAsync(mes);
    }

    /**
     * setRunning(true) starts the receiver thread, and SendThread starts itself in its
     * constructor, so both run from here until dispose.
     */
    private Logger(String ip) {
        m_rcvThread.setRunning(true);
        m_DebugToastCallback = null;
        setIp(ip);
        sendThread = new SendThread();
        m_includeTag = new HashSet<>();
        m_excludeTag = new HashSet<>();
    }

    /**
     * Threads are only signalled to stop; each join waits at most 1 s, and an interrupt ends the
     * wait silently.
     */
    public void dispose(){

        log("Logger", "dispose");
        m_rcvThread.setRunning(false);
        sendThread.terminate();
        try {
            m_rcvThread.join(1000);
            sendThread.join(1000);
        } catch (InterruptedException e) {
        }
    }


    public void regCallback(DebugUdpCallback cb){
        synchronized (listCallback) {
            listCallback.add(cb);
        }
    }

    /**
     * Filtering happens before the lock is taken, so a rejected tag costs no locking.
     */
    private void _log(String tag, String mes){
        if (!m_includeTag.isEmpty() ) {
            if (!m_includeTag.contains(tag)) {
                return;
            }
        }
        if (m_excludeTag.contains(tag)) {
            return;
        }

        long tid = Thread.currentThread().getId();
        locker.lock();
        long f_s = TimeUtils.millis();

        long sec = f_s / 1000;
        // Minutes within the hour, seconds and milliseconds with no zero padding: f_s = 125678
        // gives sec = 125 and the text "2:5.678".
        String time = sec / 60 % 60 + ":" + sec % 60 + '.' + f_s % 1000;


        // The stored tag takes the form tag[threadId][m:s.ms], so every output shows the thread
        // and time of the call.
        messages.addLast(new LogData( tag + "[" + tid + "][" + time + "]", mes));
        locker.unlock();
    }

    /**
     * Uses an empty tag and skips the include and exclude filters.
     */
    private void _sendAsync(String mes){
        locker.lock();
        messages.addLast(new LogData( "", mes));
        locker.unlock();
    }


    /**
     * Sends at most one queued entry per pass, pacing itself to about one pass every 10 ms.
     */
    class SendThread extends Thread{
        private boolean m_running = true;
        public SendThread(){
            super();
            start();
        }
        public void run() {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
            }

            // The flag is read under locker, because terminate writes it from another thread.
            locker.lock();
            boolean isRun = m_running;
            locker.unlock();

            while (isRun) {
                long startTime = System.nanoTime();

                locker.lock();
                // The size is taken before pollFirst, so it counts the entry being sent.
                int countLog = messages.size();
                LogData data = messages.pollFirst();
                locker.unlock();


                if (data != null) {
                    Gdx.app.log(data.tag, data.mes);

                    String log = "[" + data.tag + "] " + data.mes;
                    if(m_DebugToastCallback != null){
                        m_DebugToastCallback.onView(log);
                    }

                    try {
                        byte[] bytes = log.getBytes();
                        // The address is read without locker; any failure to build or send the
                        // packet is swallowed so the loop keeps draining.
                        DatagramPacket sendPacket = new DatagramPacket(bytes, bytes.length, serv_addr, 13103);
                        if (socket != null) {
                            socket.send(sendPacket);
                        }
                    } catch (Exception e) {

                    }
                }

                long delta = System.nanoTime() - startTime;
                // Whatever remains of a 10 ms slot: a pass that took 3 ms sleeps 7 ms, and one
                // that took 10 ms or more does not sleep.
                long sleep = 10l - delta / 1000000l;

                // With a backlog over 100 the pause drops to 1 ms, so the queue drains about ten
                // times faster.
                if (countLog > 100 && sleep > 0){
                    sleep = 1;
                }

                if (sleep > 0)
                    try {
                        sleep(sleep);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                locker.lock();
                isRun = m_running;
                locker.unlock();
            }
            if (socket != null) {
                socket.close();
            }
        }

        public void terminate(){
            locker.lock();
            m_running = false;
            locker.unlock();
        }
    }

    /**
     * Listens for "tag=value=type" datagrams and hands the parsed values to every registered
     * callback.
     */
    class RcvThread extends Thread{
        private DatagramSocket socket;
        private final byte[] buf = new byte[256];
        private volatile boolean m_running = false;

        /**
         * true starts the thread only if it is not already alive; false only clears the flag, and
         * run sees it after the current receive returns.
         */
        public void setRunning(boolean b){
            if(b == false) {
                m_running = false;
            }else if (!isAlive()){
                m_running = true;
                start();
            }
        }

        public void run() {
            try {
                // The 200 ms timeout makes receive return regularly, so m_running is rechecked
                // within about that time even when no packets arrive.
                socket = new DatagramSocket(13105);
                socket.setSoTimeout(200);
            } catch (SecurityException | SocketException e) {
                e.printStackTrace();
            }
            // If the port cannot be opened, the thread ends and callbacks never fire.
            if (socket == null) {
                return;
            }

            while (m_running){
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }

                // Datagrams over 256 bytes are cut to the buffer size.
                String s = new String(packet.getData(), 0, packet.getLength());
                String[] parts = s.split("=");
                // Fewer than three parts means the packet is dropped; any text after a third "="
                // is ignored.
                if(parts.length >= 3) {
                    String tag = parts[0];
                    int value_c = 0;
                    float value_f = 0f;

                    int type;
                    try {
                        // An unparseable type skips the packet; an unknown number passes with c
                        // and f both left at 0.
                        type = Integer.parseInt(parts[2].trim());
                    } catch (NumberFormatException e) {
                        continue;
                    }

                    switch (type){
                        case 0: {
                            try {
                                value_c = Integer.parseInt(parts[1], 16);
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            break;
                        }
                        case 1:{
                            try {
                                value_f = Float.parseFloat(parts[1]);
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            break;
                        }
                        case 2:{
                            try {
                                // Parsing as a long and truncating allows full 32-bit hex values:
                                // "FFFFFFFF" becomes -1 here, while the type 0 branch would reject
                                // it.
                                value_c = (int) Long.parseLong(parts[1], 16);
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            break;
                        }
                    }

                    // The whole raw text is echoed into the send queue, so accepted commands
                    // appear in the log output.
                    _sendAsync(s);

                    ArrayList<DebugUdpCallback> callbacks;
                    synchronized (listCallback) {
                        // The list is copied so callbacks run outside the monitor and regCallback
                        // can be called during delivery.
                        callbacks = new ArrayList<>(listCallback);
                    }
                    for(DebugUdpCallback cb: callbacks){
                        cb.rcv(tag, value_c, value_f);
                    }
                }
            }
            socket.close();
        }
    }
}
