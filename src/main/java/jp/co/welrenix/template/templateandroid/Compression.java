package jp.co.welrenix.template.templateandroid;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib compression (algo COMPRESS) or decompression (algo DECOMPRESS), working in output chunks of
 * streamSize bytes. Data that is not zlib, or ends before its stream does, gives null.
 */
public class Compression implements Transformation {

    public static final int COMPRESS = 0;
    public static final int DECOMPRESS = 1;

    private final Deflater mDeflater;
    private final Inflater mInflater;
    private final byte[] mChunk;

    public Compression(final int algo, final int streamSize) {

        mDeflater = (algo == COMPRESS) ? new Deflater() : null;
        mInflater = (algo == DECOMPRESS) ? new Inflater() : null;
        mChunk = new byte[Math.max(streamSize, 1)];
    }

    @Override
    public ByteBuffer update(final ByteBuffer input) {

        byte[] bytes = Transformation.bytes(input);

        if (mDeflater != null) {
            mDeflater.setInput(bytes);
            return drain();
        }

        if (mInflater != null) {
            mInflater.setInput(bytes);
            return drain();
        }

        return null;
    }

    @Override
    public ByteBuffer finish() {

        if (mDeflater != null) {
            mDeflater.finish();
            ByteBuffer output = drain();
            mDeflater.end();
            return output;
        }

        if (mInflater != null) {
            ByteBuffer output = drain();
            boolean finished = mInflater.finished();
            mInflater.end();
            return finished ? output : null;
        }

        return null;
    }

    /** Runs the coder over the input it holds, a chunk at a time, until it gives no more. */
    private ByteBuffer drain() {

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            int count;
            do {
                count = (mDeflater != null) ? mDeflater.deflate(mChunk) : mInflater.inflate(mChunk);
                output.write(mChunk, 0, count);
            } while (count > 0);
        } catch (DataFormatException e) {
            e.printStackTrace();
            return null;
        }

        return Transformation.direct(output.toByteArray());
    }
}
