/*
 * Holds one request's method, URL, timeout, headers and body until run starts a worker thread that
 * sends it with HttpURLConnection. The thread reads the answer chunk by chunk and keeps the latest
 * chunk back, so the final reply can be flagged as last without knowing the body length ahead.
 * Each reply is queued onto the GL thread through the view given to run.
 */
package jp.co.welrenix.template.templateandroid;

import android.opengl.GLSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

/**
 * One HTTP request, sent on a thread of its own. The response body reaches the native side in
 * newResponse calls on the GL thread, the last with lastReply true. error is 0 for a 2xx or 3xx
 * answer, the status code for 4xx and 5xx (their body as payload), and -1 with an empty payload
 * when no answer came.
 */
public class RequestObject {

    /**
     * Each reply carries at most this many bytes, so a 40000-byte body needs at least three
     * replies.
     */
    private static final int CHUNK_SIZE = 16384;

    private final int mHandle;
    private final String mMethod;
    private final URL mUrl;
    private final float mTimeout;
    private final Map mHeader;
    private final ByteBuffer mContent;

    public RequestObject(final int handle, final String method, final URL url, final float timeout, final Map header, final ByteBuffer content) {
        mHandle = handle;
        mMethod = method;
        mUrl = url;
        mTimeout = timeout;
        mHeader = header;
        mContent = content;
    }

    public int getHandle() {
        return mHandle;
    }

    public void run(final GLSurfaceView glView) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpURLConnection conn = null;
                ByteBuffer pending = null;
                // Stays -1 unless getResponseCode returns, so a refused connection is reported as
                // -1.
                int error = -1;

                try {
                    conn = (HttpURLConnection) mUrl.openConnection();
                    conn.setRequestMethod(mMethod);
                    // mTimeout is in seconds, so 2.5 gives 2500 ms, used for both connecting and
                    // reading.
                    conn.setConnectTimeout((int) (mTimeout * 1000.0f));
                    conn.setReadTimeout((int) (mTimeout * 1000.0f));

                    if (mHeader != null) {
                        for (Object key : mHeader.keySet()) {
                            conn.setRequestProperty(String.valueOf(key), String.valueOf(mHeader.get(key)));
                        }
                    }

                    if (mContent != null && mContent.hasRemaining()) {
                        conn.setDoOutput(true);
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(Transformation.bytes(mContent));
                        }
                    }

                    int status = conn.getResponseCode();
                    // Every status below 400 maps to 0, while 404 stays 404.
                    error = (status >= 400) ? status : 0;

                    // 4xx and 5xx bodies come from the error stream, and a null stream leaves the
                    // payload empty.
                    InputStream in = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();

                    if (in != null) {
                        try (InputStream stream = in) {
                            byte[] chunk = new byte[CHUNK_SIZE];
                            int count;
                            while ((count = stream.read(chunk)) != -1) {
                                // Each new read first sends the chunk held from the previous read
                                // as a non-final reply.
                                if (pending != null) {
                                    reply(glView, error, pending, false);
                                }
                                // Copied because chunk is overwritten by the next read while this
                                // payload waits to be sent.
                                pending = Transformation.direct(Arrays.copyOf(chunk, count));
                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                // Runs after the finally has disconnected. If an exception cut the body short, the
                // chunks already sent stay sent, and this last reply carries the held chunk or an
                // empty buffer.
                reply(glView, error, (pending != null) ? pending : Transformation.direct(new byte[0]), true);
            }
        }, "RequestObject-" + mHandle).start();
    }

    private void reply(final GLSurfaceView glView, final int error, final ByteBuffer payload, final boolean lastReply) {

        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                MainActivity.newResponse(mHandle, error, payload, lastReply);
            }
        });
    }
}
