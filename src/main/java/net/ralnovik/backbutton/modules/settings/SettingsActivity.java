/*
 * Shows three switches that store the enabled, notification_enable and notification_icon_hide
 * flags in the settings preferences and push each change to the floating sprite and the status
 * notification. onCreate seeds each switch from its stored value (enabled and notification default
 * to on, icon hide to off) before attaching listeners, so seeding fires no callbacks.
 * onCheckedChanged routes by view id to applyEnabled, applyNotification or applyNotificationIcon,
 * each of which writes its own flag and reads the others. preferenceListener keeps the enable
 * switch in step when the enabled flag changes elsewhere; it is registered in onCreate and
 * onResume and removed in onPause.
 */
package net.ralnovik.backbutton.modules.settings;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import net.ralnovik.backbutton.R;
import net.ralnovik.backbutton.app.AccessibilityDialog;
import net.ralnovik.backbutton.app.SettingsPrefs;
import net.ralnovik.backbutton.base.fragment.BaseActivity;
import net.ralnovik.backbutton.base.util.AppUtils;
import app.sprite.FloatingSprite;

public class SettingsActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    Switch enableSwitch;
    private SharedPreferences preferences;
    /**
     * Only the enabled key is mirrored; other keys changed while this screen is visible leave
     * their switches as they are.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("enabled".equals(key)) {
                boolean enable = sharedPreferences.getBoolean(key, true);
                // The listener is detached around setChecked so the update does not call
                // applyEnabled and write the same value back.
                enableSwitch.setOnCheckedChangeListener(null);
                enableSwitch.setChecked(enable);
                enableSwitch.setOnCheckedChangeListener(SettingsActivity.this);
            }
        }
    };

    private void applyEnabled(boolean enable) {
        SharedPreferences preferences = SettingsPrefs.getSettings(getApplicationContext());
        preferences.edit().putBoolean("enabled", enable).apply();
        // Defaults to true, so on first use the notification follows the enabled state.
        boolean notificationEnable = preferences.getBoolean("notification_enable", true);
        if (enable) {
            FloatingSprite.getInstance(getApplicationContext()).showSprite();
            // The accessibility dialog is shown only after the sprite is up and only when the
            // service is not yet enabled.
            promptForPermission();
            if (notificationEnable) {
                // With notifications off, switching the sprite on or off posts or updates nothing
                // in the status bar.
                AppUtils.updateNotification(getApplicationContext(), true);
            }
        } else {
            FloatingSprite.getInstance(getApplicationContext()).hideSprite();
            if (notificationEnable) {
                AppUtils.updateNotification(getApplicationContext(), false);
            }
        }
    }

    private void applyNotification(boolean notification) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
        boolean enabled = preferences.getBoolean("enabled", true);
        preferences.edit().putBoolean("notification_enable", notification).apply();
        // Turning notifications on posts one that matches the current enabled state; turning them
        // off cancels it outright.
        if (notification) {
            AppUtils.updateNotification(getApplicationContext(), enabled);
        } else {
            AppUtils.cancelNotification(getApplicationContext());
        }
    }

    private void applyNotificationIcon(boolean hide) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
        preferences.edit().putBoolean("notification_icon_hide", hide).apply();
        boolean enable = preferences.getBoolean("enabled", true);
        boolean notificationEnable = preferences.getBoolean("notification_enable", true);
        Log.d("icon", "onNotificationIconChange: " + hide + " " + notificationEnable);
        // With notifications off, the icon choice is only stored and nothing is posted.
        if (!notificationEnable) {
            Log.d("icon", "onNotificationIconChange: return");
            return;
        }
        // Reposts the notification with the current enabled state after the new flag has been
        // saved.
        AppUtils.updateNotification(getApplicationContext(), enable);
    }

    private void promptForPermission() {
        if (!AppUtils.isAccessibilityServiceEnabled(getApplicationContext())) {
            AccessibilityDialog dialog = new AccessibilityDialog();
            dialog.show(getSupportFragmentManager(), AccessibilityDialog.class.getName());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.switch_enable) {
            applyEnabled(isChecked);
        } else if (id == R.id.switch_notification) {
            applyNotification(isChecked);
        } else if (id == R.id.switch_notification_icon) {
            applyNotificationIcon(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
        this.preferences = preferences;

        enableSwitch = (Switch) findViewById(R.id.switch_enable);
        boolean enable = preferences.getBoolean("enabled", true);
        enableSwitch.setChecked(enable);
        enableSwitch.setOnCheckedChangeListener(this);

        boolean notification = preferences.getBoolean("notification_enable", true);
        Switch notificationSwitch = (Switch) findViewById(R.id.switch_notification);
        notificationSwitch.setChecked(notification);
        notificationSwitch.setOnCheckedChangeListener(this);
        // From Android O the notification switch is greyed out and a description is shown, so its
        // stored value is displayed but cannot be changed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById(R.id.text_noti_desc).setVisibility(View.VISIBLE);
            notificationSwitch.setEnabled(false);
        }
        boolean hideNotificationIcon = preferences.getBoolean("notification_icon_hide", false);
        Switch notificationIconSwitch = (Switch) findViewById(R.id.switch_notification_icon);
        notificationIconSwitch.setChecked(hideNotificationIcon);
        notificationIconSwitch.setOnCheckedChangeListener(this);

        // The back button only finishes the activity; it writes nothing.
        findViewById(R.id.btn_back).setOnClickListener(this);

        // The field holds the listener strongly, which matters because SharedPreferences keeps
        // registered listeners only weakly.
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removed while paused, so the enable switch is only synced while the screen is in front.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }
}
