/*
 * Draws a translucent white band, rotated 30 degrees, sweeping across the text in an endless loop
 * while the view is attached to a window. The animator drives progress from 0 to 3.6 over 7200 ms
 * per cycle, and onDraw places the band at progress times the width. The band is therefore on the
 * view only while progress is near 0 to 1 and off to the right for the rest, which leaves a pause
 * between sweeps.
 */
package net.ralnovik.backbutton.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

public class AnimatedTextView extends TextView {

    private final Paint paint = new Paint();
    private ValueAnimator animator;
    private float progress;

    public AnimatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cancels any animator left from an earlier attach so two loops never run at once.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        animator = ValueAnimator.ofFloat(0, 3.6f);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(2000 * 3 + 1200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                progress = value;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopped on detach so the endless animator no longer invalidates a view that is not
        // shown.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0x4fffffff);
        int shineWidth = 100;
        // Example: width 300 and progress 0.5 give x = 50, so before rotation the band spans 50 to
        // 150 pixels.
        float x = progress * getWidth() - shineWidth;
        float angle = 30f;
        canvas.save();
        canvas.rotate(angle);
        canvas.drawRect(x, -getWidth(), x + shineWidth, getWidth(), paint);
        canvas.restore();
    }
}
