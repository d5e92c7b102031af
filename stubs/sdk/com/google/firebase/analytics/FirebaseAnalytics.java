package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics, an analytics service that is not served here. MainActivity only
 * obtains the instance.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }
}
