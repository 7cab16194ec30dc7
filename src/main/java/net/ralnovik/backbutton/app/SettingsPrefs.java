package net.ralnovik.backbutton.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "settings" preferences that the screens, the button and the notification share.
 */
public class SettingsPrefs {
    public static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
