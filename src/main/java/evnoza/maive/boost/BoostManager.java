/*
 * Ends the background processes of every package that the activity manager lists as running,
 * except this app's own, through one shared instance. The instance keeps the application context
 * so that it can be fetched from any screen or service. The count of ended packages is logged and,
 * on request, shown in a toast.
 */
package evnoza.maive.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import net.ralnovik.backbutton.R;

/**
 * Frees memory by ending the background processes of the other running apps.
 */
public class BoostManager {
    private static BoostManager instance;
    private final Context context;

    private BoostManager(Context context) {
        // The application context lives as long as the process, so the shared instance never keeps
        // a finished activity or service alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads asking at once still get one instance; later calls ignore
     * their context argument.
     */
    public static synchronized BoostManager getInstance(Context context) {
        if (instance == null) {
            instance = new BoostManager(context);
        }
        return instance;
    }

    /**
     * With showResult, a toast tells how many apps were cleaned.
     */
    public void cleanUp(boolean showResult) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        int cleaned = 0;
        // A null list leaves the count at 0, so the log and the toast then report 0.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // One process can host several packages, and one package can appear in more than
                // one process, so the count is per listed package name, not per process or per
                // distinct app.
                for (String packageName : process.pkgList) {
                    // Skipping the own package keeps the app from ending itself.
                    if (!packageName.equals(context.getPackageName())) {
                        am.killBackgroundProcesses(packageName);
                        cleaned++;
                    }
                }
            }
        }
        Log.d("boost", "cleaned " + cleaned);
        if (showResult) {
            Toast.makeText(context, context.getString(R.string.boost_done, cleaned), Toast.LENGTH_SHORT).show();
        }
    }
}
