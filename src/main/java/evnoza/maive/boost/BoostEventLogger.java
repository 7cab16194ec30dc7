/*
 * Writes one info line under the "boost_event" log tag, prefixed with the app's package name.
 */
package evnoza.maive.boost;

import android.content.Context;
import android.util.Log;

public class BoostEventLogger {
    public static void logEvent(Context context, String event) {
        Log.i("boost_event", context.getPackageName() + ": " + event);
    }
}
