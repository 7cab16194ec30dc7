/*
 * Runs the floating button through a Robolectric application at mdpi, with native graphics so that
 * pixels drawn by the view can be read back. Each test gets a sprite from TestHost and its button
 * view, with overlays allowed. The tests check where the window is added and how it is moved,
 * clicks with and without the accessibility service, the long-click order, colours and alpha
 * limits, and the position across rotation.
 */
package app.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.ralnovik.backbutton.R;
import net.ralnovik.backbutton.TestHost;
import net.ralnovik.backbutton.app.SettingsPrefs;
import net.ralnovik.backbutton.app.SpriteAccessibilityService;
import net.ralnovik.backbutton.app.SpriteActivity;
import net.ralnovik.backbutton.modules.rate.RateActivity;
import net.ralnovik.backbutton.widget.FloatingButtonView;

/** At mdpi the button is 50 px: its circle has radius 23 around (23, 23), the arrow's base is at x 33. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "mdpi")
public class FloatingSpriteTest {
    private Application app;
    private SharedPreferences settings;
    private FloatingSprite sprite;
    private FloatingButtonView view;

    /**
     * Overlays are allowed here so showSprite works unless a test turns them off again.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = SettingsPrefs.getSettings(app);
        ShadowSettings.setCanDrawOverlays(true);
        sprite = TestHost.newSprite(app);
        view = sprite.getSpriteView();
    }

    /**
     * Read fresh on each call, so after a rotation it gives the new size.
     */
    private DisplayMetrics screen() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    /**
     * Runs main-looper tasks that fall due within the given time; 0 runs only what is already due,
     * such as posted removals.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * 50 × 50 matches the button size at mdpi, so any point on the button can be read as ARGB.
     */
    private int pixel(int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private void touch(int action, float x, float y) {
        // Down and event times are 0, so long presses and taps are decided only by the test's idle
        // calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private AccessibilityService connectService() {
        // Another service is listed first, so the check has to split the list rather than match
        // the whole string.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example/.Other:" + new ComponentName(app, SpriteAccessibilityService.class).flattenToString());
        SpriteAccessibilityService service = Robolectric.setupService(SpriteAccessibilityService.class);
        // onServiceConnected is protected, so it is called through reflection; it hands the
        // service to the sprite and shows the button.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        return service;
    }

    /**
     * Without the permission showSprite adds nothing; a second call with it still leaves one
     * window. With no stored position the button sits at the right edge, halfway down.
     */
    @Test
    public void showAddsTheButtonAtTheStoredSideOnlyOnceAndHideRemovesIt() {
        ShadowSettings.setCanDrawOverlays(false);
        sprite.showSprite();
        assertNull(view.getParent());

        ShadowSettings.setCanDrawOverlays(true);
        sprite.showSprite();
        sprite.showSprite();
        assertNotNull(view.getParent());
        assertEquals(screen().widthPixels, params().x);
        assertEquals(screen().heightPixels / 2, params().y);

        sprite.hideSprite();
        // Removal is posted, so the parent is cleared only after the looper runs.
        idle(0);
        assertNull(view.getParent());
        // A positive stored value puts the button at the left edge at that y.
        settings.edit().putInt("default_position", 120).commit();
        sprite.showSprite();
        assertEquals(0, params().x);
        assertEquals(120, params().y);
    }

    /**
     * Only the back action runs, and the vibration lasts the 30 ms that AppUtils.vibrate uses.
     */
    @Test
    public void clickGoesBackAndVibratesOnceTheServiceIsOn() {
        AccessibilityService service = connectService();
        assertNotNull("the service shows the button", view.getParent());
        view.performClick();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * With no service connected a click neither performs an action nor vibrates; it explains by
     * toast and opens the settings.
     */
    @Test
    public void clickWithTheServiceOffOpensTheAccessibilitySettings() {
        sprite.showSprite();
        view.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.setup_accessibility_message), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /**
     * The first long click sends the user to RateActivity once and records that, so shouldShowRate
     * turns false.
     */
    @Test
    public void longClickOffersRatingOnceThenRunsTheChosenAction() {
        AccessibilityService service = connectService();
        assertTrue(view.performLongClick());
        assertEquals(RateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.getBoolean("long_click_rate", false));

        // With no stored long-click choice the next long click opens SpriteActivity; 0 then gives
        // home and 1 recents, and neither adds a back action.
        assertTrue(view.performLongClick());
        assertEquals(SpriteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settings.edit().putInt("default_long_click", 0).commit();
        view.performLongClick();
        settings.edit().putInt("default_long_click", 1).commit();
        view.performLongClick();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_RECENTS),
                shadowOf(service).getGlobalActionsPerformed());

        // When disabled, the long click is not consumed.
        settings.edit().putBoolean("long_click_enable", false).commit();
        assertFalse(view.performLongClick());
    }

    /**
     * The button starts at the right side; a down at (10, 10) then a move to (60, 200) puts it at
     * x 60 - 10 = 50 and y 200 - 10 - 25 = 165.
     */
    @Test
    public void dragFollowsTheFingerSnapsToTheNearerSideSavesTheSignedYAndDims() {
        sprite.showSprite();
        idle(0);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 60, 200);
        assertEquals(50, params().x);
        assertEquals(200 - 10 - 25, params().y);
        touch(MotionEvent.ACTION_UP, 60, 200);
        idle(400);
        // 50 is nearer the left edge, so after the 400 ms snap x is 0 and 165 is saved as is.
        assertEquals(0, params().x);
        assertEquals(165, settings.getInt("default_position", 0));

        int right = screen().widthPixels - 20;
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, right, 100);
        touch(MotionEvent.ACTION_UP, right, 100);
        idle(400);
        assertEquals(screen().widthPixels, params().x);
        // Dropped 20 px from the right edge it snaps right, and its y of 100 - 10 - 25 = 65 is
        // saved as -65, the sign marking the right side.
        assertEquals(-65, settings.getInt("default_position", 0));

        // (23, 5) lies inside the circle, above the arrow; its alpha reads 0x30 just after the
        // snap and 0x10 once three more seconds pass.
        assertEquals(0x30, pixel(23, 5) >>> 24);
        idle(3000);
        assertEquals(0x10, pixel(23, 5) >>> 24);
    }

    @Test
    public void refreshRedrawsWithTheStoredColoursAndAPressShowsTheTouchColour() {
        settings.edit().putInt("foreground_color", 0xffff0000).putInt("background_color", 0x8000ff00)
                .putInt("touched_color", 0x400000ff).commit();
        view.refresh();
        // The background shows exactly as stored inside the circle, and (33, 25) at the arrow's
        // base shows the foreground.
        assertEquals(0x8000ff00, pixel(23, 5));
        assertEquals(0xffff0000, pixel(33, 25));
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // While pressed, the same point reads the touched colour's blue with alpha 0x60, although
        // the stored alpha is 0x40.
        assertEquals(0x600000ff, pixel(23, 5));
    }

    /**
     * Background alpha 0x20 still dims to 0x10, the same floor as when it started from 0x30. A
     * press on 0xf0 reads 0xff, since the 0x20 gain seen before would pass 0xff.
     */
    @Test
    public void changeAlphaClampsToItsRange() {
        settings.edit().putInt("background_color", 0x20000000).putInt("touched_color", 0xf0000000).commit();
        view.refresh();
        sprite.showSprite();
        idle(3000);
        assertEquals(0x10, pixel(23, 5) >>> 24);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(0xff, pixel(23, 5) >>> 24);
    }

    @Test
    public void rotationKeepsTheSideAndScalesYToTheNewHeight() {
        int height = screen().heightPixels;
        // A negative value is the right side at a quarter of the height; integer division comes
        // first, so a height of 800 stores -200.
        settings.edit().putInt("default_position", -height / 4).commit();
        sprite.showSprite();
        RuntimeEnvironment.setQualifiers("+land");
        idle(600);
        DisplayMetrics rotated = screen();
        assertTrue(rotated.heightPixels != height);
        assertEquals(rotated.widthPixels, params().x);
        // The y keeps its share of the height: with 800 high before and 480 after, 200 / 800 =
        // 0.25 gives 120 on the new screen.
        assertEquals((int) (rotated.heightPixels * ((height / 4) * 1f / height)), params().y);
    }
}
