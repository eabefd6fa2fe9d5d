// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
// (legacy API with developer mode).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    /**
     * Stored but never readable in this stub, unlike Firebase, which returns it from
     * isDeveloperModeEnabled().
     */
    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.developerModeEnabled = builder.developerModeEnabled;
    }

    public static class Builder {
        private boolean developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            this.developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
