// Stand-in for Firebase Remote Config (the service can't be had here): a fetch reads the
// key=value lines (java.util.Properties) at the URL that the system property
// firebase.remoteconfig.url names, a setting that points it at this machine; with none set, or
// none readable, the fetch fails. Fetched values become active on activate.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return new FirebaseRemoteConfig();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return new Task<>(null, null);
    }

    public Task<Boolean> fetchAndActivate() {
        String url = System.getProperty("firebase.remoteconfig.url");
        if (url == null)
            return new Task<>(null, new IllegalStateException("no remote config server"));
        Properties values = new Properties();
        try (InputStream in = new URL(url).openStream()) {
            values.load(in);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
        fetched = new HashMap<>();
        for (String key : values.stringPropertyNames())
            fetched.put(key, values.getProperty(key));
        return activate();
    }

    public Task<Boolean> activate() {
        boolean changed = fetched != null && !fetched.equals(active);
        if (changed) {
            active.clear();
            active.putAll(fetched);
        }
        return new Task<>(changed, null);
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> e : active.entrySet())
            all.put(e.getKey(), new FirebaseRemoteConfigValue(e.getValue()));
        return all;
    }

    public String getString(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }
}
