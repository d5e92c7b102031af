/*
 * Checks what reaches the engine when the activity starts and when the GL view calls its renderer
 * methods. Calls are read in order from ShadowMainActivity.CALLS, together with the name of the
 * thread each call ran on.
 */
package jp.co.welrenix.template.templateandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;

import java.util.Arrays;

import jp.co.welrenix.template.engine.ShadowMainActivity;
import jp.co.welrenix.template.engine.ShadowMainActivity.Call;

public class StartTest extends EngineTestBase {

    @Test
    public void startReachesTheEngine() {
        // The focus and visibility calls must run on the GL thread, whose name starts with
        // GLThread, not on the main thread.
        assertEquals(Arrays.asList("sysInit(MainActivity)", "fsInit(AssetManager)", "onTapdaqConnect(true)", "focus(true)", "visible(true)"),
                names(ShadowMainActivity.CALLS));
        for (Call call : calls("focus")) {
            assertTrue(call.thread, call.thread.startsWith("GLThread"));
        }
        assertTrue(calls("visible").get(0).thread.startsWith("GLThread"));
    }

    @Test
    public void rendererCallbacksReachTheEngineAndInitOnce() {
        // mInit is static, so it is reset here; the second onSurfaceCreated repeats gfxInit but
        // not appInit, which runs only while mInit is false.
        MainActivity.mInit = false;
        CustomGLSurfaceView view = (CustomGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowMainActivity.CALLS.clear();

        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 640, 480);
        view.onDrawFrame(null);
        view.onSurfaceCreated(null, null);

        assertEquals(Arrays.asList("gfxInit()", "appInit()", "gfxResize(640, 480)", "appUpdateDraw()", "gfxInit()"),
                names(ShadowMainActivity.CALLS));
        assertTrue(MainActivity.mInit);
    }
}
