/*
 * Keeps the game's key-value settings in one libGDX Preferences store, hashing each key passed to
 * the getters and setters into a prefixed stored key. It also refreshes remote values from the
 * URLs in Customization.RemoteSettingsUrl on a background thread. getInstance must run first: it
 * creates the singleton, decides whether a download is due, and applies any pending restore blob.
 * Every static getter and setter then dereferences m_instance and locks on the shared Preferences
 * object. RcvThread writes downloaded key=value lines back through those setters under the Remote_
 * prefix. saveData and loadData move a compressed, serialized copy of the store out and back in,
 * and the restore takes effect only after the app restarts.
 */
package org.valrevo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import org.valrevo.app.Customization;

public class RemoteSettings
{
    public static final String STUN_SERVERS = "V1";
    public static final String MAIN_SERVER_ADDR = "V2";
    public static final String MAIN_SERVER_PORT = "V3";

    private static final String TAG = "RemoteSettings";

    /**
     * Position in Customization.RemoteSettingsUrl that RcvThread fetches next;
     * updateRemoteSettings resets it to 0, and RcvThread advances it after repeated failures.
     */
    public static AtomicInteger m_indexSettings;

    /**
     * Hours between scheduled downloads, read from the remote value SettingsRefreshInterval and
     * clamped to 2..24, with 6 as the default.
     */
    public static AtomicInteger m_settingsRefreshInterval;

    private static RemoteSettings m_instance;
    private final Preferences m_preferences;

