package com.google.android.gms.games;

import android.app.Activity;

/** Stand-in for Play Games v2's client factory, a game server that is not served here. */
public final class PlayGames {

    public static LeaderboardsClient getLeaderboardsClient(final Activity activity) {
        return new LeaderboardsClient();
    }
}
