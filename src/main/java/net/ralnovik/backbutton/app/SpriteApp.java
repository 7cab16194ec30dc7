/*
 * Starts the process-wide helpers once, then posts the status notification unless it has been
 * turned off.
 */
package net.ralnovik.backbutton.app;

import android.app.Application;
import android.content.SharedPreferences;

import net.ralnovik.backbutton.adfancy.AppContextHolder;
import net.ralnovik.backbutton.adfancy.AppOpenManager;
import net.ralnovik.backbutton.base.util.AppUtils;

public class SpriteApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.initContext(this);
        new AppOpenManager(this);
        SharedPreferences settings = SettingsPrefs.getSettings(this);
        if (settings.getBoolean("notification_enable", true)) {
            // The notification text follows the "enabled" setting, which defaults to true like the
            // setting itself.
            AppUtils.updateNotification(this, settings.getBoolean("enabled", true));
        }
    }
}
