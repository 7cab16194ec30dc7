/*
 * Shared helpers for plain HTTP requests, the ongoing status notification, checks for
 * accessibility and overlay rights, a short vibration, the rate-screen condition and dp
 * conversion. The request helpers share one private method, which reports any failure as null. The
 * notification helpers share one id, so updating replaces the current notification and cancelling
 * removes it. The rest read the "settings" preferences or system state on each call and keep no
 * state.
 */
package net.ralnovik.backbutton.base.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.ralnovik.backbutton.R;
import net.ralnovik.backbutton.app.SettingsPrefs;
import net.ralnovik.backbutton.app.SpriteAccessibilityService;
import net.ralnovik.backbutton.modules.notification.NotificationActivity;

public class AppUtils {
    /**
     * Shared by update and cancel: posting again under the same id replaces the notification
     * rather than adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * GET; the body, or null when the request fails.
     */
    public static String fetchUrl(String url) {
        return request(url, null);
    }

    /**
     * POST of a form body; the answer's body, or null when the request fails.
     */
    public static String postData(String url, byte[] data) {
        return request(url, data);
    }

    /**
     * A null data array means GET; any array, even an empty one, turns the request into a form
     * POST.
     */
    private static String request(String url, byte[] data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both waits are capped at 15 seconds, so a stalled server yields null after at most
            // that long per phase.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (data != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            // Only 200 counts as success; other 2xx codes such as 204 also give null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until end of stream; the bytes are decoded only once
            // complete, so a multi-byte UTF-8 character split across two chunks is still decoded
            // whole.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            // The URL is logged with the exception, and the caller sees the same null as for a
            // non-200 answer.
            Log.w("url", "request failed: " + url, e);
            return null;
        } finally {
            // Runs on every path, including the early null return and the exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Posts the ongoing status notification; a tap opens NotificationActivity. With
     * "notification_icon_hide" it goes out at minimum importance, which keeps its icon out of the
     * status bar.
     */
    public static void updateNotification(Context context, boolean enabled) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean hideIcon = SettingsPrefs.getSettings(context).getBoolean("notification_icon_hide", false);
        // A channel's importance is fixed once created, so each level has its own channel.
        String channelId = hideIcon ? "status_min" : "status";
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance, so this
            // call can safely repeat on every update.
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.notification),
                    hideIcon ? NotificationManager.IMPORTANCE_MIN : NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // Request code 0 and the same target make each update reuse one PendingIntent;
        // FLAG_IMMUTABLE keeps the intent from being changed by whoever fires it.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                new Intent(context, NotificationActivity.class), PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(enabled ? R.string.notification_on : R.string.notification_off))
                .setContentIntent(intent)
                .setOngoing(true)
                .setPriority(hideIcon ? Notification.PRIORITY_MIN : Notification.PRIORITY_DEFAULT);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }

    /**
     * True when SpriteAccessibilityService is among the enabled accessibility services.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        // The setting holds flattened component names joined by ':', or null or empty when none
        // are on.
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        ComponentName ours = new ComponentName(context, SpriteAccessibilityService.class);
        for (String service : services.split(":")) {
            // unflattenFromString accepts both the full and the ".Class" short form and gives null
            // for a malformed entry, which never equals our component.
            if (ours.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    public static boolean canDrawOverlays(Context context) {
        // Before Android M the overlay right is granted at install, so no runtime check exists.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A fixed 30 ms pulse.
        vibrator.vibrate(30);
    }

    /**
     * The rate screen is offered until the user has rated or has seen it once.
     */
    public static boolean shouldShowRate(Context context) {
        SharedPreferences settings = SettingsPrefs.getSettings(context);
        // Either flag stops the offer: a finished rating or the one showing after a long click.
        return !settings.getBoolean("is_already_rate", false) && !settings.getBoolean("long_click_rate", false);
    }

    public static float dp(Context context, float dp) {
        // No rounding: 16 dp at density 1.5 gives 24.0 px, and callers cast to int themselves.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
