/*
 * Gets the picker's full ARGB colour after a touch, or after a lightness or alpha change.
 */
package net.ralnovik.backbutton.base.util.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
