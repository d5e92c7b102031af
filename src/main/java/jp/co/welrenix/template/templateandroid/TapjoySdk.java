/*
 * Bridges the Tapjoy SDK to native code: public methods forward calls to Tapjoy, and each SDK
 * callback that reaches native code is wrapped in a Runnable and queued on gGLView before calling
 * the matching native method. tapjoyConnect must run first, because it sets the gGLView that every
 * listener dereferences. Placements are created lazily and cached by name in gPlacements with the
 * shared placement and video listeners attached, so a name maps to one TJPlacement until
 * tapjoyResetPlacement drops it. Spend requests record their amounts in a FIFO queue that the
 * spend listener drains in response order.
 */
package jp.co.welrenix.template.templateandroid;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TapjoySdk {
    public void tapjoySetGCMSender(final String GCMKey) {
    }

    //Listeners to Tapjoy callbacks
    private GLSurfaceView gGLView;
    /**
     * Keyed by placement name. Each entry gets both shared listeners in getPlacement and stays
     * until tapjoyResetPlacement removes it. It is a plain HashMap with no synchronization.
     */
    private final HashMap<String, TJPlacement> gPlacements = new HashMap<>();
    //Connect Listener
    private final TJConnectListener gTJConnectListener = new TJConnectListener() {
        @Override
        public void onConnectSuccess() {
            Log.d("tapjoy", "onConnectSuccess");
            // queueEvent runs the Runnable on the GLSurfaceView's render thread, so native
            // callbacks arrive there rather than on the thread Tapjoy uses for its listener.
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoyConnect(true);
                }
            });
        }

        @Override
        public void onConnectFailure() {
            Log.d("tapjoy", "onConnectFailure");
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoyConnect(false);
                }
            });
        }
    };

    //Get Currency Listener
    private final TJGetCurrencyBalanceListener gTJGetCurrencyBalanceListener = new TJGetCurrencyBalanceListener() {
        @Override
        public void onGetCurrencyBalanceResponse(final String currencyName, final int balance) {
            Log.d("tapjoy", "onGetCurrencyBalanceResponse");
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoyGetCurrencyBalance(currencyName, balance);
                }
            });
        }

        @Override
        public void onGetCurrencyBalanceResponseFailure(String error) {
            Log.e("tapjoy", "onGetCurrencyBalanceResponseFailure " + error);
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // A failure reaches native code only as an empty currency name with balance 0,
                    // the same shape as a real zero balance reported with an empty name.
                    onTapjoyGetCurrencyBalance("", 0);
                }
            });
        }
    };

    //Spend Currency Listener
    private final TJSpendCurrencyListener gTJSpendCurrencyListener = new TJSpendCurrencyListener() {
        @Override
        public void onSpendCurrencyResponse(final String currencyName, final int balance) {
            Log.d("tapjoy", "onSpendCurrencyResponse");
            // Reports the amount that was asked for in tapjoySpendCurrency, not the balance the
            // SDK returned. Each response takes the oldest amount still waiting; a response that
            // has no matching request reports 0.
            final Integer amount = gTapjoySpendCurrencyAmounts.poll();
            // The amount is polled here on the callback thread, not inside the Runnable, so
            // responses pair with requests in the order they arrive rather than in the order the
            // GL thread runs them.
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoySpendCurrency(currencyName, amount == null ? 0 : amount);
                }
            });
        }

        @Override
        public void onSpendCurrencyResponseFailure(String error) {
            Log.d("tapjoy", "onSpendCurrencyResponseFailure " + error);
            // A failure still consumes the oldest amount so later responses stay paired with their
            // own requests. For example, spends of 5 then 3 where the first fails: the failure
            // drops 5, then the success polls 3 and reports 3.
            gTapjoySpendCurrencyAmounts.poll();
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoySpendCurrency("", 0);
                }
            });
        }
    };

    //Placement Listener
    private final TJPlacementListener gTJPlacementListener = new TJPlacementListener() {
        //Placement Delegate
        @Override
        public void onRequestSuccess(TJPlacement placement) {
            Log.d("tapjoy", placement.getName() + " request success");
            // Only the name is captured for the Runnable, so the queued work holds a String rather
            // than the placement object.
            final String placementName = placement.getName();
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoyPlacementRequestSuccess(placementName);
                }
            });
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            Log.e("tapjoy", placement.getName() + " request failed " + error.code);
            final String placementName = placement.getName();
            // The numeric error code is passed as its decimal text; for example, code 204 becomes
            // "204".
            final String errorString = Integer.valueOf(error.code).toString();
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoyPlacementRequestFailure(placementName, errorString);
                }
            });
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            Log.d("tapjoy", placement.getName() + " ready");
            final String placementName = placement.getName();
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoyPlacementContentReady(placementName);
                }
            });
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            Log.d("tapjoy", placement.getName() + " shown");
            final String placementName = placement.getName();
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoyPlacementShown(placementName);
                }
            });
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            Log.d("tapjoy", placement.getName() + " dismissed");
            final String placementName = placement.getName();
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoyPlacementDismissed(placementName);
                }
            });
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, final String productId) {
            // The purchase is only queued for native code; request.completed() runs right after,
            // without waiting for the native side to handle it.
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoyPurchaseRequest(productId);
                }
            });
            request.completed();
        }

        // Reward requests are acknowledged at once and are not forwarded to native code.
        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, final String itemId, final int quantity) {
            request.completed();
        }

        @Override
        public void onClick(TJPlacement placement) {
        }
    };

    // Placement Video Listener
    private final TJPlacementVideoListener gTJPlacementVideoListener = new TJPlacementVideoListener() {
        @Override
        public void onVideoStart(TJPlacement placement) {
            final String placementName = placement.getName();
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoyVideoStart(placementName);
                }
            });
        }

        @Override
        public void onVideoError(TJPlacement placement, final String message) {
            // The message is logged at error level and passed to native code unchanged.
            Log.e("tapjoy", message);
            final String placementName = placement.getName();
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoyVideoError(placementName, message);
                }
            });
        }

        @Override
        public void onVideoComplete(TJPlacement placement) {
            final String placementName = placement.getName();
            gGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    onTapjoyVideoComplete(placementName);
                }
            });
        }
    };

    /**
     * Holds the amount of each spend request, oldest first, until its response arrives.
     */
    private final ConcurrentLinkedQueue<Integer> gTapjoySpendCurrencyAmounts = new ConcurrentLinkedQueue<>();
    /**
     * Starts false; it is stored and returned only by the getter and setter below and changes no
     * Tapjoy call here.
     */
    private boolean gTapjoyComebackPushNotifier = false;

    /**
     * gGLView is assigned before connecting because the connect listener queues its result onto
     * it. Tapjoy receives the application context rather than the activity.
     */
    public void tapjoyConnect(final Activity activity, final GLSurfaceView glView, final String key) {
        gGLView = glView;
        Tapjoy.connect(activity.getApplicationContext(), key, null, gTJConnectListener);
    }

    public boolean tapjoyIsConnected() {
        return Tapjoy.isConnected();
    }

    public void tapjoySetDebugEnabled(final boolean enable) {
        Tapjoy.setDebugEnabled(enable);
    }

    public void tapjoySetUserLevel(final int level) {
        Tapjoy.setUserLevel(level);
    }

    /**
     * Before the connection completes, the request is only logged. No native callback follows, so
     * native code hears nothing back for that placement.
     */
    public void tapjoyRequestPlacement(final String placementName) {
        if (Tapjoy.isConnected()) {
            getPlacement(placementName).requestContent();
        } else {
            Log.d("tapjoy", "Tapjoy SDK must finish connecting before requesting content.");
        }
    }

    /**
     * Looking up the placement creates and caches it even if it was never requested. The result is
     * true only when content was ready and showContent was started; shown and dismissed events
     * follow through the listener.
     */
    public boolean tapjoyShowPlacement(final String placementName) {
        final TJPlacement placement = getPlacement(placementName);
        if (placement.isContentReady()) {
            placement.showContent();
            return true;
        }
        return false;
    }

    /**
     * Like tapjoyIsPlacementReady below, this creates and caches a placement for a name that is
     * not yet known.
     */
    public boolean tapjoyIsPlacementAvailable(final String placementName) {
        TJPlacement placement = getPlacement(placementName);
        return placement.isContentAvailable();
    }

    public boolean tapjoyIsPlacementReady(final String placementName) {
        TJPlacement placement = getPlacement(placementName);
        return placement.isContentReady();
    }

    /**
     * After removal, the next getPlacement for this name builds a fresh TJPlacement with both
     * listeners attached.
     */
    public void tapjoyResetPlacement(final String placementName) {
        if (gPlacements.containsKey(placementName))
            gPlacements.remove(placementName);
    }

    public void tapjoyGetCurrencyBalance() {
        Tapjoy.getCurrencyBalance(gTJGetCurrencyBalanceListener);
    }

    /**
     * The amount is queued before the SDK call, so it is already waiting when the spend listener
     * polls, however soon the response comes.
     */
    public void tapjoySpendCurrency(final int amount) {
        gTapjoySpendCurrencyAmounts.add(amount);
        Tapjoy.spendCurrency(amount, gTJSpendCurrencyListener);
    }

    public boolean tapjoyGetComebackPushNotifierFlag() {
        return gTapjoyComebackPushNotifier;
    }

    public void tapjoySetComebackPushNotifierFlag(final boolean value) {
        gTapjoyComebackPushNotifier = value;
    }

    public void tapjoyTrackPurchase(final String productId, final String currencyCode, final String price, final String description) {
        Tapjoy.trackPurchase(productId, currencyCode, price, description);
    }

    public void tapjoyTrackPurchase(final String productId, final String currencyCode, final double price, final String description, final String receipt) {
        Tapjoy.trackPurchase(productId, currencyCode, price, description);
    }

    /**
     * eventId goes into Tapjoy's first argument and action into the second, the reverse of this
     * method's order. The value is fixed at 0. The overloads below pass arguments in the same
     * swapped order.
     */
    public void tapjoyTrackEvent(final String action, final String eventId) {
        Tapjoy.trackEvent(eventId, action, 0L);
    }

    public void tapjoyTrackEvent(final String action, final String eventId, final String param0Name, final String param0Value) {
        Tapjoy.trackEvent(eventId, action, param0Name, param0Value);
    }

    public void tapjoyTrackEvent(final String action, final String eventId, final String param0Name, final String param0Value, String param1Name, final long param1Value) {
        Tapjoy.trackEvent(eventId, action, param0Name, param0Value, param1Name, param1Value);
    }

    public void tapjoyTrackEvent(final String action, final String eventId, final String param0Name, final String param0Value, String param1Name, final long param1Value, String param2Name, final long param2Value) {
        Tapjoy.trackEvent(eventId, action, param0Name, param0Value, param1Name, param1Value, param2Name, param2Value);
    }

    public void tapjoyTrackEvent(final String action, final String eventId, final String param0Name, final String param0Value, String param1Name, final long param1Value, String param2Name, final long param2Value, String param3Name, final long param3Value) {
        Tapjoy.trackEvent(eventId, action, param0Name, param0Value, param1Name, param1Value, param2Name, param2Value, param3Name, param3Value);
    }

    /**
     * On a cache miss, Tapjoy.getPlacement attaches the placement listener and the video listener
     * is set before caching, so every cached placement carries both listeners.
     */
    private TJPlacement getPlacement(final String placementName) {
        TJPlacement p;
        if (gPlacements.containsKey(placementName)) {
            p = gPlacements.get(placementName);
        } else {
            p = Tapjoy.getPlacement(placementName, gTJPlacementListener);
            p.setVideoListener(gTJPlacementVideoListener);
            gPlacements.put(placementName, p);
        }
        return p;
    }

    /**
     * Forwards the activity's start and stop to Tapjoy so it can follow the activity lifecycle.
     */
    public void onStart(final Activity activity) {
        Tapjoy.onActivityStart(activity);
    }

    public void onStop(final Activity activity) {
        Tapjoy.onActivityStop(activity);
    }

    /**
     * Implemented in native code. Within this class, every call to these methods comes from a
     * Runnable queued on gGLView, so each runs on the GL render thread.
     */
    public native void onTapjoyConnect(boolean success);

    public native void onTapjoyGetCurrencyBalance(String currencyName, int amount);

    public native void onTapjoySpendCurrency(String currencyName, int amount);

    public native void onTapjoyPlacementRequestSuccess(String placementName);

    public native void onTapjoyPlacementRequestFailure(String placementName, String error);

    public native void onTapjoyPlacementShown(String placementName);

    public native void onTapjoyPlacementContentReady(String placementName);

    public native void onTapjoyPlacementDismissed(String placementName);

    public native void onTapjoyPurchaseRequest(String productId);

    public native void onTapjoyVideoStart(String placementName);

    public native void onTapjoyVideoError(String placementName, String message);

    public native void onTapjoyVideoComplete(String placementName);
}
