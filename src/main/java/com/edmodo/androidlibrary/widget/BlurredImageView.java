/*
 * Shows every bitmap or drawable it is given in a blurred form, and darkens images set as bitmaps
 * with a translucent black color filter. Both setters turn their input into a bitmap, run it
 * through applyBlur, and pass a new BitmapDrawable to the superclass. applyBlur copies the bitmap,
 * then does a horizontal stack-blur pass into per-channel arrays and a vertical pass that writes
 * the result back into the copy's pixel buffer.
 */
package com.edmodo.androidlibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.edmodo.androidlibrary.util.ImageUtil;

public class BlurredImageView extends AppCompatImageView {

    /**
     * A radius of 12 gives a 25-slot kernel and a divisor of 13 * 13 = 169.
     */
    private static final int BLUR_RADIUS = 12;
    /**
     * Combined by setTint into Color.argb(130, 0, 0, 0), a partly transparent black.
     */
    private static final int TINT_ALPHA = 130;
    private static final int TINT_RED = 0;
    private static final int TINT_GREEN = 0;
    private static final int TINT_BLUE = 0;

    public BlurredImageView(Context context) {
        this(context, null);
    }

    public BlurredImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any color filter already on the view with this single color.
     */
    public void setTint(int alpha, int red, int green, int blue) {
        this.setColorFilter(Color.argb(alpha, red, green, blue));
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap) {

        // Calls super.setImageDrawable directly, so the overridden setImageDrawable does not blur
        // the already blurred bitmap a second time.
        bitmap = applyBlur(bitmap);
        super.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        
        // The tint is applied only on this path; setImageDrawable leaves the current color filter
        // as it is.
        setTint(TINT_ALPHA, TINT_RED, TINT_GREEN, TINT_BLUE);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        // A null drawable clears the image and is not blurred.
        if (drawable == null) {
            super.setImageDrawable(null);
            return;
        }
        Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
        bitmap = applyBlur(bitmap);
        
        super.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    /** Stack blur with BLUR_RADIUS; the alpha channel is kept. */
    private Bitmap applyBlur(Bitmap bitmap) {

        if (bitmap == null) {
            return null;
        }
        // Each kernel slot holds one pixel's red, green and blue, used as a circular buffer.
        final short BLUR_KERNEL_SIZE = (BLUR_RADIUS * 2) + 1;

        // CAVEAT: Must make a copy of the Bitmap to enable setPixels() later,
        // because the Bitmap may be immutable, e.g. bitmap to/from drawable.
        final Bitmap blurredBitmap = bitmap.copy(bitmap.getConfig(), true);
        final int w = blurredBitmap.getWidth();
        final int h = blurredBitmap.getHeight();
        final int[] currentPixels = new int[w * h];

        blurredBitmap.getPixels(currentPixels, 0, w, 0, 0, w, h);

        final int wm = w - 1;
        final int hm = h - 1;
        final int wh = w * h;
        // Sum of the triangular weights 1..13..1: 13 + 2 * 78 = 169. The largest weighted sum is
        // 255 * 169, so every sum indexes dv, and dv turns the division into a table lookup.
        final int div = (BLUR_RADIUS + 1) * (BLUR_RADIUS + 1);
        // Hold the horizontally blurred channels that the vertical pass reads.
        final int[] r = new int[wh];
        final int[] g = new int[wh];
        final int[] b = new int[wh];
        // Caches the clamped index of the pixel that enters the window. It is filled during the
        // first row or column and reused for the rest.
        final int[] mIndices = new int[Math.max(w, h)];
        final int[] dv = new int[256 * div];

        for (int i = 0; i < 256 * div; i++) {
            dv[i] = i / div;
        }

        final int[][] stack = new int[BLUR_KERNEL_SIZE][3];
        int stackPosition;
        int stackOut;
        int x, y;
        int rSum, gSum, bSum, rInSum, gInSum, bInSum, rOutSum, gOutSum, bOutSum;
        int stackPointer;
        int p;

        int yw = 0;
        int yi = 0;

        // Horizontal pass, one row at a time; yi walks every pixel in row-major order.
        for (y = 0; y < h; y++) {

            rInSum = 0; gInSum = 0; bInSum = 0;
            rOutSum = 0; gOutSum = 0; bOutSum = 0;
            rSum = 0; gSum = 0; bSum = 0;

            // Primes the window: offsets below 0 repeat the left-edge pixel, and offsets past wm
            // repeat the right edge. The weight is 13 - |i|, so the centre gets 13 and the ends
            // get 1. Pixels at i <= 0 go into the out sums and the rest into the in sums.
            for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                p = currentPixels[yi + Math.min(wm, Math.max(i, 0))];
                stackPosition = i + BLUR_RADIUS;
                stack[stackPosition][0] = (p & 0x00FF0000) >> 16;
                stack[stackPosition][1] = (p & 0x0000FF00) >> 8;
                stack[stackPosition][2] = (p & 0x000000FF);

                final int rbs = BLUR_RADIUS + 1 - Math.abs(i);
                rSum += stack[stackPosition][0] * rbs;
                gSum += stack[stackPosition][1] * rbs;
                bSum += stack[stackPosition][2] * rbs;

                if (i > 0) {
                    rInSum += stack[stackPosition][0];
                    gInSum += stack[stackPosition][1];
                    bInSum += stack[stackPosition][2];
                } else {
                    rOutSum += stack[stackPosition][0];
                    gOutSum += stack[stackPosition][1];
                    bOutSum += stack[stackPosition][2];
                }
            }

            stackPointer = BLUR_RADIUS;
            for (x = 0; x < w; x++) {

                r[yi] = dv[rSum];
                g[yi] = dv[gSum];
                b[yi] = dv[bSum];

                // Slides the window one pixel: the outgoing half is removed from the sum, and the
                // oldest slot is dropped and refilled with the pixel 13 to the right, clamped to
                // wm.
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                int stackStartPosition = (stackPointer - BLUR_RADIUS + BLUR_KERNEL_SIZE) % BLUR_KERNEL_SIZE;
                rOutSum -= stack[stackStartPosition][0];
                gOutSum -= stack[stackStartPosition][1];
                bOutSum -= stack[stackStartPosition][2];

                if (y == 0) {
                    // Depends only on x, so it is computed once during the first row.
                    mIndices[x] = Math.min(x + BLUR_RADIUS + 1, wm);
                }

                p = currentPixels[yw + mIndices[x]];

                stack[stackStartPosition][0] = (p & 0x00FF0000) >> 16;
                stack[stackStartPosition][1] = (p & 0x0000FF00) >> 8;
                stack[stackStartPosition][2] = (p & 0x000000FF);

                rInSum += stack[stackStartPosition][0];
                gInSum += stack[stackStartPosition][1];
                bInSum += stack[stackStartPosition][2];

                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                // The pointer advances, and the pixel now at the centre moves from the in half to
                // the out half.
                stackPointer = (stackPointer + 1) % BLUR_KERNEL_SIZE;
                stackOut = stackPointer % BLUR_KERNEL_SIZE;

                rOutSum += stack[stackOut][0];
                gOutSum += stack[stackOut][1];
                bOutSum += stack[stackOut][2];

                rInSum -= stack[stackOut][0];
                gInSum -= stack[stackOut][1];
                bInSum -= stack[stackOut][2];

                yi++;
            }
            yw += w;
        }

        // Vertical pass over each column, reading the r, g and b arrays.
        for (x = 0; x < w; x++) {

            rInSum = 0; gInSum = 0; bInSum = 0;
            rOutSum = 0; gOutSum = 0; bOutSum = 0;
            rSum = 0; gSum = 0; bSum = 0;

            // Starts 12 rows above the top; Math.max clamps those offsets to row 0.
            int yp = -BLUR_RADIUS * w;
            for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                yi = Math.max(0,yp);

                stackPosition = i + BLUR_RADIUS;
                stack[stackPosition][0]= r[yi + x];
                stack[stackPosition][1] = g[yi + x];
                stack[stackPosition][2] = b[yi + x];

                final int rbs = BLUR_RADIUS + 1 - Math.abs(i);

                rSum += r[yi + x] * rbs;
                gSum += g[yi + x] * rbs;
                bSum += b[yi + x] * rbs;

                if (i > 0) {
                    rInSum += stack[stackPosition][0];
                    gInSum += stack[stackPosition][1];
                    bInSum += stack[stackPosition][2];
                } else {
                    rOutSum += stack[stackPosition][0];
                    gOutSum += stack[stackPosition][1];
                    bOutSum += stack[stackPosition][2];
                }

                // Stops yp at the last row. For h = 5, yp stays at row 4 once i reaches 4, so the
                // bottom row repeats.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackPointer = BLUR_RADIUS;
            for (y = 0; y < h; y++) {
                // Keeps the source pixel's alpha byte and replaces only the RGB bytes.
                currentPixels[yi] = 0xFF000000 & currentPixels[yi] | (dv[rSum] << 16) | (dv[gSum] << 8) | dv[bSum];

                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                int stackStartPosition = (stackPointer - BLUR_RADIUS + BLUR_KERNEL_SIZE) % BLUR_KERNEL_SIZE;

                rOutSum -= stack[stackStartPosition][0];
                gOutSum -= stack[stackStartPosition][1];
                bOutSum -= stack[stackStartPosition][2];

                if (x == 0) {
                    // Offset of row y + 13 clamped to hm, computed during the first column.
                    mIndices[y] = Math.min(y + BLUR_RADIUS + 1, hm) * w;
                }

                p = x + mIndices[y];

                stack[stackStartPosition][0] = r[p];
                stack[stackStartPosition][1] = g[p];
                stack[stackStartPosition][2] = b[p];

                rInSum += stack[stackStartPosition][0];
                gInSum += stack[stackStartPosition][1];
                bInSum += stack[stackStartPosition][2];

                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                stackPointer= (stackPointer+ 1) % BLUR_KERNEL_SIZE;
                stackStartPosition = stackPointer;

                rOutSum += stack[stackStartPosition][0];
                gOutSum += stack[stackStartPosition][1];
                bOutSum += stack[stackStartPosition][2];

                rInSum -= stack[stackStartPosition][0];
                gInSum -= stack[stackStartPosition][1];
                bInSum -= stack[stackStartPosition][2];

                yi += w;
            }
        }

        // Writes into the mutable copy, so the caller's bitmap is left unchanged.
        blurredBitmap.setPixels(currentPixels, 0, w, 0, 0, w, h);

        return blurredBitmap;
    }
}
