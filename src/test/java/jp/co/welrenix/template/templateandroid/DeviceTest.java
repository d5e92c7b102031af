/*
 * Robolectric tests of MainActivity's device-facing methods. Results are checked through the calls
 * the shadowed activity records toward the native side, read with calls and names, or through
 * Android shadows. The HTTP test runs a local server and polls until each request's last reply has
 * come. The other tests drive touch, keys, lifecycle, clipboard, display, battery, URLs, sharing,
 * alarms and quitting directly, with activity, controller, drain, calls and names inherited from
 * EngineTestBase.
 */
package jp.co.welrenix.template.templateandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.welrenix.template.engine.ShadowMainActivity.Call;

public class DeviceTest extends EngineTestBase {

    /** The payload of every response call for the handle, joined, once its last reply came. */
    private byte[] response(final int handle, final int[] error) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, for about ten seconds in all, because replies arrive
        // through the GL thread's queue after the request thread has run.
        for (int tries = 0; tries < 200; tries++) {
            drain();
            List<Call> replies = new ArrayList<>();
            for (Call call : calls("newResponse")) {
                if ((Integer) call.args.get(0) == handle) replies.add(call);
            }
            // Payloads are joined only once the newest call for this handle has lastReply true.
            // Until then the partial set is dropped and polled again.
            if (!replies.isEmpty() && (Boolean) replies.get(replies.size() - 1).args.get(3)) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (Call call : replies) {
                    // Every reply must have come on the GL thread and carry the same error as the
                    // first one.
                    assertTrue(call.thread.startsWith("GLThread"));
                    assertEquals(call.args.get(1), replies.get(0).args.get(1));
                    body.writeBytes((byte[]) call.args.get(2));
                }
                // The error goes back through the one-element array because the method's return
                // value is the joined body.
                error[0] = (Integer) replies.get(0).args.get(1);
                return body.toByteArray();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no last reply for request " + handle);
    }

