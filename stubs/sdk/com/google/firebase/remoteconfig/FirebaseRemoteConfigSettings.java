/*
 * An unset interval stays 0 here; Firebase's default is twelve hours.
 */
package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config's settings, which are not served here. */
public class FirebaseRemoteConfigSettings {

    final long mMinimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(final Builder builder) {
        mMinimumFetchIntervalInSeconds = builder.mMinimumFetchIntervalInSeconds;
    }

    public static class Builder {

        private long mMinimumFetchIntervalInSeconds;

        public Builder setMinimumFetchIntervalInSeconds(final long seconds) {
            mMinimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
