/*
 * Draws a round, draggable back-arrow button that lives in its own window added through
 * WindowManager, and moves that window as it is dragged. A touch clears the dim state, and
 * movement past twice the touch slop starts a drag that places the window under the finger. On
 * release the window animates to the nearer screen edge over 300 ms, the vertical position is
 * saved with the side encoded in its sign, and dimming is scheduled for 3 seconds later. Colors
 * come from the settings preferences and are reread by refresh.
 */
package net.ralnovik.backbutton.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import net.ralnovik.backbutton.app.SettingsPrefs;
import net.ralnovik.backbutton.base.util.AppUtils;

public class FloatingButtonView extends View {

    /**
     * All in pixels, fixed once in init: 50 dp for the button, 3 dp for the stroke and half the
     * button for the arrow.
     */
    private int size, strokeWidth, arrowSize;
    private int foregroundColor;
    private int backgroundColor;
    private int touchedColor;
    private Paint paint;
    private WindowManager windowManager;
    private Path arrowPath;

    /**
     * A drag starts only once the finger moves twice this distance from where it went down.
     */
    float touchSlop;
    /**
     * Finger position inside the view at touch down, subtracted from raw screen coordinates so the
     * grabbed point stays under the finger.
     */
    private float touchDownX, touchDownY;
    boolean dragging;
    private boolean pressed;
    private boolean dimmed = false;
    /**
     * Tracks attachment for versions before KitKat, where isAttachedToWindow is not available.
     */
    private boolean attached;
    private Handler handler;
    /**
     * Posted on attach and after each release; removed on each touch down and on detach.
     */
    private Runnable dimRunnable = new Runnable() {
        @Override
        public void run() {
            dimmed = true;
            invalidate();
        }
    };
    /**
     * 25 dp subtracted from the raw y when the window is placed during a drag.
     */
    float topOffset;

    public FloatingButtonView(Context context) {
        super(context);
        init();
    }

    // Shifts the alpha channel of a color by the given amount, clamped to [0x10, 0xff].
    private static int changeAlpha(int originalColor, int addition) {
        // These strings are used only in the log line below.
        String hex = Integer.toHexString(originalColor);
        String addHex = Integer.toHexString(addition);
        // The shift sign-extends, so an alpha of 0x80 or more comes out negative and the else
        // branch adds 256 back. For example, 0xA0 gives -96, and -96 + 0x20 + 256 = 192. With the
        // default 0xA0 touch colour, pressed gives 0xC0; the default 0x30 background dims to 0x10.
        int alpha = (originalColor & 0xff000000) >> 24;
        Log.d("button_view", "changeAlpha: in " + hex + " " + addHex + " " + alpha);
        if (alpha >= 0) alpha += addition;
        else alpha = alpha + addition + 256;

        Log.d("button_view", "changeAlpha: " + alpha + " " + Integer.toHexString(alpha));
        // Example: an opaque white foreground has alpha -1 after the shift, and -1 - 32 + 256 =
        // 223 (0xDF), which is within range; the floor keeps any dimmed alpha from going below
        // 0x10.
        if (alpha > 255) {
            alpha = 255;
        } else if (alpha < 0x10) {
            alpha = 0x10;
        }
        Log.d("button_view", "changeAlpha: " + Integer.toHexString(alpha));
        // Keeps the RGB bits of the input and replaces only the alpha byte.
        return (alpha << 24) | (originalColor & 0x00ffffff);
    }

    private void drawBackground(Canvas canvas) {
        // The circle is centred at (radius, radius), so with size 150 it has radius 73, spans 0 to
        // 146 and leaves 4 pixels on the right and bottom.
        int radius = size / 2 - 2;
        Paint paint = this.paint;
        paint.reset();
        paint.setAntiAlias(true);
        // Pressed takes precedence over dimmed.
        if (pressed) {
            paint.setColor(changeAlpha(touchedColor, 0x20));
        } else if (dimmed) {
            paint.setColor(changeAlpha(backgroundColor, -32));
        } else {
            paint.setColor(backgroundColor);
        }
        canvas.drawCircle(radius, radius, radius, paint);
    }

    private void drawArrow(Canvas canvas) {
        Paint paint = this.paint;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // Built only on the first draw and reused, since size and arrowSize do not change after
        // init.
        createArrowPath();
        if (dimmed) {
            paint.setColor(changeAlpha(foregroundColor, -32));
        } else {
            paint.setColor(foregroundColor);
        }
        canvas.drawPath(arrowPath, paint);
    }

