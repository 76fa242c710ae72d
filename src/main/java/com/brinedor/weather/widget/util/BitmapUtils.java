/*
 * Static helpers for the widget's images: decoding a stored file, shrinking a bitmap by a whole
 * factor, and drawing text onto a bitmap.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class BitmapUtils {

    /**
     * Decodes the image file at path; null when it is missing or no image.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The bitmap at 1/factor of its width and height; null stays null.
     */
    public static Bitmap scaleDown(Bitmap bitmap, int factor) {
        if (bitmap == null) {
            return null;
        }
        // Integer division with a floor of 1 px: 400 x 200 with factor 2 gives 200 x 100, and 3 x
        // 1 with factor 4 gives 1 x 1. A factor of 0 throws ArithmeticException. The true argument
        // turns on filtering, which smooths the result.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor), Math.max(1, bitmap.getHeight() / factor), true);
    }

    /**
     * Draws text in the typeface, size (px) and colour onto a transparent bitmap that just fits it.
     */
    public static Bitmap createTextBitmap(Context context, String text, Typeface typeface, int textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(color);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height. Both sizes are
        // rounded up and kept at 1 px or more, because an empty string would otherwise give a
        // 0-width bitmap, which createBitmap rejects.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing at y = -ascent places the baseline so that the tallest glyph touches the top
        // edge.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
