package jp.co.welrenix.template.templateandroid;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * MainActivity's content view: an OpenGL ES 2 surface that is its own renderer and hands each
 * renderer callback to the native side on the GL thread.
 */
public class CustomGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public CustomGLSurfaceView(final Context context) {
        super(context);

        setEGLContextClientVersion(2);
        setRenderer(this);
    }

    /**
     * Called again whenever the GL context is recreated, so the graphics are set up each time but
     * the application only once.
     */
    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {

        MainActivity.gfxInit();

        if (!MainActivity.mInit) {
            MainActivity.appInit();
            MainActivity.mInit = true;
        }
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {

        MainActivity.gfxResize(width, height);
    }

    @Override
    public void onDrawFrame(final GL10 gl) {

        MainActivity.appUpdateDraw();
    }
}
