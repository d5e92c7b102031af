package jp.co.welrenix.template.templateandroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrenix.template.engine.ShadowMainActivity;
import jp.co.welrenix.template.engine.ShadowMainActivity.Call;

/**
 * Starts MainActivity as the engine would find it, and reads what reached the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startActivity() throws InterruptedException {
        ShadowMainActivity.CALLS.clear();
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        activity = controller.get();
        drain();
    }

    @After
    public void stopActivity() {
        controller.pause().stop().destroy();
    }

    /** Runs what the main looper holds, then waits for the GL thread to run its queue. */
    void drain() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Launch.drainGLThread(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calls of that name that reached the engine, in order. */
    static List<Call> calls(final String name) {
        List<Call> found = new ArrayList<>();
        synchronized (ShadowMainActivity.CALLS) {
            for (Call call : ShadowMainActivity.CALLS) {
                if (call.name.equals(name)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** The calls' names and arguments, without the thread, as "name(arg, arg)". */
    static List<String> names(final List<Call> calls) {
        List<String> found = new ArrayList<>();
        for (Call call : calls) {
            found.add(call.toString().replaceAll(" on .*$", ""));
        }
        return found;
    }
}
