/*
 * Checks the activity's media and byte-processing helpers through the same direct ByteBuffers the
 * engine passes in and gets back: image decode and encode, font metrics and text bitmaps, digests
 * and HMACs, encryption, compression and random bytes. The static helpers build flipped direct
 * buffers from bytes or UTF-8 text and read results back as bytes or hex. The run helper feeds a
 * Transformation two update chunks and a finish, so each round trip also checks that where the
 * input is split does not change the output. Failing input is expected to come back as null rather
 * than as an exception.
 */
package jp.co.welrenix.template.templateandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MediaTest extends EngineTestBase {

    /**
     * Flipping sets the position to 0 and the limit to the byte count; without it, a reader would
     * see no remaining bytes.
     */
    private static ByteBuffer direct(final byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.flip();
        return buffer;
    }

    /**
     * UTF-8 gives one byte per character for ASCII text, so a 16-character string makes a 16-byte
     * buffer.
     */
    private static ByteBuffer text(final String text) {
        return direct(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads from the position to the limit, so results must be handed back with their data between
     * the two. Reading advances the position, so a buffer can be read only once. The direct check
     * also asserts that every result the helpers return is a direct buffer.
     */
    private static byte[] bytes(final ByteBuffer buffer) {
        assertTrue(buffer.isDirect());
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Two lowercase hex digits per byte; %02x on a negative byte gives its unsigned low byte, so
     * -1 becomes ff.
     */
    private static String hex(final ByteBuffer buffer) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes(buffer)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * A 5 by 4 solid blue bitmap compressed at quality 90 gives real PNG or JPEG bytes with a
     * known size that the decode test can check.
     */
    private static byte[] encoded(final Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    @Test
    public void imagesDecodeFromAssetsAndBytes() {
        Bitmap asset = activity.newBitmap("red.png");
        assertEquals(3, asset.getWidth());
        assertEquals(Color.RED, asset.getPixel(1, 1));
        assertNull(activity.newBitmap("missing.png"));

        // Unlike direct(), this buffer is not flipped, so its position sits at the end of the
        // data; the expected width of 5 means newBitmap must decode from the buffer's start
        // whatever its position.
        ByteBuffer png = ByteBuffer.allocateDirect(encoded(Bitmap.CompressFormat.PNG).length);
        png.put(encoded(Bitmap.CompressFormat.PNG));
        assertEquals(5, activity.newBitmap(png).getWidth());
        assertEquals(4, activity.newBitmap(direct(encoded(Bitmap.CompressFormat.JPEG))).getHeight());
        assertNull(activity.newBitmap(text("not an image")));
    }

    @Test
    public void imagesEncodeToFilesOrFail() {
        // Six pixels wide by three high at four bytes a pixel is 72 bytes. The folders shots/a do
        // not exist yet, so a true result means encodeImage makes missing parent folders itself.
        ByteBuffer pixels = ByteBuffer.allocateDirect(6 * 3 * 4);
        File png = new File(activity.getFilesDir(), "shots/a/out.png");
        File jpeg = new File(activity.getFilesDir(), "shots/out.jpg");

        assertTrue(activity.encodeImage(pixels, "PNG", 6, 3, png.getPath()));
        // Rewinding puts the position back at 0 before the same buffer is passed again.
        pixels.rewind();
        assertTrue(activity.encodeImage(pixels, "JPEG", 6, 3, jpeg.getPath()));
        pixels.rewind();
        // No folder can be made under an existing file, so this encode must report false rather
        // than throw.
        assertFalse(activity.encodeImage(pixels, "PNG", 6, 3, new File(png, "under-a-file.png").getPath()));

        BitmapFactory.Options options = new BitmapFactory.Options();
        assertEquals(6, BitmapFactory.decodeFile(png.getPath()).getWidth());
        // Decoding with Options fills outMimeType and outHeight, confirming that the string "JPEG"
        // picked the JPEG format and that the given height of 3 was kept.
        BitmapFactory.decodeFile(jpeg.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(3, options.outHeight);
    }

    /** The first column, from the left, that the text bitmap draws in. */
    private static int firstInkColumn(final Bitmap bitmap) {
        // Any alpha above 0 counts, so anti-aliased edges count as ink too; the result is -1 when
        // nothing was drawn.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) return x;
            }
        }
        return -1;
    }

    /**
     * Only the red channel of fully opaque pixels is compared, so this treats the text as
     * grey-scale: dark means red below 64, light means red above 192.
     */
    private static boolean hasPixel(final Bitmap bitmap, final boolean dark) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) == 255 && (dark ? Color.red(pixel) < 64 : Color.red(pixel) > 192)) return true;
            }
        }
        return false;
    }

    @Test
    public void fontsMeasureAndDrawText() {
        // Handles are cached by family and size: the same pair returns the same handle, and
        // another size gets a new one.
        int font = activity.getFontHandle("sans-serif", 32.0f);
        assertEquals(font, activity.getFontHandle("sans-serif", 32.0f));
        int small = activity.getFontHandle("sans-serif", 16.0f);
        assertNotEquals(font, small);

        float ascent = activity.fontHandleGetAscent(font);
        float descent = activity.fontHandleGetDescent(font);
        // Descent is expected as a positive distance below the baseline, and the height must equal
        // ascent plus descent to within 0.01.
        assertTrue(ascent > descent && descent > 0);
        assertEquals(ascent + descent, activity.fontHandleGetHeight(font), 0.01f);
        assertTrue(activity.fontHandleGetLineHeight(font) >= ascent + descent);
        assertEquals(ascent, activity.fontHandleGetBaseline(font), 1.0f);
        assertTrue(activity.fontHandleGetAscent(small) < ascent);
        assertTrue(activity.fontHandleGetWidth(font, "Hello world") > activity.fontHandleGetWidth(font, "Hello"));

        String words = "one two three four";
        // The wrap result is {widest line, total height}. At 1000 the words fit on one line, so
        // index 0 matches the plain width; at 100 they wrap, so the height grows while no line is
        // wider than 100.
        float[] wide = activity.fontHandleGetWrap(font, words, 1000.0f);
        float[] narrow = activity.fontHandleGetWrap(font, words, 100.0f);
        assertEquals(activity.fontHandleGetWidth(font, words), wide[0], 1.0f);
        assertTrue(narrow[1] > wide[1] && narrow[0] <= 100.0f);

        // The last argument picks dark ink: false draws only light pixels, true gives dark ones.
        // The bitmap height is the wrapped height from fontHandleGetWrap, cut to an int.
        Bitmap plain = activity.newTextBitmap(font, words, 100.0f, 1, false);
        assertEquals(Bitmap.Config.ARGB_8888, plain.getConfig());
        assertEquals((int) narrow[1], plain.getHeight());
        assertTrue(hasPixel(plain, false));
        assertFalse(hasPixel(plain, true));
        assertTrue(hasPixel(activity.newTextBitmap(font, words, 100.0f, 1, true), true));

        // In a 300-wide bitmap, alignment 1 puts "Hi" furthest left, 0 centres it and 2 puts it
        // furthest right, so the first ink columns must rise in that order.
        int normal = firstInkColumn(activity.newTextBitmap(font, "Hi", 300.0f, 1, false));
        int centre = firstInkColumn(activity.newTextBitmap(font, "Hi", 300.0f, 0, false));
        int opposite = firstInkColumn(activity.newTextBitmap(font, "Hi", 300.0f, 2, false));
        assertTrue(normal < centre && centre < opposite);

        // Handle -1 was never made, so the metrics give 0, the wrap gives {0, 0} and no bitmap is
        // made.
        assertEquals(0.0f, activity.fontHandleGetAscent(-1), 0.0f);
        assertArrayEquals(new float[] { 0.0f, 0.0f }, activity.fontHandleGetWrap(-1, words, 100.0f), 0.0f);
        assertNull(activity.newTextBitmap(-1, words, 100.0f, 0, false));
    }

    /**
     * The sentence is fed in two parts, so the expected values are the digests of the whole joined
     * text; a match shows that update keeps its state across calls and that finish returns the
     * final result.
     */
    private static String digest(final Transformation transformation) {
        transformation.update(text("The quick brown fox "));
        transformation.update(text("jumps over the lazy dog"));
        return hex(transformation.finish());
    }

    @Test
    public void digestsAndHmacsMatchKnownValues() {
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", digest(activity.newDigest(Digest.MD5)));
        assertEquals("2fd4e1c67a2d28fced849ee1bb76e7391b93eb12", digest(activity.newDigest(Digest.SHA1)));
        assertEquals("d7a8fbb307d7809469ca9abcb0082e4f8d5651e46d3cdb762d02d0bf37c9e592", digest(activity.newDigest(Digest.SHA256)));
        assertEquals("80070713463e7749b90c2dc24911e275", digest(activity.newHmac(text("key"), Digest.MD5)));
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8", digest(activity.newHmac(text("key"), Digest.SHA256)));

        // Both failures show up as null from the next update or finish rather than as an
        // exception, so callers must check every result for null.
        assertNull(activity.newDigest(7).finish());
        assertNull(activity.newHmac(text(""), Digest.SHA1).update(text("data")));
    }

    /**
     * Joins every chunk each call returns, because output can arrive during update as well as at
     * finish. A null result would fail inside bytes(), so this is only used for input that is
     * expected to succeed.
     */
    private static byte[] run(final Transformation transformation, final byte[] input, final int split) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(bytes(transformation.update(direct(Arrays.copyOfRange(input, 0, split)))));
        out.writeBytes(bytes(transformation.update(direct(Arrays.copyOfRange(input, split, input.length)))));
        out.writeBytes(bytes(transformation.finish()));
        return out.toByteArray();
    }

    @Test
    public void cryptRoundTripsAndRefusesBadKeysAndPadding() {
        // The 40-byte message seals to 48 bytes, the next multiple of 16. The loop tries a 16-byte
        // key and a 32-byte key, and the splits at 7 and 20 make chunks that end partway through a
        // block.
        byte[] message = "Forty bytes of secret text to encrypt!!!".getBytes(StandardCharsets.UTF_8);
        ByteBuffer iv = text("0123456789abcdef");

        for (String key : new String[] { "0123456789abcdef", "0123456789abcdef0123456789abcdef" }) {
            byte[] sealed = run(activity.newCrypt(text(key), iv, true), message, 7);
            assertEquals(48, sealed.length);
            assertArrayEquals(message, run(activity.newCrypt(text(key), iv, false), sealed, 20));
        }

        // A 9-byte key is refused at the first update. Decrypting with a different key of the
        // right length passes update but gives null at finish.
        assertNull(activity.newCrypt(text("short key"), iv, true).update(text("data")));
        byte[] sealed = run(activity.newCrypt(text("0123456789abcdef"), iv, true), message, 7);
        Transformation wrongKey = activity.newCrypt(text("fedcba9876543210"), iv, false);
        wrongKey.update(direct(sealed));
        assertNull(wrongKey.finish());
    }

    @Test
    public void compressionRoundTripsAndRefusesNonZlibData() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 500; i++) {
            text.append("line ").append(i % 7).append('\n');
        }
        byte[] plain = text.toString().getBytes(StandardCharsets.UTF_8);

        byte[] packed = run(activity.newCompression(Compression.COMPRESS, 64), plain, 1000);
        assertTrue(packed.length < plain.length / 4);
        assertArrayEquals(plain, run(activity.newCompression(Compression.DECOMPRESS, 64), packed, 10));

        // Bytes that are not zlib data fail at the first update; a stream cut in half passes
        // update but fails at finish, because the end of the stream never arrives.
        assertNull(activity.newCompression(Compression.DECOMPRESS, 64).update(text("this is not zlib data")));
        Transformation truncated = activity.newCompression(Compression.DECOMPRESS, 64);
        truncated.update(direct(Arrays.copyOf(packed, packed.length / 2)));
        assertNull(truncated.finish());
    }

    @Test
    public void randomDataIsDirectAndDiffers() {
        // The flips only expose the data if randomData leaves the position after the bytes it
        // wrote. ByteBuffer.equals compares the remaining bytes, so two equal 32-byte draws would
        // fail the test.
        ByteBuffer first = activity.randomData(32);
        ByteBuffer second = activity.randomData(32);
        assertTrue(first.isDirect());
        assertEquals(32, first.capacity());
        first.flip();
        second.flip();
        assertNotEquals(first, second);
    }
}
