/*
 * Wraps one AES/CBC cipher that the constructor sets up once. update passes each input through the
 * cipher and finish ends the stream with doFinal. When setup fails, the field is left null and
 * both calls return null, so callers can tell a rejected key or iv apart from an empty output.
 */
package jp.co.welrenix.template.templateandroid;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 16, 24 or 32 byte key and a 16 byte iv, encrypting or decrypting.
 * A key or iv of another length, or wrong padding on decrypt, gives null.
 */
public class Crypt implements Transformation {

    private Cipher mCipher;

    public Crypt(final ByteBuffer key, final ByteBuffer iv, final boolean encrypt) {

        try {
            mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            mCipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(Transformation.bytes(key), "AES"),
                    new IvParameterSpec(Transformation.bytes(iv)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            // Needed because getInstance may have succeeded before init threw, and a cipher that
            // was never initialised must not be used.
            mCipher = null;
        }
    }

    @Override
    public ByteBuffer update(final ByteBuffer input) {

        if (mCipher == null) return null;

        byte[] output = mCipher.update(Transformation.bytes(input));
        // Cipher.update can return null when too little input has arrived to fill a block, and the
        // empty buffer keeps that apart from the failure null.
        return Transformation.direct(output != null ? output : new byte[0]);
    }

    @Override
    public ByteBuffer finish() {

        if (mCipher == null) return null;

        try {
            return Transformation.direct(mCipher.doFinal());
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
