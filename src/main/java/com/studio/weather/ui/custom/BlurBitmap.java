/*
 * Blurs the held bitmap with two box-average passes over a copied pixel array, first along rows
 * and then along columns. The result is drawn at the canvas origin in SRC mode, so it replaces
 * whatever is beneath rather than blending with it. radius is set before draw and read by both
 * passes, and drawableToBitmap is a separate helper that produces a bitmap to wrap.
 */
package com.studio.weather.ui.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

/**
 * A box blur of a bitmap, drawn over a canvas in place of what it holds.
 */
public class BlurBitmap {

    /**
     * The side of the bitmap made from a drawable that has no size of its own.
     */
    private static final int DEFAULT_SIZE = 64;

    private final Bitmap bitmap;
    /**
     * Neighbours taken on each side in each pass; 0 leaves the pixels unchanged, since each window
     * then holds only the pixel itself.
     */
    private int radius = 1;

    public BlurBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setRadius(int radius) {
        // Negative radii are clamped to 0.
        this.radius = Math.max(0, radius);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public void draw(Canvas canvas) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // In the first pass the lines are rows: length width, pixels 1 apart, rows width apart. In
        // the second the lines are columns: length height, pixels width apart, columns 1 apart.
        // For a 3x2 bitmap, column 0 reads indices 0 and 3.
        pixels = pass(pass(pixels, width, height, 1, width), height, width, width, 1);
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC copies alpha as well, so a transparent blurred pixel clears what was already drawn
        // there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawBitmap(blurred, 0, 0, paint);
    }

    /**
     * Averages each pixel with its neighbours within the radius along one direction: lines of
     * {@code length} pixels {@code step} apart, {@code lines} lines {@code lineStep} apart.
     */
    private int[] pass(int[] in, int length, int lines, int step, int lineStep) {
        int[] out = new int[in.length];
        // The radius is capped at length - 1 because a wider window adds nothing. Windows near the
        // edges are cut to the image, and n counts only the pixels inside; with length 5 and
        // radius 2, i = 0 averages pixels 0 to 2 with n = 3.
        int r = Math.min(radius, length - 1);
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                long a = 0, red = 0, green = 0, blue = 0;
                int from = Math.max(0, i - r), to = Math.min(length - 1, i + r);
                for (int j = from; j <= to; j++) {
                    int c = in[line * lineStep + j * step];
                    // >>> keeps alpha unsigned; a signed shift of an opaque colour would give -1.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                }
                int n = to - from + 1;
                // Integer division truncates each channel average, and each result is shifted back
                // into its own byte.
                out[line * lineStep + i * step] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (green / n) << 8 | (int) (blue / n);
            }
        }
        return out;
    }
}
