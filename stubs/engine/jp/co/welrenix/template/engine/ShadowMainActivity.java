/*
 * Each shadowed native call becomes a Call holding its name, arguments and thread name, which is
 * added to the static CALLS list and printed; ShadowTapdaqSdk's calls go into the same list. A
 * ByteBuffer argument is read through a duplicate, so the caller's buffer position is left as it
 * was and only its remaining bytes are kept.
 */
package jp.co.welrenix.template.engine;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.welrenix.template.templateandroid.MainActivity;

/**
 * Stand-in for the C++ engine's native library, which is not part of this project: a Robolectric
 * shadow of MainActivity's native methods. It runs no game logic; it records each call with its
 * arguments and thread, in order, in CALLS, and prints it as a line. onWebViewFilter answers false.
 */
@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {

    /** One call that reached the engine. A ByteBuffer argument is kept as a copy of its bytes. */
    public static final class Call {
        public final String name;
        public final List<Object> args;
        public final String thread;

        Call(final String name, final Object[] args) {
            this.name = name;
            List<Object> kept = new ArrayList<>();
            for (Object arg : args) {
                if (arg instanceof ByteBuffer) {
                    ByteBuffer buffer = ((ByteBuffer) arg).duplicate();
                    byte[] bytes = new byte[buffer.remaining()];
                    buffer.get(bytes);
                    arg = bytes;
                }
                kept.add(arg);
            }
            this.args = Collections.unmodifiableList(kept);
            this.thread = Thread.currentThread().getName();
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.size(); i++) {
                Object arg = args.get(i);
                text.append(i > 0 ? ", " : "");
                if (arg instanceof byte[]) {
                    text.append(((byte[]) arg).length).append(" bytes");
                } else if (arg == null || arg instanceof String || arg instanceof Number || arg instanceof Boolean) {
                    text.append(arg);
                } else {
                    text.append(arg.getClass().getSimpleName());
                }
            }
            return text.append(") on ").append(thread).toString();
        }
    }

    public static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<Call>());

    static boolean record(final String name, final Object... args) {
        Call call = new Call(name, args);
        CALLS.add(call);
        System.out.println("engine: " + call);
        return false;
    }

    @Implementation protected static void kill() { record("kill"); }
    @Implementation protected static void sysInit(MainActivity activity) { record("sysInit", activity); }
    @Implementation protected static void fsInit(AssetManager assetManager) { record("fsInit", assetManager); }
    @Implementation protected static void appInit() { record("appInit"); }
    @Implementation protected static void gfxInit() { record("gfxInit"); }
    @Implementation protected static void gfxResize(int width, int height) { record("gfxResize", width, height); }
    @Implementation protected static void appUpdateDraw() { record("appUpdateDraw"); }
    @Implementation protected static void appTouch(int action, float x, float y, float pressure) { record("appTouch", action, x, y, pressure); }
    @Implementation protected static void appKey(String text, int key, boolean down) { record("appKey", text, key, down); }
    @Implementation protected static void newResponse(int handle, int error, ByteBuffer payload, boolean lastReply) { record("newResponse", handle, error, payload, lastReply); }
    @Implementation protected static void pressBackKey() { record("pressBackKey"); }
    @Implementation protected static void onWebViewResult(int handle, String url, boolean error) { record("onWebViewResult", handle, url, error); }
    @Implementation protected static boolean onWebViewFilter(int handle, String url) { return record("onWebViewFilter", handle, url); }
    @Implementation protected static void onWebViewEvalResult(int handle, String result, int cookie) { record("onWebViewEvalResult", handle, result, cookie); }
    @Implementation protected static void onAlertClick(int handle, int button) { record("onAlertClick", handle, button); }
    @Implementation protected static void visible(boolean visible) { record("visible", visible); }
    @Implementation protected static void focus(boolean focus) { record("focus", focus); }
}
