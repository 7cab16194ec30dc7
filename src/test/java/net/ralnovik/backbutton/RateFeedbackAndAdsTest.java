/*
 * Robolectric tests of the rating screen, the feedback form, the fancy-ad fetch and the app-open
 * ad. Before each test, servers are started from `StubServers` with the JSON at `ADS`, and they
 * are stopped after it. The feedback tests read the posted fields from `servers.feedback`, and the
 * ad tests point `servers.adsData` at temp files. Work done off the main thread is awaited either
 * by joining the loader's threads or by polling while idling the main looper.
 */
package net.ralnovik.backbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.ralnovik.backbutton.adfancy.FancyAdLoader;
import net.ralnovik.backbutton.app.SettingsPrefs;
import net.ralnovik.backbutton.modules.rate.FeedbackActivity;
import net.ralnovik.backbutton.modules.rate.RateActivity;
import net.ralnovik.backbutton.modules.settings.SettingsActivity;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class RateFeedbackAndAdsTest {
    /**
     * Relative path, resolved against the working directory the tests run in.
     */
    private static final Path ADS = Paths.get("stubs/server/app_list.json");
    private Application app;
    private SharedPreferences settings;
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        settings = SettingsPrefs.getSettings(app);
        servers = StubServers.start(ADS);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the text as UTF-8 to a new temp file and returns its path, for assigning to
     * `servers.adsData`.
     */
    private static Path json(String text) throws Exception {
        return Files.write(Files.createTempFile("ads", ".json"), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Calls the loader and waits for the fetch it may have started. */
    private void loadAds() throws Exception {
        FancyAdLoader.loadAds(app);
        // Threads are matched by class name prefix, so `Thread` subclasses nested in
        // `FancyAdLoader` (named `FancyAdLoader$…`) are joined for up to 10 s each; if the loader
        // started none, this returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(FancyAdLoader.class.getName())) {
                thread.join(10000);
            }
        }
    }

    /**
     * Matches on the start of each message, so messages with a suffix, such as an activity name,
     * still count.
     */
    private static long count(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(message)).count();
    }

    @Test
    public void rateOpensTheStoreForFiveStarsAndFeedbackBelow() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        // Merely opening the rating screen is expected to set "long_click_rate".
        assertTrue(settings.getBoolean("long_click_rate", false));
        RatingBar stars = rate.findViewById(R.id.rating_bar);
        View submit = rate.findViewById(R.id.btn_submit);
        // Submit starts disabled and follows the rating: 4 stars enable it and 0 disables it
        // again.
        assertFalse(submit.isEnabled());
        stars.setRating(4);
        assertTrue(submit.isEnabled());
        stars.setRating(0);
        assertFalse(submit.isEnabled());
        stars.setRating(4);
        // Four stars are expected to open `FeedbackActivity`, finish the rating screen and record
        // that the user has rated.
        submit.performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rate.isFinishing());
        assertTrue(settings.getBoolean("is_already_rate", false));

        // A fresh activity is needed because the first one is finishing; five stars must instead
        // open an `ACTION_VIEW` store page for this package.
        rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        ((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(5);
        rate.findViewById(R.id.btn_submit).performClick();
        Intent market = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }

    @Test
    public void feedbackRefusesEmptyContentAndPostsTheTypedFields() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edit_email)).setText("me@example.com");
        // With only the email filled in, a toast asks for content and the screen stays open.
        feedback.findViewById(R.id.action_done).performClick();
        assertEquals(app.getString(R.string.please_input_feedback_content), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.edit_text)).setText("Works well");
        feedback.findViewById(R.id.action_done).performClick();
        // Polls for up to 200 × 50 ms = 10 s, idling the main looper each time so the result
        // posted by the send can run.
        for (int i = 0; i < 200 && !feedback.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(feedback.isFinishing());
        assertEquals(app.getString(R.string.thank_for_feedback), ShadowToast.getTextOfLatestToast());
        assertEquals(1, servers.feedback.size());
        // Exactly one request arrived, carrying the typed email as "mail" and the text as
        // "content".
        assertEquals(Map.of("mail", "me@example.com", "content", "Works well"), servers.feedback.get(0));
    }

    @Test
    public void feedbackScreenClosedWhileSendingTakesItsDialogAlong() throws Exception {
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.edit_text)).setText("Works well");
        controller.get().findViewById(R.id.action_done).performClick();
        // The dialog shown while sending must be dismissed when the activity is destroyed before
        // the send completes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        // Even after destruction the send is expected to finish, show the thank-you toast and
        // reach the server once.
        for (int i = 0; i < 200 && !controller.get().isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(app.getString(R.string.thank_for_feedback), ShadowToast.getTextOfLatestToast());
        assertEquals(1, servers.feedback.size());
    }

    @Test
    public void fancyAdsAreFetchedAtMostEveryTwoDaysAndCachedOnlyWhenUsable() throws Exception {
        // The first load must cache the server's JSON byte for byte and store a nonzero fetch
        // time.
        loadAds();
        String cached = settings.getString("fancy_ad_json", null);
        assertEquals(new String(Files.readAllBytes(ADS), StandardCharsets.UTF_8), cached);
        long fetched = settings.getLong("fancy_ad_time", 0);
        assertTrue(fetched > 0);

        // Different data on the server, yet an immediate second load keeps the cached JSON and the
        // time, so no new fetch replaces them.
        servers.adsData = json("{\"app_list\":[{\"package_name\":\"b\",\"title\":\"t\",\"body\":\"b\",\"cta\":\"c\",\"image_url\":\"i\",\"icon_url\":\"u\"}]}");
        loadAds();
        assertEquals(cached, settings.getString("fancy_ad_json", null));
        assertEquals(fetched, settings.getLong("fancy_ad_time", 0));

        // Clearing the preferences makes a fetch due again; an empty list and an entry with only
        // `package_name` must both leave nothing cached and the time at 0.
        for (String unusable : new String[]{"{\"app_list\":[]}", "{\"app_list\":[{\"package_name\":\"b\"}]}"}) {
            settings.edit().clear().commit();
            servers.adsData = json(unusable);
            loadAds();
            assertNull(settings.getString("fancy_ad_json", null));
            assertEquals(0, settings.getLong("fancy_ad_time", 0));
        }
    }

    @Test
    public void appOpenAdLoadsOnTheFirstForegroundAndShowsOnTheNext() throws Exception {
        // Earlier tests' apps left their AppOpenManagers on the process-wide lifecycle: keep this app's, the last.
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Keys are copied first so that observers can be removed without changing the map while
        // iterating over it.
        List<LifecycleObserver> observers = new ArrayList<>();
        for (Map.Entry<LifecycleObserver, ?> entry : (Iterable<Map.Entry<LifecycleObserver, ?>>) ReflectionHelpers.getField(registry, "mObserverMap")) {
            observers.add(entry.getKey());
        }
        // The map keeps insertion order, so every entry but the last, which belongs to this test's
        // app, is removed.
        for (LifecycleObserver stale : observers.subList(0, observers.size() - 1)) {
            registry.removeObserver(stale);
        }
        TestHost.installProviders(app);

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        // The first foreground must load one ad and show none.
        assertEquals(1, count("AppOpenManager", "on ad loaded."));
        assertEquals(0, count("AppOpenAd", "blank ad shown"));

        controller.pause().stop();
        // `ProcessLifecycleOwner` sends its process-wide stop after a short delay, so idling for a
        // second lets the app count as backgrounded before the next start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.start().resume();
        idle();
        // Returning to the foreground shows the ad once on `SettingsActivity` and loads a second
        // one.
        assertEquals(1, count("AppOpenAd", "blank ad shown on " + SettingsActivity.class.getName()));
        assertEquals(2, count("AppOpenManager", "on ad loaded."));
    }
}
