/*
 * Robolectric tests of `SpriteActivity`'s settings screen, plus the colour arithmetic in
 * `ColorUtils`. The screen parts tested are the long-click and vibrate switches, the long-click
 * action popup, the three colour swatches with their picker dialog and the load-default dialog.
 * Each test writes `SettingsPrefs` values, builds the activity, drives its views and checks the
 * stored value and the shown text or drawable. For colours it also checks the `FloatingButtonView`
 * fields, read by reflection. The helpers find views by type inside dialog windows, send tap pairs
 * and idle the main looper so posted dialog work runs.
 */
package net.ralnovik.backbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import colorpicker.widget.AlphaSlider;
import colorpicker.widget.HueSlider;
import net.ralnovik.backbutton.app.SettingsPrefs;
import net.ralnovik.backbutton.app.SpriteActivity;
import net.ralnovik.backbutton.base.util.colorpicker.ColorPicker;
import net.ralnovik.backbutton.base.util.colorpicker.ColorUtils;
import net.ralnovik.backbutton.widget.FloatingButtonView;

@RunWith(RobolectricTestRunner.class)
public class LauncherSettingsTest {
    private SharedPreferences settings;
    private FloatingButtonView button;

    @Before
    public void setUp() {
        settings = SettingsPrefs.getSettings(RuntimeEnvironment.getApplication());
        // The sprite view from `TestHost` whose `foregroundColor`, `backgroundColor` and
        // `touchedColor` fields the colour test reads after each pick.
        button = TestHost.newSprite(RuntimeEnvironment.getApplication()).getSpriteView();
    }

