package net.ralnovik.backbutton.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.ralnovik.backbutton.R;

/**
 * Draws a row of size dots, each 10dp across and 14dp apart, with the dot at index filled and the
 * rest drawn as outlines. It works like a page indicator: setSize changes the width and so
 * requests layout, while setIndex only redraws.
 */
public class DotView extends View {

    private Paint paint;
    private int size = 1;
    private int index;

    public DotView(Context context) {
        super(context);
        initPaint();
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.colorAccent));
        paint.setAntiAlias(true);
    }


    public void setSize(int size) {
        this.size = size;
        requestLayout();
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    int dpToPx(float dp) {
        // Converts dp to pixels rounded to the nearest pixel: at density 2.75, 10dp becomes
        // (int)(27.5 + 0.5) = 28.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f); }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (size == 0) {
            setMeasuredDimension(0, 0);
        } else {
            // Ignores the incoming measure specs. Three dots give 3*10dp + 2*4dp = 38dp, the dots
            // plus the gaps between them.
            int width =  size * dpToPx(10) + (size - 1) * dpToPx(4);
            int height = dpToPx(10);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int r = dpToPx(10) / 2;
        for (int i = 0; i < size; ++i) {
            int left = dpToPx(14) * i;
            // An index outside 0..size-1 matches no dot, so every dot is drawn as an outline.
            if (index == i) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(left + r, r, r, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dpToPx(1));
                // Shrinking the radius by half the 1dp stroke keeps the outline inside the same
                // 10dp circle as a filled dot.
                canvas.drawCircle(left + r, r, r - dpToPx(0.5f), paint);
            }
        }
    }
}
