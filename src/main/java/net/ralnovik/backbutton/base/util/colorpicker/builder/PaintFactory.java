/*
 * Makes anti-aliased paints through a small fluent builder, plus the repeating checkerboard shader
 * shown behind transparent colours.
 */
package net.ralnovik.backbutton.base.util.colorpicker.builder;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class PaintFactory {
    public static PaintBuilder newPaint() {
        return new PaintBuilder();
    }

    /**
     * Grey and white squares of the given size, repeated, to show through transparent colours.
     */
    public static Shader checkerShader(int size) {
        // Sizes below 1 become 1, so the bitmap is never empty.
        size = Math.max(1, size);
        // A size of 4 gives an 8 × 8 tile: grey squares at the top-left and bottom-right, white in
        // the other two.
        Bitmap bitmap = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint grey = newPaint().color(Color.LTGRAY).build();
        canvas.drawRect(0, 0, size, size, grey);
        canvas.drawRect(size, size, size * 2, size * 2, grey);
        // REPEAT on both axes tiles the two-by-two pattern over any shape it fills.
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public static class PaintBuilder {
        /**
         * Each builder owns one anti-aliased paint, and the setters change it in place.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public PaintBuilder color(int color) {
            paint.setColor(color);
            return this;
        }

        public PaintBuilder xfermode(PorterDuff.Mode mode) {
            paint.setXfermode(new PorterDuffXfermode(mode));
            return this;
        }

        public Paint build() {
            // Returns the same paint object, not a copy, so a later setter on this builder would
            // change paints already handed out.
            return paint;
        }
    }
}
