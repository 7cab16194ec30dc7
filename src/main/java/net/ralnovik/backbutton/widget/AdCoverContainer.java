/*
 * Gives its first child the container's full width and a height of width divided by rate, and
 * places that child at the top-left corner. Any further children are neither measured nor laid
 * out.
 */
package net.ralnovik.backbutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AdCoverContainer extends ViewGroup {

    /**
     * Width-to-height ratio; a rate of 2 makes the height half the width.
     */
    private float rate = 2.0f;

    public AdCoverContainer(Context context) {
        super(context);
    }

    public AdCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View view = getChildAt(0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a width of 1080 px and rate 2 this gives 540. OR-ing in EXACTLY builds the same spec
        // as MeasureSpec.makeMeasureSpec(540, EXACTLY).
        int exactHeightMeasureSpec = (int) (MeasureSpec.getSize(widthMeasureSpec) / rate);
        exactHeightMeasureSpec = exactHeightMeasureSpec | MeasureSpec.EXACTLY; // convert to exactly measure spec
        super.onMeasure(widthMeasureSpec, exactHeightMeasureSpec);
        if (getChildCount() == 0) {
            return;
        }

        View view = getChildAt(0);
        // The child gets the parent's own width spec, so its width is not forced to exactly the
        // container width.
        view.measure(widthMeasureSpec, exactHeightMeasureSpec);
    }

    public void setRate(float rate) {
        this.rate = rate;
        // Clamps the ratio so the height is at most width / 1.6. A rate of 1.2 on a 1080 px width
        // becomes 1.6, giving 675 px rather than 900 px.
        if (this.rate < 1.6f) {
            this.rate = 1.6f;
        }
        requestLayout();
    }
}
