/*
 * ColorPickerBuilder calls it on OK with the dialog and the chosen colour, also given as a
 * one-element array.
 */
package net.ralnovik.backbutton.base.util.colorpicker.builder;

import android.content.DialogInterface;

public interface OnColorSelectedListener {
    void onColorSelected(DialogInterface dialog, int color, Integer[] allColors);
}
