/*
 * Asks for a star rating and, on submit, opens the app's store page for a full five stars or
 * FeedbackActivity for anything less, then closes. Opening the screen sets the long_click_rate
 * flag, and submitting sets is_already_rate in the settings preferences. onRatingChanged enables
 * the submit button for any rating above zero and disables it at zero.
 */
package net.ralnovik.backbutton.modules.rate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;

import net.ralnovik.backbutton.R;
import net.ralnovik.backbutton.app.SettingsPrefs;
import net.ralnovik.backbutton.base.fragment.BaseActivity;

public class RateActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

    private static final String TAG = RateActivity.class.getSimpleName();
    private RatingBar ratingBar;
    private View submitButton;

    private void openFeedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    private void submitRating() {
        SettingsPrefs.getSettings(this).edit().putBoolean("is_already_rate", true).apply();
        // The float rating is cast to int, so 4.5 becomes 4 and goes to feedback.
        boolean isRateFive = (int) ratingBar.getRating() == 5;
        if (isRateFive) {
            openMarket();
        } else {
            openFeedback();
        }
        // Finishes right after starting the next screen, so going back from the store or from
        // feedback does not return here.
        finish();
    }

    private void openMarket() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            // No store app available; nothing to open.
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit) {
            submitRating();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(this);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // Set on every open, even if the user leaves without rating.
        SettingsPrefs.getSettings(this).edit().putBoolean("long_click_rate", true).apply();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        Log.d(TAG, "onRatingChanged: " + rating);
        if (rating > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }
}
