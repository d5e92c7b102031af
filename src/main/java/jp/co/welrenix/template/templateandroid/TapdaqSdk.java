/*
 * Bridges IronSource rewarded video to native code through Tapdaq-named entry points.
 * tapdaqConnect sets the rewarded-video listener and then starts IronSource initialization, whose
 * completion reports onTapdaqConnect(true). tapdaqShowPlacement plays a video only when IronSource
 * reports one available. The listener maps open, show failure, reward and close to the native
 * video callbacks and ignores the other events.
 */
package jp.co.welrenix.template.templateandroid;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class TapdaqSdk {
    private Activity gActivity;
    private GLSurfaceView gGLView;
    private String gID;

    /**
     * Connection is only ever reported as true, once IronSource finishes initializing; no false
     * result is sent from this class.
     */
    private final InitializationListener mInitializationListener = new InitializationListener() {
        @Override
        public void onInitializationComplete() {
            onTapdaqConnect(true);
        }
    };

    /**
     * These events are not queued onto the GL view, unlike the Tapjoy bridge, so each native
     * callback runs on whatever thread delivers the IronSource event.
     */
    private final RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            onTapdaqVideoStart();
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            onTapdaqVideoFailed();
        }

        @Override
        public void onRewardedVideoAdStarted() {
        }

        @Override
        public void onRewardedVideoAdEnded() {
            // Completion is reported once, by the rewarded event.
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            onTapdaqVideoComplete();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            onTapdaqVideoClose();
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
        }
    };

    public void tapdaqConnect(final Activity activity, final GLSurfaceView glView, final String appID, final String clientKey) {
        gGLView = glView;
        gActivity = activity;
        // The listener is registered before init so it is already in place when a video first
        // loads or plays.
        IronSource.setRewardedVideoListener(mRewardedVideoListener);
        IronSource.init(gActivity, "YOUR_IRONSOURCE_APP_KEY", mInitializationListener);
    }

    public void tapdaqRequestPlacement(final String placement) {
        gID = placement;
    }

    /**
     * Availability is IronSource's single rewarded-video state, so the placement name does not
     * choose the video. When none is loaded, this returns false and starts no request.
     */
    public boolean tapdaqShowPlacement(final String placement) {
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
            return true;
        }
        return false;
    }


    public void setAdRestriction(boolean state) {
        // A restriction withholds consent.
        IronSource.setConsent(!state);
    }

    public native void onTapdaqConnect(boolean connect);

    // Content delegate
    public native void onTapdaqPlacementRequestFailure();

    public native void onTapdaqPlacementContentReady();

    public native void onTapdaqPlacementDismissed();

    // Video delegate
    public native void onTapdaqVideoStart();

    public native void onTapdaqVideoClose();

    public native void onTapdaqVideoComplete();

    public native void onTapdaqVideoFailed();
}
