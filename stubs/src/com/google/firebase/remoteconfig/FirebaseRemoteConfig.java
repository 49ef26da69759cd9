package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, whose console can't be reached here. A fetch brings only the
 * values that a test's own call to setRemoteValue put on the "console"; activated values win, else
 * the defaults read from the XML defaults map; an unknown key reads as "" or false. One instance
 * per application.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Application application;
    private final Map<String, String> remote = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application)
            instance = new FirebaseRemoteConfig(application);
        return instance;
    }

    /**
     * What the console serves to the next fetch; for tests.
     */
    public void setRemoteValue(String key, String value) {
        remote.put(key, value);
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaults(int resourceId) {
        try (XmlResourceParser parser = application.getResources().getXml(resourceId)) {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG)
                    tag = parser.getName();
                else if (event == XmlPullParser.END_TAG)
                    tag = null;
                else if (event == XmlPullParser.TEXT && "key".equals(tag))
                    key = parser.getText().trim();
                else if (event == XmlPullParser.TEXT && "value".equals(tag))
                    defaults.put(key, parser.getText().trim());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable defaults map " + resourceId, e);
        }
    }

    /**
     * The cache expiration is ignored; every fetch copies the console's values at once.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        fetched.putAll(remote);
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        boolean any = !fetched.isEmpty();
        active.putAll(fetched);
        fetched.clear();
        return any;
    }

    public String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    /**
     * Only "true", in any case, gives true here; Firebase also accepts 1, yes, on and the like.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
