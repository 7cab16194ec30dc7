/*
 * Keeps one floating button in a system overlay window and turns its taps into accessibility back,
 * home and recents actions. getInstance builds the single instance around the first context it is
 * given. showSprite adds the view at a saved edge position and starts a half-second poll that
 * follows screen size changes; hideSprite removes both. Taps and long presses read the "settings"
 * preferences each time. A global action runs only once the accessibility service is enabled and
 * has been handed over through setAccessibilityService.
 */
package app.sprite;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import net.ralnovik.backbutton.R;
import net.ralnovik.backbutton.app.SettingsPrefs;
import net.ralnovik.backbutton.app.SpriteActivity;
import net.ralnovik.backbutton.base.util.AppUtils;
import net.ralnovik.backbutton.modules.rate.RateActivity;
import net.ralnovik.backbutton.widget.FloatingButtonView;

public class FloatingSprite implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Created lazily by getInstance and never cleared, so the view, window manager and context
     * stay tied to whichever context was passed first.
     */
    private static FloatingSprite sharedInstance;
    private FloatingButtonView spriteView;
    private WindowManager windowManager;
    private AccessibilityService accessibilityService;
    /**
     * Guards addView and removeView so each runs once per show/hide pair; the poll also reads it
     * to decide whether to move the view.
     */
    private boolean visible;
    private Context context;
    private int screenHeight;
    private int screenWidth;
    private Handler handler;

    /**
     * The display is measured once here; later size changes are seen only by orientationWatcher
     * while the sprite is shown. The no-argument Handler binds to the calling thread's looper, so
     * this must run on a thread that has one.
     */
    private FloatingSprite(Context context) {
        spriteView = new FloatingButtonView(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
        screenWidth = metric.widthPixels;

        handler = new Handler();
    }

    public FloatingButtonView getSpriteView() {
        return spriteView;
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances; the context argument is
     * ignored after the first call.
     */
    public static synchronized FloatingSprite getInstance(Context context) {
        if(sharedInstance == null) {
            sharedInstance = new FloatingSprite(context);
        }
        return sharedInstance;
    }

    /**
     * Not focusable and not touch-modal, so the overlay takes only touches on its own bounds and
     * leaves keys and other touches to the window underneath.
     */
    private static int getWindowFlags() {
        return WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /**
     * From Android O, apps must use the application overlay type for windows like this.
     */
    private static int getWindowType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }

    /**
     * Returns early without overlay permission or when already shown, which keeps addView from
     * being called twice on the same view.
     */
    public synchronized void showSprite() {
        Log.d("sprite", "showSprite" + this.visible);
        if(!AppUtils.canDrawOverlays(context)) return;
        if(this.visible) return;
        handler.postDelayed(orientationWatcher, 500);
        this.visible = true;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // One int holds both side and height: a negative value means the right edge, and its
        // absolute value is y. The default -screenHeight/2 on a 1920-pixel-high screen gives x =
        // screenWidth, y = 960.
        int pos = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("default_position", -screenHeight/2);
        params.x = pos < 0 ? screenWidth : 0;
        params.y = Math.abs(pos);
        params.flags = getWindowFlags();
        params.type = getWindowType();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.format = PixelFormat.RGBA_8888;
        windowManager.addView(spriteView, params);

        spriteView.setOnClickListener(this);
        spriteView.setOnLongClickListener(this);
    }

    /**
     * Polls the display size every 500 ms and reschedules itself on each run until hideSprite
     * removes the callback.
     */
    private Runnable orientationWatcher = new Runnable() {
        @Override
        public void run() {
            DisplayMetrics metric = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metric);
            if (metric.widthPixels != screenWidth || metric.heightPixels != screenHeight) {
                if (visible) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) spriteView.getLayoutParams();
                    if(params.x != 0) {
                        // placed at right side -> update right margin
                        params.x = metric.widthPixels;
                    }
                    // Keeps the same fraction of the height: y = 960 on a 1920-high screen becomes
                    // 1080 * (960 / 1920) = 540 on a 1080-high one. The 1f multiply avoids integer
                    // division, which would give 0.
                    params.y = (int) (metric.heightPixels * ((params.y * 1f) / screenHeight));
                    windowManager.updateViewLayout(spriteView, params);
                }
                // Stored even while hidden, so the next comparison uses the current size.
                screenHeight = metric.heightPixels;
                screenWidth = metric.widthPixels;
                Log.d("sprite", "screen orientation changed.");
            }
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Stops the poll before removing the view, so no pending run touches a detached view.
     */
    public synchronized void hideSprite() {
        Log.d("sprite", "hideSprite" + this.visible);
        if(!this.visible) return;
        handler.removeCallbacks(orientationWatcher);
        this.visible = false;
        windowManager.removeView(spriteView);
    }

    /**
     * Stays null until set; goBack, goHome and showRecents skip their action while it is null.
     */
    public void setAccessibilityService(AccessibilityService accessibilityService) {
        this.accessibilityService = accessibilityService;
    }

    public void goBack() {
        if(accessibilityService != null) {
            accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        }
    }

    public void goHome() {
        if(accessibilityService != null) {
            accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
        }
    }

    public void showRecents() {
        if(accessibilityService != null) {
            accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
        }
    }

    /**
     * When the service is off, opens the system accessibility settings in a new task, since the
     * context need not be an activity, shows a hint and returns false so callers skip the action.
     */
    private boolean checkAccessibility() {
        if(!AppUtils.isAccessibilityServiceEnabled(context)) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Toast.makeText(context, R.string.setup_accessibility_message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        Log.i("sprite", "onClick: onSprite Click");
        if(checkAccessibility()) {
            goBack();
            // Read on every tap so a changed setting applies at once; vibration defaults to on.
            boolean isVibrate = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("vibrate_when_click", true);
            if (isVibrate) {
                AppUtils.vibrate(context);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The rate prompt takes priority over every long-click setting.
        if (AppUtils.shouldShowRate(context)) {
            SettingsPrefs.getSettings(context).edit().putBoolean("long_click_rate", true).apply();
            Intent intent = new Intent(context, RateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            return true;
        }
        SharedPreferences pref =
                context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean longClickModeEnabled = pref.getBoolean("long_click_enable", true);
        // Returning false leaves the long press unconsumed, so the view may still deliver a click
        // on release.
        if (!longClickModeEnabled) {
            return false;
        }
        // Codes: 3, the default, opens SpriteActivity; 0 goes home; 1 shows recents. Any other
        // value does nothing but still consumes the press.
        int longClick = pref.getInt("default_long_click", 3);
        if (longClick == 3) {
            Intent intent = new Intent(context, SpriteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            return true;
        }
        if(checkAccessibility()) {
            if(longClick == 0) {
                goHome();
            } else if(longClick == 1) {
                showRecents();
            }
        }
        return true;
    }
}
