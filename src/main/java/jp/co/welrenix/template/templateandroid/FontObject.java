package jp.co.welrenix.template.templateandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A system font family at a pixel size, measuring text and drawing it into bitmaps for the native
 * side. All distances are in pixels.
 */
public class FontObject {

    private final int mHandle;
    private final TextPaint mPaint;
    private final Paint.FontMetrics mMetrics;

    public FontObject(final int handle, final String fontName, final float size) {

        mHandle = handle;

        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        mPaint.setTextSize(size);
        mPaint.setColor(Color.WHITE);

        mMetrics = mPaint.getFontMetrics();
    }

    public int getHandle() {
        return mHandle;
    }

    /** Distance above the baseline, positive. */
    public float getAscent() {
        return -mMetrics.ascent;
    }

    /** Distance from a line's top to its baseline. */
    public float getBaseline() {
        return newLayout("", 0, Layout.Alignment.ALIGN_NORMAL, mPaint).getLineBaseline(0);
    }

    /** Distance below the baseline, positive. */
    public float getDescent() {
        return mMetrics.descent;
    }

    public float getHeight() {
        return getAscent() + getDescent();
    }

    public float getLineHeight() {
        return mPaint.getFontSpacing();
    }

    public float getWidth(final String str) {
        return mPaint.measureText(str);
    }

    /** {width of the widest line, total height} of the text wrapped to the width. */
    public float[] getWrap(final String str, final float width) {

        StaticLayout layout = newLayout(str, width, Layout.Alignment.ALIGN_NORMAL, mPaint);

        float widest = 0.0f;
        for (int i = 0; i < layout.getLineCount(); i++) {
            widest = Math.max(widest, layout.getLineWidth(i));
        }

        return new float[] { widest, layout.getHeight() };
    }

    /**
     * The text wrapped to the width and aligned, white on transparent, with a dark outline when
     * border is true, in a bitmap as wide as the width and as tall as the wrapped text.
     */
    public Bitmap newTextBitmap(final String str, final float width, final Layout.Alignment align, final boolean border) {

        StaticLayout layout = newLayout(str, width, align, mPaint);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(layout.getWidth(), 1), Math.max(layout.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (border) {
            TextPaint outline = new TextPaint(mPaint);
            outline.setStyle(Paint.Style.STROKE);
            outline.setStrokeWidth(Math.max(mPaint.getTextSize() / 8.0f, 1.0f));
            outline.setColor(Color.BLACK);
            newLayout(str, width, align, outline).draw(canvas);
        }

        layout.draw(canvas);

        return bitmap;
    }

    private static StaticLayout newLayout(final String str, final float width, final Layout.Alignment align, final TextPaint paint) {

        return StaticLayout.Builder.obtain(str, 0, str.length(), paint, (int) Math.ceil(Math.max(width, 0.0f)))
                .setAlignment(align)
                .setIncludePad(false)
                .build();
    }
}
