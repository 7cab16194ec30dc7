package net.ralnovik.backbutton.base.util.colorpicker;

import android.graphics.Color;

/**
 * Lightness here is the HSV value.
 */
public class ColorUtils {
    public static float getAlphaPercent(int color) {
        return Color.alpha(color) / 255f;
    }

    public static float lightnessOf(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }

    /**
     * The same hue, saturation and alpha at the given lightness.
     */
    public static int colorAtLightness(int color, float lightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = lightness;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