    /**
     * Hex digits that bytesToHex indexes by a 4-bit value.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Only these class names may be resolved when the restore map is deserialized.
     * java.lang.Number is listed because reading an Integer, Long, Float or Double also resolves
     * its Serializable superclass descriptor.
     */
    private static final Set<String> RESTORE_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap",
            "java.lang.String",
            "java.lang.Boolean",
            "java.lang.Number",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float",
            "java.lang.Double"));

    /**
     * Creates the singleton on first use and, on every call, checks the store for a pending
     * restore blob.
     */
    public static RemoteSettings getInstance()
    {
        if(m_instance == null)
        {
            // m_instance is assigned before getIntegerRemote and getLong run, because those static
            // helpers read m_instance.m_preferences.
            m_instance = new RemoteSettings();
            m_settingsRefreshInterval = new AtomicInteger(MathUtils.clamp(getIntegerRemote("SettingsRefreshInterval", 6), 2, 24));
            m_indexSettings = new AtomicInteger(0);
            long currTime = TimeUtils.millis();
            // A download is due when more than the interval has passed since LastGetConfig; with
            // the default 6 hours that is 6*60*60*1000 = 21,600,000 ms. The 60L keeps the product
            // in long arithmetic.
            if(currTime - getLong("LastGetConfig", 0) > m_settingsRefreshInterval.get() * 60L * 60 * 1000 && Customization.RemoteSettingsUrl.length > 0)
            {
                // The timestamp is stored before the thread starts, so a slow or failing download
                // is not started again by the next new instance; RcvThread moves it back on
                // failure to retry sooner.
                putLong("LastGetConfig", currTime);
                new RcvThread().start();
            }
        }

        // The restore key is read and removed under its raw name, not through createKey, which
        // matches how loadData writes it.
        String restoreData;
        synchronized (m_instance.m_preferences)
        {
            restoreData = m_instance.m_preferences.getString("key_reserved_restore", "");
        }
        if(!restoreData.isEmpty())
        {
            synchronized (m_instance.m_preferences)
            {
                // Removed before parsing, so a blob that fails to deserialize is not tried again
                // on the next call.
                m_instance.m_preferences.remove("key_reserved_restore");
            }
            ByteArrayInputStream fis = new ByteArrayInputStream(hexStringToByteArray(restoreData));
            Map<String, Object> data = null;
            try
            {
                ObjectInputStream ois = new ObjectInputStream(fis)
                {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                    {
                        // Any class outside RESTORE_CLASSES aborts reading with
                        // InvalidClassException, which the empty catch turns into data staying
                        // null and nothing being restored.
                        if(!RESTORE_CLASSES.contains(desc.getName()))
                            throw new InvalidClassException(desc.getName(), "Unsupported class in restore data");
                        return super.resolveClass(desc);
                    }
                };
                data = (Map<String, Object>)ois.readObject();
            }
            catch (Exception e) {}
            if(data != null)
            {
                synchronized (m_instance.m_preferences)
                {
                    // put merges the restored entries into the existing store. The saved keys are
                    // already in createKey form, so they line up with the getters; remote and
                    // no-backup entries are absent from saved data and keep their current values.
                    m_instance.m_preferences.put(data);
                    m_instance.m_preferences.flush();
                }
            }
        }

        return m_instance;
    }

    private RemoteSettings()
    {
       m_preferences = Gdx.app.getPreferences("game_settings");
    }

    /**
     * Turns each pair of hex characters into one byte, high digit first: "AB" gives (10 << 4) + 11
     * = 171, stored as byte -85.
     */
    private static byte[] hexStringToByteArray(String s)
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
            data[i / 2] = (byte)((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
        return data;
    }

    /**
     * Reverses hexStringToByteArray: byte -85 is masked to 171 and written as 'A' (171 >>> 4 = 10)
     * then 'B' (171 & 0x0F = 11).
     */
    private static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ )
        {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Deflates data in memory and returns null if anything throws; close finishes the deflate
     * stream, so output is complete only after it.
     */
    public static byte[] compress(byte[] data)
    {
        try
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DeflaterOutputStream ctl = new DeflaterOutputStream(output);
            ctl.write(data);
            ctl.flush();
            ctl.close();
            return output.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Inflates bytes made by compress and returns null on any exception, such as input that is not
     * deflate data; loadData treats that null as a failed load.
     */
    public static byte[] decompress(byte[] data)
    {
        try
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InflaterOutputStream ctl = new InflaterOutputStream(output);
            ctl.write(data);
            ctl.flush();
            ctl.close();
            return output.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Each getter maps the key through createKey and reads under the Preferences lock, returning
     * defValue when the hashed key is absent.
     */
    public static boolean getBoolean(String key, boolean defValue)
    {
        synchronized (m_instance.m_preferences)
        {
            return m_instance.m_preferences.getBoolean(createKey(key), defValue);
        }
    }

    public static int getInteger(String key, int defValue)
    {
        synchronized (m_instance.m_preferences)
        {
            return m_instance.m_preferences.getInteger(createKey(key), defValue);
        }
    }

    /**
     * RcvThread stores remote values as strings, so this reads the Remote_ key as text and parses
     * it. A missing key yields the default as text, and text that is not a whole number, such as
     * "6h", also falls back to defValue.
     */
    public static int getIntegerRemote(String key, int defValue)
    {
        String fullKey = "Remote_" + key;
        String defValStr = "" + defValue;
        String valStr;
        synchronized (m_instance.m_preferences)
        {
            valStr = m_instance.m_preferences.getString(createKey(fullKey), defValStr);
        }
        int res = defValue;
        try
        {
            res = Integer.parseInt(valStr);
        }
        catch (Exception e) {}
        return res;
    }

    /**
     * Reads a value written by RcvThread; callers pass the key without the Remote_ prefix, which
     * is added here.
     */
    public static String getStringRemote(String key, String defValue)
    {
        synchronized (m_instance.m_preferences)
        {
            return m_instance.m_preferences.getString(createKey("Remote_" + key), defValue);
        }
    }

    public static long getLong(String key, long defValue)
    {
        synchronized (m_instance.m_preferences)
        {
            return m_instance.m_preferences.getLong(createKey(key), defValue);
        }
    }

    public static float getFloat(String key, float defValue)
    {
        synchronized (m_instance.m_preferences)
        {
            return m_instance.m_preferences.getFloat(createKey(key), defValue);
        }
    }

    public static String getString(String key, String defValue)
    {
        synchronized (m_instance.m_preferences)
        {
            return m_instance.m_preferences.getString(createKey(key), defValue);
        }
    }

    /**
     * The shorter overloads always flush at once; the three-argument forms with flush = false
     * leave the write in memory until a later flushing write.
     */
    public static void putString(String key, String value)
    {
        putString(key, value, true);
    }

    public static void putString(String key, String value, boolean flush)
    {
        synchronized (m_instance.m_preferences)
        {
            m_instance.m_preferences.putString(createKey(key), value);
            if(flush)
                m_instance.m_preferences.flush();
        }
    }

    public static void putBoolean(String key, boolean value)
    {
        putBoolean(key, value, true);
    }

    public static void putBoolean(String key, boolean value, boolean flush)
    {
        synchronized (m_instance.m_preferences)
        {
            m_instance.m_preferences.putBoolean(createKey(key), value);
            if(flush)
                m_instance.m_preferences.flush();
        }
    }

    public static void putFloat(String key, float value)
    {
        putFloat(key, value, true);
    }

    public static void putFloat(String key, float value, boolean flush)
    {
        synchronized (m_instance.m_preferences)
        {
            m_instance.m_preferences.putFloat(createKey(key), value);
            if(flush)
                m_instance.m_preferences.flush();
        }
    }

    public static void putInteger(String key, int value)
    {
        putInteger(key, value, true);
    }

    public static void putInteger(String key, int value, boolean flush)
    {
        synchronized (m_instance.m_preferences)
        {
            m_instance.m_preferences.putInteger(createKey(key), value);
            if(flush)
                m_instance.m_preferences.flush();
        }
    }

    public static void putLong(String key, long value)
    {
        putLong(key, value, true);
    }

    public static void putLong(String key, long value, boolean flush)
    {
        synchronized (m_instance.m_preferences)
        {
            m_instance.m_preferences.putLong(createKey(key), value);
            if(flush)
                m_instance.m_preferences.flush();
        }
    }

    public static boolean contains(String key)
    {
        synchronized (m_instance.m_preferences)
        {
            return m_instance.m_preferences.contains(createKey(key));
        }
    }

    /**
     * Unlike the default setters, this does not flush, so the removal reaches storage only with a
     * later flushing write.
     */
    public static void remove(String key)
    {
        synchronized (m_instance.m_preferences)
        {
            m_instance.m_preferences.remove(createKey(key));
        }
    }

    /**
     * Copies the raw store under the lock and filters the copy outside it, so stored keys are
     * saved in their hashed form.
     */
    public static byte[] saveData()
    {
        Map<String, Object> data;
        synchronized (m_instance.m_preferences)
        {
            data = new HashMap<>(m_instance.m_preferences.get());
        }
        // A pending restore blob is never carried into a backup.
        data.remove("key_reserved_restore");
        Iterator<Map.Entry<String, Object>> it = data.entrySet().iterator();
        while (it.hasNext())
        {
            String key = it.next().getKey();
            if(key.startsWith("Valr_") || key.startsWith("Valb_")) // remote and no-backup values are left out of the saved data
                it.remove();
        }
        ByteArrayOutputStream fos = new ByteArrayOutputStream();
        try
        {
            new ObjectOutputStream(fos).writeObject(data);
        }
        catch (Exception e)
        {
            return null;
        }
        // Returns null if serialization failed or if compress failed.
        return compress(fos.toByteArray());
    }

    /**
     * Does not apply the data directly. It stores the decompressed bytes as hex text under the
     * reserved key, flushes and exits, and the first getInstance after restart restores them. It
     * returns false, leaving the store unchanged, when decompression fails.
     */
    public static boolean loadData(byte[] arr)
    {
        arr = decompress(arr);
        if(arr != null)
        {
            synchronized (m_instance.m_preferences)
            {
                m_instance.m_preferences.putString("key_reserved_restore", bytesToHex(arr));
                m_instance.m_preferences.flush();
            }
            Gdx.app.exit();
            return true;
        }

        return false;
    }

    /**
     * Manual refresh, throttled to once per 90 seconds (1000 * 90 = 90,000 ms) by its own
     * timestamp, separate from the scheduled LastGetConfig; it restarts from the first URL. It
     * needs getInstance to have run so that m_indexSettings exists.
     */
    public static void updateRemoteSettings()
    {
        long currTime = TimeUtils.millis();
        if(currTime - getLong("LastGetConfigRemote", 0) > 1000 * 90 && Customization.RemoteSettingsUrl.length > 0)
        {
            putLong("LastGetConfigRemote", currTime);
            m_indexSettings.set(0);
            new RcvThread().start();
        }
    }

    // hashed key with a category prefix: "b_" for no-backup, "r_" for remote values
    private static String createKey(String key)
    {
        // Example: "Remote_Volume" becomes "Valr_" plus the hex of its hashCode, and "Score"
        // becomes "Val" plus hex with no underscore; the Valr_ and Valb_ forms are what saveData
        // filters out.
        return "Val" +
                (key.startsWith("No_backup_") ? "b_" :
                        (key.startsWith("Remote_") ? "r_" : "")) + Integer.toHexString(key.hashCode());
    }

    /**
     * Clears the singleton, so the next getInstance builds a new one, rereads the interval and
     * checks again whether a download is due.
     */
    public void dispose()
    {
        m_instance = null;
    }

    /**
     * Fetches the settings text from the URL at m_indexSettings and stores each line; on failure
     * it either schedules a later retry or moves at once to the next URL.
     */
    static class RcvThread extends Thread
    {
        @Override
        public void run()
        {
            // Returns without a download once every URL has been tried.
            if(m_indexSettings.get() >= Customization.RemoteSettingsUrl.length)
                return;

            ByteArrayOutputStream resStr = new ByteArrayOutputStream();
            try
            {
                URL url = new URL(Customization.RemoteSettingsUrl[m_indexSettings.get()]);
                URLConnection conn = url.openConnection();
                conn.connect();

                try (InputStream input = new BufferedInputStream(conn.getInputStream(), 8192))
                {
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1)
                        resStr.write(data, 0, count);
                }
            }
            catch (Exception e)
            {
                // Errors are only logged; bytes read before a failure still count as a response,
                // and an empty result takes the failure branch below.
                Logger.log(TAG, "Error: " + e.getMessage());
            }

            if(resStr.size() > 0)
            {
                String resString = "";
                try
                {
                    resString = resStr.toString("UTF-8");
                }
                catch (UnsupportedEncodingException e) {}
                if(!resString.isEmpty())
                {
                    Logger.log(TAG, "rcv " + resString);

                    // Each line is split at its first '=': "A=b=c" stores "b=c" under Remote_A,
                    // and lines without '=' are skipped.
                    final String[] arg = resString.replace("\r\n", "\n").split("\n");
                    for (String l : arg)
                    {
                        int ieq = l.indexOf("=");
                        if(ieq != -1)
                        {
                            String key = "Remote_" + l.substring(0, ieq);
                            String val = l.substring(ieq + 1);
                            // Icon entries carry "version|image URL". The image is fetched only
                            // when the version differs from the stored one, and the returned local
                            // file name is saved.
                            if(key.equals("Remote_MoreGameIconUrl"))
                            {
                                String[] arg2 = val.split("\\|");
                                if(arg2.length >= 2 && !getString("Remote_MoreGameVer", "").equals(arg2[0]))
                                {
                                    putString("Remote_MoreGameVer", arg2[0]);
                                    putString("Remote_MoreGameIconName", getBitmapFromURL(arg2[1]));
                                }
                            }
                            else if(key.equals("Remote_MoreGameIconUrl2"))
                            {
                                String[] arg2 = val.split("\\|");
                                if(arg2.length >= 2 && !getString("Remote_MoreGameVer2", "").equals(arg2[0]))
                                {
                                    putString("Remote_MoreGameVer2", arg2[0]);
                                    putString("Remote_MoreGameIconName2", getBitmapFromURL(arg2[1]));
                                }
                            }
                            else if(key.equals("Remote_MoreGameIconUrl3"))
                            {
                                String[] arg2 = val.split("\\|");
                                if(arg2.length >= 2 && !getString("Remote_MoreGameVer3", "").equals(arg2[0]))
                                {
                                    putString("Remote_MoreGameVer3", arg2[0]);
                                    putString("Remote_MoreGameIconName3", getBitmapFromURL(arg2[1]));
                                }
                            }
                            else if(!getString(key, "").equals(val))
                            {
                                putString(key, val);
                                Logger.log(TAG, "put " + key + " " + val);
                            }
                        }
                    }
                    // The failure counter is reset only after a non-empty response.
                    putInteger("LastGetConfigAttempt", 0);
                }
            }
            else
            {
                // Attempts 1 to 4 move LastGetConfig back by interval minus one hours, so with the
                // default 6 it reads as 5 hours old and an instance created an hour or more later
                // downloads again. A fifth failure is not stored, so the counter stays at 4 and
                // each later failure also counts as the fifth. That advances to the next URL and
                // retries at once, or, after the last URL, uses the same hour-later schedule.
                int attempt = getInteger("LastGetConfigAttempt", 0) + 1;
                if(attempt >= 5)
                {
                    if(m_indexSettings.addAndGet(1) >= Customization.RemoteSettingsUrl.length)
                        putLong("LastGetConfig", TimeUtils.millis() - (m_settingsRefreshInterval.get() - 1) * 60L * 60 * 1000);
                    else
                        new RcvThread().start();
                }
                else
                {
                    putInteger("LastGetConfigAttempt", attempt);
                    putLong("LastGetConfig", TimeUtils.millis() - (m_settingsRefreshInterval.get() - 1) * 60L * 60 * 1000);
                }
            }
        }

        /**
         * Starts an asynchronous download and returns the file name at once, before the PNG
         * exists. It returns "" unless at least five characters follow the last '/': "a/b.png"
         * yields "b.png", but "a/x.pn" yields "".
         */
        private String getBitmapFromURL(final String url)
        {
            Logger.log(TAG, "getBitmapFromURL " + url);

            int found = url.lastIndexOf('/');
            String str = "";
            if(found >= 0 && found < url.length() - 5)
            {
                String finalFileName = url.substring(found + 1);
                str = finalFileName;
                Pixmap.downloadFromUrl(url, new Pixmap.DownloadPixmapResponseListener()
                {
                    @Override
                    public void downloadComplete(Pixmap pixmap)
                    {
                        try
                        {
                            // Saved in local storage under the URL's file name, replacing any
                            // earlier file of that name; the pixmap is disposed whether or not the
                            // write succeeds.
                            PixmapIO.writePNG(Gdx.files.local(finalFileName), pixmap, Deflater.BEST_COMPRESSION, false);
                            Logger.log(TAG, "downloadComplete " + url);
                        }
                        catch (Exception e) {}
                        finally
                        {
                            pixmap.dispose();
                        }
                    }

                    @Override
                    public void downloadFailed(Throwable t)
                    {
                        Logger.log(TAG, "downloadFailed " + url);
                    }
                });
            }
            return str;
        }
    }
}
