package braremex.sageras.log;

import android.util.Log;

public class Logger {
    /**
     * Whether debug lines are wanted, as the "boost" log tag is set on the device.
     */
    public static final boolean DEBUG = Log.isLoggable("boost", Log.DEBUG);

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }
}
