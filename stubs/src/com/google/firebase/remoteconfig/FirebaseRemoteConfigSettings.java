package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings; the developer mode changes nothing here.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
