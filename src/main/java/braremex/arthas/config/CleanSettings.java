package braremex.arthas.config;

import android.content.Context;

public class CleanSettings {
    /**
     * Milliseconds between two clean-ups; 30 minutes unless "boost_interval" is stored.
     */
    public long cleanInterval;

    /**
     * Read anew on each call, so a changed interval applies at once.
     */
    public static CleanSettings getInstance(Context context) {
        CleanSettings settings = new CleanSettings();
        settings.cleanInterval = context.getSharedPreferences("boost_settings", Context.MODE_PRIVATE)
                .getLong("boost_interval", 1800000L);
        return settings;
    }
}
