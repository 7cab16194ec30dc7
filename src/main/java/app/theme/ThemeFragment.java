/*
 * Lets the user pick the floating button's foreground, background and touch colors, stored as ints
 * in the SettingsPrefs preferences under "foreground_color", "background_color" and
 * "touched_color". bindViews paints one swatch per stored color and routes their taps, and the
 * load-default button, through onClick to a picker or the confirm dialog. Each picker writes its
 * color only on OK, then refreshes the shared FloatingSprite view and repaints its swatch.
 * Resetting goes through LoadDefaultDialog, which calls back into this fragment as its target
 * fragment.
 */
package app.theme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import net.ralnovik.backbutton.R;
import net.ralnovik.backbutton.app.SettingsPrefs;
import app.sprite.FloatingSprite;
import net.ralnovik.backbutton.base.fragment.FragmentBase;
import net.ralnovik.backbutton.base.fragment.LifecycleFragment;
import net.ralnovik.backbutton.base.util.colorpicker.ColorPicker;
import net.ralnovik.backbutton.base.util.colorpicker.OnColorChangedListener;
import net.ralnovik.backbutton.base.util.colorpicker.builder.ColorPickerBuilder;
import net.ralnovik.backbutton.base.util.colorpicker.builder.OnColorSelectedListener;

public class ThemeFragment extends LifecycleFragment implements View.OnClickListener {
    private ImageView foregroundColorView;
    private ImageView backgroundColorView;
    private ImageView touchColorView;

    /**
     * Starts false and is only read in onResume; while false the ad layout keeps the visibility
     * its layout gives it.
     */
    private boolean adHidden = false;
    private View adLayout;

    /**
     * Writes the same defaults bindViews uses, then rebinds the current view to repaint the
     * swatches. touched_color is not written, so it keeps its value. getView() must be non-null
     * here, so this has to run while the fragment's view exists.
     */
    private void resetColors() {
        SettingsPrefs.getSettings(getContext())
                .edit()
                .putInt("foreground_color", -1)
                .putInt("background_color", 0x30000000)
                .apply();
        bindViews(getView());
        FloatingSprite.getInstance(getContext()).getSpriteView().refresh();
    }

