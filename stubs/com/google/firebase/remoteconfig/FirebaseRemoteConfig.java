package com.google.firebase.remoteconfig;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for the Firebase Remote Config client. fetch reads the config, a JSON object of key to
 * value, from the URL that the system property remoteConfigUrl names (a file: URL or a server on
 * this machine), unless its cache is younger than the expiration. Each getInstance is a new client.
 */
public class FirebaseRemoteConfig {
    private JSONObject fetched;
    private long fetchedAt;
    private JSONObject active = new JSONObject();

    public static FirebaseRemoteConfig getInstance() {
        return new FirebaseRemoteConfig();
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>(() -> {
            long now = SystemClock.elapsedRealtime();
            if (this.fetched == null || now - this.fetchedAt >= cacheExpirationSeconds * 1000) {
                try (InputStream in = new URL(System.getProperty("remoteConfigUrl")).openStream()) {
                    this.fetched = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                this.fetchedAt = now;
            }
            return null;
        });
    }

    public void activateFetched() {
        if (this.fetched != null) {
            this.active = this.fetched;
        }
    }

    public String getString(String key) {
        return this.active.optString(key);
    }

    public long getLong(String key) {
        return this.active.optLong(key);
    }

    public boolean getBoolean(String key) {
        return this.active.optBoolean(key);
    }
}
