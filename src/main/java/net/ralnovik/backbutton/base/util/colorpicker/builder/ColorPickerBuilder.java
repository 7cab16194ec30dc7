/*
 * Builds the colour dialog from one picker and two sliders that are created together and wired
 * together in build. The setters before build only set up the picker or the dialog builder. build
 * lays out the views, points both sliders at the picker, and starts them from its current colour.
 * From then on each picker change updates both sliders before reaching the caller's listener. OK
 * reads the picker's colour when it is pressed.
 */
package net.ralnovik.backbutton.base.util.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import colorpicker.widget.AlphaSlider;
import colorpicker.widget.HueSlider;
import net.ralnovik.backbutton.base.util.colorpicker.ColorPicker;
import net.ralnovik.backbutton.base.util.colorpicker.OnColorChangedListener;

/**
 * Builds the colour dialog: the picker with the lightness and alpha sliders under it. OK hands the
 * selected colour to its listener.
 */
public class ColorPickerBuilder {
    private final AlertDialog.Builder builder;
    /**
     * One picker for the dialog's life; every setter and button reads this same instance.
     */
    private final ColorPicker colorPicker;
    private final HueSlider lightnessSlider;
    private final AlphaSlider alphaSlider;
    /**
     * Read at each change, so setting it before or after build works.
     */
    private OnColorChangedListener onColorChangedListener;

    private ColorPickerBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        // All three views use the builder's context.
        colorPicker = new ColorPicker(context);
        lightnessSlider = new HueSlider(context);
        alphaSlider = new AlphaSlider(context);
    }

    public static ColorPickerBuilder with(Context context) {
        return new ColorPickerBuilder(context);
    }

    public ColorPickerBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerBuilder setInitialColor(int color) {
        colorPicker.setInitialColor(color);
        return this;
    }

    /**
     * Returns without storing the style.
     */
    public ColorPickerBuilder setPickerStyle(ColorPicker.PickerStyle style) {
        // FLOWER is the one style that ColorPicker draws.
        return this;
    }

    public ColorPickerBuilder setDensity(int density) {
        colorPicker.setDensity(density);
        return this;
    }

    public ColorPickerBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        onColorChangedListener = listener;
        return this;
    }

    public ColorPickerBuilder setPositiveButton(String text, final OnColorSelectedListener listener) {
        // The colour is read on click, so it includes every change made while the dialog was open.
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int color = colorPicker.getSelectedColor();
                // allColors always has the one selected colour; a null listener throws here when
                // OK is pressed.
                listener.onColorSelected(dialog, color, new Integer[]{color});
            }
        });
        return this;
    }

    public ColorPickerBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * Meant for one call per builder: a second call would add the same views, which already have a
     * parent, to a new layout, and addView refuses that with an exception.
     */
    public AlertDialog build() {
        Context context = builder.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        // No bottom padding, leaving the gap above the buttons to the dialog.
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(colorPicker);
        layout.addView(lightnessSlider);
        layout.addView(alphaSlider);

        // Linked before the colours are set, so the sliders know their picker when they first
        // show.
        lightnessSlider.setColorPicker(colorPicker);
        alphaSlider.setColorPicker(colorPicker);
        // Called after setInitialColor so the sliders start from the stored colour;
        // setInitialColor alone does not notify the sliders.
        lightnessSlider.setColor(colorPicker.getSelectedColor());
        alphaSlider.setColor(colorPicker.getSelectedColor());
        // Replaces any listener already on the picker, so only this builder's chain gets the
        // changes.
        colorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Both sliders follow first; the caller's listener then sees the same colour.
                lightnessSlider.setColor(color);
                alphaSlider.setColor(color);
                if (onColorChangedListener != null) {
                    onColorChangedListener.onColorChanged(color);
                }
            }
        });
        builder.setView(layout);
        return builder.create();
    }
}
