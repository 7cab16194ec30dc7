/*
 * Shows settings for a long-click action: two switches and a row that opens a popup for picking
 * the action. All state lives in the private "settings" SharedPreferences. onCreate stores the
 * application context and starts ad loading. onCreateView reads the saved values to set up the
 * switches and the row's label and visibility. The click and check listeners write changes back
 * with apply() and update the same views. onResume hides the ad area when shouldHideAdLayout is
 * set.
 */
package net.ralnovik.backbutton.longclick;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import net.ralnovik.backbutton.R;
import net.ralnovik.backbutton.adfancy.FancyAdLoader;
import net.ralnovik.backbutton.base.fragment.LifecycleFragment;

public class LongClickSettingsFragment extends LifecycleFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View adLayoutRoot;
    private Context appContext;
    private View longClickLine;
    private View longClickRoot;
    private TextView longClickSubView;
    private boolean shouldHideAdLayout = false;

    private Context getAppContext() {
        return this.appContext;
    }

    // Lets the user pick the long-click action: 0 = home, 1 = recents, 3 = settings.
    private void showLongClickMenu() {
        // Anchored to the label showing the current choice, so the menu opens next to it.
        PopupMenu popup = new PopupMenu(getActivity(), this.longClickSubView);
        popup.getMenuInflater().inflate(R.menu.menu_long_click_action, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Same "settings" file and key that onCreateView reads.
                SharedPreferences.Editor editor = getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                // An unmatched item id changes neither the label nor the stored value, but the
                // click still counts as handled.
                switch (item.getItemId()) {
                    case R.id.item_home:
                        longClickSubView.setText(R.string.home);
                        editor.putInt("default_long_click", 0);
                        break;
                    case R.id.item_boost:
                        longClickSubView.setText(R.string.settings);
                        editor.putInt("default_long_click", 3);
                        break;
                    case R.id.item_recents:
                        longClickSubView.setText(R.string.recents);
                        editor.putInt("default_long_click", 1);
                        break;
                }
                // apply() saves in the background; the next onCreateView reads the new value.
                editor.apply();
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // onCreateView and both listeners read prefs through appContext, so it must be set before they run.
        this.appContext = requireActivity().getApplicationContext();
        FancyAdLoader.loadAds(requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout parameters.
        View rootView = inflater.inflate(R.layout.activity_main, container, false);
        SharedPreferences sp = getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        Switch switchLongClick = (Switch) rootView.findViewById(R.id.switch_long_click);
        // A missing key counts as enabled, so a fresh install shows the action row.
        boolean longClickChecked = sp.getBoolean("long_click_enable", true);
        switchLongClick.setChecked(longClickChecked);
        switchLongClick.setOnCheckedChangeListener(this);
        Switch switchVibrate = (Switch) rootView.findViewById(R.id.switch_vibrate);
        switchVibrate.setChecked(sp.getBoolean("vibrate_when_click", true));
        switchVibrate.setOnCheckedChangeListener(this);
        this.longClickLine = rootView.findViewById(R.id.long_click_line);
        this.longClickRoot = rootView.findViewById(R.id.long_click_root);
        this.longClickSubView = (TextView) rootView.findViewById(R.id.long_click_sub_view);
        this.longClickRoot.setOnClickListener(this);
        // Only forces visibility on; when disabled, the row and divider keep whatever visibility
        // the layout declares.
        if (longClickChecked) {
            this.longClickLine.setVisibility(View.VISIBLE);
            this.longClickRoot.setVisibility(View.VISIBLE);
        }
        // With nothing saved the label shows settings; a stored value outside 0, 1 and 3 leaves
        // the layout's own text.
        int longClickAction = sp.getInt("default_long_click", 3);
        if (longClickAction == 0) {
            this.longClickSubView.setText(R.string.home);
        } else if (longClickAction == 1) {
            this.longClickSubView.setText(R.string.recents);
        } else if (longClickAction == 3) {
            this.longClickSubView.setText(R.string.settings);
        }
        this.adLayoutRoot = rootView.findViewById(R.id.ad_layout_root);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) rootView.findViewById(R.id.native_ad_view);
        rootView.findViewById(R.id.invalid_click_blocker);
        ViewGroup fancyAdLayout = (ViewGroup) rootView.findViewById(R.id.fancy_ad_layout);
        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One listener serves both switches, told apart by view id.
        if (buttonView.getId() == R.id.switch_long_click) {
            getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("long_click_enable", isChecked).apply();
            if (isChecked) {
                this.longClickLine.setVisibility(View.VISIBLE);
                this.longClickRoot.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the hidden row and divider take no space.
                this.longClickLine.setVisibility(View.GONE);
                this.longClickRoot.setVisibility(View.GONE);
            }
        } else if (buttonView.getId() == R.id.switch_vibrate) {
            getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("vibrate_when_click", isChecked).apply();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the long-click row is registered with this listener, but the id check guards
        // against others.
        if (view.getId() == R.id.long_click_root) {
            showLongClickMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adLayoutRoot stays null until onCreateView has run, hence the null check.
        if (this.shouldHideAdLayout) {
            if (this.adLayoutRoot != null) {
                this.adLayoutRoot.setVisibility(View.GONE);
            }
        }
        Log.d("alert", "on resume.");
    }
}
