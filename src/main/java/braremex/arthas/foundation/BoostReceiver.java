/*
 * Decides on each ACTION_USER_PRESENT broadcast whether to call BoostManager.cleanUp(false). It
 * runs a chain of early-return checks in a fixed order: VIP status, the boost feature flag,
 * network connectivity, time elapsed since the stored last clean time, and charging state. Each
 * failed check logs its reason under the "boost" tag and stops the run. The interval check reads,
 * and may rewrite, "boost_last_clean_time" in the private "boost_settings" preferences.
 */
package braremex.arthas.foundation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import braremex.arthas.charge.ChargeChecker;
import braremex.arthas.config.CleanSettings;
import braremex.sageras.BoostGate;
import braremex.sageras.log.Logger;
import evnoza.maive.boost.BoostManager;

/**
 * Runs the boost clean-up on unlock, but only if every check in onReceive passes, and only for
 * ACTION_USER_PRESENT.
 */
public class BoostReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            if (BoostGate.isVip(context)) { //is vip, don't show
                Logger.info("boost", "is vip, boost not show");
                return;
            }
            Logger.info("boost", "BoostReceiver:" + action);

            if (!isBoostEnabled(context)) {
                Logger.info("boost", "Boost Enable: false, Abort.");
                return;
            }

            if (!isNetworkAvailable(context)) {
                Logger.info("boost", "Network is not available, Abort.");
                return;
            }

            if (!isCleanIntervalElapsed(context)) {
                Logger.info("boost", "Clean interval too short, Abort.");
                return;
            }

            // Unlike the checks above, a true result here is what aborts the run.
            if (isCharging(context)) {
                Logger.info("boost", "Charging is working, Abort.");
                return;
            }

            Logger.info("boost", "Show boost");
            BoostManager.getInstance(context).cleanUp(false);
        }
    }

    private boolean isCharging(Context context) {
        boolean statesAllow = BoostGate.isChargeFeatureEnabled(context);
        // Reports charging only when the charge feature flag is also on, so with the flag off,
        // charging never blocks the clean-up.
        return ChargeChecker.isCharging(context) && statesAllow;
    }

    private boolean isNetworkAvailable(Context context) {
        boolean isAllowed = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which this treats as
        // unavailable; a network that is still connecting counts as available.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isAllowed = true;
        }
        return isAllowed;
    }

    private boolean isCleanIntervalElapsed(Context context) {
        CleanSettings cleanSettings = CleanSettings.getInstance(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("boost_settings",
                Context.MODE_PRIVATE);
        long lastCleanTime = sharedPreferences.getLong("boost_last_clean_time", 0);
        // A stored time later than now, as after the device clock is set back, is reset to now and
        // the run is skipped. The next full interval then counts from this unlock.
        if (lastCleanTime > System.currentTimeMillis()) { // 超过了时界
            sharedPreferences.edit().putLong("boost_last_clean_time",
                    System.currentTimeMillis()).apply();
            Logger.debug("boost", "last clean time from the future, modify it.");
            return false;
        } else {
            if (Logger.DEBUG) {
                // Logs how many whole minutes past (positive) or short of (negative) the interval
                // the current time is, truncated toward zero by integer division.
                Logger.debug("boost", "interval:" + ((System.currentTimeMillis() - lastCleanTime - cleanSettings.cleanInterval) / (60 * 1000)));
            }
            // The difference is in milliseconds. With no stored time the default of 0 makes the
            // difference the whole current epoch time, so the check passes unless cleanInterval is
            // larger than that.
            return (System.currentTimeMillis() - lastCleanTime >= cleanSettings.cleanInterval);
        }
    }

    public boolean isBoostEnabled(Context context) {
        return BoostGate.isBoostEnabled(context);
    }
}
