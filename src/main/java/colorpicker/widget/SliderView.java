package colorpicker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with a round handle. Dragging sets value from 0 at the left end of the bar to 1
 * at the right end. Subclasses draw the bar into bitmap and the handle over it, and hear each value
 * the user sets.
 */
public abstract class SliderView extends View {
  protected Bitmap bitmap;
  private Canvas barCanvas;
  protected float value = 1;
  protected int barHeight;
  protected float handleRadius;
  private int barOffsetX;

  public SliderView(Context context) {
    super(context);
    // The handles' CLEAR ring then erases only this view's own layer.
    setLayerType(LAYER_TYPE_SOFTWARE, null);
  }

  protected abstract void drawBar(Canvas canvas);

  protected abstract void drawHandle(Canvas canvas, float centerX, float centerY);

  protected abstract void onValueChanged(float v);

  /**
   * Makes the bar's bitmap for the current size; the handle's radius is left free at both ends.
   */
  protected void prepareBar() {
    bitmap = Bitmap.createBitmap(Math.max(2, getWidth() - 2 * barOffsetX), barHeight, Bitmap.Config.ARGB_8888);
    barCanvas = new Canvas(bitmap);
  }

  protected void redrawBar() {
    bitmap.eraseColor(Color.TRANSPARENT);
    drawBar(barCanvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    barHeight = Math.max(1, h / 3);
    handleRadius = h * 0.4f;
    barOffsetX = (int) (h / 2f);
    prepareBar();
    redrawBar();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (bitmap == null) {
      return;
    }
    canvas.drawBitmap(bitmap, barOffsetX, (getHeight() - barHeight) / 2f, null);
    drawHandle(canvas, barOffsetX + value * bitmap.getWidth(), getHeight() / 2f);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (bitmap == null) {
      return false;
    }
    value = Math.max(0f, Math.min(1f, (event.getX() - barOffsetX) / bitmap.getWidth()));
    onValueChanged(value);
    invalidate();
    return true;
  }
}
