/*
 * Decides on each device-unlock broadcast whether to run a memory clean-up, logging one event name
 * for each outcome. The checks run in a fixed order: the enabled flag, then network connectivity,
 * then the time since the last clean-up, with the flag and timing values read from the
 * "boost_settings" preferences. Only when all three pass does it store the current time and ask
 * the BoostManager singleton to clean up. Any other broadcast action is only logged.
 */
package evnoza.maive.boost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class BoostReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("boost", "onReceive: " + intent.getAction());
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            BoostEventLogger.logEvent(context, "user_unlock");
            Log.d("boost", "show memory boost");
            // Checks short-circuit, so only the first failing reason is logged.
            if (!isBoostEnabled(context)) {
                Log.d("boost", "boost disable");
                BoostEventLogger.logEvent(context, "boost_disable");
            } else if (!isNetworkConnected(context)) {
                Log.d("boost", "Network is not connected");
                BoostEventLogger.logEvent(context, "no_network");
            } else if (!isIntervalElapsed(context)) {
                Log.d("boost", "is in interval, no ad.");
                BoostEventLogger.logEvent(context, "time_not_available");
            } else {
                BoostEventLogger.logEvent(context, "clean_up");
                // Remember when this clean-up ran so the next one waits for the interval
                SharedPreferences pref = context.getSharedPreferences("boost_settings", Context.MODE_PRIVATE);
                pref.edit().putLong("boost_last_clean_time", System.currentTimeMillis()).apply();
                BoostManager.getInstance(context).cleanUp(false);
            }
        }
    }

    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection; a network still connecting counts as
        // connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private boolean isIntervalElapsed(Context context) {
        SharedPreferences pref = context.getSharedPreferences("boost_settings", Context.MODE_PRIVATE);
        // With no stored time, the default of 0 makes elapsed equal to the current epoch
        // milliseconds, so the first unlock always passes.
        long lastCleanTime = pref.getLong("boost_last_clean_time", 0L);
        // Default interval is 30 minutes
        long interval = pref.getLong("boost_interval", 1800000L);
        // If the clock moves backwards, elapsed goes negative and clean-ups wait until it exceeds
        // the interval again.
        long elapsed = System.currentTimeMillis() - lastCleanTime;
        return elapsed >= interval;
    }

    public boolean isBoostEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences("boost_settings", Context.MODE_PRIVATE);
        // A missing key counts as enabled.
        return pref.getBoolean("boost_enable", true);
    }
}
