/*
 * Robolectric tests of how an unlock broadcast drives the boost cleanup, run against two
 * receivers: `BoostReceiver` in this package and the one in `braremex.arthas.foundation`. The
 * tests toggle the cleanup checks through the "boost_settings" preferences, the active network and
 * the sticky battery status. `setUp` clears the `BoostManager` singleton, gives the shadow
 * activity manager two running processes and saves the default network so a test can remove and
 * restore it. Results are read from the "boost" and "boost_event" log tags, the stored
 * "boost_last_clean_time" and the package last passed to `killBackgroundProcesses`.
 */
package evnoza.maive.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BoostReceiverTest {
    /**
     * Sent as a broadcast in the first test and passed straight to `onReceive` in the others; the
     * same intent object is reused because nothing in the tests changes it.
     */
    private static final Intent UNLOCK = new Intent(Intent.ACTION_USER_PRESENT);
    private Application app;
    private SharedPreferences boost;
    private ShadowActivityManager activities;
    private ShadowConnectivityManager connectivity;
    private NetworkInfo network;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each check the tests switch on or off is a key in this preferences file, so writes here
        // must use the same name and `MODE_PRIVATE`.
        boost = app.getSharedPreferences("boost_settings", Context.MODE_PRIVATE);
        // The singleton would keep an earlier test's context.
        ReflectionHelpers.setStaticField(BoostManager.class, "instance", null);
        activities = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // The app's own process and one other; the assertions expect only "com.example.other" to
        // be ended. `getBackgroundPackage` returns the last package passed to
        // `killBackgroundProcesses`, so null means no such call happened.
        activities.setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()}),
                new ActivityManager.RunningAppProcessInfo("com.example.other", 2, new String[]{"com.example.other"})));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivity = shadowOf(cm);
        // Kept so a test that sets the active network to null can put the same `NetworkInfo` back
        // afterwards.
        network = cm.getActiveNetworkInfo();
    }

    /**
     * Returns the messages logged under the tag in logged order, or an empty list if nothing was
     * logged, so `contains` and `equals` can be used directly.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * A sticky `ACTION_BATTERY_CHANGED` can be read by `registerReceiver` with a null receiver, so
     * the status set here stays visible after delivery.
     */
    private void setCharging(boolean charging) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS,
                charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    @Test
    public void unlockRecordsTheTimeAndEndsTheOtherAppsBackgroundProcesses() {
        // Goes to receivers registered for `ACTION_USER_PRESENT`, and they only run once the main
        // looper is idled on the next line.
        app.sendBroadcast(UNLOCK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.other", activities.getBackgroundPackage());
        assertTrue(logs("boost").contains("Show boost"));
        assertTrue(logs("boost_event").contains(app.getPackageName() + ": clean_up"));
        // A last-clean time less than a minute old proves the time was written by this unlock and
        // is not a leftover.
        assertTrue(System.currentTimeMillis() - boost.getLong("boost_last_clean_time", 0) < 60000);
    }

    @Test
    public void eachFailingCheckLogsItsEventAndCleansNothing() {
        // Calling `onReceive` directly runs the receiver synchronously, so no looper idling is
        // needed between the three runs.
        BoostReceiver receiver = new BoostReceiver();
        // Three runs, each breaking one check: boost disabled, then no active network, then a
        // clean one minute ago. Each run logs "user_unlock" followed by the event of its failed
        // check.
        boost.edit().putBoolean("boost_enable", false).commit();
        receiver.onReceive(app, UNLOCK);
        boost.edit().putBoolean("boost_enable", true).commit();
        connectivity.setActiveNetworkInfo(null);
        receiver.onReceive(app, UNLOCK);
        connectivity.setActiveNetworkInfo(network);
        // 60000 ms before now is expected to give "time_not_available", so a one-minute-old clean
        // counts as too recent.
        boost.edit().putLong("boost_last_clean_time", System.currentTimeMillis() - 60000).commit();
        receiver.onReceive(app, UNLOCK);

        String p = app.getPackageName() + ": ";
        assertEquals(Arrays.asList(p + "user_unlock", p + "boost_disable", p + "user_unlock", p + "no_network",
                p + "user_unlock", p + "time_not_available"), logs("boost_event"));
        // Null shows that none of the three failing runs called `killBackgroundProcesses`.
        assertNull(activities.getBackgroundPackage());
    }

    @Test
    public void braremexCleansOnlyWhenEveryCheckPasses() {
        // The receiver under test here logs readable messages under "boost" instead of event
        // names.
        braremex.arthas.foundation.BoostReceiver receiver = new braremex.arthas.foundation.BoostReceiver();
        long now = System.currentTimeMillis();
        // Each row is a preference key, the value to store and the message expected under "boost".
        // The "network" row removes the active network instead of writing a preference. A
        // last-clean time an hour in the future is refused like one a minute old, and only the
        // last row is expected to clean.
        Object[][] cases = {
                {"is_vip", true, "is vip, boost not show"},
                {"boost_enable", false, "Boost Enable: false, Abort."},
                {"network", null, "Network is not available, Abort."},
                {"boost_last_clean_time", now - 60000, "Clean interval too short, Abort."},
                {"boost_last_clean_time", now + 3600000, "Clean interval too short, Abort."},
                {"charge_enable", true, "Charging is working, Abort."},
                {"charge_enable", false, "Show boost"},
        };
        // The device stays charging for every row, so `charge_enable` true aborts, while false
        // lets the clean go ahead in the last row.
        setCharging(true);
        for (Object[] c : cases) {
            // Clearing leaves each row with only its own key set; because the last row passes with
            // just `charge_enable` false, the defaults of `is_vip`, `boost_enable` and the
            // last-clean time let the clean go ahead.
            boost.edit().clear().commit();
            connectivity.setActiveNetworkInfo("network".equals(c[0]) ? null : network);
            SharedPreferences.Editor editor = boost.edit();
            // The "network" row has a null value, which matches neither branch, so nothing is
            // written for it.
            if (c[1] instanceof Boolean) {
                editor.putBoolean((String) c[0], (Boolean) c[1]);
            } else if (c[1] instanceof Long) {
                editor.putLong((String) c[0], (Long) c[1]);
            }
            editor.commit();
            // Cleared so that `contains` sees only the messages of this row.
            ShadowLog.clear();
            receiver.onReceive(app, UNLOCK);
            assertTrue((String) c[2], logs("boost").contains(c[2]));
            // "com.example.other" is expected only for the passing row; every earlier row must
            // leave the background package null.
            assertEquals("Show boost".equals(c[2]) ? "com.example.other" : null, activities.getBackgroundPackage());
        }
        // A time from the future is reset to now.
        boost.edit().putLong("boost_last_clean_time", now + 3600000).commit();
        // The state left by the last row still holds (not charging is allowed, a network is
        // present), so only the future time can matter here.
        receiver.onReceive(app, UNLOCK);
        // After the call the stored time is no later than now, so the future value has been
        // replaced.
        assertTrue(boost.getLong("boost_last_clean_time", 0) <= System.currentTimeMillis());
    }
}
