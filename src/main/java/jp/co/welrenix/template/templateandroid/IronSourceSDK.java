package jp.co.welrenix.template.templateandroid;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.ironsource.mediationsdk.IronSource;

/**
 * The ads bridge MainActivity uses. Rewarded videos go through TapdaqSdk, the same bridge under its
 * older name, so the native side keeps its Tapdaq callbacks; interstitials are IronSource's.
 */
public class IronSourceSDK extends TapdaqSdk {

    public void init(final Activity activity, final GLSurfaceView glView) {
        tapdaqConnect(activity, glView, "", "");
    }

    public void requestVideoAd(final String placementName) {
        tapdaqRequestPlacement(placementName);
    }

    public boolean showVideoAd(final String placementName) {
        return tapdaqShowPlacement(placementName);
    }

    public void loadInterstitialAd() {
        IronSource.loadInterstitial();
    }

    /**
     * Returns false when no interstitial is ready.
     */
    public boolean showInterstitialAd() {
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
            return true;
        }
        return false;
    }
}