    private void showLoadDefaultDialog() {
        LoadDefaultDialog dialog = new LoadDefaultDialog();
        // The dialog finds this fragment through getTargetFragment, which the fragment manager
        // keeps across recreation; the request code 0 is not read.
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), LoadDefaultDialog.class.getName());
    }

    /**
     * Seeds the picker with the stored color, using the same default as bindViews so an unset key
     * shows the same color in both places. The three pickers differ only in key, default, title
     * and swatch, so a change to one usually belongs in all three.
     */
    private void pickBackgroundColor() {
        int backgroundColor = SettingsPrefs.getSettings(getContext()).getInt("background_color", 0x30000000);
        ColorPickerBuilder builder = ColorPickerBuilder.with(getContext());
        builder.setTitle(getString(R.string.background_color));
        builder.setInitialColor(backgroundColor);
        builder.setPickerStyle(ColorPicker.PickerStyle.FLOWER);
        builder.setDensity(12);
        // The live-change callback is empty, so moving the selector stores nothing until OK.
        builder.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new OnColorSelectedListener() {
            @Override
            public void onColorSelected(DialogInterface dialog, int color, Integer[] allColors) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background; the sprite view is refreshed and the swatch repainted afterwards.
                SettingsPrefs.getSettings(getContext()).edit().putInt("background_color", color).apply();
                FloatingSprite.getInstance(getContext()).getSpriteView().refresh();
                backgroundColorView.setImageDrawable(new ColorDrawable(color));
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel stores nothing; it only refreshes the sprite view.
                FloatingSprite.getInstance(getContext()).getSpriteView().refresh();
            }
        });
        Dialog d = builder.build();
        d.show();
    }

    private void pickForegroundColor() {
        // -1 is 0xFFFFFFFF as an ARGB int; this default must match the one in bindViews and
        // resetColors.
        int foregroundColor = SettingsPrefs.getSettings(getContext()).getInt("foreground_color", -1);
        ColorPickerBuilder builder = ColorPickerBuilder.with(getContext());
        builder.setTitle(getString(R.string.foreground_color));
        builder.setInitialColor(foregroundColor);
        builder.setPickerStyle(ColorPicker.PickerStyle.FLOWER);
        builder.setDensity(12);
        builder.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new OnColorSelectedListener() {
            @Override
            public void onColorSelected(DialogInterface dialog, int color, Integer[] allColors) {
                SettingsPrefs.getSettings(getContext()).edit().putInt("foreground_color", color).apply();
                FloatingSprite.getInstance(getContext()).getSpriteView().refresh();
                foregroundColorView.setImageDrawable(new ColorDrawable(color));
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                FloatingSprite.getInstance(getContext()).getSpriteView().refresh();
            }
        });
        Dialog d = builder.build();
        d.show();
    }

    private void pickTouchColor() {
        // Same flow as the other two pickers, for touched_color; 0xA0000000 matches the default in
        // bindViews.
        int touchColor = SettingsPrefs.getSettings(getContext()).getInt("touched_color", 0xA0000000);
        ColorPickerBuilder builder = ColorPickerBuilder.with(getContext());
        builder.setTitle(getString(R.string.touch_color));
        builder.setInitialColor(touchColor);
        builder.setPickerStyle(ColorPicker.PickerStyle.FLOWER);
        builder.setDensity(12);
        builder.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new OnColorSelectedListener() {
            @Override
            public void onColorSelected(DialogInterface dialog, int color, Integer[] allColors) {
                SettingsPrefs.getSettings(getContext()).edit().putInt("touched_color", color).apply();
                FloatingSprite.getInstance(getContext()).getSpriteView().refresh();
                touchColorView.setImageDrawable(new ColorDrawable(color));
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                FloatingSprite.getInstance(getContext()).getSpriteView().refresh();
            }
        });
        Dialog d = builder.build();
        d.show();
    }

    /**
     * Called from onCreateView with the new root and from resetColors with getView(). Each call
     * looks the views up again, repaints each swatch from preferences and registers this fragment
     * as their click listener, so a repeat call just replaces the listeners.
     */
    private void bindViews(View root) {
        SharedPreferences settings = SettingsPrefs.getSettings(getContext());
        // These defaults are what an unset key shows; they repeat the ones in the pickers.
        int foregroundColor = settings.getInt("foreground_color", -1);
        int backgroundColor = settings.getInt("background_color", 0x30000000);
        int touchColor = settings.getInt("touched_color", 0xA0000000);

        foregroundColorView = (ImageView) root.findViewById(R.id.foreground_color_view);
        foregroundColorView.setImageDrawable(new ColorDrawable(foregroundColor));
        foregroundColorView.setOnClickListener(this);

        backgroundColorView = (ImageView) root.findViewById(R.id.color_view_background);
        backgroundColorView.setImageDrawable(new ColorDrawable(backgroundColor));
        backgroundColorView.setOnClickListener(this);

        touchColorView = (ImageView) root.findViewById(R.id.color_view_touch);
        touchColorView.setImageDrawable(new ColorDrawable(touchColor));
        touchColorView.setOnClickListener(this);

        View button = root.findViewById(R.id.btn_load_default);
        button.setOnClickListener(this);

        // Kept in a field so onResume can hide the ad block.
        adLayout = root.findViewById(R.id.ad_layout_root);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) root.findViewById(R.id.native_ad_view);
        View adWarning = root.findViewById(R.id.invalid_click_blocker);
        ViewGroup fancyAdLayout = (ViewGroup) root.findViewById(R.id.fancy_ad_layout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_theme, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onClick(View v) {
        // The swatches and the load-default button share this handler; any other id falls through
        // and does nothing.
        switch (v.getId()) {
            case R.id.foreground_color_view:
                pickForegroundColor();
                break;
            case R.id.color_view_background:
                pickBackgroundColor();
                break;
            case R.id.color_view_touch:
                pickTouchColor();
                break;
            case R.id.btn_load_default:
                showLoadDefaultDialog();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("theme", "onResume");
        // The null check covers the case where bindViews has not yet set adLayout.
        if (adHidden && adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Static so it can be created without an outer instance. The OK handler casts getTargetFragment() to
     * ThemeFragment, and the cast throws if it is anything else.
     */
    public static class LoadDefaultDialog extends FragmentBase {
        /**
         * Cancel passes a null listener, which just dismisses the dialog. OK calls resetColors on
         * the target set in showLoadDefaultDialog; if no target was set, getTargetFragment returns
         * null and the call fails.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getContext())
                    .setMessage(R.string.load_default_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((ThemeFragment)getTargetFragment()).resetColors();
                        }
                    })
                    .create();
        }
    }
}