    private void init() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        topOffset = AppUtils.dp(getContext(), 25);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        paint = new Paint();
        paint.setAntiAlias(true);
        float dimen = 50;
        float density = getResources().getDisplayMetrics().density;
        size = (int) (dimen * density + 0.5f);
        strokeWidth = (int) (3 * density + 0.5f);
        arrowSize = (int) (0.5f * size);

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler();
        loadColors();
    }

    // Builds a left-pointing triangle centered in the button.
    private void createArrowPath() {
        if (arrowPath == null) {

            int centerX = size / 2;
            int centerY = size / 2;

            arrowPath = new Path();
            // Example: size 150 gives arrowSize 75; 37 / sin 60° truncates to 42, so the tip is at
            // x 33, the base is at 33 + 64 = 97, and the base spans y 38 to 112.
            int startPosX = centerX - (int) ((arrowSize / 2) / Math.sin(Math.PI / 3));
            int widthX = (int) (arrowSize * Math.cos(Math.PI / 6));
            arrowPath.moveTo(startPosX, centerY);
            arrowPath.lineTo(startPosX + widthX, centerY - arrowSize / 2);
            arrowPath.lineTo(startPosX + widthX, centerY + arrowSize / 2);
            arrowPath.lineTo(startPosX, centerY);
        }

    }

    private void loadColors() {
        SharedPreferences preferences = SettingsPrefs.getSettings(getContext());
        // Defaults: opaque white arrow, 0x30 black background, 0xA0 black pressed color.
        foregroundColor = preferences.getInt("foreground_color", 0xffffffff);
        backgroundColor = preferences.getInt("background_color", 0x30000000);
        touchedColor = preferences.getInt("touched_color", 0xA0000000);
    }

    private void moveWindowX(float x) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        layoutParams.x = (int) x;
        // updateViewLayout throws for a view that is not attached, so each frame of the edge
        // animation checks attachment first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isAttachedToWindow()) {
                windowManager.updateViewLayout(this, layoutParams);
            }
        } else {
            if (attached) {
                windowManager.updateViewLayout(this, layoutParams);
            }
        }
    }

    private void handleTouchDown(MotionEvent ev) {
        dragging = false;
        touchDownX = ev.getX();
        touchDownY = ev.getY();
        handler.removeCallbacks(dimRunnable);
        dimmed = false;
        invalidate();
    }

    private void handleTouchMove(MotionEvent ev) {
        // Distances are truncated to whole pixels before they are compared with the slop.
        int dx = (int) Math.abs(ev.getX() - touchDownX);
        int dy = (int) Math.abs(ev.getY() - touchDownY);
        if (!dragging && (dx >= touchSlop * 2 || dy >= touchSlop * 2)) {
            // Cancels any pending long press so a drag does not also trigger it.
            cancelLongPress();
            dragging = true;
        }
        if (dragging) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
            // Example: finger down at view x 40 and now at raw x 500 gives window x 460.
            layoutParams.x = (int) (ev.getRawX() - touchDownX);
            layoutParams.y = (int) (ev.getRawY() - touchDownY - topOffset);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    private void handleTouchUp(MotionEvent ev) {
        // Screen x of the button's centre, used to pick the nearer edge. Example: raw x 700,
        // touchDownX 40 and width 150 give 735, which is past 540 on a 1080-wide display, so the
        // button docks right.
        float currentX = ev.getRawX() - touchDownX + getWidth() / 2;
        float startX;
        float startY;
        float endX;
        ValueAnimator animator;
        startX = ((WindowManager.LayoutParams) getLayoutParams()).x;
        startY = ((WindowManager.LayoutParams) getLayoutParams()).y;
        if (currentX < windowManager.getDefaultDisplay().getWidth() / 2) {
            endX = 0;
            animator = ValueAnimator.ofFloat(startX, endX);
            // Stores the y as it is at release, before the animation; only y is kept, and the side
            // goes in the sign.
            savePosition((int) startY, true);
        } else {
            endX = windowManager.getDefaultDisplay().getWidth();
            animator = ValueAnimator.ofFloat(startX, endX);
            savePosition((int) startY, false);
        }
        // Reset to -1; the next ACTION_DOWN sets them again before any move uses them.
        touchDownX = touchDownY = -1;
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                moveWindowX(value);
            }
        });
        animator.start();

        handler.removeCallbacks(dimRunnable);
        // Restarts the dim timer so it counts 3 seconds from this release.
        handler.postDelayed(dimRunnable, 3000);
    }

    // A negative position means the button is docked at the right edge.
    private void savePosition(int value, boolean left) {
        // Example: y 400 docked right is stored as -400. A y of 0 stores 0 on either side.
        if (!left) value = -value;
        Log.d("button_view", "save position:" + value);
        getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putInt("default_position", value).apply();
    }

    public void refresh() {
        // Rereads all three colors so values saved in preferences show on the next draw.
        loadColors();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // An untouched button fades 3 seconds after it appears.
        handler.postDelayed(dimRunnable, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        handler.removeCallbacks(dimRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawArrow(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always measures exactly size by size.
        super.onMeasure(size | MeasureSpec.EXACTLY, size | MeasureSpec.EXACTLY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set before handleTouchDown, so that method's invalidate already repaints the
                // pressed color.
                pressed = true;
                handleTouchDown(event);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like a release, so an interrupted gesture still snaps to an edge
            // and saves the position.
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                pressed = false;
                invalidate();
                break;
        }
        // dragging stays true through the ACTION_UP that ends a drag, so that release skips super
        // and fires no click; the next ACTION_DOWN resets it.
        return dragging || super.onTouchEvent(event);
    }
}
