/*
 * The picker keeps one colour as hue, saturation, lightness and alpha, all settable apart from
 * each other. Touches pick hue and saturation from the dot grid, while the sliders outside set
 * lightness and alpha. Every change except setInitialColor redraws and hands the full ARGB colour
 * to the listener. Drawing and touch handling share ringStep, so a dot is picked from where it is
 * drawn.
 */
package net.ralnovik.backbutton.base.util.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.ralnovik.backbutton.base.util.colorpicker.builder.PaintFactory;

/**
 * A flower of colour dots: ring i of density rings holds 6 * i dots, saturation grows from the
 * white centre to the outer ring, and a dot's angle is its hue. Every dot is drawn at the current
 * lightness and alpha; a touch selects the nearest dot.
 */
public class ColorPicker extends View {
    public enum PickerStyle {
        /**
         * The only style; nothing in the picker reads it.
         */
        FLOWER
    }

    /**
     * Number of rings counting the single centre dot; at least 2, because saturation divides by
     * density - 1.
     */
    private int density = 10;
    /**
     * Degrees in [0, 360); after a touch always the angle of one of the ring's dots.
     */
    private float hue;
    private float saturation;
    /**
     * HSV value from 0 to 1; starts at 1 so the centre dot is white.
     */
    private float lightness = 1f;
    /**
     * From 0 to 1, turned into 0 to 255 only when a colour is made.
     */
    private float alpha = 1f;
    private OnColorChangedListener listener;
    /**
     * One paint, recoloured for each dot in turn.
     */
    private final Paint dotPaint = PaintFactory.newPaint().build();
    private final Paint selectionPaint = PaintFactory.newPaint().color(Color.DKGRAY).build();

    public ColorPicker(Context context) {
        super(context);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDensity(int density) {
        // Values below 2 become 2, so with density 1 or 0 the grid still has a centre and one ring
        // and no division by zero.
        this.density = Math.max(2, density);
        invalidate();
    }

    /**
     * Takes the colour as is, without snapping to the dots and without calling the listener.
     */
    public void setInitialColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        lightness = hsv[2];
        alpha = ColorUtils.getAlphaPercent(color);
        invalidate();
    }

    public int getSelectedColor() {
        // Alpha 0.5 gives round(127.5) = 128.
        return Color.HSVToColor(Math.round(alpha * 255), new float[]{hue, saturation, lightness});
    }

    public void setLightness(float lightness) {
        this.lightness = lightness;
        colorChanged();
    }

    public void setAlphaValue(float alpha) {
        this.alpha = alpha;
        colorChanged();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private void colorChanged() {
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getSelectedColor());
        }
    }

    private float ringStep() {
        // The outer ring sits at (density - 1) * step, half a step inside the edge. At 250 px and
        // density 10 the step is 125 / 9.5 ≈ 13.16, the outer ring is at 118.4, and the selection
        // ring's radius of 0.5 step reaches 125, exactly the edge.
        return Math.min(getWidth(), getHeight()) / 2f / (density - 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the picker falls back to 250 dp; the height spec is ignored, so the
        // view is always square.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = (int) (250 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = ringStep();
        float[] hsv = {0, 0, lightness};
        int alphaValue = Math.round(alpha * 255);
        for (int ring = 0; ring < density; ring++) {
            // Ring 0 is one centre dot; ring 3 holds 18 dots, 20 degrees apart.
            int dots = Math.max(1, ring * 6);
            // Saturation climbs evenly from 0 in the centre to 1 on the outer ring; at density 10,
            // ring 3 has 3 / 9 ≈ 0.33.
            hsv[1] = ring / (float) (density - 1);
            for (int i = 0; i < dots; i++) {
                hsv[0] = i * 360f / dots;
                dotPaint.setColor(Color.HSVToColor(alphaValue, hsv));
                drawAt(canvas, ring * step, hsv[0], step * 0.4f, dotPaint);
            }
        }
        // The ring is rounded from the saturation, so a colour from setInitialColor that lies
        // between rings is marked on the nearest one, while its hue is marked at its exact angle.
        drawAt(canvas, Math.round(saturation * (density - 1)) * step, hue, step * 0.5f, selectionPaint);
    }

    private void drawAt(Canvas canvas, float distance, float angle, float radius, Paint paint) {
        double radians = Math.toRadians(angle);
        // The sine is subtracted because screen y grows downwards, so angles turn
        // counter-clockwise from the right, as in the touch math.
        canvas.drawCircle(getWidth() / 2f + (float) (distance * Math.cos(radians)),
                getHeight() / 2f - (float) (distance * Math.sin(radians)), radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        // Flipped to match drawAt, so a touch above the centre has a positive dy.
        float dy = getHeight() / 2f - event.getY();
        // Touches outside the outer ring pick the outer ring. At step 13.16, a touch 42.4 px away
        // gives 3.22, which rounds to ring 3.
        int ring = Math.min(density - 1, Math.round((float) Math.hypot(dx, dy) / ringStep()));
        int dots = Math.max(1, ring * 6);
        // atan2 gives -180 to 180; adding 360 and taking the remainder maps it into [0, 360).
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        // Snaps to the nearest dot: on ring 3, 45° gives 45 * 18 / 360 = 2.25, which is dot 2 at
        // 40°. At 355° the result is 17.75, which rounds to 18, and % 18 wraps it to dot 0 at 0°.
        hue = (Math.round(angle * dots / 360) % dots) * 360f / dots;
        // On ring 0 the saturation is 0 whatever hue was picked.
        saturation = ring / (float) (density - 1);
        colorChanged();
        return true;
    }
}
