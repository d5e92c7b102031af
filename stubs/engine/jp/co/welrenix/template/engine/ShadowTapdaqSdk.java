package jp.co.welrenix.template.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.welrenix.template.templateandroid.TapdaqSdk;

/**
 * Stand-in for the C++ engine's ad callbacks, which are not part of this project: a Robolectric
 * shadow of TapdaqSdk's native methods, recording each call in ShadowMainActivity.CALLS.
 */
@Implements(TapdaqSdk.class)
public class ShadowTapdaqSdk {

    @Implementation protected void onTapdaqConnect(boolean connect) { ShadowMainActivity.record("onTapdaqConnect", connect); }
    @Implementation protected void onTapdaqPlacementRequestFailure() { ShadowMainActivity.record("onTapdaqPlacementRequestFailure"); }
    @Implementation protected void onTapdaqPlacementContentReady() { ShadowMainActivity.record("onTapdaqPlacementContentReady"); }
    @Implementation protected void onTapdaqPlacementDismissed() { ShadowMainActivity.record("onTapdaqPlacementDismissed"); }
    @Implementation protected void onTapdaqVideoStart() { ShadowMainActivity.record("onTapdaqVideoStart"); }
    @Implementation protected void onTapdaqVideoClose() { ShadowMainActivity.record("onTapdaqVideoClose"); }
    @Implementation protected void onTapdaqVideoComplete() { ShadowMainActivity.record("onTapdaqVideoComplete"); }
    @Implementation protected void onTapdaqVideoFailed() { ShadowMainActivity.record("onTapdaqVideoFailed"); }
}
