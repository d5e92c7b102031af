package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, a configuration service with no server here. It keeps the
 * settings and defaults it is given and reads values from them; a fetch fails, as no server is
 * reachable.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private final Map<String, Object> mValues = new HashMap<>();
    private FirebaseRemoteConfigSettings mSettings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(final FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
        return new Task<Void>(null, null);
    }

    public synchronized Task<Void> setDefaultsAsync(final Map<String, Object> defaults) {
        mValues.putAll(defaults);
        return new Task<Void>(null, null);
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<Boolean>(null, new IOException("No Remote Config server is reachable"));
    }

    public synchronized boolean getBoolean(final String key) {
        Object value = mValues.get(key);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public synchronized long getLong(final String key) {
        Object value = mValues.get(key);
        return (value instanceof Number) ? ((Number) value).longValue() : 0;
    }
}
