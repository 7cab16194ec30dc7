/*
 * Hosts the settings button and, on first start, sends the user to grant the overlay permission.
 * The floating button itself is shown on every resume while the "enabled" setting, true by
 * default, holds.
 */
package net.ralnovik.backbutton.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import app.sprite.FloatingSprite;
import net.ralnovik.backbutton.R;
import net.ralnovik.backbutton.base.fragment.BaseActivity;
import net.ralnovik.backbutton.base.util.AppUtils;
import net.ralnovik.backbutton.modules.settings.SettingsActivity;

/**
 * Launcher screen: the long-click settings and the button colours, with a way to the settings.
 */
public class SpriteActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sprite);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        // Without the permission the button cannot be drawn over other apps; the "package:" URI
        // opens the permission screen for this app.
        if (!AppUtils.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also after coming back from the overlay permission screen.
        if (SettingsPrefs.getSettings(this).getBoolean("enabled", true)) {
            // The application context is passed so that the shared sprite does not hold this
            // activity.
            FloatingSprite.getInstance(getApplicationContext()).showSprite();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }
}
