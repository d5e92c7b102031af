/*
 * Wraps one MessageDigest, chosen by index into ALGORITHMS. Each update feeds it input, and finish
 * reads the result once.
 */
package jp.co.welrenix.template.templateandroid;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest. update gives no output; finish gives the digest. An unknown algorithm gives
 * null.
 */
public class Digest implements Transformation {

    public static final int MD5 = 0;
    public static final int SHA1 = 1;
    public static final int SHA256 = 2;

    /**
     * Indexed by MD5, SHA1 and SHA256, so the order must match those constants. An index outside
     * 0..2 is caught in the constructor and leaves mDigest null.
     */
    static final String[] ALGORITHMS = { "MD5", "SHA-1", "SHA-256" };

    private MessageDigest mDigest;

    public Digest(final int algo) {

        try {
            mDigest = MessageDigest.getInstance(ALGORITHMS[algo]);
        } catch (NoSuchAlgorithmException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ByteBuffer update(final ByteBuffer input) {

        if (mDigest == null) return null;

        mDigest.update(Transformation.bytes(input));
        // An empty buffer, not null, so the caller sees that the input was accepted.
        return Transformation.direct(new byte[0]);
    }

    @Override
    public ByteBuffer finish() {

        if (mDigest == null) return null;

        return Transformation.direct(mDigest.digest());
    }
}
