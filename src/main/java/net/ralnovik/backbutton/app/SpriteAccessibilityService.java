package net.ralnovik.backbutton.app;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import app.sprite.FloatingSprite;

/**
 * Performs the button's global actions once the user has turned it on in the accessibility
 * settings.
 */
public class SpriteAccessibilityService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        FloatingSprite sprite = FloatingSprite.getInstance(getApplicationContext());
        sprite.setAccessibilityService(this);
        if (SettingsPrefs.getSettings(this).getBoolean("enabled", true)) {
            sprite.showSprite();
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only global actions are used; events are not read.
    }

    @Override
    public void onInterrupt() {
        // No feedback in progress to stop.
    }
}
