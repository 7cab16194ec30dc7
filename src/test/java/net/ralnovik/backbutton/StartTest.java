/*
 * Robolectric checks of three separate areas, each test fetching the application from
 * RuntimeEnvironment and sharing no state with the others. The first starts the launcher activity
 * the way the system would and follows the activities it starts. The second measures two custom
 * widgets in isolation. The third parses an app list with Gson and checks how AndroidApp sorts and
 * compares.
 */
package net.ralnovik.backbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.ralnovik.backbutton.app.SpriteActivity;
import net.ralnovik.backbutton.app.SpriteApp;
import net.ralnovik.backbutton.modules.settings.SettingsActivity;
import net.ralnovik.backbutton.network.bean.AndroidApp;
import net.ralnovik.backbutton.widget.AdCoverContainer;
import net.ralnovik.backbutton.widget.DotView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsItsSettingsAndOpensTheSettingsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SpriteApp);
        // The launch intent is resolved from the manifest's launcher entry, so the next assertion
        // checks the manifest as well as the activity class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SpriteActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs the activity through create, start and resume, so anything it starts in
        // those steps is already queued.
        SpriteActivity activity = Robolectric.buildActivity(SpriteActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.switch_long_click, R.id.switch_vibrate, R.id.foreground_color_view,
                R.id.color_view_background, R.id.color_view_touch}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // Without the overlay permission the launcher asks for it first.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetsMeasureAsTheirCommentsSay() {
        Application app = RuntimeEnvironment.getApplication();
        // The expected width is 38 dp rounded to pixels: 38 at density 1.0, 76 at 2.0, with 2 px
        // of slack.
        float density = app.getResources().getDisplayMetrics().density;
        DotView dots = new DotView(app);
        dots.setSize(3);
        // A spec of 0 is UNSPECIFIED with size 0, so the view picks its own size.
        dots.measure(0, 0);
        assertEquals((int) (38 * density + 0.5f), dots.getMeasuredWidth(), 2);

        AdCoverContainer cover = new AdCoverContainer(app);
        // Width is fixed at exactly 720 px; the height is left to the view: 360 by default, 450
        // once the rate is 1.
        int width = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY);
        cover.measure(width, 0);
        assertEquals(360, cover.getMeasuredHeight());
        cover.setRate(1f);
        // Measured sizes keep the last pass's result, so the rate change is only seen after
        // measuring again.
        cover.measure(width, 0);
        assertEquals(450, cover.getMeasuredHeight());
    }

    @Test
    public void beansReadBySerializedNamesSortByIndexAndEqualByPackage() {
        // The JSON keys are snake_case, so these fields fill only through serialized names; the
        // second app leaves most fields at their defaults.
        AndroidApp.AppListResponse response = new Gson().fromJson("{\"code\":1,\"apps\":["
                + "{\"package_name\":\"b\",\"app_name\":\"B\",\"index\":2,\"cover_image\":\"c\",\"icon\":\"i\",\"desc\":\"d\"},"
                + "{\"package_name\":\"a\",\"index\":1}]}", AndroidApp.AppListResponse.class);
        assertEquals(1, response.code);
        AndroidApp b = response.apps.get(0);
        assertEquals(Arrays.asList("b", "B", 2, "c", "i", "d"), Arrays.asList(b.packageName, b.appName, b.index, b.coverImage, b.icon, b.desc));

        List<AndroidApp> sorted = new ArrayList<>(response.apps);
        // The list arrives as b (index 2) then a (index 1), so "a" coming first shows the order
        // follows index, not input order.
        Collections.sort(sorted);
        assertEquals("a", sorted.get(0).packageName);
        AndroidApp other = new AndroidApp();
        other.packageName = "b";
        other.index = 9;
        // Same package but index 9 against 2, so equality and hashCode must depend on the package
        // alone.
        assertEquals(b, other);
        assertEquals(b.hashCode(), other.hashCode());
        assertTrue(!b.equals(sorted.get(0)));
    }
}
