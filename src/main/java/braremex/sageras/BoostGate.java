package braremex.sageras;

import android.content.Context;
import android.content.SharedPreferences;

public class BoostGate {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("boost_settings", Context.MODE_PRIVATE);
    }

    public static boolean isBoostEnabled(Context context) {
        return prefs(context).getBoolean("boost_enable", true);
    }

    public static boolean isChargeFeatureEnabled(Context context) {
        return prefs(context).getBoolean("charge_enable", false);
    }

    /**
     * The stored purchase flag. Nothing in the app sells or sets it, so users are unpaid.
     */
    public static boolean isVip(Context context) {
        return prefs(context).getBoolean("is_vip", false);
    }
}