    @Test
    public void httpRequestsAnswerTheEngine() throws Exception {
        // Port 0 lets the system pick a free port. The handler echoes the method, the X-Game
        // header and the body, sends 40000 zero bytes for /big, and answers /missing with 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] request = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/big") ? new byte[40000]
                    : (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " " + new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        int refusedPort;
        // Binding and then closing a socket gives a port that nothing listens on, used for the
        // refused case.
        try (ServerSocket socket = new ServerSocket(0)) {
            refusedPort = socket.getLocalPort();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            HashMap<String, String> header = new HashMap<>();
            header.put("X-Game", "cat");
            ByteBuffer content = ByteBuffer.allocateDirect(5);
            // The flip leaves position 0 and limit 5, so exactly the five bytes of hello are sent.
            content.put("hello".getBytes(StandardCharsets.UTF_8)).flip();
            int[] error = new int[1];

            int post = activity.newHttpRequest("POST", base + "/echo", 5.0f, header, content);
            // The echo is the method POST, the header value cat and the body hello, joined by
            // spaces, with error 0 for the 200 answer.
            assertEquals("POST cat hello", new String(response(post, error), StandardCharsets.UTF_8));
            assertEquals(0, error[0]);

            int big = activity.newHttpRequest("GET", base + "/big", 5.0f, new HashMap(), null);
            assertEquals(40000, response(big, error).length);
            // This counts every newResponse call so far, including the POST's reply, and the
            // 40000-byte body alone needs at least three.
            assertTrue(calls("newResponse").size() > 2);

            int missing = activity.newHttpRequest("GET", base + "/missing", 5.0f, new HashMap(), null);
            // The server echoes GET, a null header and an empty body, and that 404 body still
            // comes back as payload with error 404.
            assertEquals("GET null ", new String(response(missing, error), StandardCharsets.UTF_8));
            assertEquals(404, error[0]);

            int refused = activity.newHttpRequest("GET", "http://127.0.0.1:" + refusedPort + "/", 5.0f, new HashMap(), null);
            // A refused connection ends with an empty last reply and error -1.
            assertEquals(0, response(refused, error).length);
            assertEquals(-1, error[0]);

            // newHttpRequest returns 0 instead of a handle for a malformed URL. After the shadow
            // reports no active network, it also returns 0 for a valid one.
            assertEquals(0, activity.newHttpRequest("GET", "not a url", 5.0f, new HashMap(), null));
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertEquals(0, activity.newHttpRequest("GET", base + "/echo", 5.0f, new HashMap(), null));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void clipboardGivesTheTextBack() {
        // An empty clipboard reads back as an empty string, not null.
        assertEquals("", activity.getClipboardText());
        activity.setClipboardText("first");
        assertEquals("first", activity.getClipboardText());
        activity.setClipboardText("second");
        assertEquals("second", activity.getClipboardText());
        assertTrue(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    @Test
    public void deviceFactsComeFromTheHost() {
        assertEquals(Runtime.getRuntime().availableProcessors(), activity.getProcessorCount());

        BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIsCharging(true);
        // While charging, the result is 4, 0, 0 before any battery property is set. The second
        // expectation follows from the capacity, charge counter and average current set just
        // below.
        assertArrayEquals(new float[] { 4.0f, 0.0f, 0.0f }, activity.getPowerInfo(), 0.0f);
        shadowOf(battery).setIsCharging(false);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 40);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 3000000);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, 500000);
        assertArrayEquals(new float[] { 0.0f, 40.0f, 12960.0f }, activity.getPowerInfo(), 0.0f);

        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        display.setRealWidth(1080);
        display.setRealHeight(2400);
        // Width and height come back swapped against the display's real size, so 1080 by 2400
        // gives width 2400 and height 1080.
        assertEquals(2400, activity.getDeviceWidth());
        assertEquals(1080, activity.getDeviceHeight());

        View glView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Stable insets dispatched to the GL view become the safe-area values, in left, top,
        // right, bottom order.
        glView.dispatchApplyWindowInsets(new WindowInsets.Builder().setStableInsets(Insets.of(1, 2, 3, 4)).build());
        assertArrayEquals(new int[] { 1, 2, 3, 4 }, new int[] { activity.getSafeAreaLeft(), activity.getSafeAreaTop(), activity.getSafeAreaRight(), activity.getSafeAreaBottom() });
    }

    @Test
    public void urlsOpenOnlyWhenAnActivityHandlesThemAndVibrationLasts() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Registering a resolver makes the https intent resolvable, which is what canOpenURL and
        // openURL check.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);

        assertTrue(activity.canOpenURL("https://example.com/"));
        assertTrue(activity.openURL("https://example.com/"));
        assertEquals(Uri.parse("https://example.com/"), shadowOf(activity).getNextStartedActivity().getData());

        // With no activity for the unknown scheme, both calls return false and nothing is started.
        assertFalse(activity.canOpenURL("unknown://nowhere"));
        assertFalse(activity.openURL("unknown://nowhere"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.vibrate(0.25f);
        // The duration is in seconds, so 0.25 becomes a 250 ms vibration.
        assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void inputAndLifecycleReachTheEngine() throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0.5f, 1, 0, 1, 1, 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 11, 21, 0.5f, 1, 0, 1, 1, 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, 5, 0.5f, 1, 0, 1, 1, 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, 22, 0.5f, 1, 0, 1, 1, 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 13, 23, 0.5f, 1, 0, 1, 1, 0, 0));

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 0, 30)));
        // The last KeyEvent argument, 30, is the scancode, and appKey receives it along with the
        // key's character.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, 0, 0, 30)));
        // The back key is consumed and reaches the native side as a pressBackKey call rather than
        // an appKey call.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        View glView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        glView.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        // Regaining focus turns on immersive sticky mode after the flags were cleared.
        assertTrue((glView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        // Pausing produces the focus(false) and visible(false) calls expected below. drain lets
        // the queued calls run before they are read.
        controller.pause();
        drain();

        // Down, move, up and cancel map to 0, 2, 1 and 3, and pressure 0.5 is passed only for the
        // move. The pointer-down event produces no appTouch call.
        assertEquals(Arrays.asList("appTouch(0, 10.0, 20.0, 0.0)", "appTouch(2, 11.0, 21.0, 0.5)", "appTouch(1, 12.0, 22.0, 0.0)",
                "appTouch(3, 13.0, 23.0, 0.0)"), names(calls("appTouch")));
        assertEquals(Arrays.asList("appKey(a, 30, true)", "appKey(a, 30, false)"), names(calls("appKey")));
        assertEquals(1, calls("pressBackKey").size());
        assertEquals(Arrays.asList("focus(true)", "focus(false)"), names(calls("focus")));
        assertEquals(Arrays.asList("visible(true)", "visible(false)"), names(calls("visible")));
        // The back key is handed to the GL thread, not handled on the UI thread.
        assertTrue(calls("pressBackKey").get(0).thread.startsWith("GLThread"));
        controller.resume();
    }

    @Test
    public void quitAndLocaleChangesEndTheApp() {
        // quit must call kill, finish the activity, kill the process and reset mInit, so the next
        // surface creation runs appInit again.
        MainActivity.mInit = true;
        activity.quit();
        assertEquals(1, calls("kill").size());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(MainActivity.mInit);

        // A second activity shows that the broadcast reaches every live activity. A timezone
        // change leaves it running, while a locale change finishes it and calls kill again.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).create().get();
        activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isFinishing());
        activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        assertTrue(calls("kill").size() > 1);
    }

    @Test
    public void sharingOffersOnlyFilesTheProviderExposes() throws IOException {
        File image = new File(activity.getFilesDir(), "shots/result.png");
        image.getParentFile().mkdirs();
        image.createNewFile();

        // A file under getFilesDir is offered through a chooser wrapping ACTION_SEND, with a
        // file-provider content URI whose path starts with files.
        activity.share(0, 0, 1, 1, "My score", image.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://jp.co.welrenix.nekohopper.fileprovider/files/shots/result.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Once the storage permission is granted, the pending share resumes with a cache URI and
        // the pending name is cleared.
        activity.mPendingShareFilename = new File(activity.getCacheDir(), "later.png").getPath();
        activity.onRequestPermissionsResult(activity.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, new String[0], new int[] { PackageManager.PERMISSION_GRANTED });
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://jp.co.welrenix.nekohopper.fileprovider/cache/later.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertNull(activity.mPendingShareFilename);

        // A path outside the provider's roots starts no activity.
        activity.share(0, 0, 1, 1, "Outside", "/etc/hostname");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A denied permission shows an alert dialog instead of sharing.
        activity.onRequestPermissionsResult(activity.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, new String[0], new int[] { PackageManager.PERMISSION_DENIED });
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(denied.isShowing());
    }

    @Test
    public void notificationsFireAndCancelByIdentifier() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long now = SystemClock.elapsedRealtime();

        // The triggers are 60 s and 30 days after now. 30 × 24 × 3600 × 1000 = 2592000000 ms
        // exceeds int range, hence the long arithmetic, and the sort removes any dependence on
        // alarm order.
        activity.scheduleNotification(60, "Come back", "daily");
        activity.scheduleNotification(30 * 24 * 3600, "Miss you", "monthly");
        assertEquals(2, alarms.getScheduledAlarms().size());
        long[] triggers = { alarms.getScheduledAlarms().get(0).getTriggerAtMs(), alarms.getScheduledAlarms().get(1).getTriggerAtMs() };
        Arrays.sort(triggers);
        assertArrayEquals(new long[] { now + 60000L, now + 30L * 24 * 3600 * 1000 }, triggers);

        // Cancelling by identifier removes only the monthly alarm, and an unknown identifier
        // changes nothing.
        activity.cancelNotification("monthly");
        activity.cancelNotification("unknown");
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Firing the remaining alarm delivers its broadcast to NotificationPublisher once the main
        // looper idles, which posts one notification with the daily text.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Come back", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
