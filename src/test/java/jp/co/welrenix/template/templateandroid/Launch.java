package jp.co.welrenix.template.templateandroid;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts MainActivity in Robolectric, with the engine stand-in answering its native calls, which
 * prints each call as it reaches it: run with mvn -q test -Dtest=Launch. Not part of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws InterruptedException {

        System.out.println("== create, start, resume");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        drainGLThread(controller.get());

        System.out.println("== pause, destroy");
        controller.pause();
        drainGLThread(controller.get());
        controller.stop().destroy();
    }

    /** Returns once the GL thread has run every event queued before this call. */
    static void drainGLThread(final MainActivity activity) throws InterruptedException {

        ViewGroup content = activity.findViewById(android.R.id.content);
        GLSurfaceView glView = (GLSurfaceView) content.getChildAt(0);

        final CountDownLatch latch = new CountDownLatch(1);
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        if (!latch.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the GL thread did not run its events");
        }
    }
}
