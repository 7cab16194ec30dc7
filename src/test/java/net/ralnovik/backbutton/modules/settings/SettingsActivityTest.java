/*
 * Robolectric tests of the settings screen's switches and the app's ongoing notification. setUp
 * grants the overlay permission and rebuilds the button singleton, so every test starts with a new
 * button bound to this test's application. Each test flips switches, or writes the shared
 * preferences directly, then checks three things: the stored keys "enabled", "notification_enable"
 * and "notification_icon_hide"; whether the button's view has a parent, meaning it is attached;
 * and what the shadow NotificationManager holds. The helpers read the first posted notification,
 * which is the one the app keeps up to date.
 */
package net.ralnovik.backbutton.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import app.sprite.FloatingSprite;
import net.ralnovik.backbutton.R;
import net.ralnovik.backbutton.TestHost;
import net.ralnovik.backbutton.app.AccessibilityDialog;
import net.ralnovik.backbutton.app.SettingsPrefs;
import net.ralnovik.backbutton.modules.notification.NotificationActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;
    private SharedPreferences settings;
    private NotificationManager notifications;
    private FloatingSprite sprite;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = SettingsPrefs.getSettings(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The screen's code then sees the overlay permission as granted.
        ShadowSettings.setCanDrawOverlays(true);
        // Without this reset, getInstance would return a button built with an earlier test's
        // context.
        sprite = TestHost.newSprite(app);
    }

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private Notification notification() {
        // Returns null when nothing is posted; notificationText assumes something is and throws
        // otherwise.
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    private String notificationText() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void enableSwitchShowsOrHidesTheButtonAsksForTheServiceAndUpdatesTheNotification() {
        SettingsActivity activity = open();
        Switch enable = activity.findViewById(R.id.switch_enable);
        // With nothing stored under "enabled", the switch opens checked.
        assertTrue(enable.isChecked());
        enable.setChecked(false);
        assertFalse(settings.getBoolean("enabled", true));
        assertNull(sprite.getSpriteView().getParent());
        assertEquals(app.getString(R.string.notification_off), notificationText());

        enable.setChecked(true);
        assertTrue(settings.getBoolean("enabled", false));
        assertNotNull(sprite.getSpriteView().getParent());
        // The dialog is added by a fragment transaction that commits later on the main looper, so
        // the tag lookup only finds it after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(AccessibilityDialog.class.getName()));
        assertEquals(app.getString(R.string.notification_on), notificationText());
    }

    @Test
    public void notificationSwitchCancelsOrPostsForTheCurrentState() {
        // Committed before the activity opens, so the screen starts in the off state: the
        // notification switch is disabled and its description is shown.
        settings.edit().putBoolean("enabled", false).commit();
        SettingsActivity activity = open();
        Switch notification = activity.findViewById(R.id.switch_notification);
        assertFalse(notification.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_noti_desc).getVisibility());
        // setChecked still works on a disabled switch, so the listener runs. Unchecking cancels
        // the notification; checking posts it again with the off text, because "enabled" is still
        // false.
        notification.setChecked(false);
        assertFalse(settings.getBoolean("notification_enable", true));
        assertNull(notification());
        notification.setChecked(true);
        assertEquals(app.getString(R.string.notification_off), notificationText());
    }

    @Test
    public void hideIconSwitchRepostsAtMinimumPriorityOnlyWhileNotificationsAreOn() {
        SettingsActivity activity = open();
        Switch hideIcon = activity.findViewById(R.id.switch_notification_icon);
        hideIcon.setChecked(true);
        assertTrue(settings.getBoolean("notification_icon_hide", false));
        Notification posted = notification();
        // Both the notification's priority and its channel's importance are checked, because
        // Android versions with channels and those without each read a different one.
        assertEquals(Notification.PRIORITY_MIN, posted.priority);
        assertEquals(NotificationManager.IMPORTANCE_MIN, notifications.getNotificationChannel(posted.getChannelId()).getImportance());

        ((Switch) activity.findViewById(R.id.switch_notification)).setChecked(false);
        // With notifications switched off, toggling the icon option only stores the value and
        // posts nothing.
        hideIcon.setChecked(false);
        assertFalse(settings.getBoolean("notification_icon_hide", true));
        assertNull(notification());
    }

    @Test
    public void outsideChangeOfEnabledMovesTheSwitchOnlyAndBackFinishes() {
        SettingsActivity activity = open();
        // The button is shown first, so the later check proves that an outside write to "enabled"
        // moves the switch without hiding the button.
        sprite.showSprite();
        settings.edit().putBoolean("enabled", false).commit();
        assertFalse(((Switch) activity.findViewById(R.id.switch_enable)).isChecked());
        assertNotNull("not fed back into the button", sprite.getSpriteView().getParent());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAppsNotificationOpensNotificationActivityWhichFinishes() {
        // No activity is opened, so any notification here was posted when the application started.
        Notification posted = notification();
        assertNotNull("posted by SpriteApp at start", posted);
        assertTrue(posted.flags != 0 && (posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The shadow exposes the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        // Only create() is run, so the activity finishes from its own onCreate.
        assertTrue(Robolectric.buildActivity(NotificationActivity.class, tap).create().get().isFinishing());
    }
}