    private SpriteActivity open() {
        // `setup` takes the activity through create, start and resume, so views and listeners are
        // ready when the method returns.
        return Robolectric.buildActivity(SpriteActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, pre-order search that returns the root itself if it matches, the first matching
     * descendant otherwise, or null when none is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The `instanceof` test in the loop condition makes leaf views run zero iterations instead
        // of failing the cast.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A down and an up at the same point with zero times make a tap that views handling
     * `onTouchEvent` treat as a touch at (x, y).
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the colour dialog of a swatch and touches a dot of the picker's third ring. */
    private AlertDialog pickWith(SpriteActivity activity, int swatch) {
        activity.findViewById(swatch).performClick();
        idle();
        // The dialog shown last is the one this swatch click opened, since the looper was just
        // idled.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPicker picker = find(dialog.getWindow().getDecorView(), ColorPicker.class);
        // The touch point is the horizontal centre, raised from the vertical centre by width × 3 /
        // 23; for a 230 px wide picker that is 30 px above centre.
        touch(picker, picker.getWidth() / 2f, picker.getHeight() / 2f - picker.getWidth() * 3 / 23f);
        return dialog;
    }

    @Test
    public void longClickAndVibrateSwitchesShowAndStoreTheirValues() {
        // Long click is stored as disabled with action 1 before the screen opens, so the initial
        // state must come from preferences: the row is hidden and the action reads "recents".
        settings.edit().putBoolean("long_click_enable", false).putInt("default_long_click", 1).commit();
        SpriteActivity activity = open();
        Switch longClick = activity.findViewById(R.id.switch_long_click);
        View actionRow = activity.findViewById(R.id.long_click_root);
        assertFalse(longClick.isChecked());
        assertEquals(View.GONE, actionRow.getVisibility());
        assertEquals(activity.getString(R.string.recents), ((TextView) activity.findViewById(R.id.long_click_sub_view)).getText());

        // `setChecked` fires the change listener at once, so the stored value and the row
        // visibility can be checked without idling.
        longClick.setChecked(true);
        assertTrue(settings.getBoolean("long_click_enable", false));
        assertEquals(View.VISIBLE, actionRow.getVisibility());
        longClick.setChecked(false);
        assertEquals(View.GONE, actionRow.getVisibility());
        ((Switch) activity.findViewById(R.id.switch_vibrate)).setChecked(false);
        assertFalse(settings.getBoolean("vibrate_when_click", true));
    }

    @Test
    public void actionMenuStoresAndShowsTheChosenAction() {
        SpriteActivity activity = open();
        TextView action = activity.findViewById(R.id.long_click_sub_view);
        // Each triple is a menu item id, the int expected in "default_long_click" and the string
        // expected on screen; the boost item stores 3 and shows the settings label.
        int[][] choices = {{R.id.item_home, 0, R.string.home}, {R.id.item_recents, 1, R.string.recents},
                {R.id.item_boost, 3, R.string.settings}};
        for (int[] choice : choices) {
            // The popup is reopened on every pass so that `getLatestPopupMenu` returns a menu
            // belonging to the current click.
            activity.findViewById(R.id.long_click_root).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(choice[0], 0);
            assertEquals(choice[1], settings.getInt("default_long_click", -1));
            assertEquals(activity.getString(choice[2]), action.getText());
        }
    }

    @Test
    public void pickedColoursAreStoredShownAndDrawnAndCancelStoresNothing() {
        SpriteActivity activity = open();
        // Each row is the swatch view id, its preference key and the `FloatingButtonView` field
        // expected to receive the colour.
        Object[][] swatches = {{R.id.foreground_color_view, "foreground_color", "foregroundColor"},
                {R.id.color_view_background, "background_color", "backgroundColor"},
                {R.id.color_view_touch, "touched_color", "touchedColor"}};
        for (Object[] swatch : swatches) {
            AlertDialog dialog = pickWith(activity, (Integer) swatch[0]);
            // Read before confirming, so the expected value is whatever the dialog held when OK
            // was pressed.
            int picked = find(dialog.getWindow().getDecorView(), ColorPicker.class).getSelectedColor();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(picked, settings.getInt((String) swatch[1], 0));
            assertEquals(picked, ((ColorDrawable) ((ImageView) activity.findViewById((Integer) swatch[0])).getDrawable()).getColor());
            // The sprite view built in `setUp` is separate from the activity, yet its field must
            // hold the picked colour too.
            assertEquals(picked, (int) ReflectionHelpers.getField(button, (String) swatch[2]));
        }
        // Blue is written directly and the dialog is then cancelled; the value still being blue
        // shows the negative button stores nothing.
        settings.edit().putInt("background_color", Color.BLUE).commit();
        AlertDialog dialog = pickWith(activity, R.id.color_view_background);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Color.BLUE, settings.getInt("background_color", 0));
    }

    @Test
    public void loadDefaultResetsForegroundAndBackgroundOnly() {
        settings.edit().putInt("foreground_color", Color.RED).putInt("background_color", Color.GREEN)
                .putInt("touched_color", Color.BLUE).commit();
        SpriteActivity activity = open();
        activity.findViewById(R.id.btn_load_default).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // -1 is 0xFFFFFFFF, opaque white, and 0x30000000 is black at alpha 0x30; the touched
        // colour keeps its blue because load-default leaves it alone.
        assertEquals(-1, settings.getInt("foreground_color", 0));
        assertEquals(0x30000000, settings.getInt("background_color", 0));
        assertEquals(Color.BLUE, settings.getInt("touched_color", 0));
        ImageView background = activity.findViewById(R.id.color_view_background);
        assertEquals(0x30000000, ((ColorDrawable) background.getDrawable()).getColor());
    }

    @Test
    public void slidersSetThePickersLightnessAndAlpha() {
        SpriteActivity activity = open();
        AlertDialog dialog = pickWith(activity, R.id.foreground_color_view);
        View root = dialog.getWindow().getDecorView();
        ColorPicker picker = find(root, ColorPicker.class);
        HueSlider lightness = find(root, HueSlider.class);
        AlphaSlider alpha = find(root, AlphaSlider.class);
        int before = picker.getSelectedColor();

        // A tap at the middle of the lightness slider is expected to set HSL lightness 0.5 within
        // 0.01.
        touch(lightness, lightness.getWidth() / 2f, lightness.getHeight() / 2f);
        assertEquals(0.5f, ColorUtils.lightnessOf(picker.getSelectedColor()), 0.01f);
        // The middle of the alpha slider is expected to give alpha 128, and the slider's own
        // `color` field must match the picker's selection.
        touch(alpha, alpha.getWidth() / 2f, alpha.getHeight() / 2f);
        assertEquals(128, Color.alpha(picker.getSelectedColor()));
        assertEquals(picker.getSelectedColor(), alpha.color);
        float[] hsvBefore = new float[3];
        float[] hsvAfter = new float[3];
        Color.colorToHSV(before, hsvBefore);
        Color.colorToHSV(picker.getSelectedColor(), hsvAfter);
        // Hue must stay within 3 degrees while the colour itself changes, so the sliders alter
        // lightness and alpha but not hue.
        assertEquals(hsvBefore[0], hsvAfter[0], 3f);
        assertNotEquals(before, picker.getSelectedColor());
    }

    @Test
    public void colorUtilsLightnessAndAlphaRoundTrip() {
        // The alpha byte is 0x80 = 128, so `getAlphaPercent` should be 128 / 255 ≈ 0.502 and must
        // survive the lightness change.
        int color = 0x80ff8000;
        int darker = ColorUtils.colorAtLightness(color, 0.5f);
        assertEquals(0.5f, ColorUtils.lightnessOf(darker), 0.01f);
        assertEquals(0x80, Color.alpha(darker));
        assertEquals(0x80 / 255f, ColorUtils.getAlphaPercent(darker), 0.001f);
        assertEquals(1f, ColorUtils.lightnessOf(ColorUtils.colorAtLightness(darker, 1f)), 0.001f);
    }
}
