/*
 * Keeps a string map of configuration values for Menu.RemoteConfigCallback, filled first from a
 * bundled file and then overlaid with Firebase Remote Config. The constructor loads the defaults,
 * and init starts a fetch. Whether the fetch succeeds or fails, loadDataFromConfig merges the
 * remote values, expands two JSON-like parameters and a delimited main config into the same map,
 * and then signals the callback once. The typed getters only read the map, so before completion
 * they answer from the defaults.
 */
package org.valrevo.utils;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.Menu;

public class FbRemoteConfig implements Menu.RemoteConfigCallback {

    private static final String TAG = "FbRemoteConfig";

    public interface FbRemoteConfigCallback {
        void complete();
    }

    /**
     * Guards the callback so complete fires at most once per instance, even if loadDataFromConfig
     * runs again.
     */
    private boolean m_flagComplete = false;
    private final FbRemoteConfigCallback m_callback;
    private final Activity m_activity;
    private final FirebaseRemoteConfig m_firebaseRemoteConfig;
    /**
     * Single store behind every getter; each later source overwrites earlier keys.
     */
    private final Map<String, String> m_map;

    public FbRemoteConfig(Activity activity, FbRemoteConfigCallback cb) {
        m_callback = cb;
        m_activity = activity;
        m_map = loadDefaults();
        m_firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public void init() {
        Logger.log(TAG, "map size=" + m_map.size());

        for (Map.Entry<String, String> item : m_map.entrySet()) {
            // Values of 100 characters or more are stored but not logged.
            if (item.getValue().length() < 100)
                Logger.log(TAG, "ConfigLocal " + item.getKey() + "=" + item.getValue());
        }

        // Testing builds allow a new fetch every 60 s; in every build the fetch gives up after 5
        // s.
        long cache = Customization.IsTesting ? 60 * 1 : 60 * 60;  // 1 hour in seconds
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cache)
                .setFetchTimeoutInSeconds(5)
                .build();
        m_firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Binding the listener to the activity lets Play services remove it when the activity
        // stops.
        m_firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(m_activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    Logger.log(TAG, "onComplete updated=" + task.getResult());
                    loadDataFromConfig();
                } else {
                    Logger.log(TAG, "onComplete Fetch failed");

                    // After a failed fetch, previously fetched values are activated. If that also
                    // fails, the map keeps its defaults and complete is still called.
                    m_firebaseRemoteConfig.activate().addOnCompleteListener(m_activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            Logger.log(TAG, "onComplete activate result=" + (task.isSuccessful() ? task.getResult() : null) + " isSuccessful=" + task.isSuccessful());
                            loadDataFromConfig();
                        }
                    });
                }
            }
        });
    }

    private void loadDataFromConfig() {
        // Получение всего с сервера
        Map<String, FirebaseRemoteConfigValue> map = m_firebaseRemoteConfig.getAll();

        // Every active remote value overwrites the bundled value under the same key.
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : map.entrySet()) {
            String item = entry.getValue().asString();
            if (item.length() < 100)
                Logger.log(TAG, "ConfigRemote " + entry.getKey() + "=" + item);
            m_map.put(entry.getKey(), item);
        }

        // The JSON expansions run after the overlay, so their keys override plain keys of the same
        // name.
        parseJsonParam(m_map, "ads_param_andr_json");
        parseJsonParam(m_map, "social_andr_json");

        // main config
        String mainConfig = m_firebaseRemoteConfig.getString("main_config_".concat(Customization.IsTesting ? "test" : "v137"));
        // Reads main_config_test when testing, otherwise main_config_v137, and merges its
        // key>value pairs last so they take priority over everything else. An empty or odd-length
        // string leaves the map unchanged.
        mainConfig = Utils.clearTextData(mainConfig);
        loadRemote(m_map,mainConfig, ">");
        Logger.log(TAG, "main_config isEmpty=" + mainConfig.isEmpty());


        // Завершение
        if (!m_flagComplete) {
            m_flagComplete = true;
            m_callback.complete();
        }
    }

    /**
     * Flattens a flat JSON-like object stored under key into top-level map entries; an absent key
     * is skipped.
     */
    private void parseJsonParam(Map<String, String> map, String key) {
        String param = map.get(key);
        if (param == null) return;

        param = Utils.clearTextData(param);

        if (param.length() > 2) {
            // Drops the first character and the last two of the cleaned text, splits on commas,
            // then splits each part on colons. Only pieces with exactly two parts are kept, with
            // all quotes removed, so a value holding a colon, such as a URL, is skipped, and one
            // holding a comma is cut at it.
            String[] values = Utils.clearTextData(param).substring(1, param.length() - 2).split(",");
            for (String value : values) {
                String[] split = value.split(":");
                if (split.length == 2) {
                    String new_key = split[0].replace("\"", "");
                    String new_value = split[1].replace("\"", "");
                    map.put(new_key, new_value);
                    Logger.log(TAG, "from_json " + new_key + "=" + new_value);
                }
            }
        }
    }

    /**
     * Joins entries as key<value< in map iteration order, which a HashMap does not fix.
     */
    private String mapToStr(Map<String, String> map) {
        StringBuilder result = new StringBuilder();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            result.append(entry.getKey());
            result.append('<');
            result.append(entry.getValue());
            result.append('<');
        }

        return result.toString();
    }

    /**
     * delims is a regular expression for String.split. An odd number of parts rejects the whole
     * string: "a>1>b>2" adds a=1 and b=2, while "a>1>b" adds nothing. An empty string splits into
     * one part and is also rejected.
     */
    private void loadRemote(Map<String, String> map, String data, String delims) {

        String[] tmps = data.split(delims);
        if (tmps.length % 2 != 0) return;

        for (int i = 0, sz = tmps.length/2; i<sz;i++) {
            map.put(tmps[i*2], tmps[i*2+1]);
        }

    }

    /**
     * Reads the bundled fb_defaults_new.dat as key>value pairs; a missing or unreadable file
     * yields an empty map instead of failing construction.
     */
    private Map<String, String> loadDefaults() {
        Map<String, String> map = new HashMap<>();

        FileHandle fh = Gdx.files.internal("fb_defaults_new.dat");
        String data;

        try {
            data = Utils.clearTextData(fh.readString());
        } catch (Exception e) {
            return map;
        }

        // unlike loadRemote, an odd trailing element is ignored
        String[] tmps = data.split(">");
        for (int i = 0, sz = tmps.length/2; i<sz;i++) {
            map.put(tmps[i*2], tmps[i*2+1]);
        }
        Logger.log(TAG, "defaults map size=" + map.size());

        return map;
    }


    public void destroy() {

    }

    @Override
    public boolean getBoolean(String key) {
        // Boolean.parseBoolean is true only for "true" in any letter case; any other stored text
        // gives false.
        if (m_map.containsKey(key)) {
            try {
                return Boolean.parseBoolean(m_map.get(key));
            } catch (Exception e) {
                // нет значения - тогда false
                return false;
            }
        }

        // нет значения - тогда false
        return false;
    }

    @Override
    public float getFloat(String key, float min, float max) {
        // A missing or unparsable value becomes 0 before clamping; for example, with min 1 and max
        // 5, a missing key returns 1 and "9" returns 5.
        float val = 0;
        if (m_map.containsKey(key)) {
            try { val = (float) Double.parseDouble(m_map.get(key)); } catch (Exception ignore) {}
        }
        return MathUtils.clamp(val, min, max);
    }

    @Override
    public long getLong(String key) {
        // Only whole numbers parse; "1.5" or an empty value gives 0.
        if (m_map.containsKey(key)) {
            try {
                return Long.parseLong(m_map.get(key));
            } catch (Exception e) {
                // нет значения - тогда 0
                return 0;
            }
        }

        // нет значения - тогда 0
        return 0;
    }

    @Override
    public String getString(String key) {
        if (!m_map.containsKey(key)) return "";
        return m_map.get(key);
    }

    @Override
    public boolean getBoolean(String key, boolean default_value) {
        // The default applies only when the key is absent; a present value other than "true"
        // returns false, not the default.
        if (!m_map.containsKey(key)) {
            default_value = default_value;
        } else {
            default_value = getBoolean(key);
        }

        return default_value;
    }

    @Override
    public float getFloat(String key, float default_value) {
        // A present but unparsable value gives 0.0f, not default_value.
        if (!m_map.containsKey(key)) {
            default_value = default_value;
        } else {
            double val = 0.;
            try { val = Double.parseDouble(m_map.get(key)); } catch (Exception ignore) {}

            default_value = (float)val;
        }

        return default_value;
    }

    @Override
    public long getLong(String key, long default_value) {
        // Delegates to getLong(key) when the key is present, so an unparsable value gives 0 rather
        // than default_value.
        if (!m_map.containsKey(key)) {
            default_value = default_value;
        } else {
            default_value = getLong(key);
        }

        return default_value;
    }

    @Override
    public String getString(String key, String default_value) {
        // Returns the stored value whenever the key exists, even an empty one; default_value is
        // used only for absent keys.
        if (!m_map.containsKey(key)) {
            default_value = default_value;
        } else {
            default_value = getString(key);
        }

        return default_value;
    }
}
