package jp.co.welrenix.template.templateandroid;

import java.nio.ByteBuffer;

/**
 * A byte stream transformation that the native side drives through JNI: update takes the next
 * input, from its position to its limit, and finish ends the stream. Each returns the output it
 * gives as a direct buffer ready to read, or null when the algorithm refuses the input.
 */
public interface Transformation {

    ByteBuffer update(ByteBuffer input);

    ByteBuffer finish();

    /** The bytes from the buffer's position to its limit; the buffer itself is not moved. */
    static byte[] bytes(final ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return bytes;
    }

    /** A direct buffer holding the bytes, positioned at 0 for reading. */
    static ByteBuffer direct(final byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.flip();
        return buffer;
    }
}
