/*
 * Draws a slider for the alpha of one color. prepareBar gives checkerPaint a checkerboard shader
 * built from half the bar height. drawBar paints that checkerboard, then strips of the current
 * color whose alpha rises from left to right. drawHandle draws a cleared ring and a fill at the
 * current alpha. setColor stores the color, derives value from its alpha and redraws only once the
 * bitmap exists, while user moves reach the ColorPicker through onValueChanged.
 */
package colorpicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import net.ralnovik.backbutton.base.util.colorpicker.ColorPicker;
import net.ralnovik.backbutton.base.util.colorpicker.ColorUtils;
import net.ralnovik.backbutton.base.util.colorpicker.builder.PaintFactory;

/**
 * Slider for the alpha of a color. It draws a checkerboard, an alpha gradient
 * over it, and a round handle.
 */
public class AlphaSlider extends SliderView {

  /**
   * Read by drawBar and drawHandle; change it through setColor so that value and the bar stay in
   * step with it.
   */
  public int color;

  private ColorPicker colorPicker;
  // Checkerboard that shows through transparent parts
  private Paint checkerPaint = PaintFactory.newPaint().build();
  // Gradient bar from transparent to opaque
  private Paint gradientPaint = PaintFactory.newPaint().build();
  private Paint indicatorPaint = PaintFactory.newPaint().build();
  private Paint borderPaint;

  public AlphaSlider(Context context) {
    super(context);

    PaintFactory.PaintBuilder paintBuilder = PaintFactory.newPaint();
    paintBuilder.color(Color.WHITE);
    paintBuilder.xfermode(PorterDuff.Mode.CLEAR);

    // CLEAR erases destination pixels, so the outer handle circle punches a hole in the bar and
    // leaves a ring around the smaller fill circle.
    borderPaint = paintBuilder.build();
  }

  @Override
  protected void prepareBar() {
    super.prepareBar();

    checkerPaint.setShader(PaintFactory.checkerShader(barHeight / 2));
  }

  @Override
  protected void drawBar(Canvas canvas) {

    int width = canvas.getWidth();

    float height = canvas.getHeight();
    // Checkerboard first, so the gradient's transparency is visible
    canvas.drawRect(0, 0, width, height, checkerPaint);

    // Each strip is at least 2 px wide: width 1024 gives 4, width 300 gives max(2, 1) = 2.
    int step = Math.max(2, width / 256);
    // Gradient bar with rising alpha
    for (int i = 0; i <= width; i += step) {
      // setColor also sets the color's own alpha, so setAlpha must come after it on every strip.
      gradientPaint.setColor(this.color);
      // Alpha grows linearly with x: at width 1024, i = 512 gives round(512 / 1023 * 255) = 128.
      gradientPaint.setAlpha(Math.round((float) i / (width - 1) * 255));
      canvas.drawRect(i, 0, i + step, height, gradientPaint);
    }
  }

  @Override
  protected void drawHandle(Canvas canvas, float centerX, float centerY) {

    indicatorPaint.setColor(this.color);
    // value is the alpha fraction: 0.5 gives round(127.5) = 128.
    indicatorPaint.setAlpha(Math.round(value * 255));
    canvas.drawCircle(centerX, centerY, handleRadius, borderPaint);
    // At value 1 the fill is opaque, so the checkerboard behind it would not show and is skipped.
    if (value < 1) {
      canvas.drawCircle(centerX, centerY, handleRadius * 0.75f, checkerPaint);
    }
    canvas.drawCircle(centerX, centerY, handleRadius * 0.75f, indicatorPaint);
  }

  @Override
  protected void onValueChanged(float v) {
    if (colorPicker != null) {
      colorPicker.setAlphaValue(v);
    }
  }

  public void setColor(int color){
    this.color = color;
    // Moves the handle to the new color's alpha without calling onValueChanged.
    this.value = ColorUtils.getAlphaPercent(this.color);
    // The bitmap is null until the bar has been prepared, and then only the field and value are
    // updated.
    if(bitmap != null){
      redrawBar();
      invalidate();
    }
  }

  public void setColorPicker(ColorPicker c) {
    colorPicker = c;
  }
}
