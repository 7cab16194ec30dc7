package net.ralnovik.backbutton;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import app.sprite.FloatingSprite;

/** What the host does and Robolectric skips, and the resets that its reused statics need. */
public class TestHost {
    /** The button singleton lives on between tests with an old test's context. */
    public static FloatingSprite newSprite(Context context) {
        ReflectionHelpers.setStaticField(FloatingSprite.class, "sharedInstance", null);
        return FloatingSprite.getInstance(context);
    }

    /** Creates the manifest's providers, as Android does at process start. */
    public static void installProviders(Context context) throws Exception {
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
    }
}
