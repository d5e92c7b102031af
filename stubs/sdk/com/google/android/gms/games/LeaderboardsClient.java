package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games v2's leaderboards client, for a game server that is not reached here. The
 * player is signed in; each leaderboard keeps its best submitted score, and the leaderboard intent
 * carries the leaderboard id and that score.
 */
public class LeaderboardsClient {

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    public static final String EXTRA_SCORE = "score";

    private static final Map<String, Long> sBestScores = new HashMap<>();

    public void submitScore(final String leaderboardId, final long score) {
        synchronized (sBestScores) {
            Long best = sBestScores.get(leaderboardId);
            if (best == null || score > best) {
                sBestScores.put(leaderboardId, score);
            }
        }
    }

    public Task<Intent> getLeaderboardIntent(final String leaderboardId) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
        intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        synchronized (sBestScores) {
            if (sBestScores.containsKey(leaderboardId)) {
                intent.putExtra(EXTRA_SCORE, sBestScores.get(leaderboardId).longValue());
            }
        }
        return new Task<Intent>(intent, null);
    }
}
