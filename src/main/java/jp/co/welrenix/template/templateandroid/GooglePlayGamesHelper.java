/*
 * Keeps the activity given to init and uses it to reach the Play Games leaderboards client. init
 * must run before either leaderboard call, because both read the stored activity.
 */
package jp.co.welrenix.template.templateandroid;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Leaderboards through the Play Games v2 client.
 */
public class GooglePlayGamesHelper {

    /**
     * Request code passed to startActivityForResult for the leaderboard screen. Nothing in this
     * class reads it back.
     */
    private static final int RC_LEADERBOARD_UI = 9004;

    private Activity mActivity;

    public void init(final Activity activity) {
        mActivity = activity;
        PlayGamesSdk.initialize(activity);
    }

    public void ShowLeaderboard(final String leaderboardId) {

        PlayGames.getLeaderboardsClient(mActivity)
                .getLeaderboardIntent(leaderboardId)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    /**
     * Leaderboard scores are whole numbers, so the fraction is dropped.
     */
    public void SubmitLeaderboardScore(final String leaderboardId, final double score) {

        // The cast truncates toward zero, so 12.9 submits 12 and -0.5 submits 0.
        PlayGames.getLeaderboardsClient(mActivity).submitScore(leaderboardId, (long) score);
    }
}
