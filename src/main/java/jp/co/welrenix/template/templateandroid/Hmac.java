package jp.co.welrenix.template.templateandroid;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A keyed hash, with the same algorithm ids as Digest. update gives no output; finish gives the
 * MAC. An unknown algorithm or an empty password gives null.
 */
public class Hmac implements Transformation {

    static final String[] ALGORITHMS = { "HmacMD5", "HmacSHA1", "HmacSHA256" };

    private Mac mMac;

    public Hmac(final ByteBuffer password, final int algo) {

        try {
            mMac = Mac.getInstance(ALGORITHMS[algo]);
            mMac.init(new SecretKeySpec(Transformation.bytes(password), ALGORITHMS[algo]));
        } catch (GeneralSecurityException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            mMac = null;
        }
    }

    @Override
    public ByteBuffer update(final ByteBuffer input) {

        if (mMac == null) return null;

        mMac.update(Transformation.bytes(input));
        return Transformation.direct(new byte[0]);
    }

    @Override
    public ByteBuffer finish() {

        if (mMac == null) return null;

        return Transformation.direct(mMac.doFinal());
    }
}
