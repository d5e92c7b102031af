package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for the Play Games v2 SDK entry, a sign-in service that is not served here. */
public final class PlayGamesSdk {

    public static void initialize(final Context context) {
    }
}
