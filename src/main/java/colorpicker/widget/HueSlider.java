/*
 * Draws a slider over the HSV value (brightness) of one color. drawBar keeps the color's hue and
 * saturation and raises V from 0 at the left edge. drawHandle fills a circle with the color at the
 * current value inside a cleared ring. setColor and onValueChanged tie it to the ColorPicker the
 * same way the alpha slider does.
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
 * Slider for the lightness (HSV value) of a color.
 */
public class HueSlider extends SliderView {

  private ColorPicker colorPicker;

  private Paint hueBarPaint = PaintFactory.newPaint().build();
  private Paint thumbFillPaint = PaintFactory.newPaint().build();
  private Paint borderPaint;
  /**
   * Base color whose hue and saturation the bar keeps; set through setColor.
   */
  private int color;

  public HueSlider(Context context) {
    super(context);

    PaintFactory.PaintBuilder paintBuilder = PaintFactory.newPaint();
    paintBuilder.color(Color.WHITE);
    paintBuilder.xfermode(PorterDuff.Mode.CLEAR);

    borderPaint = paintBuilder.build();
  }

  /**
   * Draws the bar from dark to the full color by stepping the HSV value.
   */
  @Override
  protected void drawBar(Canvas canvas) {

    int width = canvas.getWidth();
    int height = canvas.getHeight();

    float[] hsvColor = new float[3];

    // Hue and saturation are read once; only index 2 changes per strip.
    Color.colorToHSV(this.color, hsvColor);

    int step = Math.max(2, width / 256);
    for (int i = 0; i <= width; i += step) {
      // V is x over the width: width 512 gives step 2, and i = 256 gives 256 / 511, about 0.50.
      hsvColor[2] = ((float) i / (width - 1));
      hueBarPaint.setColor(Color.HSVToColor(hsvColor));
      canvas.drawRect(i, 0, i + step, height, hueBarPaint);
    }

  }

  /**
   * Draws the round handle filled with the color at the current lightness.
   */
  @Override
  protected void drawHandle(Canvas canvas, float centerX, float centerY) {

    thumbFillPaint.setColor(ColorUtils.colorAtLightness(this.color, value));
    canvas.drawCircle(centerX, centerY, handleRadius, borderPaint);
    canvas.drawCircle(centerX, centerY, handleRadius * 0.75f, thumbFillPaint);
  }

  @Override
  protected void onValueChanged(float v) {
    if (colorPicker != null) {
      colorPicker.setLightness(v);
    }
  }

  public void setColor(int color){
    this.color = color;
    // The handle position comes from the new color's lightness, so it is not reset to an edge.
    this.value = ColorUtils.lightnessOf(this.color);
    // Before the bitmap exists, only the field and value change; drawing waits for the bar to be
    // prepared.
    if(bitmap != null){
      redrawBar();
      invalidate();
    }
  }

  public void setColorPicker(ColorPicker c){
    colorPicker = c;
  }

}
