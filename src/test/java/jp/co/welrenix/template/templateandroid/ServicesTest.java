/*
 * Checks the activity's links to outside services: rewarded and interstitial ads through
 * IronSource, remote config through FirebaseRemoteConfig, leaderboards and string resources.
 * Static fields of the IronSource class and calls recorded by ShadowMainActivity show what reached
 * each side, and leaderboard display is read from the intent the activity starts.
 */
package jp.co.welrenix.template.templateandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.co.welrenix.template.engine.ShadowMainActivity;

public class ServicesTest extends EngineTestBase {

    @Test
    public void adsPlayVideosAndShowLoadedInterstitials() {
        // Cleared again so that only the video calls made here are compared, not the ones from
        // start-up.
        ShadowMainActivity.CALLS.clear();
        activity.requestVideoAd("rewarded");
        assertTrue(activity.showVideoAd("rewarded"));
        assertEquals(Arrays.asList("onTapdaqVideoStart()", "onTapdaqVideoComplete()", "onTapdaqVideoClose()"),
                names(ShadowMainActivity.CALLS));

        // A video that fails to show is reported, so the engine stops waiting for it.
        RewardedVideoListener listener = ReflectionHelpers.getStaticField(IronSource.class, "sRewardedVideoListener");
        // Calling the registered listener directly sends a show failure that the successful show
        // above did not produce.
        listener.onRewardedVideoAdShowFailed(new IronSourceError());
        assertEquals(Arrays.asList("onTapdaqVideoFailed()"), names(calls("onTapdaqVideoFailed")));

        // Restricting ads turns consent off, and lifting the restriction turns it back on.
        activity.setAdRestriction(true);
        assertFalse((Boolean) ReflectionHelpers.getStaticField(IronSource.class, "sConsent"));
        activity.setAdRestriction(false);
        assertTrue((Boolean) ReflectionHelpers.getStaticField(IronSource.class, "sConsent"));

        // An interstitial shows only after a load, and each load allows exactly one show.
        assertFalse(activity.showInterstitialAd());
        activity.loadInterstitialAd();
        assertTrue(activity.showInterstitialAd());
        assertFalse(activity.showInterstitialAd());
    }

    @Test
    public void remoteConfigReadsDefaultsThenLaterValues() {
        // Before any defaults are set, the flag reads false, the threshold reads 0 and a WARN
        // entry is logged under the FirebaseRemoteConfig tag.
        assertFalse(activity.isInterstitialAdEnabled());
        assertEquals(0, activity.getInterstitialAdTriggerThreshold());
        boolean warned = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseRemoteConfig")) {
            warned |= item.type == Log.WARN;
        }
        assertTrue(warned);

        Map<String, Object> values = new HashMap<>();
        values.put("interstitial_video_enable", true);
        values.put("interstitial_video_trigger_threshold", 3L);
        // Defaults set after start are seen on the next read, and the Long 3 comes back as the int
        // 3.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        assertTrue(activity.isInterstitialAdEnabled());
        assertEquals(3, activity.getInterstitialAdTriggerThreshold());
    }

    @Test
    public void leaderboardsShowTheBestSubmittedScore() {
        // After 120.7 and then 80.0, the shown score is the best one with its fraction cut off,
        // 120; a board with no submitted score gets no score extra at all.
        activity.submitLeaderboardScore("board-best", 120.7);
        activity.submitLeaderboardScore("board-best", 80.0);
        activity.showLeaderboard("board-best");
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("board-best", shown.intent.getStringExtra("leaderboard_id"));
        assertEquals(120L, shown.intent.getLongExtra("score", -1));

        activity.showLeaderboard("board-empty");
        Intent empty = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("board-empty", empty.getStringExtra("leaderboard_id"));
        assertFalse(empty.hasExtra("score"));
    }

    /**
     * The expected exception comes from the second call, so the first assertion must pass before
     * it.
     */
    @Test(expected = Resources.NotFoundException.class)
    public void localizeReadsStringResourcesAndThrowsForUnknownKeys() {
        assertEquals("Template", activity.localize("app_name"));
        activity.localize("no_such_key");
    }
}
